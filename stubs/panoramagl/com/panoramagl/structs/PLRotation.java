package com.panoramagl.structs;

/**
 * Stand-in for PanoramaGL's rotation (the library is not available here): a camera's pitch and yaw
 * in degrees.
 */
public class PLRotation {

	public float pitch;
	public float yaw;
}
