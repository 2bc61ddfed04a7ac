package com.caltelin.gpx.beans;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a gpx file with the platform's DOM parser. Only routes are read: every rte element, with
 * its rtept elements as points. Tracks, waypoints and the other elements are ignored.
 */
public class GPXParser {

	private static final String TAG_ROUTE = "rte";
	private static final String TAG_ROUTE_POINT = "rtept";
	private static final String ATTR_LATITUDE = "lat";
	private static final String ATTR_LONGITUDE = "lon";

	/**
	 * Parse a gpx file. The parser is not namespace aware, so elements are matched by their plain
	 * names (rte, rtept), as written in the GPX 1.0 and 1.1 schemas. The stream is closed when done.
	 * 
	 * @param in the gpx file
	 * @return the routes of the file; getRoutes() is null when the file has no rte element
	 * @throws Exception when the file is not well-formed XML, or a point lacks a numeric lat or lon
	 */
	public GPX parseGPX(InputStream in) throws Exception {
		GPX gpx = new GPX();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(in);

			NodeList routeNodes = document.getElementsByTagName(TAG_ROUTE);
			for (int i = 0; i < routeNodes.getLength(); i++) {
				Route route = new Route();
				NodeList pointNodes = ((Element) routeNodes.item(i)).getElementsByTagName(TAG_ROUTE_POINT);
				for (int j = 0; j < pointNodes.getLength(); j++) {
					Element point = (Element) pointNodes.item(j);
					route.addRoutePoint(new Waypoint(Double.parseDouble(point.getAttribute(ATTR_LATITUDE)),
							Double.parseDouble(point.getAttribute(ATTR_LONGITUDE))));
				}
				gpx.addRoute(route);
			}
		} finally {
			in.close();
		}
		return gpx;
	}
}
