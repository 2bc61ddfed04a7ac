package com.panoramagl.structs;

/**
 * Stand-in for PanoramaGL's position (the library is not available here): a point in 3D.
 */
public class PLPosition {

	public float x;
	public float y;
	public float z;

	public static PLPosition PLPositionMake(float x, float y, float z) {
		PLPosition position = new PLPosition();
		position.x = x;
		position.y = y;
		position.z = z;
		return position;
	}
}
