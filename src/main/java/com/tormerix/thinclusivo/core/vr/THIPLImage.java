/*
 * Wraps an Android Bitmap as a PanoramaGL image and keeps its own reference to it, so that
 * deleteImage can recycle the bitmap, drop the reference and mark the image as recycled and not
 * loaded.
 */
package com.tormerix.thinclusivo.core.vr;

import android.graphics.Bitmap;

import com.panoramagl.PLImage;

public class THIPLImage extends PLImage {

    private Bitmap bitmap;
    private int width;
    private int height;
    private boolean isRecycled;
    private boolean isLoaded;

    /**
     * Metodo construtor, passamos o bitmap.
     * 
     * @param bitmap
     */
    public THIPLImage(Bitmap bitmap) {
        super(bitmap);
        this.bitmap = bitmap;
    }

    @Override
    protected void deleteImage() {
        // Once the reference is nulled, later calls, including the one from finalize, do nothing.
        if(this.bitmap != null){
            if (!this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
            this.isRecycled = true;
            this.isLoaded = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.deleteImage();
        super.finalize();
    }

}
