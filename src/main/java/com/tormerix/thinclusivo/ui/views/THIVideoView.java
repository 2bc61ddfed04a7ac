package com.tormerix.thinclusivo.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * <b>THIVideoView</b>
 * 
 * The VideoView that plays the sign language videos (containnerVideoView).
 * Its callers only use the VideoView API.
 *
 */
public class THIVideoView extends VideoView {

	public THIVideoView(Context context) {
		super(context);
	}

	/**
	 * Constructor used when the view is inflated from a layout.
	 * 
	 * @param context: Current context
	 * @param attrs: Attributes from the layout
	 */
	public THIVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
