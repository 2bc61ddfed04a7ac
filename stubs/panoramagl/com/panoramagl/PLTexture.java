package com.panoramagl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for PanoramaGL's texture (the library is not available here). No OpenGL texture is
 * made: it only keeps its image until recycled.
 */
public class PLTexture {

	private PLImage image;

	public PLTexture(PLImage image) {
		this.image = image;
	}

	public static PLTexture textureWithImage(PLImage image) {
		return new PLTexture(image);
	}

	/** Always 0, the "no texture" name; gl may be null. */
	public int getTextureId(GL10 gl) {
		return 0;
	}

	/** Lets go of the image; repeated calls do nothing more. gl may be null. */
	public void recycle(GL10 gl) {
		this.image = null;
	}
}
