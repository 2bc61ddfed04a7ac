/*
 * Shows an offline map for one packet in a Mapbox MapView fed from an MBTiles file. It places a
 * pin for each of the packet's points of interest that has coordinates, plus a pin for the device
 * location, and slides a small menu with "see POI" and walking-directions buttons. The host must
 * be a THITabBarPOISActivity: the fragment reads the selected POI, QR mode and related-POI list
 * from it, and reports taps, selections and menu state back to it. On creation, onAttach,
 * onCreateView, loadMap, addPOISToMap and selectMarkerByPOIID run in that order. The MapView and
 * the location pin are static, so one map instance is shared by fragment instances until onDetach
 * releases it.
 */
package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.THIMarker;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class THIMapFragment extends Fragment implements THIResizableActivity {

    private static final String TAG = "THIMapFragment";
    /**
     * Bundle key under which onSaveInstanceState stores packetID, so onCreateView can reload the
     * packet after the system recreates the fragment through the no-argument constructor.
     */
    private static final String STATE_PACKET_ID = "packetID";
    /**
     * Zoom range applied in loadMap; INITIAL_ZOOM is used when the map centres on the last pin
     * placed.
     */
    private static final int MIN_ZOOM = 16;
    private static final int MAX_ZOOM = 20;
    private static final int INITIAL_ZOOM = 18;
    private static final float DELTA_NORTWEST = 0.0005f;
    private static final int MAP_HEIGHT = 400;
    /**
     * Sentinel POI id for the device-location pin. It is that pin's key in mapMarkers and
     * mapIDPos, where its index is -1, and the click and tap handlers compare against it to skip
     * POI actions.
     */
    public static final int POIID_ACTUAL_LOCATION = 123456789;
    //Actual location
    public static Integer INTEGER_POIID_ACTUAL_LOCATION;
    private static final String ACTUAL_LOCATION_STR = "Current Location";
    /**
     * POIS definitions
     */
    private ArrayList<Integer> listPOIS = null;
    /**
     * Stays -1 until a constructor or the saved state sets it; loadMap, marker building and
     * getDirections all look data up by this id.
     */
    private int packetID = -1;
    private int contPOIS = 0;
    /**
     * MAP definitions
     */
    private String mbtilesFileName = null;
    private THIPacket packet = null;
    private String clickedPOIID = null;
    private boolean poisAdded = false;
    private String currentMap = null;
    /**
     * tmpFile and mbTilesLayer only hold values inside loadMap and are nulled right after the tile
     * source is set.
     */
    private File tmpFile = null;
    private MBTilesLayer mbTilesLayer = null;
    /**
     * Maps a POI id to its marker. A POI with latitude <= 0 is stored with a null marker, so the
     * selection code treats a null value as "nothing to select".
     */
    private HashMap<Integer, THIMarker> mapMarkers = null;
    /**
     * Maps a POI id to its position in the activity's list, counted from 0 and including POIs
     * without coordinates; the location pin maps to -1.
     */
    private HashMap<Integer, Integer> mapIDPos = null;
    private boolean firstTimeAdd;
    private THICountDownTimer mcdt;
    private UserLocationOverlay myLocationOverlay;
    /**
     * Layout Variables
     */
    private RelativeLayout rootView = null;
    private LinearLayout menuView = null;
    private RelativeLayout bSeePOI = null;
    private ImageView iSeePOI = null;
    private TextView tSeePOI = null;
    private RelativeLayout bWalking = null;
    private ImageView iWalking = null;
    private TextView tWalking = null;
    private RelativeLayout.LayoutParams paramsMenuMap = null;
    private boolean mapMenuOpened = false;
    private int heightMenuMap;
    /**
     * INFORMATION OBJECT VARIABLES
     */
    private static int resolution;
    /**
     * Scratch holder for the POI being drawn or navigated to; each use reloads it from
     * THIDataProvider.
     */
    private static THIInfoObject tmpPOI;
    private static Drawable pinDrawable;
    /**
     * Last POI marker built by addPOISToMap or addPacketMarkers; addPOISToMap centres the map on
     * it and then resets it to null.
     */
    private THIMarker marker = null;
    private float pinScaleFactor;
    /**
     * Info-window click handler shared by all pins. The view tag carries the POI id, and a click
     * opens that POI in the activity's list at the index stored in mapIDPos.
     */
    private View.OnClickListener infoWindowClickListner
            = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i(TAG, "Click no POI " + ((Integer) v.getTag()));

            // The current location pin has no details to open
            if (((Integer) v.getTag()) == POIID_ACTUAL_LOCATION) {
                return;
            }

            // Any Throwable from the cast, the index lookup or the activity call is only printed,
            // and the click is dropped.
            try {
                ((THITabBarPOISActivity) getActivity()).onReceiveClickOnList(1, mapIDPos.get(((Integer) v.getTag())), "" + ((Integer) v.getTag()));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };
    private static final double DEFAULT_PIN_SCALE = 1.0;
    private static final int DEFAULT_FONT_SIZE = 12;
    /**
     * Base pin size before density scaling. resizeActivityLayout sets it from the font size; it is
     * 100 at the default size.
     */
    private int sizePins = 100;
    /**
     * Menu dimensions, recomputed by resizeActivityLayoutMenu from the DEFAULT_* values and the
     * user's font size.
     */
    private int heightMenu = 212;
    private int heightItems = 68;
    private int sizeImages = 53;
    private int itemsTextSize = 53;
    private static final int DEFAULT_HEIGHT_MENU = 212;
    private static final int DEFAULT_HEIGHT_ITEMS = 68;
    private static final int DEFAULT_SIZE_IMAGES = 53;
    private static final int DEFAULT_TEXTSIZE_TEXT = 16;
    private static final int DEFAULT_WIDTH_BALLOON = 12;
    private static final int DEFAULT_SIZE_PINS = 100;
    private static final int DEFAULT_HEIGHT_BALLOON = 149;
    public static boolean firstRun = true;
    /**
     * Scratch holder reused for each view's layout params in resizeActivityLayoutMenu; its real
     * class depends on the view's parent layout.
     */
    private static ViewGroup.LayoutParams tmpRect;
    private DisplayMetrics displayMetrics;
    private boolean menuOpened = false;
    /**
     * The MapView is static and shared by the instances of this fragment until the one showing it
     * detaches, which releases it.
     */
    public static MapView mapView;
    private static int densityDpi;

    /**
     * No-argument constructor used when the system recreates the fragment. packet stays null here,
     * and onCreateView restores it from the saved state.
     */
    public THIMapFragment() {
        super();
        // Each constructor resets the static boxed sentinel that serves as the location pin's map
        // key.
        INTEGER_POIID_ACTUAL_LOCATION = new Integer(123456789);
    }

    /**
     * Loads the packet at once from THIDataProvider. The SuppressLint silences the lint rule
     * against fragment constructors with arguments; after a recreation only the saved packetID
     * survives.
     */
    @SuppressLint("ValidFragment")
    public THIMapFragment(int packetID) {
        super();
        this.setPacketID(packetID);
        this.packet = THIDataProvider.getPacketForId(packetID);
        INTEGER_POIID_ACTUAL_LOCATION = new Integer(123456789);
    }

    /**
     * Also keeps listPois; the list is not written by onSaveInstanceState, so it is lost on
     * recreation.
     */
    @SuppressLint("ValidFragment")
    public THIMapFragment(int packetID, ArrayList<Integer> listPois) {
        super();
        this.setPacketID(packetID);
        this.packet = THIDataProvider.getPacketForId(packetID);
        this.setListPOIS(listPois);
        INTEGER_POIID_ACTUAL_LOCATION = new Integer(123456789);
    }

    /**
     * Restores the packet if needed, inflates the layout, wires the two menu buttons, sizes and
     * hides the menu, moves the shared MapView into this root and loads the map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView THIMapFragment");
        // Restores only when no constructor supplied a packet; a missing key gives -1.
        if (this.packet == null && savedInstanceState != null) {
            this.setPacketID(savedInstanceState.getInt(STATE_PACKET_ID, -1));
            this.packet = THIDataProvider.getPacketForId(this.packetID);
        }
        // Must run before the pins are built, so that sizePins reflects the current font size. It
        // needs getActivity, which is already set because onAttach precedes onCreateView.
        this.resizeActivityLayout();
        rootView = (RelativeLayout) inflater.inflate(R.layout.map_fragment, null);
        menuView = (LinearLayout) rootView.findViewById(R.id.menuView);
        bSeePOI = (RelativeLayout) rootView.findViewById(R.id.bSeePOI);
        // Marks the menu closed in the activity, then opens the POI currently selected on the map
        // through the same list callback the info window uses.
        bSeePOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "SEE POI");
                ((THITabBarPOISActivity) getActivity()).setMapMenuOpened(false);
                ((THITabBarPOISActivity) getActivity()).onReceiveClickOnList(1, ((THITabBarPOISActivity) getActivity()).getActualPOIIndex(), "" + ((THITabBarPOISActivity) getActivity()).getActualPOIID());
            }
        });
        iSeePOI = (ImageView) rootView.findViewById(R.id.iSeePOI);
        tSeePOI = (TextView) rootView.findViewById(R.id.tSeePOI);
        bWalking = (RelativeLayout) rootView.findViewById(R.id.bWalking);
        // Mode 0 asks getDirections for walking directions.
        bWalking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "WALKING");
                getDirections(0);
            }
        });
        iWalking = (ImageView) rootView.findViewById(R.id.iWalking);
        tWalking = (TextView) rootView.findViewById(R.id.tWalking);
        // Sizes the menu and its buttons, then hides it; it becomes visible only through openMenu
        // or closeMenu.
        this.resizeActivityLayoutMenu();
        menuView.setVisibility(View.GONE);
        // The first fragment creates the shared MapView to fill the root. Later instances detach
        // it from its old parent first, because a view with a parent cannot be added to another
        // ViewGroup (addView throws IllegalStateException). They also clear the old markers before
        // reattaching.
        if (mapView == null) {
            mapView = new MapView(rootView.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mapView.setLayoutParams(params);
            rootView.addView(mapView);
        } else {
            if (mapView.getParent() != null) {
                ((RelativeLayout) mapView.getParent()).removeView(mapView);
            }
            this.clearMap();
            rootView.addView(mapView);
        }
        // loadMap needs mapView attached and packet set, both true at this point.
        this.loadMap();
        return rootView;
    }

    /**
     * Caches the screen density in the static densityDpi and tells the activity the map menu is
     * closed, matching menuOpened being false for a new instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.displayMetrics = getResources().getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;
        this.displayMetrics = null;

        ((THITabBarPOISActivity) getActivity()).setMapMenuOpened(false);
        Log.i(TAG, "onAttach THIMapFragment");
    }

    @Override
    public void onDetach() {
        // Releases the shared MapView when this root holds it, so that the next fragment instance
        // builds its own.
        if (mapView != null && mapView.getParent() == rootView) {
            rootView.removeView(mapView);
            this.clearMap();
            mapView = null;
            // The location pin belonged to the released view, so it is dropped too;
            // updatePinActualLocation then does nothing until addPOISToMap builds a new pin.
            currentLocationMarker = null;
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; the packet itself is reloaded from THIDataProvider.
        outState.putInt(STATE_PACKET_ID, this.packetID);
    }

    /**
     * Points the shared MapView at this packet's MBTiles file, sets the zoom limits, sizes and
     * adds the pins, and attaches the marker and map listener. It ends by calling
     * onAsyncTaskEnded(1) on the activity. It needs mapView attached and packet non-null.
     */
    public void loadMap() {

        mapView.setSaveEnabled(true);

        mapView.setMinZoomLevel(MIN_ZOOM);
        mapView.setMaxZoomLevel(MAX_ZOOM);
        // The SDK's own location display stays off; addPOISToMap draws the device location as an
        // ordinary THIMarker instead.
        mapView.setUserLocationEnabled(false);

        // packet must be non-null here. The packet-id constructors, setPacket and the saved state
        // set it.
        tmpFile = new File(THIFileUtils.getPathToMap(this.packetID, this.packet.getMapMBTiles()));
        mbTilesLayer = new MBTilesLayer(tmpFile);
        mapView.setTileSource(mbTilesLayer);
        // The locals are nulled once the layer is handed to the map view.
        tmpFile = null;
        mbTilesLayer = null;

        // Must be set before addPOISToMap sizes the pins.
        resolution = getResources().getDisplayMetrics().densityDpi;

        addPOISToMap();

        // Shows, taps and long presses on real POI markers show the options button; taps and long
        // presses also store the POI id and its list index in the activity. The location pin, with
        // the sentinel id, is skipped. Hiding a marker or tapping the map closes the menu and
        // hides the options, while a long press on the map closes the menu but shows them. Every
        // handler checks getActivity, so events arriving after detach are ignored.
        mapView.setMapViewListener(new MapViewListener() {
            @Override
            public void onShowMarker(MapView mapView, Marker marker) {
                if (THIMapFragment.this.getActivity() != null) {
                    if (((THIMarker) marker).getPoiID() != POIID_ACTUAL_LOCATION) {
                        ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).showOptionsButton();
                    }
                }
            }

            @Override
            public void onHideMarker(MapView mapView, Marker marker) {
                if (THIMapFragment.this.getActivity() != null) {
                    closeMenu();
                    ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).hideOptionsButton();
                }
            }

            @Override
            public void onTapMarker(MapView mapView, Marker marker) {
                if (THIMapFragment.this.getActivity() != null) {
                    if (((THIMarker) marker).getPoiID() != POIID_ACTUAL_LOCATION) {
                        ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).showOptionsButton();
                        ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).setActualPOIID(((THIMarker) marker).getPoiID());
                        ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).setActualPOIIndex(mapIDPos.get(((THIMarker) marker).getPoiID()));
                    }
                }
            }

            @Override
            public void onLongPressMarker(MapView mapView, Marker marker) {
                if (THIMapFragment.this.getActivity() != null) {
                    if (((THIMarker) marker).getPoiID() != POIID_ACTUAL_LOCATION) {
                        ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).showOptionsButton();
                        ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).setActualPOIID(((THIMarker) marker).getPoiID());
                        ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).setActualPOIIndex(mapIDPos.get(((THIMarker) marker).getPoiID()));
                    }
                }
            }

            @Override
            public void onTapMap(MapView mapView, ILatLng iLatLng) {
                if (THIMapFragment.this.getActivity() != null) {
                    closeMenu();
                    ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).hideOptionsButton();
                }
            }

            @Override
            public void onLongPressMap(MapView mapView, ILatLng iLatLng) {
                if (THIMapFragment.this.getActivity() != null) {
                    closeMenu();
                    ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).showOptionsButton();
                }
            }
        });

        ((THITabBarPOISActivity) getActivity()).onAsyncTaskEnded(1);
    }

    /**
     * Builds the pins once per cleared map; later calls only reselect the activity's current POI.
     * In QR mode it shows the single scanned POI at index 0. Otherwise it uses the activity's
     * related-POI ids in array order, or every POI of the packet through addPacketMarkers when
     * that array is null or empty. It then centres on the last pin, marks the map as filled,
     * selects the current POI and adds the location pin.
     */
    public void addPOISToMap() {
        if (isPoisAdded() == true) {
            this.selectMarkerByPOIID(((THITabBarPOISActivity) getActivity()).getActualPOIID());
            return;
        }

        if (mapMarkers == null) {
            mapMarkers = new HashMap<Integer, THIMarker>();
        }

        if (mapIDPos == null) {
            mapIDPos = new HashMap<Integer, Integer>();
        }

        if (((THITabBarPOISActivity) getActivity()).fromQR == 1) {

            // CON LA ESCALA
            int size = THIUtils.getSizeToResolution(resolution, this.sizePins);
            System.out.println("THIV2MAPFRAGMENT SIZEPINS: " + this.sizePins);
            System.out.println("THIV2MAPFRAGMENT TAM: " + size);

            tmpPOI = THIDataProvider.getInfoObjectForPacket(this.packetID, ((THITabBarPOISActivity) getActivity()).qrPOIID);

            // Returning here leaves poisAdded false, so the next call tries again.
            if (tmpPOI == null) {
                return;
            }


            // Only a positive latitude gets a pin; otherwise the scanned POI puts nothing in
            // either map.
            if (tmpPOI.getLat() > 0) {
                String description = tmpPOI.getSecundaryName();
                //Construimos el marcador con todos los elementos necessarios
                marker = new THIMarker(
                        this.mapView,
                        tmpPOI.getTitle(),
                        description /* may be empty*/,
                        new LatLng(tmpPOI.getLat(), tmpPOI.getLng()),
                        infoWindowClickListner,
                        tmpPOI.getId());
                //Obtenemos el Pin con el tamaño correcto
                pinDrawable =
                        THIFileUtils.getPinDrawable(
                                getActivity().getApplicationContext().getResources(),
                                R.mipmap.pin_black,
                                size, size);
                marker.setIcon(new Icon(pinDrawable));
                this.mapView.addMarker(marker);
                this.mapMarkers.put(new Integer(tmpPOI.getId()), marker);
                this.mapIDPos.put(new Integer(tmpPOI.getId()), new Integer(0));
            }
        } else {
            if (((THITabBarPOISActivity) getActivity()).getActualRelatedPOIS() == null) {
                this.addPacketMarkers();
            } else if (((THITabBarPOISActivity) getActivity()).getActualRelatedPOIS().length == 0) {
                this.addPacketMarkers();
            } else {

                int index = 0;
                // index counts every related id in array order, including those without
                // coordinates, so it matches the POI's position in the activity's list.
                for (Integer actualRelatedPOIID : ((THITabBarPOISActivity) getActivity()).getActualRelatedPOIS()) {
                    tmpPOI = THIDataProvider.getInfoObjectForPacket(this.packetID, actualRelatedPOIID);


                    // A POI without coordinates keeps its id with a null marker and still uses up
                    // an index, so the positions of later POIs stay aligned.
                    if (tmpPOI.getLat() <= 0) {
                        this.mapMarkers.put(new Integer(tmpPOI.getId()), null);
                        this.mapIDPos.put(new Integer(tmpPOI.getId()), new Integer(index));
                        index = index + 1;
                        continue;
                    }
                    String description = tmpPOI.getSecundaryName();


                    // CON LA ESCALA
                    int size = THIUtils.getSizeToResolution(resolution, this.sizePins);
                    System.out.println("THIV2MAPFRAGMENT SIZEPINS: " + this.sizePins);
                    System.out.println("THIV2MAPFRAGMENT TAM: " + size);

                    //Construimos el marcador con todos los elementos necessarios
                    marker = new THIMarker(
                            this.mapView,
                            tmpPOI.getTitle(),
                            description /* may be empty*/,
                            new LatLng(tmpPOI.getLat(), tmpPOI.getLng()),
                            infoWindowClickListner,
                            tmpPOI.getId());
                    //Obtenemos el Pin con el tamaño correcto
                    pinDrawable =
                            THIFileUtils.getPinDrawable(
                                    this.getActivity().getApplicationContext().getResources(),
                                    R.mipmap.pin_black,
                                    size, size);
                    marker.setIcon(new Icon(pinDrawable));
                    this.mapView.addMarker(marker);
                    this.mapMarkers.put(new Integer(tmpPOI.getId()), marker);
                    this.mapIDPos.put(new Integer(tmpPOI.getId()), new Integer(index));
                    index = index + 1;
                }
                // Each marker keeps its own Icon, so the shared drawable field can be cleared.
                pinDrawable = null;
            }
        }
        // marker still holds the last pin built, so the map centres on the last POI in list order.
        // If no POI had coordinates, marker is null and centring is skipped.
        if (marker != null) {
            if (marker.getPoint().getLatitude() >= 0) {
                this.mapView.setCenter(marker.getPoint());
                this.mapView.setZoom(INITIAL_ZOOM);
            }
        }
        // Set once the pins are built; later calls take the early return until clearMap resets it.
        this.setPoisAdded(true);

        // Opens the tooltip of the activity's current POI and enables or disables the activity's
        // options accordingly.
        this.selectMarkerByPOIID(((THITabBarPOISActivity) getActivity()).getActualPOIID());
        marker = null;

        // Add the pin for the user's current location
        if ((THIApplication.thiLocationManager != null && THIApplication.thiLocationManager.getLocation() != null && THIApplication.thiLocationManager.getLocation().getLatitude() > 0) == true) {
            currentLocationMarker = new THIMarker(
                    this.mapView,
                    ACTUAL_LOCATION_STR,
                    "",
                    new LatLng(THIApplication.thiLocationManager.getLocation().getLatitude(), THIApplication.thiLocationManager.getLocation().getLongitude()),
                    infoWindowClickListner,
                    POIID_ACTUAL_LOCATION);
            pinDrawable =
                    THIFileUtils.getPinDrawable(
                            this.getActivity().getApplicationContext().getResources(),
                            R.mipmap.gmap_pin_my_location,
                            75, 75);
            currentLocationMarker.setIcon(new Icon(pinDrawable));
            this.mapView.addMarker(currentLocationMarker);

            this.mapMarkers.put(INTEGER_POIID_ACTUAL_LOCATION, currentLocationMarker);
            this.mapIDPos.put(INTEGER_POIID_ACTUAL_LOCATION, new Integer(-1));
        }
    }

    /**
     * Draws every POI of the packet in the order THIDataProvider returns them. It follows the same
     * null-marker and index-counting rule as the related-POI branch, then selects the current POI;
     * addPOISToMap selects it again after centring.
     */
    private void addPacketMarkers() {
        // GETTING DENSITE RESOLUTION SIZE PINS

        // CON LA ESCALA
        int size = THIUtils.getSizeToResolution(resolution, this.sizePins);
        System.out.println("THIMAPFRAGMENT SIZEPINS: " + this.sizePins);
        System.out.println("THIMAPFRAGMENT TAM: " + size);
        System.out.println("THIMAPFRAGMENT RESOLUTION: " + resolution);

        int index = 0;
        THIInfoObject[] packetInfoObjects = THIDataProvider.getInfoObjectsForPacket(this.packetID);

        for (THIInfoObject thiInfoObject : packetInfoObjects) {

            if (thiInfoObject.getLat() <= 0) {
                this.mapMarkers.put(new Integer(thiInfoObject.getId()), null);
                this.mapIDPos.put(new Integer(thiInfoObject.getId()), new Integer(index));
                index = index + 1;
                continue;
            }
            String description = thiInfoObject.getSecundaryName();
            //Construimos el marcador con todos los elementos necessarios
            marker = new THIMarker(
                    this.mapView,
                    thiInfoObject.getTitle(),
                    description /* may be empty*/,
                    new LatLng(thiInfoObject.getLat(), thiInfoObject.getLng()),
                    infoWindowClickListner, thiInfoObject.getId());
            //Obtenemos el Pin con el tamaño correcto
            pinDrawable =
                    THIFileUtils.getPinDrawable(
                            getActivity().getApplicationContext().getResources(),
                            R.mipmap.pin_black,
                            size, size);
            marker.setIcon(new Icon(pinDrawable));
            this.mapView.addMarker(marker);
            this.mapMarkers.put(new Integer(thiInfoObject.getId()), marker);
            this.mapIDPos.put(new Integer(thiInfoObject.getId()), new Integer(index));
            index = index + 1;
        }

        this.selectMarkerByPOIID(((THITabBarPOISActivity) getActivity()).getActualPOIID());
        pinDrawable = null;

    }

    /**
     * Drops both lookup maps and all markers on the shared view and resets poisAdded, so the next
     * addPOISToMap rebuilds everything. The static location-pin reference is left as it is.
     */
    public void clearMap() {
        if (mapMarkers != null) {
            mapMarkers.clear();
        }
        mapMarkers = null;
        if (mapIDPos != null) {
            mapIDPos.clear();
        }
        mapIDPos = null;
        if (mapView != null) {
            mapView.clear();
        }
        this.setPoisAdded(false);
    }

    /**
     * Select a marker with poiID id
     *
     * @param id the POI id of the marker
     * @return true if a marker was selected
     */
    public boolean selectMarkerByPOIID(int id) {
        // The int id is autoboxed for the lookup. A known id with a null marker (no coordinates)
        // and an unknown id both fall through.
        if (mapMarkers.get(id) != null) {
            mapView.selectMarker(mapMarkers.get(new Integer(id)));
            ((THITabBarPOISActivity) getActivity()).enableOptions();
            return true;
        }
        Log.i(TAG, "SEM POIS NO MAPA PARA SELECIONAR!!!");
        // With nothing to select, the open tooltip is closed and the activity's options are
        // disabled.
        if (mapView != null) {
            mapView.closeCurrentTooltip();
            ((THITabBarPOISActivity) getActivity()).disableOptions();
        }
        return false;
    }

    /**
     * Scans mapIDPos linearly for the id at that list position, unboxing each stored Integer for
     * the compare. Index -1 matches the location pin when it is present. Unlike
     * selectMarkerByPOIID, it leaves the activity's options as they are.
     */
    public boolean selectMarkerByIndex(int index) {
        // Returns false when the POI at that list position has no coordinates.
        for (Integer id : mapIDPos.keySet()) {
            if (mapIDPos.get(id) == index && mapMarkers.get(id) != null) {
                mapView.selectMarker(mapMarkers.get(id));
                return true;
            }
        }
        return false;
    }

    /**
     * Slides the menu by easing its bottom margin toward minus the walking button's height while
     * the timer runs. At the end it pins topMargin and tells the activity the menu is open. The
     * menuOpened guard only flips in onFinish.
     */
    public void openMenu() {
        if (menuOpened) {
            return;
        }
        Log.i(TAG, "openMenu");
        rootView.bringChildToFront(menuView);
        menuView.setVisibility(View.VISIBLE);
        final int topMargin = -bWalking.getLayoutParams().height;
        mcdt = (THICountDownTimer) new THICountDownTimer(484, 22) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Move the bottom margin a quarter of the remaining distance each tick
                paramsMenuMap = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
                // For example, with a target of -68 and a bottom margin of 0, the steps are
                // -68*25/100 = -17, then -51*25/100 = -12 (integer division truncates toward
                // zero), then -9. Once a quarter step is 1 or less, the margin moves 1 pixel per
                // tick and stops within 1 pixel of the target.
                int value = Math.abs((topMargin - (paramsMenuMap.bottomMargin))
                        * 25 / 100);
                int valueAdd = 0;
                if (value > 1) {
                    valueAdd = (topMargin - (paramsMenuMap.bottomMargin)) * 25 / 100;
                } else {
                    if (Math.abs(topMargin - (paramsMenuMap.bottomMargin)) > 1) {
                        if ((topMargin - (paramsMenuMap.bottomMargin)) > 0) {
                            valueAdd = 1;
                        } else {
                            valueAdd = -1;
                        }

                    } else {
                        valueAdd = 0;
                    }
                }

                paramsMenuMap.bottomMargin = paramsMenuMap.bottomMargin + valueAdd;
                menuView.setLayoutParams(paramsMenuMap);
            }

            @Override
            public void onFinish() {
                if (THIMapFragment.this.getActivity() == null) {
                    return;
                }
                paramsMenuMap = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
                paramsMenuMap.topMargin = -bWalking.getLayoutParams().height;
                menuView.setLayoutParams(paramsMenuMap);
                menuView.setVisibility(View.VISIBLE);
                ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).setMapMenuOpened(true);
                menuOpened = true;
                // When accessibility is on, focus events go to the "see POI" button, so a screen
                // reader starts on the first menu action.
                AccessibilityManager am = (AccessibilityManager) (getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE));
                boolean isAccessibilityEnabled = am.isEnabled();
                if (isAccessibilityEnabled) {
                    bSeePOI.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    bSeePOI.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }.start();

        // Each tick re-reads the layout params into the field, so clearing it here does not
        // disturb the running animation.
        paramsMenuMap = null;

    }

    /**
     * Mirrors openMenu: it eases the bottom margin toward minus the menu's own height, then sets
     * topMargin to minus the activity's bottom-bar height and reports the menu closed. It returns
     * at once when menuOpened is false. The menu stays VISIBLE; it is moved, not hidden.
     */
    public void closeMenu() {
        if (!menuOpened) {
            return;
        }
        Log.i(TAG, "openMenu");
        rootView.bringChildToFront(menuView);
        menuView.setVisibility(View.VISIBLE);
        paramsMenuMap = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
        // The target comes from the menu's layout height, set by resizeActivityLayoutMenu, e.g.
        // -212 at the default font size.
        final int topMargin = -paramsMenuMap.height;
        mcdt = (THICountDownTimer) new THICountDownTimer(484, 22) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Move the bottom margin a quarter of the remaining distance each tick
                paramsMenuMap = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
                int value = Math.abs((topMargin - (paramsMenuMap.bottomMargin))
                        * 25 / 100);
                int valueAdd = 0;
                if (value > 1) {
                    valueAdd = (topMargin - (paramsMenuMap.bottomMargin)) * 25 / 100;
                } else {
                    if (Math.abs(topMargin - (paramsMenuMap.bottomMargin)) > 1) {
                        if ((topMargin - (paramsMenuMap.bottomMargin)) > 0) {
                            valueAdd = 1;
                        } else {
                            valueAdd = -1;
                        }

                    } else {
                        valueAdd = 0;
                    }
                }

                paramsMenuMap.bottomMargin = paramsMenuMap.bottomMargin + valueAdd;
                menuView.setLayoutParams(paramsMenuMap);
            }

            @Override
            public void onFinish() {
                paramsMenuMap = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
                paramsMenuMap.topMargin = -((THITabBarPOISActivity) THIMapFragment.this.getActivity()).getBottomBarHeight();
                menuView.setLayoutParams(paramsMenuMap);
                menuView.setVisibility(View.VISIBLE);
                ((THITabBarPOISActivity) THIMapFragment.this.getActivity()).setMapMenuOpened(false);
                menuOpened = false;
            }
        }.start();

        paramsMenuMap = null;
    }

    /**
     * Proceeds only when the location manager has a fix whose longitude is negative; otherwise it
     * shows the activity's attention popup with the location error and closes the menu. Otherwise
     * it opens a google.navigation URI for the activity's current POI, with mode=w for mode 0 and
     * mode=d for any other value, and then closes the menu.
     */
    public void getDirections(int mode) {
        if (!(THIApplication.thiLocationManager != null && THIApplication.thiLocationManager.getLocation() != null && THIApplication.thiLocationManager.getLocation().getLongitude() < 0) == true) {
            ((THITabBarPOISActivity) this.getActivity()).onReceivePopupMessage(this.getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), this.getActivity().getString(R.string.ERROR_LOCATION));
            closeMenu();
            return;
        }
        tmpPOI = THIDataProvider.getInfoObjectForPacket(this.packetID, ((THITabBarPOISActivity) this.getActivity()).getActualPOIID());
        if (mode == 0) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:ll=" + tmpPOI.getLat() + "," + tmpPOI.getLng() + "&mode=w"));
            Log.i(TAG, "intent = google.navigation:q=" + tmpPOI.getLat() + "," + tmpPOI.getLng());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:ll=" + tmpPOI.getLat() + "," + tmpPOI.getLng() + "&mode=d"));
            Log.i(TAG, "intent = google.navigation:q=" + tmpPOI.getLat() + "," + tmpPOI.getLng());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        closeMenu();
    }

    /**
     * Static, so it lives as long as the shared mapView. addPOISToMap and updatePinActualLocation
     * set it, and onDetach clears it.
     */
    private static THIMarker currentLocationMarker;

    public void changeCurrentLocationPin(Location location) {
    }

    /**
     * Replaces the location pin. It removes the old pin, then, if a fix with positive latitude
     * exists, builds a new marker there and overwrites the sentinel entries in both maps. It does
     * nothing before addPOISToMap has made a first pin or while there is no MapView. Without a
     * fix, the old pin stays off the map while the field still refers to it.
     */
    public void updatePinActualLocation() {
        if (currentLocationMarker == null) {
            return;
        }
        if (mapView == null) {
            return;
        }

        // Removemos el item viejo
        mapView.removeMarker(currentLocationMarker);

        // Add the pin for the user's current location
        if ((THIApplication.thiLocationManager != null && THIApplication.thiLocationManager.getLocation() != null && THIApplication.thiLocationManager.getLocation().getLatitude() > 0) == true) {

            currentLocationMarker = new THIMarker(
                    this.mapView,
                    ACTUAL_LOCATION_STR,
                    "",
                    new LatLng(THIApplication.thiLocationManager.getLocation().getLatitude(), THIApplication.thiLocationManager.getLocation().getLongitude()),
                    infoWindowClickListner,
                    POIID_ACTUAL_LOCATION);
            pinDrawable = THIFileUtils.getPinDrawable(getActivity().getApplicationContext().getResources(), R.mipmap.gmap_pin_my_location, 75, 75);
            currentLocationMarker.setIcon(new Icon(pinDrawable));

            this.mapView.addMarker(currentLocationMarker);

            this.mapMarkers.put(INTEGER_POIID_ACTUAL_LOCATION, currentLocationMarker);
            this.mapIDPos.put(INTEGER_POIID_ACTUAL_LOCATION, new Integer(-1));
        }

    }

    /**
     * Takes the pin off the map but keeps the field and its entries in mapMarkers and mapIDPos, so
     * updatePinActualLocation can still replace it later.
     */
    public void removePinActualLocation() {
        if (currentLocationMarker == null) {
            return;
        }
        mapView.removeMarker(currentLocationMarker);
    }


    public ArrayList<Integer> getListPOIS() {
        return listPOIS;
    }

    public void setListPOIS(ArrayList<Integer> listPOIS) {
        this.listPOIS = listPOIS;
    }


    public int getPacketID() {
        return this.packetID;
    }

    public void setPacketID(int packetID) {
        this.packetID = packetID;
    }

    public int getContPOIS() {
        return contPOIS;
    }

    public void setContPOIS(int contPOIS) {
        this.contPOIS = contPOIS;
    }


    public float getPinScaleFactor() {
        return this.pinScaleFactor;
    }

    public void setPinScaleFactor(float factor) {
        this.pinScaleFactor = factor;
    }

    public boolean isFirstTimeAdd() {
        return this.firstTimeAdd;
    }

    public void setFirstTimeAdd(boolean firstTimeAdd) {
        this.firstTimeAdd = firstTimeAdd;
    }

    public String getMbtilesFileName() {
        return mbtilesFileName;
    }

    public void setMbtilesFileName(String mbtilesFileName) {
        this.mbtilesFileName = mbtilesFileName;
    }

    public THIPacket getPacket() {
        return packet;
    }

    public void setPacket(THIPacket packet) {
        this.packet = packet;
    }

    public String getClickedPOIID() {
        return clickedPOIID;
    }

    public void setClickedPOIID(String clickedPOIID) {
        this.clickedPOIID = clickedPOIID;
    }

    public boolean isPoisAdded() {
        return poisAdded;
    }

    public void setPoisAdded(boolean poisAdded) {
        this.poisAdded = poisAdded;
    }

    public void restoreMapViewFrame() {
    }

    public void setMapViewLayoutParams(RelativeLayout.LayoutParams params) {
    }

    public void updateListToPOIs(ArrayList<Integer> list) {
    }

    /**
     * Scales the base pin size with the user's description font size. At 12 or above it is 100 *
     * fontSize / 12, so font 18 gives 150; below 12 it is the default 100. It does nothing without
     * an activity.
     */
    @Override
    public void resizeActivityLayout() {
        if (getActivity() != null) {
            int fontSize = THIUserDefaults.getDescriptionFontSize(getActivity());
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.densityDpi;

            if (fontSize >= DEFAULT_FONT_SIZE) {
                // RESIZE PIN SIZE ACORDING TO FONT SIZE
                this.sizePins = (DEFAULT_SIZE_PINS * fontSize) / DEFAULT_FONT_SIZE;
                System.out.println("PIN SIZE 2: " + this.sizePins);
            } else {
                this.sizePins = DEFAULT_SIZE_PINS;
                System.out.println("PIN SIZE 3: " + this.sizePins);
            }
        }

    }

    /**
     * Scales the menu height, button height, icon size and text size linearly from the 12-point
     * baseline; for example, font 18 gives 318, 102, 79 (truncated from 79.5) and 24. Below 12 the
     * defaults are used. Both branches apply the values to the same views in the same order.
     */
    private void resizeActivityLayoutMenu() {
        if (getActivity() == null) {
            return;
        }
        int fontSize = THIUserDefaults.getDescriptionFontSize(getActivity());

        if (fontSize >= DEFAULT_FONT_SIZE) {

            this.heightMenu = (DEFAULT_HEIGHT_MENU * fontSize) / DEFAULT_FONT_SIZE;
            this.heightItems = (DEFAULT_HEIGHT_ITEMS * fontSize) / DEFAULT_FONT_SIZE;
            this.sizeImages = (DEFAULT_SIZE_IMAGES * fontSize) / DEFAULT_FONT_SIZE;
            this.itemsTextSize = (DEFAULT_TEXTSIZE_TEXT * fontSize) / DEFAULT_FONT_SIZE;

            displayMetrics = getResources().getDisplayMetrics();


            // On screens narrower than 540 pixels with fonts above 22, fixed values replace the
            // linear ones, which at font 24 would have been 424, 136, 106 and 32.
            if (displayMetrics.widthPixels < 540 && fontSize > 22) {
                this.heightMenu = 353;
                this.heightItems = 113;
                this.sizeImages = 88;
                this.itemsTextSize = 26;
            }

            // Each cast must match the class of the view's parent layout, since getLayoutParams
            // returns the parent's params type; a mismatch throws ClassCastException.
            tmpRect = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            ((RelativeLayout.LayoutParams) tmpRect).height = this.heightMenu;
            // A positive bottom margin is pushed one pixel past the menu height below the edge,
            // e.g. -213 at the default height.
            if (((RelativeLayout.LayoutParams) tmpRect).bottomMargin > 0) {
                ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = -this.heightMenu - 1;
            }

            menuView.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


            // BOTÃO VER POI
            tmpRect = (LinearLayout.LayoutParams) bSeePOI.getLayoutParams();
            ((LinearLayout.LayoutParams) tmpRect).height = this.heightItems;
            bSeePOI.setLayoutParams((LinearLayout.LayoutParams) tmpRect);


            System.out.println("RESIZE MAPFRAGMENT MARKER HEIGHT 1: " + this.heightItems);


            tmpRect = (RelativeLayout.LayoutParams) iSeePOI.getLayoutParams();
            ((RelativeLayout.LayoutParams) tmpRect).width = this.sizeImages;
            ((RelativeLayout.LayoutParams) tmpRect).height = this.sizeImages;
            iSeePOI.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


            System.out.println("RESIZE MAPFRAGMENT MARKER HEIGHT SIZEIMAGES 1: " + this.sizeImages);

            // The one-argument setTextSize takes scaled pixels (sp), so itemsTextSize is a text
            // size rather than a pixel length like the other values.
            tSeePOI.setTextSize(this.itemsTextSize);

            // BOTÃO DIREÇÕES A P
            tmpRect = (LinearLayout.LayoutParams) bWalking.getLayoutParams();
            ((LinearLayout.LayoutParams) tmpRect).height = this.heightItems;
            bWalking.setLayoutParams((LinearLayout.LayoutParams) tmpRect);
            tmpRect = (RelativeLayout.LayoutParams) iWalking.getLayoutParams();
            ((RelativeLayout.LayoutParams) tmpRect).width = this.sizeImages;
            ((RelativeLayout.LayoutParams) tmpRect).height = this.sizeImages;
            iWalking.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tWalking.setTextSize(this.itemsTextSize);
        } else {
            // Below the baseline font size nothing is scaled; the defaults are applied to the same
            // views as in the scaled branch.
            this.heightMenu = DEFAULT_HEIGHT_MENU;
            this.heightItems = DEFAULT_HEIGHT_ITEMS;
            this.sizeImages = DEFAULT_SIZE_IMAGES;
            this.itemsTextSize = DEFAULT_TEXTSIZE_TEXT;

            tmpRect = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            ((RelativeLayout.LayoutParams) tmpRect).height = this.heightMenu;
            if (((RelativeLayout.LayoutParams) tmpRect).bottomMargin > 0) {
                ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = -this.heightMenu - 1;
            }
            menuView.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


            // BOTÃO VER POI
            tmpRect = (LinearLayout.LayoutParams) bSeePOI.getLayoutParams();
            ((LinearLayout.LayoutParams) tmpRect).height = this.heightItems;
            bSeePOI.setLayoutParams((LinearLayout.LayoutParams) tmpRect);


            System.out.println("RESIZE MAPFRAGMENT MARKER HEIGHT 2: " + this.heightItems);


            tmpRect = (RelativeLayout.LayoutParams) iSeePOI.getLayoutParams();
            ((RelativeLayout.LayoutParams) tmpRect).width = this.sizeImages;
            ((RelativeLayout.LayoutParams) tmpRect).height = this.sizeImages;
            iSeePOI.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


            System.out.println("RESIZE MAPFRAGMENT MARKER HEIGHT SIZEIMAGES 2: " + this.sizeImages);

            tSeePOI.setTextSize(this.itemsTextSize);

            // BOTÃO DIREÇÕES A P
            tmpRect = (LinearLayout.LayoutParams) bWalking.getLayoutParams();
            ((LinearLayout.LayoutParams) tmpRect).height = this.heightItems;
            bWalking.setLayoutParams((LinearLayout.LayoutParams) tmpRect);
            tmpRect = (RelativeLayout.LayoutParams) iWalking.getLayoutParams();
            ((RelativeLayout.LayoutParams) tmpRect).width = this.sizeImages;
            ((RelativeLayout.LayoutParams) tmpRect).height = this.sizeImages;
            iWalking.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tWalking.setTextSize(this.itemsTextSize);
        }
    }

}
