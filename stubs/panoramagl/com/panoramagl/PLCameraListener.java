package com.panoramagl;

/**
 * Stand-in for PanoramaGL's camera listener (the library is not available here). Angles are in
 * degrees.
 */
public interface PLCameraListener {

	/** After reset(): pitch and yaw are back to 0. */
	void didReset(PLCamera camera);

	/** After a drag on the view turned the camera to pitch/yaw (roll is always 0). */
	void didRotate(PLCamera camera, float pitch, float yaw, float roll);

	/** After the field of view changed to fov. */
	void didFovDistance(PLCamera camera, float fov);

	/** After lookAt(pitch, yaw); the last two give the rotation's pitch and yaw before the call. */
	void didLookAt(PLCamera camera, float pitch, float yaw, float previousPitch, float previousYaw);
}
