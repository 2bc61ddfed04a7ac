package com.panoramagl.ios.structs;

/**
 * Stand-in for PanoramaGL's 2D point (the library is not available here): a point on the view, in
 * pixels.
 */
public class CGPoint {

	public float x;
	public float y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
