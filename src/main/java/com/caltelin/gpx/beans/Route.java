package com.caltelin.gpx.beans;

import java.util.ArrayList;

/**
 * One route (rte element) of a gpx file: its points (rtept elements) in file order.
 */
public class Route {

	private ArrayList<Waypoint> routePoints = new ArrayList<Waypoint>();

	/**
	 * Return the points of the route, in file order. The list is empty, never null, for a route
	 * without points.
	 * 
	 * @return
	 */
	public ArrayList<Waypoint> getRoutePoints() {
		return routePoints;
	}

	/**
	 * Add a point at the end of the route.
	 * 
	 * @param waypoint
	 */
	void addRoutePoint(Waypoint waypoint) {
		this.routePoints.add(waypoint);
	}
}
