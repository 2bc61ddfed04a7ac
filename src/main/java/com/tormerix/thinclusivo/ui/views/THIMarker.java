package com.tormerix.thinclusivo.ui.views;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

/**
 * <b>THIMarker</b>
 * 
 * A map pin that carries the id of its POI. A tap on its balloon (the marker's tooltip)
 * calls the click listener with the balloon view, whose tag is the POI id (an Integer).
 *
 */
public class THIMarker extends Marker {

	// Id of the POI shown by this pin
	private int poiID;

	// Listener called when the balloon is tapped
	private View.OnClickListener infoWindowClickListener;

	/**
	 * Constructor of the THIMarker class
	 * 
	 * @param mapView: Map that shows the pin
	 * @param title: Title shown in the balloon
	 * @param description: Description shown in the balloon
	 * @param latLng: Position of the pin
	 * @param infoWindowClickListener: Listener called when the balloon is tapped
	 * @param poiID: Id of the POI
	 */
	public THIMarker(MapView mapView, String title, String description, LatLng latLng,
			View.OnClickListener infoWindowClickListener, int poiID) {
		super(mapView, title, description, latLng);

		this.infoWindowClickListener = infoWindowClickListener;
		this.poiID = poiID;
	}

	public int getPoiID() {
		return poiID;
	}

	/**
	 * Creates the default balloon, tags its view with the POI id and replaces its
	 * touch-to-close behaviour with the click listener.
	 */
	@Override
	protected InfoWindow createTooltip(MapView mapView) {
		InfoWindow toolTip = super.createTooltip(mapView);

		toolTip.setOnTouchListener(null);
		toolTip.getView().setTag(Integer.valueOf(poiID));
		toolTip.getView().setOnClickListener(infoWindowClickListener);

		return toolTip;
	}

}
