package info.androidhive.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The full-screen image of a gallery page (imgDisplay in layout_fullscreen_image).
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	// used when the view is inflated from a layout
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
