package com.tormerix.thinclusivo.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormerix.thinclusivo.core.utils.THIFileUtils;

/**
 * <b>THIAsyncLoadableImageView</b>
 * 
 * An ImageView that can load its image from the server without blocking the UI thread.
 * It is used for the route pictures whose address starts with "http://".
 *
 */
public class THIAsyncLoadableImageView extends ImageView {

	// The address asked for last; a slower earlier download does not replace its image
	private String imageUrl = null;

	public THIAsyncLoadableImageView(Context context) {
		super(context);
	}

	/**
	 * Constructor used when the view is inflated from a layout.
	 * 
	 * @param context: Current context
	 * @param attrs: Attributes from the layout
	 */
	public THIAsyncLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Downloads the image on a new thread and shows it on the UI thread, also while the view's
	 * fragment is not attached to an activity. When the download fails the view keeps its
	 * current image.
	 * 
	 * @param activity: Activity of the caller (may be null)
	 * @param url: Address of the image
	 */
	public void loadImageAsync(final Activity activity, final String url) {
		imageUrl = url;

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = THIFileUtils.getBitmapFromInternet(url);

				if (bitmap != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imageUrl)) {
								setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * An image set directly replaces the one still downloading.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		imageUrl = null;
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		imageUrl = null;
		super.setImageResource(resId);
	}

}
