package com.tormerix.thinclusivo.ui;

/**
 * <b>TabBarRoutesComunicable</b>
 * 
 * This interface is used to comunicate between tabs and basically shows a popup when the Tab Activity receives a message
 * from one of its' tab activities.
 * 
 *
 */
public interface TabBarRoutesComunicable {
	
	/**
	 * Receives the texts to be shown in a popup message
	 * 
	 * @param routeTitle: String holding the route title
	 * @param airportName: String holding the airport name
	 */
	public void onReceivePopupMessage(String routeTitle, String airportName);
	
}
