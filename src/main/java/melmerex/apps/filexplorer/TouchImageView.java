package melmerex.apps.filexplorer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pinch-zoom image view of the PDF screen, with an upper zoom limit that can be changed.
 */
public class TouchImageView extends myImageView {
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxZoom(float maxZoom) {
		// This only stores the limit. applyMaxZoom clamps a zoom already past it.
		this.maxZoom = maxZoom;
	}

	/**
	 * Brings the current zoom within the limit and redraws.
	 */
	public void applyMaxZoom() {
		// This only ever lowers the zoom, never raises it.
		scaleFactor = Math.min(scaleFactor, maxZoom);
		invalidate();
	}
}
