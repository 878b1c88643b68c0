/*
 * Draws an on-screen cursor over this layout's children, moves it with D-pad keys, and turns the
 * center and enter keys into synthetic finger touches at the cursor. A key down starts moveTask,
 * which re-posts itself on the view's handler, accelerating velocity toward the held direction,
 * moving and clamping the position, scrolling the first child near the edges and invalidating.
 * When direction and velocity both reach zero the loop stops and posts redrawTask five seconds
 * later, so the cursor is hidden once isIdle turns true. The key handlers, moveTask and
 * dispatchDraw share direction, velocity, position, lastInputTime and touching.
 */
package melmerex.apps.filexplorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CursorLayout extends FrameLayout {
    /**
     * Width in pixels of the band along each edge where the cursor scrolls the first child;
     * initFromDisplay overwrites it with the display width / 15, and since it is static every
     * instance shares the last value set.
     */
    public static int edgeSize = 100;

    /**
     * Held input direction per axis, -1, 0 or 1, written by handleKey and read by moveTask.
     */
    private Point direction = new Point(0, 0);

    /**
     * Cursor position in this layout's coordinates; onSizeChanged centers it and moveTask keeps it
     * within 0..width-1 and 0..height-1.
     */
    private PointF position = new PointF(0, 0);

    private PointF velocity = new PointF(0, 0);

    private Paint paint = new Paint();

    /**
     * Serves both as the time base for moveTask's acceleration step and as the start of the
     * five-second idle timer behind isIdle.
     */
    private long lastInputTime = System.currentTimeMillis();

    /**
     * True from a center-key down until its up; while set, cursor moves also send touch move
     * events.
     */
    private boolean touching = false;


    public int baseStep, fastStep;
    public static float strokeWidth, maxSpeed;
    public static int cursorRadius;

    public interface Callback {
    }


    public CursorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromDisplay();
    }

    private float clamp(float value, float range) {
        if (value > range) {
            return range;
        } else if (value < -range) {
            return -range;
        }
        return value;
    }

    /**
     * Builds a one-pointer finger MotionEvent at (x, y) and passes it through this layout's own
     * touch dispatch, so children receive it as if the screen had been touched there.
     */
    private void sendTouchEvent(float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;

        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        coords.size = 1;

        MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, 1, new MotionEvent.PointerProperties[] { properties },
                new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, 0, 0);

        dispatchTouchEvent(event);
    }

    /**
     * Only invalidates; when posted after five idle seconds, the redraw finds isIdle true and
     * dispatchDraw leaves the cursor out, hiding it.
     */
    private Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Cancels the pending hide first, so the cursor stays visible while it moves.
     */
    private Runnable moveTask = new Runnable() {
        @Override
        public void run() {
            getHandler().removeCallbacks(redrawTask);

            long currentMs = System.currentTimeMillis();
            long elapsedMs = currentMs - lastInputTime;
            lastInputTime = currentMs;

            // How much will be added to the velocity.
            // The further you add, the faster the movement will be translated from input direction to final movement.
            float delta = elapsedMs * 0.05f;
            // With 20 ms since the last tick, delta is 1, so holding right adds 1 to velocity.x on
            // each such tick until it hits maxSpeed; both components stay within plus or minus
            // maxSpeed.
            velocity.set(
                    clamp(velocity.x + delta * clamp(direction.x, 1), maxSpeed),
                    clamp(velocity.y + delta * clamp(direction.y, 1), maxSpeed));

            // If velocity is really small, just snap it to 0,
            // otherwise it can take a long time to transition from subtle movement to stopping.
            if (Math.abs(velocity.x) < 0.1f) {
                velocity.x = 0;
            }
            if (Math.abs(velocity.y) < 0.1f) {
                velocity.y = 0;
            }

            // Returning without posting this task again ends the loop; only the next key down
            // restarts it.
            if (direction.x == 0 && direction.y == 0 && velocity.x == 0 && velocity.y == 0) {
                // Nothing is moving so no need to update anything at all
                getHandler().postDelayed(redrawTask,5000);
                return;
            }


            PointF previousPosition = new PointF();
            previousPosition.set(position);
            // Applies the velocity, then clamps each axis to the view bounds, so pushing against
            // an edge leaves the cursor at the edge.
            position.offset(velocity.x, velocity.y);
            if (position.x < 0) {
                position.x = 0;
            } else if (position.x > getWidth() - 1) {
                position.x = getWidth() - 1;
            }
            if (position.y < 0) {
                position.y = 0;
            } else if (position.y > getHeight() - 1) {
                position.y = getHeight() - 1;
            }
            if(!previousPosition.equals(position) && touching) sendTouchEvent(position.x, position.y, MotionEvent.ACTION_MOVE);

            // The first child is the scroll target; it scrolls by the truncated velocity only
            // while the cursor sits in an edge band and moves toward that edge.
            View scrollView = getChildAt(0);
            if(scrollView != null) {
                // If we're in the bottom of the screen and pushing further down, try to scroll down
                if (position.y > getHeight() - edgeSize) {
                    if (velocity.y > 0 && scrollView.canScrollVertically((int) velocity.y)) {
                        scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + (int) velocity.y);
                    }
                } else if (position.y < edgeSize) {
                    if (velocity.y < 0 && scrollView.canScrollVertically((int) velocity.y)) {
                        scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + (int) velocity.y);
                    }
                }

                if (position.x > getWidth() - edgeSize) {
                    if (velocity.x > 0 && scrollView.canScrollHorizontally((int) velocity.x)) {
                        scrollView.scrollTo(scrollView.getScrollX() + (int) velocity.x, scrollView.getScrollY());
                    }
                } else if (position.x < edgeSize) {
                    if (velocity.x < 0 && scrollView.canScrollHorizontally((int) velocity.x)) {
                        scrollView.scrollTo(scrollView.getScrollX() + (int) velocity.x, scrollView.getScrollY());
                    }
                }
            }

            invalidate();

            // Re-queues itself at once, so movement continues tick after tick until the stop check
            // above returns.
            getHandler().post(this);
        }
    };

    public void setCallback(Callback callback) {
    }

    /**
     * Records input time, starts or stops motion, and updates direction; -100 for an axis leaves
     * that axis unchanged, so left and right keys never clear vertical motion.
     */
    private void handleKey(KeyEvent event, int dirX, int dirY, boolean keyDown) {
        lastInputTime = System.currentTimeMillis();


        if (keyDown) {
            // Key down
            if (getKeyDispatcherState().isTracking(event)) {
                // Key already down
                return;
            }

            // Start moving with input
            getHandler().removeCallbacks(moveTask);
            // Removing before posting keeps a single copy of moveTask looping on the handler.
            getHandler().post(moveTask);

            getKeyDispatcherState().startTracking(event, this);
        } else {
            // Key up
            getKeyDispatcherState().handleUpEvent(event);
            // With the released axis's direction set to 0 below, the next tick adds nothing back,
            // so motion halts unless a key on the other axis is still held.
            velocity.set(0, 0); // Stop immediately on key up
        }

        // Apply input direction; -100 keeps the current value for that axis
        direction.set(
                dirX == -100 ? direction.x : dirX,
                dirY == -100 ? direction.y : dirY);

    }

    private void initFromDisplay() {
        if (isInEditMode()) {
            return;
        }

        paint.setAntiAlias(true);
        setWillNotDraw(false);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int w = point.x;
        // Sizes scale with display width using integer division: at 1920 wide, baseStep is 96,
        // fastStep 192, strokeWidth 4, cursorRadius 17, maxSpeed 76 and edgeSize 128.
        baseStep = w / 20;
        fastStep = baseStep * 2;
        strokeWidth = w / 400;
        cursorRadius = w / 110;
        maxSpeed = w / 25;
        edgeSize = w / 15;
    }

    /**
     * Idle means more than 5000 ms since the last key input or moveTask tick.
     */
    private boolean isIdle() {
        return System.currentTimeMillis() - lastInputTime > 5000;

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the cursor on top of all children.
        super.dispatchDraw(canvas);
        if (isInEditMode()) {
            return;
        }

        if (isIdle()) {
            return;
        }


        float x = position.x;
        float y = position.y;

        paint.setColor(Color.argb(128, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, cursorRadius, paint);

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, cursorRadius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }
        // The cursor starts centered each time the size changes.
        position.set(w / 2f, h / 2f);
        // Hides the cursor five seconds after layout if no key has been pressed.
        getHandler().postDelayed(redrawTask, 5000);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Arrow keys are consumed by returning true, so they move the cursor and are not passed to the
     * superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    handleKey(e, -100, -1, true);
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    handleKey(e, -100, 0, false);
                }
                // While the center key holds a touch, every D-pad arrow event, down or up, also
                // sends a touch move at the cursor.
                if (touching) sendTouchEvent(position.x, position.y, MotionEvent.ACTION_MOVE);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    handleKey(e, -100, 1, true);
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    handleKey(e, -100, 0, false);
                }
                if (touching) sendTouchEvent(position.x, position.y, MotionEvent.ACTION_MOVE);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    handleKey(e, -1, -100, true);
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    handleKey(e, 0, -100, false);
                }
                if (touching) sendTouchEvent(position.x, position.y, MotionEvent.ACTION_MOVE);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    handleKey(e, 1, -100, true);
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    handleKey(e, 0, -100, false);
                }
                if (touching) sendTouchEvent(position.x, position.y, MotionEvent.ACTION_MOVE);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            {
                // While the cursor is hidden, the center key behaves normally instead of clicking,
                // unless it is ending a touch that it started.
                if (isIdle() && !touching) {
                    return super.dispatchKeyEvent(e);
                }
                // Repeated down events for a held key are ignored because the dispatcher is
                // already tracking it, so only one touch down is sent.
                if (e.getAction() == KeyEvent.ACTION_DOWN && !getKeyDispatcherState().isTracking(e)) {
                    getKeyDispatcherState().startTracking(e, this);
                    touching = true;
                    sendTouchEvent(position.x, position.y, MotionEvent.ACTION_DOWN);
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    getKeyDispatcherState().handleUpEvent(e);
                    sendTouchEvent(position.x, position.y, MotionEvent.ACTION_UP);
                    touching = false;
                }
                return true;
            }
            default:
                return super.dispatchKeyEvent(e);
        }
    }
}
