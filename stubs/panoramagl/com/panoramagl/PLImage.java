package com.panoramagl;

import android.graphics.Bitmap;

/**
 * Stand-in for PanoramaGL's image (the library is not available here): holds a bitmap.
 */
public class PLImage {

	private Bitmap bitmap;

	public PLImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** With copy, the image holds its own copy of bitmap; otherwise bitmap itself. */
	public static PLImage imageWithBitmap(Bitmap bitmap, boolean copy) {
		return new PLImage(copy ? bitmap.copy(bitmap.getConfig(), false) : bitmap);
	}

	/** Drops the bitmap reference; the bitmap may be shared, so it is not recycled. */
	protected void deleteImage() {
		this.bitmap = null;
	}
}
