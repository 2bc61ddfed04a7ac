package net.sourceforge.zbar;

/**
 * Stand-in for the zbar image (the library is not available here): a frame of width x height
 * whose first width * height bytes are 8-bit luminance, as in "Y800" or the Y plane of an NV21
 * camera preview frame.
 */
public class Image {

	final int width;
	final int height;
	final String format;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
