/*
 * Draws its image through a canvas translation and scale to support pinch zoom and drag panning.
 * onTouchEvent passes every event to a ScaleGestureDetector, whose listener updates scaleFactor.
 * onTouchEvent itself updates translateX and translateY from one-finger drags or from movement of
 * the pinch focus. onDraw applies the translation first, then scales around the live pinch focus
 * or, when no pinch is running, around the last stored focus.
 */
package melmerex.apps.filexplorer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class myImageView extends ImageView {

	/**
	 * Current zoom, which the scale listener keeps between 0.1 and maxZoom.
	 */
	float scaleFactor = 1.f;
	/** The largest zoom that pinching reaches. */
	float maxZoom = 10.0f;
	private ScaleGestureDetector scaleDetector;
	public myImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}

	public myImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(translateX, translateY);
		float scaledX = scaleDetector.isInProgress() ? scaleDetector.getFocusX() : focusX;
		float scaledY = scaleDetector.isInProgress() ? scaleDetector.getFocusY() : focusY;
		canvas.scale(scaleFactor, scaleFactor, scaledX, scaledY);
		super.onDraw(canvas);
		canvas.restore();
	}

	private float lastTouchX;
	private float lastTouchY;
	private float translateX;
	private float translateY;
	private float focusX;
	private float focusY;

	/**
	 * Id of the finger that drives one-finger panning; it is reset to INVALID_POINTER_ID when the
	 * gesture ends or is cancelled.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x, y, dx, dy;

		// The detector must see each event first so that isInProgress reflects the current gesture
		// in the checks below.
		scaleDetector.onTouchEvent(event);
		int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				if(scaleDetector.isInProgress()){
					return true;
				}
				x = event.getX();
				y = event.getY();

				lastTouchX = x;
				lastTouchY = y;

				activePointerId = event.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (scaleDetector.isInProgress()) {
					final float focusX = scaleDetector.getFocusX();
					final float focusY = scaleDetector.getFocusY();
					// While pinching, moving the focus point pans the image by the same amount.
					// For example, a focus moving from (100, 200) to (110, 190) adds (10, -10).
					dx = focusX - this.focusX;
					dy = focusY - this.focusY;
					translateX += dx;
					translateY += dy;
					invalidate();
					this.focusX = focusX;
					this.focusY = focusY;
					break;
				}
				final int pointerIndex = event.findPointerIndex(activePointerId);
				x = event.getX(pointerIndex);
				y = event.getY(pointerIndex);
				dx = x - lastTouchX;
				dy = y - lastTouchY;
				translateX += dx;
				translateY += dy;
				invalidate();
				lastTouchX = x;
				lastTouchY = y;

				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// The pinch may start only on a later move; its first step pans from the focus
				// stored here.
				focusX = scaleDetector.getFocusX();
				focusY = scaleDetector.getFocusY();
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// Reads the index of the lifted finger from the action bits. If that was the
				// active finger, panning passes to the other of the first two pointers. The next
				// move then measures from that finger's position instead of jumping.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);

				if (pointerId != activePointerId) {
					final int newPointerIndex = event.findPointerIndex(activePointerId);
					lastTouchX = event.getX(newPointerIndex);
					lastTouchY = event.getY(newPointerIndex);
				}
				else {
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = event.getX(newPointerIndex);
					lastTouchY = event.getY(newPointerIndex);
					activePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
		}
		// Returns true for every event so the view keeps receiving the rest of the gesture.
		return true;
	}

	private class ScaleListener
			extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies by this step's scale ratio, then clamps the result. For example, 9 × 1.5
			// = 13.5 is cut to maxZoom 10, and zooming out stops at 0.1.
			scaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			scaleFactor = Math.max(0.1f, Math.min(scaleFactor, maxZoom));

			invalidate();
			return true;
		}
	}
}
