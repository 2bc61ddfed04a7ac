/*
 * Shows a packet's map image inside a scrollable frame, draws a pin for each point of interest on
 * top of it, and opens a title balloon when a pin is tapped. loadMap sizes the image from the
 * packet's map data and from the font-size scaling set in resizeActivityLayout, computes the
 * scroll limits, and then has addPOISToMap build markers from one of three sources: the QR or
 * notification POI, the host's related POIs, or every POI in the packet. Each marker's click
 * handler animates the scroll toward the pin through centerMapInPoint, lays out the balloon with
 * showBalloon, and writes the selected POI ID and index back to the host THITabBarPOISActivity.
 * The host must be that activity, because nearly every step casts to it. Dragging goes through a
 * touch listener that clamps the shared totalScrollX and totalScrollY to the limits, and a tap
 * without a drag clears the selection. clearMap takes the marker state apart so that a later view
 * creation can build it again.
 */
package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIMap;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.THIMarker;

import java.util.ArrayList;
import java.util.HashMap;

public class THIV2MapFragment extends Fragment implements THIResizableActivity {
    private static final String TAG = "THIV2MapFragment";
    private static final String EMPTY = "";
    private static final int MAP_Y_CORRECTION = 20;
    /**
     * Screen density read in loadMap; the marker, balloon and limit code passes it to THIUtils
     * size conversions, so those sizes depend on loadMap having run.
     */
    private static int resolution;
    /**
     * Set in onAttach from the resources' display metrics, apart from resolution.
     */
    private static int densityDpi;
    private static Drawable pinDrawable;
    public static boolean firstRun = true;
    /**
     * Fixed ID named for the actual-location point; each constructor boxes it again into the
     * static INTEGER_POIID_ACTUAL_LOCATION.
     */
    public static final int POIID_ACTUAL_LOCATION = 123456789;
    public static Integer INTEGER_POIID_ACTUAL_LOCATION;

    private RelativeLayout.LayoutParams paramsMenuMap = null;
    private boolean mapMenuOpened = false;
    private WindowManager mWindowManager = null;
    private LayoutInflater mInflater = null;
    /**
     * Written by the constructors through setPacketID; it is a different field from packetId,
     * which loadMap and the marker builders read.
     */
    private int packetID = -1;
    private int contPOIS = 0;
    private THIPacket packet = null;
    private String clickedPOIID = null;
    /**
     * True once markers are in the container; while it holds, addPOISToMap only reselects, and
     * clearMap and onDetach set it back to false.
     */
    private boolean poisAdded = false;
    private RelativeLayout rootView = null;
    private THIMarker marker = null;
    private Point relatedPoiLocation = null;
    private ImageView img = null;
    private Drawable dPoint = null;

    private THIMap map = null;
    private FrameLayout container;
    private ImageView i_map;
    private int MAP_WIDTH;
    private int MAP_HEIGHT;
    private int MAP_X_COORD;
    private int MAP_Y_COORD;
    /**
     * Scroll offsets of the container as this fragment tracks them; the drag listener,
     * defineMapCenter and the animation ticks all write them, and centerMapInPoint measures its
     * offsets from them.
     */
    private int totalScrollX = 0;
    private int totalScrollY = 0;
    /**
     * Largest allowed scroll offsets, computed in loadMap; 0 means the map does not overflow the
     * display on that axis.
     */
    private int limX = 0;
    private int limY = 0;
    private boolean parado = false;
    /**
     * ID of the POI whose pin was selected last, or -1 when nothing is selected; loadMap reselects
     * it on reload and a plain tap resets it.
     */
    private int lastSelected = -1;
    /**
     * Chooses between two sets of pin offsets and drag clamps; while false, the larger POI_X and
     * POI_Y factors and the extra bar-height slack in the drag clamp apply.
     */
    private boolean tamAlterado = false;
    private int DISPLAY_WIDTH;
    private int DISPLAY_HEIGHT;
    private DisplayMetrics displayMetrics;
    private float pinScaleFactor;
    private long lastTimeUp = 0;
    private RelativeLayout balloon = null;
    /**
     * Multiplier applied to map coordinates and pin positions before GENERAL_RESIZE_FACTOR; marker
     * click handlers capture its value at build time.
     */
    private float mapScale = 1.0f;
    /**
     * Pin image views keyed by the POI ID as a string; showBalloon and the tap handler swap their
     * images through it.
     */
    private HashMap<String, ImageView> points;
    /**
     * POI ID to the position index sent to the host; POIs without a marker still get an entry, so
     * indices follow the builder's visiting order.
     */
    private HashMap<Integer, Integer> mapIDPos = null;
    /**
     * POI ID to the marker's left and top margins, stored when the marker is placed and read by
     * showBalloon to place the balloon.
     */
    private HashMap<Integer, PairInteger> hashMapMargins = new HashMap<Integer, PairInteger>();
    /**
     * POI ID to the marker's wrapper layout, or null for a POI that has no place on the map;
     * selectMarkerByPOIID and clearMap work from it.
     */
    private HashMap<Integer, LinearLayout> mapMarkers = null;
    private static ViewGroup.LayoutParams tmpRect;
    private static THIInfoObject tmpPOI;
    private boolean firstTimeAdd;
    private static Display display;
    /**
     * List handed to the second constructor, kept as the same object; clearMap empties it and then
     * drops the reference.
     */
    private ArrayList<Integer> listPOIS = null;
    private THIInfoObject[] pois;
    private THIInfoObject poi;
    /**
     * Packet whose map is shown; loadMap fills it from the host activity only while it is still 0.
     */
    private int packetId;
    private int poiId;
    private int heightMenuMap;
    private THICountDownTimer mcdt;

    private static final String LAST_SCROLL_X = "lastScrollX";
    private static final String LAST_SCROLL_Y = "lastScrollY";
    private static final String PACKET_ID_STRING = "packetId";
    private static final String POI_ID_STRING = "poiId";

    private static final int DEFAULT_FONT_SIZE = 12;
    // Variable that defines how much the map is enlarged based on font size in the settings.
    private static final double DEFAULT_GENERAL_RESIZE_FACTOR = 1.3;
    /**
     * Map enlargement factor, static and so shared by every instance; resizeActivityLayout
     * recomputes it from the font size, and map size, marker margins, defineMapCenter and
     * centerMapInPoint all multiply by it.
     */
    private static double GENERAL_RESIZE_FACTOR = DEFAULT_GENERAL_RESIZE_FACTOR;
    private static final int DEFAULT_SIZE_PINS = 100;
    /* A variable that defines how much a pin is offset from its center, based on the font size in settings.*/
    private static final int DEFAULT_DELTA_Y_CENTER_POIS = THIUtils.getSizeToResolution(resolution, 46);
    /* A variable that defines how much a balloon is offset from its center, based on the font size in settings.*/
    private static final int DEFAULT_DETA_MARGIN_LEFT_BALOON = THIUtils.getSizeToResolution(resolution, -6);
    /* A variable that defines how much a balloon width is, based on the font size in settings.*/
    private static final int DEFAULT_WIDTH_BALLOON = THIUtils.getSizeToResolution(resolution, 163);
    /* A variable that defines how much a balloon middle part height is, based on the font size in settings.*/
    private static final int DEFAULT_HEIGHT_BALLOON_MIDDLE = THIUtils.getSizeToResolution(resolution, 46);
    /* A variable that defines how much the balloon height grows per line, based on the font size in settings. */
    private static final int DEFAULT_HEIGHT_BALLOON_MIDDLE_PERLINE = THIUtils.getSizeToResolution(resolution, 26);
    /* A variable that defines how much a balloon bottom part height is, based on the font size in settings.*/
    private static final int DEFAULT_HEIGHT_BALLOON_BOTTOM = THIUtils.getSizeToResolution(resolution, 29);
    /* A variable that defines the size (pixels) of the toolbar in the map.*/
    private static final int DEFAULT_BOTTOM_BAR_HEIGHT = THIUtils.getSizeToResolution(resolution, 43);
    private static final int DEFAULT_TOP_BAR_HEIGHT = THIUtils.getSizeToResolution(resolution, 43);
    private static final int DEFAULT_TEXTSIZE_BALLOON = 17;
    private static final float DEFAULT_SCALE_SETA_BALLOON = 1.3f;
    /* A variable that defines how much the pin is enlarged based on the font size in the settings.*/
    private int sizePins = DEFAULT_SIZE_PINS;
    /* A variable that defines how much a pin is offset from its center, based on the font size in settings.*/
    private int deltaYCenterPOIS = THIUtils.getSizeToResolution(resolution, 46);
    /*  A variable that defines how much a balloon is offset from its center, based on the font size in settings. */
    private int deltaMarginLeftBaloon = THIUtils.getSizeToResolution(resolution, -6);
    /* A variable that defines how much a balloon width is, based on the font size in settings. */
    private int widthBaloon = THIUtils.getSizeToResolution(resolution, 163);
    /* A variable that defines how much a balloon middle part height is, based on the font size in settings. */
    private int balloonMiddle = THIUtils.getSizeToResolution(resolution, 36);
    /*  A variable that defines how much the balloon height grows per line, based on the font size in settings. */
    private int balloonMiddlePerLine = THIUtils.getSizeToResolution(resolution, 10);
    /*  A variable that defines how much a balloon bottom part height is, based on the font size in settings. */
    private int balloonBottom = THIUtils.getSizeToResolution(resolution, 29);
    /*  A variable that defines how much a balloon height is, based on the font size in settings. */
    private int heightBalloon;
    /* A variable that defines how much the Size Balloon Text is enlarged, based on the font size in settings.*/
    private int balloonTextSize = DEFAULT_TEXTSIZE_BALLOON;
    /* A variable that defines the size (pixels) of the toolbar in the map.*/
    private int bottomBarHeight = 0;
    /**
     * Host bar heights read in onAttach; the drag clamp lets vertical scroll run past limY by
     * these amounts.
     */
    private int topBarsHeight = 0;
    /*  A variable that defines how much the balloon arrow is enlarged, based on the font size in the settings. */
    private float scaleSetaBalloon = 1.0f;


    //--------- para drag ------------------
    private int currentX, currentY;


    // default empty constructor
    public THIV2MapFragment() {
        INTEGER_POIID_ACTUAL_LOCATION = new Integer(POIID_ACTUAL_LOCATION);
    }

    // create a new constructor for updating map
    @SuppressLint("ValidFragment")
    public THIV2MapFragment(int packetId) {
        // Only packetID is written here, not packetId.
        setPacketID(packetId);
        packet = THIDataProvider.getPacketForId(packetId);
        pois = packet.getInfoObjects();
        INTEGER_POIID_ACTUAL_LOCATION = new Integer(POIID_ACTUAL_LOCATION);
    }

    @SuppressLint("ValidFragment")
    public THIV2MapFragment(int packetId, ArrayList<Integer> pois) {
        setPacketID(packetId);
        packet = THIDataProvider.getPacketForId(packetId);
        this.listPOIS = pois;
        // For a null or empty list pois stays null; otherwise each ID is resolved in list order
        // into the matching array slot.
        if (pois != null && pois.size() > 0) {
            this.pois = new THIInfoObject[pois.size()];
            int i = 0;
            for (Integer pOiId : pois.toArray(new Integer[]{})) {
                this.pois[i++] = THIDataProvider.getInfoObjectForPacket(packet.getId(), pOiId);
            }
        }
        INTEGER_POIID_ACTUAL_LOCATION = new Integer(POIID_ACTUAL_LOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView THIV2MapFragment");


        // Font-size scaling has to be in place before loadMap, which multiplies map size and pin
        // positions by GENERAL_RESIZE_FACTOR and sizes the balloon from the fields set here.
        this.resizeActivityLayout();
        // mWindowManager is what the marker builders query for the default display.
        mInflater = (LayoutInflater) THIApplication.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) THIApplication.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Inflated without a parent; this root is returned as the fragment's view and also
        // receives the drag listener.
        rootView = (RelativeLayout) inflater.inflate(R.layout.map_image_fragment, null);
        this.container = (FrameLayout) rootView.findViewById(R.id.Container);
        i_map = (ImageView) rootView.findViewById(R.id.i_map_img);
        balloon = (RelativeLayout) rootView.findViewById(R.id.balloon);

        // Markers from an earlier view would make addPOISToMap only reselect, so their state is
        // cleared first to force a rebuild into the new container.
        if (isPoisAdded()) {
            clearMap();
        }

        loadMap();
        // Drags anywhere on the root scroll the map container; see mapListner.
        rootView.setOnTouchListener(mapListner);

        Log.i(TAG, "onCreateView THIV2MapFragment");
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only the density is kept from the metrics; the reference is dropped right away.
        displayMetrics = getResources().getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;
        displayMetrics = null;
        // Both casts require the host to be THITabBarPOISActivity; the bar heights feed the
        // vertical drag clamp and centerMapInPoint.
        this.bottomBarHeight = ((THITabBarPOISActivity) this.getActivity()).getBottomBarHeight();
        this.topBarsHeight = ((THITabBarPOISActivity) this.getActivity()).getTopBarHeight();
        Log.i(TAG, "onAttach THIV2MapFragment");
    }


    @Override
    public void onDetach() {
        // Removing markers and resetting poisAdded makes a later attach build fresh markers
        // instead of reusing views tied to the old container.
        clearMap();
        this.setPoisAdded(false);
        Log.i(TAG, "onDetach THIV2MapFragment");
        super.onDetach();
    }

    // ------------------------------------------------------
    public void loadMap() {
        // packetId is taken from the host only while it is 0, so a value set once stays for later
        // reloads of this instance.
        if ((this.getActivity() != null) && (this.packetId == 0)) {
            this.packetId = ((THITabBarPOISActivity) this.getActivity()).getActivityPacketID();
        }
        // Hides any balloon left from an earlier selection before markers are rebuilt.
        balloon.setVisibility(View.GONE);

        points = new HashMap<String, ImageView>();
        // loadMap and every marker builder read packetId, so they all name the same packet.
        map = THIDataProvider.getPacketForId(packetId).getMap();
        String path = THIFileUtils.getPathToMap(packetId, this.map.getImgPath());
        // Decodes the map bitmap from the packet's local folder and wraps it as the image view's
        // background.
        Drawable oDraw = new BitmapDrawable(THIFileUtils.getBitmapMapFromLocalFolder(packetId, THIApplication.getCurrentActivity().getBaseContext(), path));

        i_map.setBackground(oDraw);
        // Display size is read through the deprecated getWidth and getHeight, and the marker
        // builders use these values for centring.
        display = THIApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        DISPLAY_WIDTH = display.getWidth(); // deprecated
        DISPLAY_HEIGHT = display.getHeight(); // deprecated

        resolution = this.getResources().getDisplayMetrics().densityDpi;

        // Pixel size of the map: the map's width and height converted for the density, then
        // enlarged by the font factor; the height has MAP_Y_CORRECTION added before conversion.
        // With a factor of 1.3 and a converted width of 800, MAP_WIDTH is 1040.
        MAP_WIDTH = (int) (THIUtils.getSizeToResolution(resolution, this.map.getWidth())
                * GENERAL_RESIZE_FACTOR);
        MAP_HEIGHT = (int) (THIUtils.getSizeToResolution(resolution, this.map.getHeight() + MAP_Y_CORRECTION)
                * GENERAL_RESIZE_FACTOR);

        int imgWidth = MAP_WIDTH;
        int imgHeight = MAP_HEIGHT;

        // Initial scroll target from the map's configured coordinates, used only when nothing was
        // selected before.
        MAP_X_COORD = (int) (THIUtils.getSizeToResolution(resolution, this.map.getXCoord()) * mapScale);
        MAP_Y_COORD = (int) (THIUtils.getSizeToResolution(resolution, this.map.getYCoord()) * mapScale);

        // The image view takes the computed map size and is pinned to the top of the frame.
        LayoutParams lp = i_map.getLayoutParams();
        lp.width = imgWidth;
        lp.height = imgHeight;

        ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
        i_map.setLayoutParams(lp);
        // A map narrower than the display is centred horizontally; the marker builders add the
        // same half-difference to each pin's X so pins stay over the image.
        if (imgWidth < DISPLAY_WIDTH) {
            LayoutParams lpCentered = i_map.getLayoutParams();
            ((FrameLayout.LayoutParams) lpCentered).gravity = Gravity.CENTER_HORIZONTAL;
            i_map.setLayoutParams(lpCentered);
        }

        // The horizontal limit is the overflow past the display: a 1500-pixel map on a 1080-pixel
        // screen gives limX 420, and a map exactly the screen width gives 0.
        if (MAP_WIDTH == display.getWidth()) {
            limX = 0;
        } else {
            limX = getLimX(MAP_WIDTH, 0);
        }

        if (MAP_HEIGHT == display.getHeight()) {
            limY = 0;
        } else {
            // The vertical limit gets a converted 30 units of extra room on top of the overflow.
            limY = getLimY(MAP_HEIGHT, 0) + THIUtils.getSizeToResolution2(resolution, 30);
        }
        // Markers register their pin views into this fresh map while addPOISToMap runs next.
        points = new HashMap<String, ImageView>();

        this.addPOISToMap();

        // With no earlier selection the view scrolls to the map's configured start point;
        // otherwise the last selected marker is clicked again, which also reopens its balloon.
        if (lastSelected == -1) {
            this.defineMapCenter(MAP_X_COORD, MAP_Y_COORD);
        } else {
            selectMarkerByPOIID(lastSelected);

        }

        // This check uses the density-converted map height without GENERAL_RESIZE_FACTOR; when it
        // fits, the container's top margin is removed.
        if (THIUtils.getSizeToResolution(resolution, this.map.getHeight()) <= display.getHeight()) {
            RelativeLayout.LayoutParams lpContainer = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
            lpContainer.topMargin = 0;
            this.container.setLayoutParams(lpContainer);
        }
        System.gc();

        ((THITabBarPOISActivity) getActivity()).onAsyncTaskEnded(1);
    }

    public void addPOISToMap() { // adds several POIs to the map
        // Markers already exist, so only the host's current POI is selected again and nothing is
        // rebuilt.
        if (isPoisAdded()) {
            selectMarkerByPOIID(((THITabBarPOISActivity) this.getActivity()).getActualPOIID());
            return;
        }

        // Marker source order: the single QR or notification POI first, then all packet POIs when
        // the host has no related list or an empty one, else the related list.
        if (((THITabBarPOISActivity) this.getActivity()).fromQR == 1) {
            addMarkersFromQROrNotification();

        } else if (((THITabBarPOISActivity) this.getActivity()).getActualRelatedPOIS() == null) {
            this.addPacketMarkers();
        } else if (((THITabBarPOISActivity) this.getActivity()).getActualRelatedPOIS().length == 0) {
            this.addPacketMarkers();
        } else {
            addMarkersFromRelatedPOIS();
        }

        // The flag is set only after a builder has run, so a second call in the same view takes
        // the early branch above.
        this.setPoisAdded(true);

        // Selects the host's current POI again after the flag is set; the builders also do this at
        // their end.
        this.selectMarkerByPOIID(((THITabBarPOISActivity) this.getActivity()).getActualPOIID());

        this.marker = null;
    }

    /**
     * Builds one marker per POI of the packet, numbering them with contador in packet order; that
     * number is the index the host receives when the POI is selected.
     */
    private void addPacketMarkers() {
        this.mapIDPos = new HashMap<Integer, Integer>();
        this.mapMarkers = new HashMap<Integer, LinearLayout>();
        // POI_SIZE comes from sizePins and feeds only the log output below; the pin's view size
        // comes from getScreenSizeToDrawable.
        int POI_SIZE = THIUtils.getSizeToResolution(resolution, this.sizePins);
        display = mWindowManager.getDefaultDisplay();
        System.out.println("THIV2MAPFRAGMENT SIZEPINS: " + this.sizePins);
        System.out.println("THIV2MAPFRAGMENT TAM: " + POI_SIZE);
        System.out.println("THIV2MAPFRAGMENT RESOLUTION: " + resolution);
        THIInfoObject[] allPOIS = THIDataProvider.getInfoObjectsForPacket(this.packetId);
        THIInfoObject tmpRelatedPOIAddMap = null;
        int contador = 0;
        for (THIInfoObject poi : allPOIS) {
            tmpRelatedPOIAddMap = poi;
            // A y coordinate of -1 marks a POI with no place on the map; the else branch still
            // gives it an index and a null marker so later indices stay aligned.
            if (tmpRelatedPOIAddMap.getMapyCoord() != -1) {
                int POI2_X = THIUtils.getSizeToResolution(resolution, (tmpRelatedPOIAddMap.getMapxCoord()));
                int POI2_Y = THIUtils.getSizeToResolution(resolution, (tmpRelatedPOIAddMap.getMapyCoord()));

                // Offsets from the POI point to the marker's top-left corner, so that the pin tip
                // lands on the point; tamAlterado picks the smaller pair.
                int POI_X_FACTOR = tamAlterado ? THIUtils.getSizeToResolution(resolution, 20) : THIUtils.getSizeToResolution(resolution, 30);
                int POI_Y_FACTOR = tamAlterado ? THIUtils.getSizeToResolution(resolution, 24) : THIUtils.getSizeToResolution(resolution, 50);

                // A negative x skips the POI entirely, with no index and no marker, so contador
                // does not advance for it.
                if (POI2_X >= 0) {
                    // Matches the horizontal centring of a narrow map: with a 1080-pixel display
                    // and a 900-pixel map, X moves right by 90 and Y moves up by 10.
                    if (MAP_WIDTH < DISPLAY_WIDTH) {
                        POI2_X += (DISPLAY_WIDTH - MAP_WIDTH) / 2;
                        POI2_Y += (-((DISPLAY_WIDTH - MAP_WIDTH) / 18));

                    }
                    this.relatedPoiLocation = new Point(POI2_X, POI2_Y);
                    if (this.relatedPoiLocation.x == -1) {
                        this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador++));

                        this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), null);
                        continue;
                    } else {

                        this.img = new ImageView(this.getActivity());
                        this.img.setImageResource(R.mipmap.pin_black);

                        // One size is used for both the pin image and its wrapper, so the wrapper
                        // is exactly the pin's box.
                        int tmpSize = THIUtils.getScreenSizeToDrawable();


                        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(tmpSize, tmpSize);
                        par.gravity = Gravity.TOP;
                        this.img.setLayoutParams(par);

                        LinearLayout tmpLayout = new LinearLayout(this.getActivity());
                        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(tmpSize, tmpSize);
                        tmpLayout.setLayoutParams(l);
                        l.gravity = Gravity.TOP;
                        tmpLayout.addView(this.img);
                        // The view ID equals the marker's position index.
                        tmpLayout.setId(contador);


                        // Copies fixed for the click handler below, so each handler keeps its own
                        // POI point and the mapScale in force at build time.
                        final int POI2_X_FINAL = POI2_X;
                        final int POI2_Y_FINAL = POI2_Y;
                        final THIInfoObject pointerCopy = tmpRelatedPOIAddMap;
                        final float fCopy = mapScale;
                        // On click: scrolls toward the pin's point, which centerMapInPoint
                        // enlarges by GENERAL_RESIZE_FACTOR itself, opens the balloon using the
                        // returned target scroll X, records lastSelected, and pushes the POI ID
                        // and its mapIDPos index to the host.
                        tmpLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int centeredX = centerMapInPoint((int) (POI2_X_FINAL * fCopy), (int) (POI2_Y_FINAL * fCopy),
                                        pointerCopy.getId());
                                showBalloon(pointerCopy, centeredX);
                                Log.i(TAG, "Click no POI " + pointerCopy.getId());
                                lastSelected = pointerCopy.getId();

                                ((THITabBarPOISActivity) getActivity()).showOptionsButton();
                                ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIID(pointerCopy.getId());
                                ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIIndex(mapIDPos.get(pointerCopy.getId()));
                            }
                        });

                        // Pins are hidden from accessibility services.
                        tmpLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        // Adding the wrapper to the FrameLayout first gives it FrameLayout layout
                        // params, which the casts below rely on.
                        container.addView(tmpLayout);


                        display = THIApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();

                        // Margins place the wrapper's corner: point minus offset, times mapScale,
                        // truncated, times GENERAL_RESIZE_FACTOR, truncated, then a converted 9 is
                        // subtracted on the left and a converted 2 added on top. With x 500, an
                        // offset of 45, mapScale 1 and factor 1.3, the left value is 591 before
                        // the 9 is taken off.
                        LayoutParams lp = tmpLayout.getLayoutParams();

                        ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
                        // ADDING MARKERS INTO THE MAP

                        ((FrameLayout.LayoutParams) lp).leftMargin = (int) ((int) (((this.relatedPoiLocation.x) - POI_X_FACTOR) * this.mapScale) *
                                GENERAL_RESIZE_FACTOR) - THIUtils.getSizeToResolution(resolution, 9);
                        ((FrameLayout.LayoutParams) lp).topMargin = (int) ((int) (((this.relatedPoiLocation.y) - POI_Y_FACTOR) * this.mapScale) *
                                GENERAL_RESIZE_FACTOR) - THIUtils.getSizeToResolution(resolution, -2);

                        tmpLayout.setLayoutParams(lp);

                        // The pin image is keyed by the ID as a string, matching the lookups in
                        // showBalloon and the tap handler.
                        this.points.put("" + tmpRelatedPOIAddMap.getId(), img);

                        // The final margins are stored so the balloon can be placed relative to
                        // this marker.
                        this.hashMapMargins.put(tmpRelatedPOIAddMap.getId(), new PairInteger(((FrameLayout.LayoutParams) lp).leftMargin, ((FrameLayout.LayoutParams) lp).topMargin));
                        this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador));
                        this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), tmpLayout);
                        contador++;
                        continue;
                    }
                }
            } else {
                this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador++));

                this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), null);
                continue;
            }
        }

        // Selecting here clicks the host's current POI marker, which moves the map and opens its
        // balloon when that POI has a marker.
        this.selectMarkerByPOIID(((THITabBarPOISActivity) this.getActivity()).getActualPOIID());


        pinDrawable = null;
    }

    /**
     * Same marker construction as addPacketMarkers, but walks the host's actualRelatedPOIS in
     * array order and resolves each ID through THIDataProvider; indices therefore follow the
     * related list, not the packet.
     */
    private void addMarkersFromRelatedPOIS() {
        this.mapIDPos = new HashMap<Integer, Integer>();
        this.mapMarkers = new HashMap<Integer, LinearLayout>();
        int POI_SIZE = THIUtils.getSizeToResolution(resolution, this.sizePins);
        System.out.println("THIV2MAPFRAGMENT SIZEPINS: " + this.sizePins);
        System.out.println("THIV2MAPFRAGMENT TAM: " + POI_SIZE);
        display = mWindowManager.getDefaultDisplay();
        // The array is read straight from the host's field; addPOISToMap has already checked it is
        // neither null nor empty.
        Integer[] actualRelatedPOIS = ((THITabBarPOISActivity) this.getActivity()).actualRelatedPOIS;
        THIInfoObject tmpRelatedPOIAddMap = null;
        int contador = 0;
        for (Integer POI : actualRelatedPOIS) {
            tmpRelatedPOIAddMap = THIDataProvider.getInfoObjectForPacket(this.packetId, POI);
            // A y of -1 gives the POI an index and a null marker, as in the packet builder.
            if (tmpRelatedPOIAddMap.getMapyCoord() != -1) {
                int POI2_X = THIUtils.getSizeToResolution(resolution, (tmpRelatedPOIAddMap.getMapxCoord()));
                int POI2_Y = THIUtils.getSizeToResolution(resolution, (tmpRelatedPOIAddMap.getMapyCoord()));

                int POI_X_FACTOR = tamAlterado ? THIUtils.getSizeToResolution(resolution, 20) : THIUtils.getSizeToResolution(resolution, 30);
                int POI_Y_FACTOR = tamAlterado ? THIUtils.getSizeToResolution(resolution, 24) : THIUtils.getSizeToResolution(resolution, 50);

                // A negative x skips the POI without an index, as in the packet builder.
                if (POI2_X >= 0) {
                    // Same centring shift for a map narrower than the display.
                    if (MAP_WIDTH < DISPLAY_WIDTH) {
                        POI2_X += (DISPLAY_WIDTH - MAP_WIDTH) / 2;
                        POI2_Y += (-((DISPLAY_WIDTH - MAP_WIDTH) / 18));

                    }
                    this.relatedPoiLocation = new Point(POI2_X, POI2_Y);
                    if (this.relatedPoiLocation.x == -1) {
                        this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador++));

                        this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), null);
                        continue;
                    } else {

                        // Pin, wrapper, click handler and margins below are built exactly as in
                        // addPacketMarkers.
                        this.img = new ImageView(this.getActivity());
                        this.img.setImageResource(R.mipmap.pin_black);

                        int tmpSize = THIUtils.getScreenSizeToDrawable();


                        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(tmpSize, tmpSize);
                        par.gravity = Gravity.TOP;
                        this.img.setLayoutParams(par);

                        LinearLayout tmpLayout = new LinearLayout(this.getActivity());
                        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(tmpSize, tmpSize);
                        tmpLayout.setLayoutParams(l);
                        l.gravity = Gravity.TOP;
                        tmpLayout.addView(this.img);
                        tmpLayout.setId(contador);


                        final int POI2_X_FINAL = POI2_X;
                        final int POI2_Y_FINAL = POI2_Y;
                        final THIInfoObject pointerCopy = tmpRelatedPOIAddMap;
                        final float fCopy = mapScale;
                        tmpLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int centeredX = centerMapInPoint((int) (POI2_X_FINAL * fCopy), (int) (POI2_Y_FINAL * fCopy),
                                        pointerCopy.getId());
                                showBalloon(pointerCopy, centeredX);
                                Log.i(TAG, "Click no POI " + pointerCopy.getId());
                                lastSelected = pointerCopy.getId();

                                ((THITabBarPOISActivity) getActivity()).showOptionsButton();
                                ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIID(pointerCopy.getId());
                                ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIIndex(mapIDPos.get(pointerCopy.getId()));
                            }
                        });

                        tmpLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        container.addView(tmpLayout);


                        display = THIApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();

                        LayoutParams lp = tmpLayout.getLayoutParams();

                        ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
                        // ADDING MARKERS INTO THE MAP

                        ((FrameLayout.LayoutParams) lp).leftMargin = (int) ((int) (((this.relatedPoiLocation.x) - POI_X_FACTOR) * this.mapScale) *
                                GENERAL_RESIZE_FACTOR) - THIUtils.getSizeToResolution(resolution, 9);
                        ((FrameLayout.LayoutParams) lp).topMargin = (int) ((int) (((this.relatedPoiLocation.y) - POI_Y_FACTOR) * this.mapScale) *
                                GENERAL_RESIZE_FACTOR) - THIUtils.getSizeToResolution(resolution, -2);

                        tmpLayout.setLayoutParams(lp);

                        this.points.put("" + tmpRelatedPOIAddMap.getId(), img);

                        this.hashMapMargins.put(tmpRelatedPOIAddMap.getId(), new PairInteger(((FrameLayout.LayoutParams) lp).leftMargin, ((FrameLayout.LayoutParams) lp).topMargin));
                        this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador));
                        this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), tmpLayout);
                        contador++;
                        continue;
                    }
                }
            } else {
                this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador++));

                this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), null);
                continue;
            }
        }

        // Clicks the host's current POI marker once all related markers exist.
        this.selectMarkerByPOIID(((THITabBarPOISActivity) this.getActivity()).getActualPOIID());


        pinDrawable = null;
    }

    /**
     * Builds at most one marker, for the host's qrPOIID, so that POI always gets index 0.
     */
    public void addMarkersFromQROrNotification() {
        this.mapIDPos = new HashMap<Integer, Integer>();
        this.mapMarkers = new HashMap<Integer, LinearLayout>();
        int POI_SIZE = THIUtils.getSizeToResolution(resolution, this.sizePins);
        display = mWindowManager.getDefaultDisplay();
        System.out.println("THIV2MAPFRAGMENT SIZEPINS: " + this.sizePins);
        System.out.println("THIV2MAPFRAGMENT TAM: " + POI_SIZE);
        THIInfoObject tmpRelatedPOIAddMap = null;
        int contador = 0;
        tmpRelatedPOIAddMap = THIDataProvider.getInfoObjectForPacket(this.packetId,
                ((THITabBarPOISActivity) this.getActivity()).qrPOIID);
        // An unknown ID leaves both maps empty and returns before the final selection.
        if (tmpRelatedPOIAddMap == null) {
            return;
        }

        // A y of -1 still records index 0 with a null marker, and the final selection then runs.
        if (tmpRelatedPOIAddMap.getMapyCoord() != -1) {
            int POI2_X = THIUtils.getSizeToResolution(resolution, (tmpRelatedPOIAddMap.getMapxCoord()));
            int POI2_Y = THIUtils.getSizeToResolution(resolution, (tmpRelatedPOIAddMap.getMapyCoord()));

            int POI_X_FACTOR = tamAlterado ? THIUtils.getSizeToResolution(resolution, 20) : THIUtils.getSizeToResolution(resolution, 30);
            int POI_Y_FACTOR = tamAlterado ? THIUtils.getSizeToResolution(resolution, 24) : THIUtils.getSizeToResolution(resolution, 50);

            // A negative x returns early, leaving both maps empty and skipping the selection.
            if (POI2_X >= 0) {
                if (MAP_WIDTH < DISPLAY_WIDTH) {
                    POI2_X += (DISPLAY_WIDTH - MAP_WIDTH) / 2;
                    POI2_Y += (-((DISPLAY_WIDTH - MAP_WIDTH) / 18));

                }
                this.relatedPoiLocation = new Point(POI2_X, POI2_Y);
                if (this.relatedPoiLocation.x == -1) {
                    this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador++));

                    this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), null);
                } else {
                    this.img = new ImageView(this.getActivity());
                    this.img.setImageResource(R.mipmap.pin_black);

                    int tmpSize = THIUtils.getScreenSizeToDrawable();


                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(tmpSize, tmpSize);
                    par.gravity = Gravity.TOP;
                    this.img.setLayoutParams(par);

                    LinearLayout tmpLayout = new LinearLayout(this.getActivity());
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(tmpSize, tmpSize);
                    tmpLayout.setLayoutParams(l);
                    l.gravity = Gravity.TOP;
                    tmpLayout.addView(this.img);

                    // The single marker's view ID is 0.
                    tmpLayout.setId(contador);

                    final int POI2_X_FINAL = POI2_X;
                    final int POI2_Y_FINAL = POI2_Y;
                    final THIInfoObject pointerCopy = tmpRelatedPOIAddMap;
                    final float fCopy = mapScale;

                    tmpLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int centeredX = centerMapInPoint((int) (POI2_X_FINAL * fCopy), (int) (POI2_Y_FINAL * fCopy),
                                    pointerCopy.getId());
                            showBalloon(pointerCopy, centeredX);
                            Log.i(TAG, "Click no POI " + pointerCopy.getId());
                            lastSelected = pointerCopy.getId();

                            ((THITabBarPOISActivity) getActivity()).showOptionsButton();
                            ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIID(pointerCopy.getId());
                            ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIIndex(mapIDPos.get(pointerCopy.getId()));
                        }
                    });

                    tmpLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    container.addView(tmpLayout);


                    display = THIApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();

                    LayoutParams lp = tmpLayout.getLayoutParams();

                    ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
                    // ADDING MARKERS INTO THE MAP

                    ((FrameLayout.LayoutParams) lp).leftMargin = (int) ((int) (((this.relatedPoiLocation.x) - POI_X_FACTOR) * this.mapScale) *
                            GENERAL_RESIZE_FACTOR) - THIUtils.getSizeToResolution(resolution, 9);
                    ((FrameLayout.LayoutParams) lp).topMargin = (int) ((int) (((this.relatedPoiLocation.y) - POI_Y_FACTOR) * this.mapScale) *
                            GENERAL_RESIZE_FACTOR) - THIUtils.getSizeToResolution(resolution, -2);

                    tmpLayout.setLayoutParams(lp);

                    this.points.put("" + tmpRelatedPOIAddMap.getId(), img);

                    this.hashMapMargins.put(tmpRelatedPOIAddMap.getId(), new PairInteger(((FrameLayout.LayoutParams) lp).leftMargin, ((FrameLayout.LayoutParams) lp).topMargin));
                    this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador));
                    this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), tmpLayout);
                    contador++;
                }
            } else {
                return;
            }
        } else {
            this.mapIDPos.put(new Integer(tmpRelatedPOIAddMap.getId()), new Integer(contador++));

            this.mapMarkers.put(new Integer(tmpRelatedPOIAddMap.getId()), null);
        }

        // The host's current POI is usually the QR one, so this click opens its balloon.
        this.selectMarkerByPOIID(((THITabBarPOISActivity) this.getActivity()).getActualPOIID());


        pinDrawable = null;
    }

    /**
     * Reverses what the builders set up: marker views come off the container and every lookup map
     * is emptied and dropped.
     */
    public void clearMap() {
        // With no markers built, or none recorded, nothing is cleared and poisAdded keeps its
        // value.
        if (this.mapMarkers == null) {
            return;
        }
        if (this.mapMarkers.size() == 0) {
            return;
        }
        // Null entries stand for POIs with no marker view and have nothing to remove.
        for (LinearLayout t : this.mapMarkers.values()) {
            if (t == null) {
                continue;
            }
            container.removeView(t);
        }

        if (this.mapMarkers != null) {
            this.mapMarkers.clear();
        }
        this.mapMarkers = null;
        if (this.mapIDPos != null) {
            this.mapIDPos.clear();
        }
        this.mapIDPos = null;
        this.pois = null;
        // This empties the same list object given to the constructor, not a copy.
        if (this.listPOIS != null) {
            this.listPOIS.clear();
        }
        this.listPOIS = null;
        if (this.points != null) {
            this.points.clear();
        }
        this.points = null;
        // Lets the next addPOISToMap build markers again.
        this.setPoisAdded(false);
    }

    /**
     * Takes a POI ID, not a position, and returns true only when a marker exists and its click
     * handler has run.
     */
    public boolean selectMarkerByPOIID(int pointIndex) {
        try {
            // Throws when no markers have been built yet; the catch below turns that into a false
            // result.
            LinearLayout selectedMarker = (LinearLayout) this.mapMarkers.get(pointIndex);
            if (selectedMarker != null) {
                selectedMarker.performClick();
                return true;
            } else {
                // A POI without a marker still becomes the host's selection, but the map does not
                // move and no balloon is shown.
                Log.i(TAG, "POI " + pointIndex + " sem target no mapa!");

                THIInfoObject tmpRelatedPOIAddMap = null;

                tmpRelatedPOIAddMap = THIDataProvider.getInfoObjectForPacket(this.packetId, pointIndex);


                Log.i(TAG, "Click no POI " + tmpRelatedPOIAddMap.getId());
                lastSelected = tmpRelatedPOIAddMap.getId();

                ((THITabBarPOISActivity) getActivity()).showOptionsButton();
                ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIID(tmpRelatedPOIAddMap.getId());
                ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).setActualPOIIndex(mapIDPos.get(tmpRelatedPOIAddMap.getId()));


            }
        } catch (Exception e) {
            // Any failure here, including an ID the data provider cannot resolve, is printed and
            // reported as false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * pointIndex counts positions in the HashMap's value collection, in its iteration order; an
     * index at or past its size throws ArrayIndexOutOfBoundsException.
     */
    public boolean selectMarkerByIndex(int pointIndex) {
        LinearLayout selectedMarker = (LinearLayout) this.mapMarkers.values().toArray()[pointIndex];
        if (selectedMarker != null) {
            selectedMarker.performClick();
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<Integer> getListPOIS() {
        return listPOIS;
    }

    public void setListPOIS(ArrayList<Integer> listPOIS) {
        this.listPOIS = listPOIS;
    }

    public int getPacketID() {
        return packetID;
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
        return pinScaleFactor;
    }

    public void setPinScaleFactor(float pinScaleFactor) {
        this.pinScaleFactor = pinScaleFactor;
    }

    public boolean isFirstTimeAdd() {
        return firstTimeAdd;
    }

    public void setFirstTimeAdd(boolean b) {
        this.firstTimeAdd = b;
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

    // ------------------------------------------------------

    class PairInteger {
        /**
         * Left and top margins of a marker, in that order.
         */
        int first, second;

        PairInteger(int X, int Y) {
            this.first = X;
            this.second = Y;
        }
    }

    /**
     * Returns how far the map's width exceeds the current display width, or 0 when it does not.
     */
    private int getLimX(int mapWidth, int offset_x) {
        display = THIApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        return ((((mapWidth) - display.getWidth()) > 0) ? ((mapWidth)
                - display.getWidth()) : 0);
    }

    /**
     * Returns how far the map's height exceeds the current display height, or 0 when it does not.
     */
    private int getLimY(int mapHeight, int offset_y) {
        display = THIApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        return ((((mapHeight) - display.getHeight()) > 0) ? ((mapHeight)
                - display.getHeight()) : 0);
    }

    /**
     * Scrolls to a start point enlarged by GENERAL_RESIZE_FACTOR, capped at half of each limit.
     * With x 400, a factor of 1.3 and limX 420, the point becomes 520 and is capped to 210.
     */
    private void defineMapCenter(int x, int y) {
        int mapCenterX = (((int) (x * GENERAL_RESIZE_FACTOR)));
        int mapCenterY = (((int) (y * GENERAL_RESIZE_FACTOR)));
        if (mapCenterX > (this.limX / 2)) {
            mapCenterX = (this.limX / 2);
        }
        if (mapCenterY > (this.limY / 2)) {
            mapCenterY = (this.limY / 2);
        }
        // The tracked totals are set to the same values so that the next drag continues from here.
        container.scrollTo(mapCenterX, mapCenterY);
        this.totalScrollX = mapCenterX;
        this.totalScrollY = mapCenterY;

    }

    /**
     * Marks the selected pin, sizes the balloon from its title length and the font-scaled fields,
     * and places it above the marker; halfMovedX is the target scroll X returned by
     * centerMapInPoint.
     */
    private void showBalloon(THIInfoObject O, int halfMovedX) {

        // After clearMap there are no pin views to update, so nothing is shown.
        if (points == null)
            return;

        // The pin of the earlier selection has its image reset first; a failing lookup is printed
        // and does not stop the new balloon.
        if (lastSelected != -1) {
            try {

                String key2 = new String("" + THIDataProvider.getInfoObjectForPacket(packetId, lastSelected).getId());
                if (this.points.containsKey(key2)) {
                    this.points.get(key2).setImageResource(R.mipmap.pin_black);
                }
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The new selection's pin is looked up by the same string key the builders used.
        String key = new String("" + O.getId());
        ImageView selectedPoint = this.points.get(key);
        dPoint = getResources().getDrawable(R.mipmap.pin_black);
        selectedPoint.setImageDrawable(dPoint);
        dPoint = null;
        System.gc();

        // One balloon view is shared by all POIs and is moved to each selection.
        balloon.setVisibility(View.VISIBLE);
        TextView txt = (TextView) rootView.findViewById(R.id.t_titulo_balloon);
        txt.setText(O.getTitle());
        txt.setTextSize(this.balloonTextSize);

        // Called only from marker click handlers, whose POIs always have stored margins.
        int marginLeft = 0, marginTop = 0;
        PairInteger p = this.hashMapMargins.get(O.getId());
        marginLeft = p.first;
        marginTop = p.second;

        // Mirrored balloon bottom when the map is scrolled to its right limit
        int firstPositionCorrection;
        // The target scroll equals limX when the map is at its right edge; the arrow is then
        // mirrored and the balloon is moved 132 converted units left of the marker instead of 27.
        if (halfMovedX == limX) {
            ImageView setaBalloon = (ImageView) rootView.findViewById(R.id.balloon_bottom);
            setaBalloon.setBackgroundResource(R.mipmap.balao_bottom_reflect);

            firstPositionCorrection = marginLeft - THIUtils.getSizeToResolution(resolution, 132);
        } else {
            ImageView setaBalloon = (ImageView) rootView.findViewById(R.id.balloon_bottom);
            setaBalloon.setBackgroundResource(R.mipmap.balao_bottom);

            firstPositionCorrection = marginLeft - THIUtils.getSizeToResolution(resolution, 27);
        }

        // Approximate number of title lines, 18 characters per line
        double lines = txt.getText().toString().length() / 18.0d;
        // Line estimate from the title length: 40 characters give 2.22, which rounds to 2, so the
        // middle part gets 3 times balloonMiddlePerLine; 18 characters or fewer use balloonMiddle
        // and sit a converted 5 units lower.
        RelativeLayout tmp = (RelativeLayout) rootView.findViewById(R.id.balloon_middle);

        if (lines > 1.0) {
            RelativeLayout.LayoutParams tmpLay = (RelativeLayout.LayoutParams) tmp.getLayoutParams();
            tmpLay.height = balloonMiddlePerLine * ((int) Math.round(lines) + 1);

            tmp.setLayoutParams(tmpLay);
        } else {
            RelativeLayout.LayoutParams tmpLay = (RelativeLayout.LayoutParams) tmp.getLayoutParams();
            tmpLay.height = balloonMiddle;

            tmp.setLayoutParams(tmpLay);
            marginTop += THIUtils.getSizeToResolution2(resolution, 5);
        }

        // The outer balloon's height is the middle part plus the bottom part, with the font-scaled
        // width.
        LayoutParams lay = balloon.getLayoutParams();
        lay.width = widthBaloon;
        lay.height = (((RelativeLayout.LayoutParams) tmp.getLayoutParams()).height) + balloonBottom;
        ((FrameLayout.LayoutParams) lay).gravity = Gravity.TOP;
        balloon.setLayoutParams(lay);

        // For a narrow, centred map, densities 160 and 320 shift the balloon right by a converted
        // 8 units.
        if (MAP_WIDTH < DISPLAY_WIDTH) {
            if (resolution == 160) {
                firstPositionCorrection += THIUtils.getSizeToResolution2(resolution, 8);
            }
            if (resolution == 320) {
                firstPositionCorrection += THIUtils.getSizeToResolution2(resolution, 8);
            }
        }

        // Lifting the top margin by the balloon's height places its lower edge at the marker's
        // top.
        marginTop = marginTop - lay.height;

        ((FrameLayout.LayoutParams) lay).leftMargin = firstPositionCorrection + deltaMarginLeftBaloon;
        ((FrameLayout.LayoutParams) lay).topMargin = marginTop;

        balloon.setLayoutParams(lay);
        balloon.bringToFront();

        // Tapping the balloon opens the POI on the host with its index and string ID; every branch
        // makes the same call.
        balloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (O.getRoomMap() == null) {
                    Log.i(TAG, "Click no bal\u008bo do poi " + O.getId());
                    ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).onReceiveClickOnList(1, mapIDPos.get(O.getId()), "" + O.getId());
                } else if (O.getRoomMap().getImgPaths().size() == 1) {
                    Log.i(TAG, "Click no bal\u008bo do poi " + O.getId());
                    ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).onReceiveClickOnList(1, mapIDPos.get(O.getId()), "" + O.getId());
                } else {
                    Log.i(TAG, "Click no bal\u008bo do poi " + O.getId());
                    ((THITabBarPOISActivity) THIV2MapFragment.this.getActivity()).onReceiveClickOnList(1, mapIDPos.get(O.getId()), "" + O.getId());
                }

            }
        });

        // Balloon top width
        RelativeLayout balaoTopo = (RelativeLayout) rootView.findViewById(R.id.balloon_top);
        // The balloon's top part gets the same width as the whole balloon.
        LayoutParams balaoTopoParams = balaoTopo.getLayoutParams();
        ((RelativeLayout.LayoutParams) balaoTopoParams).width = widthBaloon;
        balaoTopo.setLayoutParams(balaoTopoParams);
        // Balloon bottom size
        ImageView balaoInferior = (ImageView) rootView.findViewById(R.id.balloon_bottom);
        // The bottom part takes the full width and the font-scaled bottom height.
        LayoutParams balaoInferiorParams = balaoInferior.getLayoutParams();
        ((RelativeLayout.LayoutParams) balaoInferiorParams).width = widthBaloon;
        ((RelativeLayout.LayoutParams) balaoInferiorParams).height = balloonBottom;
        balaoInferior.setLayoutParams(balaoInferiorParams);
        // Arrow scale
        ImageView seta = (ImageView) rootView.findViewById(R.id.seta);
        // The arrow is scaled rather than resized, by the factor from resizeActivityLayout.
        seta.setScaleX(this.scaleSetaBalloon);
        seta.setScaleY(this.scaleSetaBalloon);
        // The marker is raised above the balloon so that the pin stays visible and can be tapped.
        this.mapMarkers.get(O.getId()).bringToFront();
    }

    /**
     * Animates the container so that the point lands at the display centre, within the scroll
     * limits, and returns the target X scroll that showBalloon compares with limX.
     */
    private int centerMapInPoint(int x, int y, int idPOI) {
        x = (int) (x * GENERAL_RESIZE_FACTOR);
        y = (int) (y * GENERAL_RESIZE_FACTOR);

        this.parado = false;
        display = THIApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        int speedX;
        int offsetX;
        int offsetY;

        // Offsets are the distance from the current scroll to the scroll that puts the point at
        // the screen centre.
        offsetX = x - (display.getWidth() / 2) - this.totalScrollX;
        offsetY = y - (display.getHeight() / 2) - this.totalScrollY;
        // Offsets are clamped so the target stays between 0 and the limit; an axis with limit 0
        // goes back to 0.
        if (((this.totalScrollX + offsetX) < 0) || (this.limX == 0)) {
            offsetX = -this.totalScrollX;
        }

        if (((this.totalScrollY + offsetY) < 0) || (this.limY == 0)) {
            offsetY = -this.totalScrollY;
        }

        if ((this.totalScrollX + offsetX) > (this.limX)) {
            offsetX = (this.limX - (this.totalScrollX));
        }

        if ((this.totalScrollY + offsetY) > (this.limY)) {
            // At the bottom limit the target goes further by the host's bottom bar height, so the
            // lowest pins clear the bar.
            offsetY = (this.limY - (this.totalScrollY)) + ((THITabBarPOISActivity) getActivity()).getBottomBarHeight();
        }

        // The step count is driven by the larger of the two offsets.
        if (Math.abs(offsetX) > Math.abs(offsetY)) {
            speedX = offsetX;
        } else {
            speedX = offsetY;
        }
        // number of animation steps: each tick covers a fifth of the remaining distance
        int contador = 1;
        // Counts ticks until a fifth-per-tick approach falls to 5 or less: an offset of 100 goes
        // 80, 64, 52 and so on down to 5, which is 16 ticks or 640 ms.
        int result = speedX;
        while (true) {
            result -= result / 5;
            if (Math.abs(result) <= 5) {
                break;
            }
            contador++;
        }
        // The vertical target adds deltaYCenterPOIS so that the pin sits a little off the exact
        // centre.
        final int finalTotalScrollX = this.totalScrollX + offsetX;
        final int finalTotalScrollY = this.totalScrollY + offsetY + this.deltaYCenterPOIS;
        // Ticks every 40 ms for 40 ms times the step count; onFinish does nothing, so the last
        // tick has to close any remaining gap.
        new CountDownTimer(40 * contador, 40) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // When both remaining distances are under 5 pixels, the container jumps the rest
                // of the way in one step.
                if (((finalTotalScrollX - container
                        .getScrollX()) / 5) == 0
                        && ((finalTotalScrollY
                        - container.getScrollY()) / 5) == 0) {
                    container.scrollBy(
                            (finalTotalScrollX - container
                                    .getScrollX()),
                            (finalTotalScrollY - container
                                    .getScrollY()));
                    totalScrollX = container.getScrollX();
                    totalScrollY = container.getScrollY();
                } else {

                    // Otherwise each tick covers a fifth of what remains; 100 pixels away moves
                    // 20.
                    container.scrollBy(
                            (finalTotalScrollX - container
                                    .getScrollX()) / 5,
                            (finalTotalScrollY - container
                                    .getScrollY()) / 5);
                    totalScrollX = container.getScrollX();
                    totalScrollY = container.getScrollY();
                }
            }

        }.start();
        // These are read right after the timer starts, so they hold the scroll from before the
        // animation.
        this.totalScrollX = container.getScrollX();
        this.totalScrollY = container.getScrollY();

        // Target X scroll of the animation, as the starting scroll plus the clamped offset.
        return offsetX + this.totalScrollX;
    }

    /**
     * Opens the details for the host's current POI using the index and ID that the last selection
     * stored there.
     */
    public void seePOI() {
        Log.i("THIV2MapFragment", "SEE POI");
        ((THITabBarPOISActivity) this.getActivity()).setMapMenuOpened(false);

        ((THITabBarPOISActivity) this.getActivity()).onReceiveClickOnList(1,
                ((THITabBarPOISActivity) this.getActivity()).getActualPOIIndex(),
                "" + ((THITabBarPOISActivity) this.getActivity()).getActualPOIID());
    }

    @Override
    public void resizeActivityLayout() {
        // Before attachment there is no activity to read the font size from, and the current sizes
        // stay as they are.
        if (this.getActivity() == null) {
            return;
        }
        // Font sizes of 12 and up scale every map and balloon size by scale divided by 12, capped
        // at 21; for 18 the factor becomes 1.95 and sizePins becomes 150.
        int scale = THIUserDefaults.getDescriptionFontSize(this.getActivity());
        if (scale >= DEFAULT_FONT_SIZE) {
            if (scale >= 21) {
                scale = 21;
            }
            GENERAL_RESIZE_FACTOR = DEFAULT_GENERAL_RESIZE_FACTOR * scale
                    / DEFAULT_FONT_SIZE;
            this.sizePins = DEFAULT_SIZE_PINS * scale / DEFAULT_FONT_SIZE;
            this.widthBaloon = DEFAULT_WIDTH_BALLOON * scale / DEFAULT_FONT_SIZE;
            this.balloonMiddle = DEFAULT_HEIGHT_BALLOON_MIDDLE
                    * scale / DEFAULT_FONT_SIZE;
            this.balloonMiddlePerLine = DEFAULT_HEIGHT_BALLOON_MIDDLE_PERLINE * scale / DEFAULT_FONT_SIZE;
            this.balloonBottom = DEFAULT_HEIGHT_BALLOON_BOTTOM
                    * scale / DEFAULT_FONT_SIZE;
            this.balloonTextSize = DEFAULT_TEXTSIZE_BALLOON * scale / DEFAULT_FONT_SIZE;
            this.scaleSetaBalloon = DEFAULT_SCALE_SETA_BALLOON * scale / DEFAULT_FONT_SIZE;
            // total balloon height
            this.heightBalloon = this.balloonMiddle + this.balloonBottom;
            // The balloon's left shift is a sixth of the pin size for fonts 12 to 16 and a quarter
            // above that: 14 gives sizePins 116 and a shift of -19, 18 gives -37.
            if (scale >= 12 && scale <= 16) {
                this.deltaMarginLeftBaloon = -this.sizePins / 6;
            } else {
                this.deltaMarginLeftBaloon = -this.sizePins / 4;
            }
        } else {
            // Smaller fonts go back to the defaults, including deltaYCenterPOIS, which only this
            // branch sets.
            GENERAL_RESIZE_FACTOR = DEFAULT_GENERAL_RESIZE_FACTOR;
            this.sizePins = DEFAULT_SIZE_PINS;
            this.deltaYCenterPOIS = DEFAULT_DELTA_Y_CENTER_POIS;
            this.deltaMarginLeftBaloon = DEFAULT_DETA_MARGIN_LEFT_BALOON;
            this.widthBaloon = DEFAULT_WIDTH_BALLOON;
            this.balloonMiddle = DEFAULT_HEIGHT_BALLOON_MIDDLE;
            this.balloonMiddlePerLine = DEFAULT_HEIGHT_BALLOON_MIDDLE_PERLINE;
            this.balloonBottom = DEFAULT_HEIGHT_BALLOON_BOTTOM;
            this.balloonTextSize = DEFAULT_TEXTSIZE_BALLOON;
            this.scaleSetaBalloon = DEFAULT_SCALE_SETA_BALLOON;
            // total balloon height
            this.heightBalloon = this.balloonMiddle + this.balloonBottom;
        }
    }

    /**
     * Scrolls the map by finger drags and clears the selection on a tap; it always returns true,
     * so the root consumes every event, even when a Throwable is caught.
     */
    View.OnTouchListener mapListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {

                    // Remembers where the finger went down so each move scrolls by the difference;
                    // maps that barely overflow start from fixed coordinates.
                    case MotionEvent.ACTION_DOWN:
                        currentX = (int) event.getRawX();
                        currentY = (int) event.getRawY();

                        if (!tamAlterado) {
                            if (THIV2MapFragment.this.limX < 20) {
                                currentX = 0;
                            }
                            if (THIV2MapFragment.this.limY < (20 - THIV2MapFragment.this.bottomBarHeight)) {
                                currentY = THIV2MapFragment.this.bottomBarHeight;
                            }
                        }
                        break;
                    // An up without a real drag counts as a tap on the map: the selected pin is
                    // reset, the balloon hidden and the selection cleared.
                    case MotionEvent.ACTION_UP:
                        if (!didMove) {
                            if (lastSelected != -1) {
                                String key2 = new String("" + THIDataProvider.getInfoObjectForPacket(packetId, lastSelected).getId());
                                if (points.containsKey(key2)) {
                                    points.get(key2).setImageResource(R.mipmap.pin_black);
                                }
                                balloon.setVisibility(View.GONE);
                                lastSelected = -1;
                            }
                        } else
                            didMove = false;
                        // The move counter starts over for the next gesture.
                        numMoves = 0;
                        break;
                    // A gesture counts as a drag from its third move event on, so small jitter
                    // still ends as a tap.
                    case MotionEvent.ACTION_MOVE:
                        if (numMoves > 1) {
                            didMove = true;
                        } else {
                            numMoves++;
                        }

                        // Dragging the finger left or up gives positive deltas, scrolling the
                        // content toward its right or bottom.
                        int dx = currentX - (int) event.getRawX();
                        int dy = currentY - (int) event.getRawY();

                        totalScrollX += dx;
                        totalScrollY += dy;

                        // X is held within 0 to limX; Y may run past limY by both bar heights plus
                        // 5, or by the bottom bar alone when tamAlterado is set.
                        if (!tamAlterado) {
                            if (totalScrollX < 0) {
                                totalScrollX = 0;
                            } else if (totalScrollX > (limX)) {
                                totalScrollX = limX;
                            }

                            if (totalScrollY < 0) {
                                totalScrollY = 0;
                            } else if (totalScrollY > (limY + (THIV2MapFragment.this.bottomBarHeight + THIV2MapFragment.this.topBarsHeight) + 5)) {
                                totalScrollY = limY + (THIV2MapFragment.this.bottomBarHeight + THIV2MapFragment.this.topBarsHeight) + 5;
                            }
                        } else {
                            if (totalScrollX < 0) {
                                totalScrollX = 0;
                            } else if (totalScrollX > (limX)) {
                                totalScrollX = limX;
                            }

                            if (totalScrollY < 0) {
                                totalScrollY = 0;
                            } else if (totalScrollY > (limY + THIV2MapFragment.this.bottomBarHeight)) {
                                totalScrollY = limY + THIV2MapFragment.this.bottomBarHeight;
                            }
                        }

                        // scrollTo with the clamped totals keeps the container and the tracked
                        // values equal.
                        container.scrollTo(totalScrollX, totalScrollY);

                        // The reference point moves with the finger, so the next event scrolls
                        // only by the new distance.
                        currentX = (int) event.getRawX();
                        currentY = (int) event.getRawY();
                        break;
                    default:
                        break;
                }
                return true;
            } catch (Throwable t) {
                return true;
            }
        }

    };
    /**
     * Set once a gesture turns into a drag and cleared on the following up event.
     */
    boolean didMove = false;

    /**
     * Move events seen in the current gesture, counted up to 2.
     */
    int numMoves = 0;
}
