package com.tormerix.thinclusivo.core.vr;

/**
 * A 360 room left for one of its POIs, kept on THIApplication.stackSalas so the room can be
 * rebuilt, looking the same way, when the user comes back to it.
 */
public class StackNavigationElement {

	public int poiId;
	/**
	 * Vertical angle of the camera (its pitch).
	 */
	public float tilt;
	/**
	 * Horizontal angle of the camera (its yaw).
	 */
	public float pan;
	public boolean fromQR;
	public boolean fromRoom;

	/**
	 * @param poiId the POI whose room this is
	 * @param tilt the camera pitch
	 * @param pan the camera yaw
	 * @param fromQR whether the room was opened from a QR code
	 * @param fromRoom whether the room was opened from another room
	 */
	public StackNavigationElement(int poiId, float tilt, float pan, boolean fromQR, boolean fromRoom) {
		this.poiId = poiId;
		this.tilt = tilt;
		this.pan = pan;
		this.fromQR = fromQR;
		this.fromRoom = fromRoom;
	}
}
