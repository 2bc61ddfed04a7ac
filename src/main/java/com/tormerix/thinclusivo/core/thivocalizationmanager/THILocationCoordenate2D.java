package com.tormerix.thinclusivo.core.thivocalizationmanager;

/**
 * A geographic position in decimal degrees, as a plain pair of public fields.
 */
public class THILocationCoordenate2D {

	public double latitude;
	public double longitude;

	public THILocationCoordenate2D(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
