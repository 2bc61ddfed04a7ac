package com.panoramagl;

import com.panoramagl.structs.PLRotation;

/**
 * Stand-in for PanoramaGL's camera (the library is not available here). It draws nothing: it keeps
 * a rotation (pitch, yaw), a field of view and a rotate sensitivity, and reports each change to its
 * PLCameraListener. Angles are in degrees. The rotation equals the atv/ath of the hotspot shown at
 * the view centre (see PLView). lookAt takes the opposite angles: lookAt(p, y) gives the rotation
 * (-p, -y), so lookAt(-getPitch(), -getYaw()) restores a saved rotation, as the app does when it
 * comes back to a room.
 */
public class PLCamera {

	/** Sensitivity at which a drag moves the scene exactly under the finger. */
	static final float DEFAULT_ROTATE_SENSITIVITY = 10.0f;

	/** Horizontal field of view at start and after zoomOut. */
	static final float DEFAULT_FOV = 60.0f;
	static final float MAX_FOV = 90.0f;

	private final PLRotation rotation = new PLRotation();
	private float fov = DEFAULT_FOV;
	private float rotateSensitivity = DEFAULT_ROTATE_SENSITIVITY;
	private PLCameraListener listener;

	public PLRotation getRotation() {
		return rotation;
	}

	public float getPitch() {
		return rotation.pitch;
	}

	public float getYaw() {
		return rotation.yaw;
	}

	/** Sets the rotation to (-pitch, -yaw), without clamping, and tells the listener. */
	public void lookAt(float pitch, float yaw) {
		float previousPitch = rotation.pitch;
		float previousYaw = rotation.yaw;
		rotation.pitch = -pitch;
		rotation.yaw = -yaw;
		if (listener != null)
			listener.didLookAt(this, pitch, yaw, previousPitch, previousYaw);
	}

	public void setListener(PLCameraListener listener) {
		this.listener = listener;
	}

	/** Larger values turn the camera less per dragged pixel (see PLView.onTouchEvent). */
	public void setRotateSensitivity(float rotateSensitivity) {
		this.rotateSensitivity = rotateSensitivity;
	}

	/** Widens the field of view to its maximum; there is no animation. */
	public void zoomOut(boolean animated) {
		this.fov = MAX_FOV;
		if (listener != null)
			listener.didFovDistance(this, fov);
	}

	float getFov() {
		return fov;
	}

	float getRotateSensitivity() {
		return rotateSensitivity;
	}

	/** A drag on the view turned the camera. */
	void rotate(float pitch, float yaw) {
		rotation.pitch = pitch;
		rotation.yaw = yaw;
		if (listener != null)
			listener.didRotate(this, pitch, yaw, 0.0f);
	}

	void reset() {
		rotation.pitch = 0.0f;
		rotation.yaw = 0.0f;
		fov = DEFAULT_FOV;
		if (listener != null)
			listener.didReset(this);
	}
}
