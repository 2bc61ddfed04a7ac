/*
 * Filters raw GPS and network fixes into a smoothed location, snaps it onto a route loaded from a
 * packet's GPX file, and reports it to the application. The constructor gets the system
 * LocationManager, builds the listener and seeds the current location from the last known fix.
 * startLocationListener must then be called for updates to flow, and stopLocationListener
 * unregisters the listener and discards the history. Each fix goes through a once-per-second
 * throttle, accuracy and age checks, a four-fix moving average, projection onto the nearest route
 * segment and a speed check before it is accepted. The manager, listener, current location and
 * parsed route are static, so every instance shares them.
 */
package com.tormerix.thinclusivo.core.locationmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THILocationCoordenate2D;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.caltelin.gpx.beans.GPX;
import com.caltelin.gpx.beans.GPXParser;
import com.caltelin.gpx.beans.Route;
import com.caltelin.gpx.beans.Waypoint;

import java.io.FileInputStream;
import java.util.ArrayList;

public class THILocationManager{
	
	private static final String TAG = "THILocationManager";

	/**
	 * Set from outside this class; it receives accepted locations and error reports.
	 */
	public static THIApplication app;

	/**
	 * UPDATE SETTINGS
	 */
	private final static double UPDATE_LOCATION_INTERVAL = 1.0;
	private final static double UPDATE_ALTITUDE_INTERVAL = 1.0;
	/**
	 * OPTIONS
	 */
	private static double altitude;
	/**
	 * Last accepted location. While it is null, the throttle and the speed check in
	 * onLocationChanged are skipped.
	 */
	private static Location localizacaoActual = new Location("");

	/**
	 * UTIL FOR GPX
	 */
	private static final int NUM_MAX_LAST_COORDINATES = 4;
	/**
	 * Metres per second. Faster apparent movement since the last accepted fix is treated as a jump
	 * and dropped.
	 */
	private static final double MAX_VELOCITY = 10.0;
	/**
	 * numTimesOutRoute is reset only when it reaches this value, not on a normal acceptance, so
	 * speed rejections add up across accepted fixes.
	 */
	private static final int MAX_NUM_OUT_ROUTE = 10;
	/**
	 * Sliding window of the newest fixes. The first fix after start creates it, and
	 * stopLocationListener discards it.
	 */
	private ArrayList<Location> arrayLastPositions = null;
	private static boolean startedAvarage = true;
	/**
	 * Microseconds (currentTimeMillis times 1000) of the last accepted or speed-rejected fix. The
	 * throttle and the velocity both work on this scale.
	 */
	private long lastChangelocation;
	private int numTimesOutRoute = 0;
	private static final double MIN_DIST_TO_CHANGE = 0.0; //metros
	/**
	 * Projections farther than this from the averaged point are ignored, and the averaged point is
	 * kept.
	 */
	private static final double MAX_DISTANCE_TO_PROJ = 100.0; //metros
	private static THILocationCoordenate2D avgLocation;
	private Location tmpProjection = null;
	private Location currentProjection = null;
	private static Location loc;
	private static Location tmpLoc;
	private static Location projectedLoc;
	private static boolean hasBackToInit;

	private Context context;

	public THILocationManager(Context context) 
	{
		this.context = context;
		initLocation();
	}
		 
	public void startLocationListener()
	{
		// Both providers feed the same listener with no minimum time, so throttling is done inside
		// onLocationChanged.
		gestorLoc.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, (float) MIN_DIST_TO_CHANGE, locationListener);
		gestorLoc.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, (float) MIN_DIST_TO_CHANGE, locationListener);
	}
	
	public void stopLocationListener() 
	{
		gestorLoc.removeUpdates(locationListener);	
		tmpLoc = null;
		projectedLoc = null;
		// With the current location null, the first report after a restart skips the throttle and
		// the speed check.
		localizacaoActual = null;
		if (arrayLastPositions != null)
			arrayLastPositions.clear();
		arrayLastPositions = null;
	}
	
	public static LocationManager gestorLoc;
	@SuppressWarnings("deprecation")
	public void initLocation() 
	{
		gestorLoc = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
		locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) { }
			
			@Override
			public void onProviderEnabled(String provider) { }
			
			@Override
			public void onProviderDisabled(String provider) { }
			
			@Override
			public void onLocationChanged(Location location) {

				//verificar se jï¿½ passaram X segundos desde a ï¿½ltima alteraï¿½ï¿½o na localizaï¿½ï¿½o
				boolean ignoreDistance = false;
				
		        
		        // The interval of 1.0 times 1000000 gives one second in microseconds. A fix 0.4 s
		        // after the last change gives 400000 < 1000000 and is dropped.
		        if(localizacaoActual != null && ((System.currentTimeMillis()*1000) - lastChangelocation) < UPDATE_LOCATION_INTERVAL * 1000000){
		        return;
		        }
		        
		        //Verificar se tem precisão
		        if (location.getAccuracy() < 0){
		        	app.receivedLocationError();
		        	return;
		        }
		        
		        // Fixes older than MAX_TTL_LOCATION (30 minutes) are reported as errors and
		        // dropped.
		        if(System.currentTimeMillis() - location.getTime() > MAX_TTL_LOCATION)
		        {
		        	app.receivedLocationError();
		        	return;
		        }
		        
		        tmpLoc = location;
		        
		         Log.i(TAG, "new location: ("+location.getLatitude()+", "+location.getLongitude()+")");
				
		        //Adicionar para a memoria um historico de X posiï¿½oes
				if (arrayLastPositions == null) {
					
					arrayLastPositions = new ArrayList<Location>();
					startedAvarage = false;
					
				}
				
				
				
				// The first four fixes after start only fill the window and are not reported.
				if (arrayLastPositions.size() < NUM_MAX_LAST_COORDINATES){
				
					arrayLastPositions.add(tmpLoc);
					
					return;
				
				} else {
					
					// Removing index 0 and inserting at index 3 keeps the window at four fixes in
					// arrival order.
					arrayLastPositions.remove(0);
					
					arrayLastPositions.add((NUM_MAX_LAST_COORDINATES-1), tmpLoc);
					
					//----------------------------------------------------------//
					//														
					//	Temos agora um array com n posiï¿½ï¿½es conhecidas...		//
					//														
					//----------------------------------------------------------//
					
					avgLocation = getAvaragePointForArray(arrayLastPositions);
					
					//Convert THILocationCoordenate2D to Location
					tmpLoc = new Location("");
					// The averaged point carries only latitude and longitude; altitude, accuracy
					// and time are not copied from the fixes.
					tmpLoc.setLatitude(avgLocation.latitude);
					tmpLoc.setLongitude(avgLocation.longitude);
					
					Log.i(TAG, "tmpLoc = ("+tmpLoc.getLatitude()+", "+tmpLoc.getLongitude()+")");
					
					
					THILocationCoordenate2D[] lineForTmpProjection = null;
					currentProjection = null;
					//projetar o ponto na rota
					double minDistance = 999999999.0;
					double currentDistance;
					// Without a parsed route, currentProjection stays null and the averaged point
					// is used without snapping.
					if (gpx != null && gpx.getRoutes() != null)
					{
						Route[] routes = gpx.getRoutes().toArray(new Route[0]);

						for (Route route : routes) {
							ArrayList<THILocationCoordenate2D> polylinePointsList = getPolylineCoordinates(route.getRoutePoints());
							 // Each consecutive pair of route points forms a segment. A projection
							 // is kept only when it lies between the segment's ends and is nearer
							 // than every earlier candidate across all routes.
							 for (int i = 1; i < route.getRoutePoints().size(); i++) 
							 { 
								 THILocationCoordenate2D p1 = polylinePointsList.get(i-1);
								 THILocationCoordenate2D p2 = polylinePointsList.get(i);
								 tmpProjection = getProjectionOfPointnRect(tmpLoc, p1, p2);
								 // distanceTo returns metres, while the projection itself is
								 // computed in degrees.
								 currentDistance = tmpProjection.distanceTo(tmpLoc);
								 if (currentDistance < minDistance && bellongsToSegment(tmpProjection, p1, p2))
								 {
									 Log.i(TAG, "currentDistance = "+currentDistance);
									 Log.i(TAG, "minDistance = "+minDistance);
									 lineForTmpProjection = new THILocationCoordenate2D[]{p1, p2};
									 minDistance = currentDistance;
									 currentProjection = new Location("");
									 currentProjection.setLatitude(tmpProjection.getLatitude());
									 currentProjection.setLongitude(tmpProjection.getLongitude());
								 }
								 
							}
						}
					}					
					 // getProjectionOfPointnRect also wrote projectedLoc as scratch, so it is
					 // reassigned here to the best candidate or to null.
					 projectedLoc = currentProjection;
					 
					tmpProjection = null;
					if (projectedLoc != null)
					{
						Log.i(TAG, "distance to projection = "+projectedLoc.distanceTo(tmpLoc));
						// Snapping happens only within MAX_DISTANCE_TO_PROJ; a projection farther
						// away leaves the averaged point in use.
						if (projectedLoc.distanceTo(tmpLoc) <= MAX_DISTANCE_TO_PROJ)
						{
							tmpLoc = projectedLoc;
							Log.i(TAG, "tmpLoc depois de projetado = ("+tmpLoc.getLatitude()+", "+tmpLoc.getLongitude()+")");
							try {
								Log.i(TAG, "reta em que foi projetado = ("+lineForTmpProjection[0].latitude+", "+lineForTmpProjection[0].longitude+") -> ("+
								lineForTmpProjection[1].latitude+", "+lineForTmpProjection[1].longitude+")");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else
						{
							Log.i(TAG, "Projeï¿½ï¿½o demasiado longe!!!");
						}
					}
				}
				
				double velocity = 0.0f;

				//-------------------//
				//					 //
				//velocity = s / t 	 //
				//					 //
				//-------------------//
				if (localizacaoActual != null)
				{
					if (startedAvarage){
						startedAvarage = false;
						velocity = 0.0f;
					}
					else {
						// Metres times 1000 divided by elapsed microseconds, times 1000, gives
						// metres per second. For example, 5 m over 2 s is 5000 / 2000000 * 1000 =
						// 2.5 m/s.
						velocity = (tmpLoc.distanceTo(localizacaoActual)*1000 / ((System.currentTimeMillis()*1000) - lastChangelocation)) * 1000;
					}
					
					Log.i(TAG, "velocity = "+velocity);
					
					// Moving the timestamp on a rejection also restarts the one-second throttle
					// window, so the next fix is measured from this rejection.
					if (velocity > MAX_VELOCITY && numTimesOutRoute < MAX_NUM_OUT_ROUTE){
						lastChangelocation = (System.currentTimeMillis()*1000);
						numTimesOutRoute++;
						return;
					}
					else if (numTimesOutRoute >= MAX_NUM_OUT_ROUTE){
						numTimesOutRoute = 0;
						ignoreDistance = true;
					}
				}
				
		        
				// A fix closer than MIN_DIST_TO_CHANGE to the current location is dropped, unless
				// the speed counter has just forced acceptance.
				if (!ignoreDistance){
			        if(localizacaoActual != null) {
				        if(localizacaoActual.distanceTo(tmpLoc) < MIN_DIST_TO_CHANGE)
				        {
				        	return;    
				        }
			        }
				}else Log.i(TAG, "Ignorar a distï¿½ncia ao ponto");
			        
		        //a localizaï¿½ï¿½o mudou :)
		        lastChangelocation = (System.currentTimeMillis()*1000);

				localizacaoActual = tmpLoc;
				
				// Stored in plain milliseconds, unlike lastChangelocation.
				lastChangeHeight = System.currentTimeMillis();
				
				if (app != null)
					app.locationChanged(localizacaoActual);
				
				tmpProjection = null;
				currentProjection = null;
				tmpLoc = null;
			}
		};
		
		try {

			// getLastKnownLocation can return null. Reading its altitude then throws, which falls
			// through to the network provider. The current location has already been set to null
			// by that point.
			loc = gestorLoc.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    		localizacaoActual = loc;
    		altitude = loc.getAltitude();
    		lastChangelocation = (System.currentTimeMillis()*1000);
		    
		} catch (Exception e) {
			
			try {
				loc = gestorLoc.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    		localizacaoActual = loc;
	    		altitude = loc.getAltitude();
	    		lastChangelocation = (System.currentTimeMillis()*1000);
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
				if (app != null)
					app.receivedLocationError(); 
			}
			
		}
		
	}

	private static LocationListener locationListener;
	/**
	 * Returns null after stopLocationListener, or when neither provider had a last known fix.
	 */
	public Location getLocation(){
		return localizacaoActual;
	}

	public void setAltitude(double altitude) {
	}
	/**
	 * return the last altitude
	 */
	public double getAltitude() {
		
		// Set only from the last known fix in initLocation, not from later updates.
		return altitude;
	}
	
	/**
	 * Reads the altitude stored for a point of a packet from the data provider rather than from
	 * the sensors.
	 */
	public static double getAltitude2(int packetId, int pointId) {
		
		//get the altitude stored for the point
		return THIDataProvider.getInfoObjectForPacket(packetId, pointId).getAltitude();
	}
		
	private static GPX gpx;
	private static GPXParser parser;
	private static THIPacket tmpPacketGPX;
	/**
	 * Lê o ficheiro GPX do pacote indicado, se estiver instalado.
	 */
	public void readGPX(int packetId) {
		
		// Read gpx file searching by packetId
		if (THIDataProvider.packetIsInstalled(packetId))
		{
			tmpPacketGPX = THIDataProvider.getPacketForId(packetId);
			//gpx reader....
			// using: com.caltelin.gpx.beans.GPXParser
			
			String pathToGPX = THIFileUtils.getPathToMap(packetId, tmpPacketGPX.getGpxFileName()); 

			// Any failure prints the exception and leaves the previously parsed route, if any, in
			// use for projection.
			try 
			{
				if (parser == null)
					parser = new GPXParser();

				 FileInputStream gpxStream = new FileInputStream(pathToGPX);
				 try {
					 gpx = parser.parseGPX(gpxStream);
				 } finally {
					 // The stream is closed in finally, so it is released even when parsing
					 // throws.
					 gpxStream.close();
				 }
				 
				 Log.i(TAG, "numero de caminhos no percurso: "+gpx.getRoutes().size());
				 
				//get a Waypoint list of each route
				 Route[] routes = gpx.getRoutes().toArray(new Route[0]);
				
				 for (int i = 0; i < gpx.getRoutes().size(); i++) 
				 {
					 Log.i(TAG, "Route "+i);
					 Log.i(TAG, "numero de Waypoints na route: "+i+": "+routes[i].getRoutePoints().size());
					 Log.i(TAG, "Waypoints:\n");
					 for (int j = 0; j < routes[i].getRoutePoints().size(); j++) 
					 {
						 Waypoint wp = routes[i].getRoutePoints().get(j);
						 Log.i(TAG, "Waypoint "+j+":"+ wp.getLatitude() + ", "+wp.getLongitude());
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			 return;
		}
	}
	
	/**
	 * Returns the midpoint by averaging the latitudes and the longitudes separately.
	 */
	private THILocationCoordenate2D getRectCenterPointWithInitEnd(THILocationCoordenate2D initP,
			THILocationCoordenate2D endP)
	{
		double xPos = (initP.latitude + endP.latitude) / 2.0f;
		double yPos = (initP.longitude + endP.longitude) / 2.0f;
		
		return new THILocationCoordenate2D(xPos, yPos);
		
	}
	
	private static final double d2r = Math.PI/180.0; 
	
	private static ArrayList<THILocationCoordenate2D> tmpResult;
	/**
	 * Each call replaces the shared static tmpResult with a new list built in waypoint order.
	 */
	private ArrayList<THILocationCoordenate2D> getPolylineCoordinates(ArrayList<Waypoint> waypoints)
	{
		tmpResult = new ArrayList<THILocationCoordenate2D>();
		for (Waypoint p : waypoints) 
		{
			tmpResult.add(new THILocationCoordenate2D(p.getLatitude(), p.getLongitude()));
		}
		
		return tmpResult;
	}
	
	private double calculateInclinationForSemiRectStartInEndIn(THILocationCoordenate2D initP,
			THILocationCoordenate2D endP)
	{
		//	Formula
		//  slope = (latitude2 - latitude1) / (longitude2 - longitude1)

		return (endP.latitude - initP.latitude)/(endP.longitude - initP.longitude);
	}
	
	private double[] calcucateRectEquationForInitPEndP(THILocationCoordenate2D initP,
			THILocationCoordenate2D endP)
	{
		//	Formula
		//  ax + by + c = 0;
		//	a = longitude1 - longitude2
		//	b = latitude2 - latitude1
		//	c = latitude1 * longitude2 - latitude2 * longitude1
		
		return new double[]{(initP.longitude - endP.longitude), (endP.latitude - initP.latitude), 
				((initP.latitude * endP.longitude) - (endP.latitude * initP.longitude))};
	}
	
	private double getDistanceFromPointtoRect(THILocationCoordenate2D point, double[] rect)
	{
		//  ax + by + c = 0;
		
		double A = rect[0];
		double B = rect[1];
		double C = rect[2];
		
		return (A*point.latitude + B*point.longitude + C) /
						(Math.sqrt(Math.pow(point.latitude, 2.0f) + Math.pow(point.longitude, 2.0f)));
	}
	
	/**
	 * Called only with a full window, so the divisor is always four.
	 */
	private THILocationCoordenate2D getAvaragePointForArray(ArrayList<Location> array)
	{
		double avgLatitude = 0.0f;
		double avgLongitude = 0.0f;
		
		for (Location point : array) {
			avgLatitude += point.getLatitude();
			avgLongitude += point.getLongitude();
		}
			
		return new THILocationCoordenate2D((avgLatitude/array.size()), (avgLongitude/array.size()));
		
	}
	
	/**
	 * Treats longitude as x and latitude as y. It intersects the line through the segment ends
	 * with its perpendicular through the point. For example, ends (lat 0, lon 0) and (2, 2) give a
	 * = 1 and b = 0, and point (0, 2) gives a_ = -1 and b_ = 2. So x = 2/2 = 1 and y = 1, and the
	 * projection is (1, 1).
	 */
	private Location getProjectionOfPointnRect(Location point, THILocationCoordenate2D initP,
			THILocationCoordenate2D endP)
	{
		double a = calculateInclinationForSemiRectStartInEndIn(initP, endP);
		
		double b =  endP.latitude - (a * endP.longitude);
		
		// The segment must differ in both latitude and longitude; otherwise the slope or its
		// negative reciprocal is infinite.
		double a_ = -1 / a;
		double b_ = point.getLatitude() - (a_ * point.getLongitude());
		
		double x = ((b_ - b) / (a - a_));
		double y = a * x + b;
		
		// Also overwrites the shared projectedLoc; the listener reassigns that field after the
		// route loop.
		projectedLoc = new Location("");
		projectedLoc.setLatitude(y);
		projectedLoc.setLongitude(x);
		
		return projectedLoc;
	}
	
	class Point{
		
		double x; double y;
		
		Point(double x, double y){
			this.x = x;
			this.y = y;
		}
		
	}
	
	/**
	 * Planar Euclidean distance in raw degrees, used only for the on-segment comparison.
	 */
	private double distanceBetweenPoints(Point p1, Point p2){
		
		return Math.sqrt(Math.pow(p1.x - p2.x, 2.0) + Math.pow(p1.y - p2.y, 2.0));
	}
	
	/**
	 * The projected point lies on the segment when neither of its distances to the ends exceeds
	 * the segment length. Points past either end are farther than that from the opposite end.
	 */
	private boolean bellongsToSegment(Location p, THILocationCoordenate2D q1, THILocationCoordenate2D q2){
		
		double distance1 = distanceBetweenPoints(new Point(q1.latitude, q1.longitude), new Point(q2.latitude, q2.longitude));
		double distance2 = distanceBetweenPoints(new Point(q1.latitude, q1.longitude), new Point(p.getLatitude(), p.getLongitude()));
		double distance3 = distanceBetweenPoints(new Point(q2.latitude, q2.longitude), new Point(p.getLatitude(), p.getLongitude()));
		
		// For ends (0,0) and (2,2), the length is about 2.83. Projection (1,1) is about 1.41 from
		// each end and passes. Projection (3,3) is about 4.24 from (0,0) and fails.
		return distance2 <= distance1 && distance3 <= distance1;
	}
	
	/**
	 * ï¿½ltimo instante em que a localizaï¿½ï¿½o foi alterada
	 * */
	private static long lastChangeHeight;
	
	private static int count = 0;
	/**
	 * 30 minutes in milliseconds (1800000).
	 */
	private static final double MAX_TTL_LOCATION = 30l*60*1000;
}
