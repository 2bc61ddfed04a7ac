package com.caltelin.gpx.beans;

import java.util.ArrayList;

/**
 * The contents of a parsed gpx file. Only its routes (rte elements) are kept.
 */
public class GPX {

	/**
	 * Created on the first added route, so a file without rte elements leaves it null.
	 */
	private ArrayList<Route> routes;

	/**
	 * Return the routes of the file, in file order, or null when it has none.
	 * 
	 * @return
	 */
	public ArrayList<Route> getRoutes() {
		return routes;
	}

	/**
	 * Add a route at the end of the routes list.
	 * 
	 * @param route
	 */
	void addRoute(Route route) {
		if (this.routes == null) {
			this.routes = new ArrayList<Route>();
		}
		this.routes.add(route);
	}
}
