package com.caltelin.gpx.beans;

/**
 * A point of a gpx file, given by the lat and lon attributes of its element, in decimal degrees.
 */
public class Waypoint {

	private double latitude;
	private double longitude;

	public Waypoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
