package com.panoramagl.structs;

/**
 * Stand-in for PanoramaGL's rect (the library is not available here): a box given by two opposite
 * corners in 3D.
 */
public class PLRect {

	public float x1;
	public float y1;
	public float z1;
	public float x2;
	public float y2;
	public float z2;

	public static PLRect PLRectMake(float x1, float y1, float z1, float x2, float y2, float z2) {
		PLRect rect = new PLRect();
		rect.x1 = x1;
		rect.y1 = y1;
		rect.z1 = z1;
		rect.x2 = x2;
		rect.y2 = y2;
		rect.z2 = z2;
		return rect;
	}
}
