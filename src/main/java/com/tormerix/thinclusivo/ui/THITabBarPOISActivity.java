/*
 * Shows the points of interest (POIs) of one content packet, named by the "packetID" intent extra,
 * inside a single fragment container. changeToFrag swaps that container between list (0), map (1),
 * details (2), featured details (3) and author details (4). Shared fields drive every view:
 * actualTab (list or map tab), modeView (1 list mode, 2 details mode), and the current POI as
 * actualPOIID and actualPOIIndex, which handlers mirror into THIDataProvider.setActualPOIId.
 * actualRelatedPOIS narrows navigation to one POI's related set, and stackRelatedPOIS saves each
 * set left behind so onBackPressed can restore it before the activity finishes. initTabs builds
 * the fragments 100 ms after onCreate; they report back through onAsyncTaskEnded and the onReceive
 * callbacks, while the arrows, horizontal swipes, an audio bar driven by THIVocalizationManager
 * and a sign-language video driven by THISignLanguageManager act on the current POI.
 */
package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIFeaturedInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIMultimediaItem;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.core.vr.THISala360Activity;
import com.tormerix.thinclusivo.core.vr.THISalaPlanaActivity;

import info.androidhive.imageslider.FullScreenViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements THIResizableActivity through resizeActivityLayout, which onResume and
 * onActivityResult call, and receives the camera permission answer for the QR scanner through
 * onRequestPermissionsResult.
 */
public class THITabBarPOISActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "THITabBarPOISActivity";

    /**
     * Written from the display metrics in onCreate. Because it is static, a value written by one
     * instance is what the next instance's field initializers see before that instance's own
     * onCreate runs.
     */
    private static int densityDpi;

    /**
     * Scratch holder that getBottomBarHeight overwrites on every call; it only carries the bottom
     * bar's layout params between two statements of that method.
     */
    private static RelativeLayout.LayoutParams paramsBottomBar;
    /**
     * Minimum gap in milliseconds between two alerts shown by onReceivePopupMessage; a message
     * arriving sooner than this after the last shown one is dropped, not queued for later.
     */
    private static final long MIN_TIME_POPUP = 500;
    /**
     * onCreate reads densityDpi from it and then sets it to null; resizeActivityLayout assigns it
     * again, but only in its scaled branch. The other readers of widthPixels (changeToModeDetails,
     * refreshStrings and the onActivityResult timers) only reach it when textSizeBOK is above 17,
     * a value that only the scaled branch can produce, so the field has been filled whenever they
     * read it.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Baseline font size: every scaled dimension in resizeActivityLayout is base * fontSize /
     * DEFAULT_FONT_SIZE in integer arithmetic, so a font size of 18 turns the bottom bar's 65 into
     * 97 and the action button's text size 15 into 22.
     */
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final double DEFAULT_BUTTON_INICIAR_TEXTSIZE = 12;
    private static final double DEFAULT_FONT_TIME = 11;
    private static final double DEFAULT_B_UPDATE_FONT_SIZE = 14;

    private int lastFontSize = 12;

    /**
     * These static sizes are computed once, when the class is initialized, from whatever
     * densityDpi holds at that moment, which is its default 0 because nothing has assigned it yet;
     * later assignments in onCreate do not recompute them.
     */
    private static final int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(densityDpi, 43);
    private static final int DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE = THIUtils.getSizeToResolution(densityDpi, 43);
    private static final int DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE = THIUtils.getSizeToResolution(densityDpi, 24);

    private static final int DEFAULT_B_MEUS_FONT_SIZE = 12;
    private static final int DEFAULT_L_COUNT_ROUTES_FONT_SIZE = 11;
    private static final int DEFAULT_WIDTH_BMODE_SIZE = THIUtils.getSizeToResolution(densityDpi, 28);
    private static final double DEFAULT_BOTTOMBAR_HEIGHT = 43;
    private static final int DEFAULT_TEXTSIZE_BARRA_ALTERACAO_SIZE = 15;
    private static final int DEFAULT_TEXTSIZE_BARRA_RESULTADOS_SIZE = 11;
    private static final int DEFAULT_TEXTSIZE_BOK = 15;
    /**
     * Raw pixel sizes for the arrow buttons and the bottom bar, used by resizeActivityLayout
     * without a density conversion, unlike the constants built through
     * THIUtils.getSizeToResolution.
     */
    private static final int DEFAULT_WIDTH_SETAS = 91;
    private static final int DEFAULT_HEIGHT_BOTTOM_BAR = 65;
    private static final int DEFAULT_HEIGHT_SETAS = 65;
    private static final int DEFAULT_HEIGHT_VOCALIZATION_BAR = THIUtils.getSizeToResolution(densityDpi, 48);
    private static final int DEFAULT_SIZE_BTNS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(densityDpi, 30);
    private static final int DEFAULT_TEXTSIZE_VOCALIZATION_BAR = 13;
    private static final double MAX_TAM_VOC_BUTTONS = 45;
    private static final double MAX_FONT_SIZE_VOC = 18;
    private static final double MAX_SETAS_WIDTH = 75;
    private static final double MAX_VIDEO_VIEW_WIchangefDTH = 148;
    private static final double MAX_VIDEO_VIEW_HEIGHT = 210;
    private static final double DEFAULT_VIDEO_VIEW_WIDTH = 110;
    private static final double DEFAULT_VIDEO_VIEW_HEIGHT = 159;
    private static final int DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(densityDpi, 10);
    private static final int DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS = THIUtils.getSizeToResolution(densityDpi, 43);
    private static final int DEFAULT_TEXTSIZE_UPDATEORREMOVE_BUTTONS = 15;
    private static final int DEFAULT_TEXTSIZE_PREVIEW_ROOM = 17;
    private static final int MAX_HEIGHT_BARRA_ALTERACOES = 75;
    private HashMap<String, Object> dictVideos;
    private int heightMenuMap;
    private THICountDownTimer mcdt;

    private static final double MAX_AVAILABLE_PACKETS_FONT_SIZE = 24;
    private static final double MAX_START_OR_DOWNLOAD_FONT_SIZE = 20;

    /**
     * Loaded again on each show or hide of the audio bar; being static, all instances share
     * whichever animation was loaded last.
     */
    private static Animation vocalizationAnimation;

    /**
     * Extra time labels handed to THIVocalizationManager.setViews next to t_current_time and
     * t_total_time; static, so a later instance's onCreate replaces the views an earlier one
     * stored.
     */
    private static TextView b_VocActualTime;
    private static TextView b_VocTotalTime;

    /**
     * Tab colours, assigned in onCreate and applied to bList and bMap each time the selected tab
     * changes, so the highlighted tab follows actualTab.
     */
    private static int UNSELECTED_TAB_BG;
    private static int UNSELECTED_TAB_TEXT;
    private static int SELECTED_TAB_BG;
    private static int SELECTED_TAB_TEXT;

    /**
     * Static stack of activity identifiers shared by all instances. In list mode onBackPressed
     * pops the top and finishes at once when the top equals this activity's toString(), without
     * consulting stackRelatedPOIS.
     */
    private static Stack<String> stackRoomRelatedPOIS;


    /**
     * Also decides what the bottom action button does, whether the arrows load a details fragment
     * or select a map marker, and whether horizontal swipes are acted on at all.
     */
    private int actualTab = 1; // 1 - list, 2 - map

    /**
     * 1 is list mode (list or map fragment, bottom bar hidden) and 2 is details mode (a details
     * fragment with the bottom bar shown). onCreate sets 2, so the first onAsyncTaskEnded(0),
     * which clicks bMode once, flips the screen into list mode.
     */
    private int modeView;

    private final static int DEFAULT_ANIMATION_OUT = android.R.anim.fade_out;
    private final static int DEFAULT_ANIMATION_IN = android.R.anim.fade_in;
    /**
     * Text size for the bottom action button, set by resizeActivityLayout; when above 17 the
     * related-POIs label is split into one word per line and given a capped size instead.
     */
    private int textSizeBOK;

    private FrameLayout fragmentsContainner = null;

    /**
     * Created by initTabs 100 ms after onCreate or lazily by changeToFrag; until then they are
     * null, and handlers such as bList's click and onBackPressed call into them directly, so those
     * handlers rely on initTabs having run.
     */
    private THIPOIListFragment poiListFragment = null;
    private THIPOIDetailsFragment poiDetailsFragment = null;
    private THIFeaturedPOIDetailsFragment poiFeaturedDetailsFragment = null;
    private THIAuthorDetailFragment authorDetailsFragment = null;

    /**
     * initTabs creates at most one of these, matching the packet's data; changeToFrag creates the
     * one matching mapType later if it is still missing when the map tab opens.
     */
    public THIMapFragment mapFragment = null;
    public THIV2MapFragment mapV2Fragment = null;
    /**
     * Current POI id, -1 when none. Handlers normally set it together with
     * THIDataProvider.setActualPOIId so fragments reading the provider see the same POI; the bMap
     * fallback to the packet's first POI sets only this field.
     */
    private int actualPOIID = -1;
    /**
     * Position of the current POI inside actualRelatedPOIS when a set is active, otherwise inside
     * the packet's info object array. It is -1 until a POI is picked, and the navigation code
     * lifts -1 to 0 before indexing with it.
     */
    private int actualPOIIndex = -1;


    private boolean backClicked = false;

    private RelativeLayout rootView = null;

    private LinearLayout topMenu = null;
    private RelativeLayout bBack = null;
    private ImageView iBack = null;
    private RelativeLayout bHome = null;
    private ImageView iHome = null;
    private RelativeLayout bSettings = null;
    private ImageView iSettings = null;
    private RelativeLayout bQR = null;
    private ImageView iQR = null;

    private LinearLayout viewBarraAlteracao = null;

    private TextView bList = null;
    private TextView bMap = null;

    private RelativeLayout countRoutes = null;
    private TextView tCountRoutes = null;
    private ImageView bMode = null;

    private RelativeLayout bottomBar = null;
    private TextView bRelatedPOISOrOK = null;
    private ImageView bPrevious = null;
    private ImageView bNext = null;
    private RelativeLayout viewVocalization = null;
    private ImageView b_backward = null;
    private ImageView b_forward = null;
    private ImageView b_close_player = null;
    private ProgressBar pgb_play_pauseer = null;
    private TextView t_total_time = null;
    private ImageView b_play_pause = null;
    private TextView t_current_time = null;
    /**
     * bLangGestClicked inflates the sign-language player into it; it is hidden, and the manager
     * reset, whenever the current POI, tab or mode changes.
     */
    public RelativeLayout videoView = null; // Layout que contem o videoplayer
    private TextView bRemoveRoute = null;
    private TextView bUpdateRoute = null;

    private RelativeLayout viewHidePacket = null;

    /**
     * Loading dialog; cancelling it runs onBackPressed. onHideProgressDialog sets it back to null,
     * and every new dialog dismisses the one still showing first.
     */
    private ProgressDialog progDailog = null;

    /**
     * Set just before the settings screen or QR scanner is launched for a result; onActivityResult
     * then refreshes strings, resizes every fragment and re-adds map pins, and clears it again.
     */
    private boolean backFromSettings = false;
    /**
     * Language read just before settings opens. onActivityResult compares it by reference with the
     * language after the return, so a different object (and, while this is still null, any
     * non-null language) sends the user back through onBackPressed unless a QR, room, gallery or
     * see-more return is flagged.
     */
    private THILanguage languageBeforeSettings = null;
    /**
     * Packet whose POIs are shown, from the required "packetID" extra; stays -1 only if onCreate
     * never reads it, in which case the activity has already finished.
     */
    private int activityPacketID = -1;

    /**
     * POI id from the extras whose related POIs the next related-POIs action loads instead of the
     * current POI's; it is used once and then reset to 0.
     */
    private int poiToGetRelatedPOIS = -1;

    private ImageView imgPreviewSala = null;
    public TextView tClickEnterRoom = null;
    /**
     * X position where the finger went down on the room overlay text; compared with the finger-up
     * position to tell a tap from a swipe, and reset to 0 afterwards.
     */
    private float initPosXRoomPreview = 0;

    /**
     * Ids being navigated when the user has narrowed to a related set; null means the whole
     * packet. The arrows index into it with actualPOIIndex, and the list fragment's count follows
     * its length.
     */
    public Integer[] actualRelatedPOIS = null;
    /**
     * Navigation history: bRelatedPOISOrOKClicked appends the set being left, and onBackPressed
     * restores and removes the last element before it lets the activity finish, one level per back
     * press.
     */
    private ArrayList<THIPOISStackElement> stackRelatedPOIS = null;
    /**
     * While false, showDetailsTab and hideDetailsTab do nothing; onBackPressed can clear it for
     * 700 ms so the container stays hidden while bMode is clicked a second time.
     */
    private boolean canShowFragmentContainner = true;
    // Map Menu
    private RelativeLayout.LayoutParams paramsMenuMap = null;
    /**
     * Read by bRelatedPOISOrOKClicked to choose between openMapMenu and closeMapMenu; only
     * setMapMenuOpened writes it, so the map fragment's menu state must be reported through that
     * setter.
     */
    private boolean mapMenuOpened = false;

    /**
     * Map fragment kind in use, MAP_V1 or MAP_V2; starts from the "mapType" extra and is
     * overwritten by initTabs from the packet's map data.
     */
    private int mapType = MAP_V1;

    /**
     * 1 when the screen shows a single POI reached by QR code; the arrows, bMode and bList keep
     * selecting qrPOIID while it is set. qrClicked marks that the scanner or its permission
     * request was started, so onActivityResult does not read the return as a language change.
     */
    public int fromQR = 0;
    public int qrPOIID = 0;
    public boolean qrClicked = false;

    /**
     * 1 when opened from a room; onCreate then hides the tab bar and the result count, and saved
     * stack elements carry it as poiFromRoom.
     */
    public int fromRoom = 0;

    /**
     * salaClicked is set before a room activity starts so its result is not read as a language
     * change. isRoomInfo hides the room overlay and docks the audio bar at the bottom. goToRelated
     * makes onCreate click the related-POIs button after 400 ms without recording history.
     */
    private boolean salaClicked = false;
    private boolean isRoomInfo = false;
    private boolean goToRelated = false;

    private ImageView imgIconSala = null;

    /**
     * Parallel lists built by openImageItem for the full-screen gallery: a file path, a caption
     * and a type code per item, all at the same position.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<String> imageLabels = new ArrayList<String>();
    private ArrayList<String> itemTypes = new ArrayList<String>();

    private THIInfoObject poi = null;

    /**
     * Set while the gallery is open so onActivityResult does not treat its return as a language
     * change; cleared after each result.
     */
    private boolean openImageGallery = false;

    private RelativeLayout.LayoutParams paramsViewVoc = null;

    /**
     * True when audio started elsewhere is still playing; bVocClicked then rebinds the bar's views
     * to that playback instead of loading and starting this POI's audio.
     */
    private boolean isPlayingVocalizationInBg = false;
    /**
     * One more flag that keeps onActivityResult from reading a return as a language change; it is
     * cleared after every result.
     */
    private boolean btnSeeMoreNotification = false;
    /**
     * Tab in use when settings or the QR scanner was opened; a value of 2 makes onActivityResult
     * rebuild the map view after the return.
     */
    public int lastTab = 1;
    private boolean activateBackFromNotification = false;
    private boolean backTouch = false;
    /**
     * Set from outside this class; onActivityResult then restores the map tab like a settings
     * return when lastTab is 2, and clears the flag.
     */
    public boolean backFromNotification = false;

    /**
     * Last fragment code committed through changeToFrag (0 list, 1 map, 2 details, 3 featured, 4
     * author). A request for the same code is ignored, and bVocClicked and bLangGestClicked take
     * the featured fragment's media when it is 3.
     */
    private int lastNumFrag = -1;

    /**
     * Makes onAsyncTaskEnded(0) click bMode only the first time that type arrives, so later loads
     * do not toggle the mode again.
     */
    private boolean modeChanged = false;

    /**
     * Time in milliseconds of the last alert actually shown, -1 before the first; only
     * onReceivePopupMessage reads and writes it.
     */
    private long lastTimePopup = -1;

    /**
     * Replaced by resizeActivityLayout; the initializer uses densityDpi as it stands when the
     * instance is created, before this instance's onCreate updates it.
     */
    private int heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(densityDpi, 43);
    private int textSizeUpdateOrRemoveButtons = 15;

    private int textSizePreviewRoom = 17;

    /**
     * Shared scratch layout params; resizeActivityLayout reads one view's params into it, edits
     * them and writes them back before moving to the next view.
     */
    private static ViewGroup.LayoutParams tmpRect;

    /**
     * Opened means the bar or video is visible; initialized means its manager has been bound to
     * this POI's file. Actions that change the POI, mode or tab reset both to false so the next
     * tap loads the new POI's media.
     */
    public boolean isVocalizationOpened = false;
    public boolean isVocalizationInitialized = false;

    public boolean isVideoOpened = false;
    public boolean isVideoInitialized = false;


    /**
     * Holds the room preview only between loading it and handing it to imgPreviewSala; cleared
     * right away so the static field does not keep the drawable alive.
     */
    private static Drawable previewRoomImage;

    private static final int MAP_V1 = 0;
    private static final int MAP_V2 = 1;

    /**
     * Swipe tracking for dispatchTouchEvent: lastX is the x of the first move in a gesture,
     * firstYHorizontalSwipe its y once the finger moves sideways, and each blocked flag keeps a
     * direction from firing twice in one gesture. ACTION_UP resets them all.
     */
    private float lastX = -1;

    private float deltaX = -1;

    private float probablyDoingSwipeRight = 0;

    private boolean swipeRightBlocked = false;

    private float firstYHorizontalSwipe = 0;

    private float probablyDoingSwipeLeft = 0;

    private boolean swipeLeftBlocked = false;

    private static boolean longPressBlocked = false;

    private static long TIME_LONG_PRESS = 700;

    private long initPressTime = -1;
    private long actualPressTime = -1;

    /**
     * Scratch array in which bRelatedPOISOrOKClicked builds the id list stored in a new stack
     * element.
     */
    private static Integer[] tmpArrayPOIIDS;

    /**
     * True while TalkBack reads text aloud for this screen; the navigation and button handlers
     * stop that reading and clear the flag before acting.
     */
    private boolean playingWithTalkBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_bar_pois);

        THIPOIDetailsFragment.clearIconSizes();

        // getExtras() returns null when the intent carries no extras; the first getInt then throws
        // and the activity finishes before building any views. Keys that are merely missing read
        // as 0 or false.
        Bundle extras = getIntent().getExtras();

        try {
            setActivityPacketID(extras.getInt("packetID"));
            Log.i(TAG, "Iniciado o packet " + getActivityPacketID());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        try {
            fromQR = extras.getInt("fromQR");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            qrPOIID = extras.getInt("poiID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fromRoom = extras.getInt("fromRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setRoomInfo(extras.getBoolean("isRoomInfo"));
        } catch (Exception e) {
            setRoomInfo(false);
            e.printStackTrace();
        }

        try {
            goToRelated = extras.getBoolean("goToRelated");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            poiToGetRelatedPOIS = extras.getInt("poiToGetRelatedPOIS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setPlayingVocalizationInBg(extras.getBoolean("isPlayingVocalizationInBg"));
        } catch (Exception e) {
            setPlayingVocalizationInBg(false);
            e.printStackTrace();
        }

        try {
            extras.getBoolean("clearMap");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activateBackFromNotification = extras.getBoolean("activateBackFromNotification");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Provisional value; initTabs replaces it once it knows which map data the packet
            // carries.
            mapType = extras.getInt("mapType");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only densityDpi is kept from these metrics; the field goes back to null until
        // resizeActivityLayout fills it.
        displayMetrics = getResources().getDisplayMetrics();

        densityDpi = displayMetrics.densityDpi;
        Log.i(TAG, "densityDpi=" + densityDpi);

        displayMetrics = null;

        rootView = (RelativeLayout) findViewById(R.id.RootView);

        topMenu = (LinearLayout) findViewById(R.id.topMenu);
        bBack = (RelativeLayout) findViewById(R.id.bBack);
        // The on-screen back button runs onBackPressed, so it unwinds tab, mode and related-set
        // history exactly like the system back key.
        bBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iBack = (ImageView) findViewById(R.id.iBack);
        bHome = (RelativeLayout) findViewById(R.id.bHome);
        bHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any TalkBack reading in progress is stopped and the flag cleared before leaving
                // for the start screen.
                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                Intent i = new Intent(THITabBarPOISActivity.this, THIInitialActivity.class);
                // Closing all the Activities
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        iHome = (ImageView) findViewById(R.id.iHome);
        bSettings = (RelativeLayout) findViewById(R.id.bSettings);
        bSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                // Recorded so onActivityResult knows to refresh, which tab to restore and whether
                // the language changed while settings were open.
                backFromSettings = true;
                languageBeforeSettings = THIUserDefaults.getUserLanguage(THITabBarPOISActivity.this);

                lastTab = getActualTab();

                Intent i = new Intent(THITabBarPOISActivity.this, THISettingsActivity.class);
                // Request code 1 is shared by every screen started for a result here;
                // onActivityResult tells them apart by the flags set beforehand, not by the code.
                startActivityForResult(i, 1);
            }
        });
        iSettings = (ImageView) findViewById(R.id.iQR);
        bQR = (RelativeLayout) findViewById(R.id.bQR);
        iQR = (ImageView) findViewById(R.id.iSettings);
        bQR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "QR clicked");

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                // Without camera permission the scanner is not started: the request uses code 7000
                // and onRequestPermissionsResult starts the scanner if permission is then granted.
                // qrClicked is set in both branches.
                if(ActivityCompat.checkSelfPermission(THITabBarPOISActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    qrClicked = true;
                    ActivityCompat.requestPermissions(THITabBarPOISActivity.this, new String[]{Manifest.permission.CAMERA}, 7000);
                }
                else
                {
                    backFromSettings = true;

                    lastTab = getActualTab();
                    qrClicked = true;

                    // Map pins are cleared and marked as not added so the map fragment adds them
                    // again after the scan returns.
                    if (mapFragment != null) {
                        mapFragment.clearMap();
                        mapFragment.setPoisAdded(false);
                    }
                    if (mapV2Fragment != null) {
                        mapV2Fragment.clearMap();
                        mapV2Fragment.setPoisAdded(false);
                    }

                    Intent i = new Intent(THITabBarPOISActivity.this, THISearchQRCodeActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("packetID", -2);
                    i.putExtras(b);
                    startActivityForResult(i, 1);
                }



            }
        });

        viewBarraAlteracao = (LinearLayout) findViewById(R.id.viewBarraAlteracao);

        bList = (TextView) findViewById(R.id.bList);
        // In list mode the click only swaps in the list fragment. In details mode it resolves the
        // current POI, toggles the room overlay after 400 ms, re-derives the current id from the
        // index, loads it into the details fragment and switches to fragment 2.
        bList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map tab hides bMode, so coming back to the list tab shows it again.
                bMode.setVisibility(View.VISIBLE);
                if (modeView == 1) {
                    changeToFrag(0, false);
                } else {

                    // Current POI: the related-set entry at actualPOIIndex when a non-empty set is
                    // active, the stored id when no set is active, and null for an empty set,
                    // which skips the overlay step.
                    THIInfoObject poi = null;

                    if (actualRelatedPOIS != null) {

                        if (actualRelatedPOIS.length != 0) {
                            poi = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualRelatedPOIS[actualPOIIndex]);
                        }

                    } else {
                        poi = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID);
                    }

                    if (poi == null) {
                        System.out.println("TESTPOI NULO");
                    } else {
                        System.out.println("TESTPOI NAO NULO");
                    }

                    if (poi != null) {
                        if (poi.getRoomMap() == null) {
                            System.out.println("getRoomMap NULO");
                        } else {
                            System.out.println("getRoomMaps NAO NULO");
                        }

                        // The overlay is toggled 400 ms later from a Timer thread, so view work is
                        // posted back with runOnUiThread. For a room POI the details fragments'
                        // views are removed from accessibility while the overlay covers them;
                        // otherwise they are restored.
                        final boolean isRoom = (poi.getRoomMap() != null);
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (isRoom) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgPreviewSala.setVisibility(View.VISIBLE);
                                            tClickEnterRoom.setVisibility(View.VISIBLE);
                                            imgIconSala.setVisibility(View.VISIBLE);
                                            poiDetailsFragment.setViewsImportantToAcessibility(false);
                                            poiFeaturedDetailsFragment.setViewsImportantToAcessibility(false);
                                            authorDetailsFragment.setViewsImportantToAcessibility(false);
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            poiDetailsFragment.setViewsImportantToAcessibility(true);
                                            poiFeaturedDetailsFragment.setViewsImportantToAcessibility(true);
                                            authorDetailsFragment.setViewsImportantToAcessibility(true);
                                        }
                                    });
                                }
                            }
                        }, 400);

                    }

                    // A QR-opened screen holds one POI, so the index is raised to at least 0 and
                    // the id stays qrPOIID.
                    if (fromQR == 1) {
                        if (getActualPOIIndex() < 0) {
                            setActualPOIIndex(0);
                        }
                        setActualPOIID(qrPOIID);
                        THIDataProvider.setActualPOIId(qrPOIID);
                        poiDetailsFragment.changeContentToPOI(qrPOIID);


                    } else {

                        // With no info objects in the packet the details fragment is left
                        // unchanged. Otherwise the id comes from the related set or, with no set,
                        // from the packet array; an empty related set leaves the id as it was.
                        if (THIDataProvider.getInfoObjectsForPacket(activityPacketID).length > 0) {

                            if (getActualPOIIndex() < 0) {
                                setActualPOIIndex(0);
                            }

                            if (actualRelatedPOIS != null) {
                                if (actualRelatedPOIS.length != 0) {
                                    setActualPOIID(actualRelatedPOIS[getActualPOIIndex()]);
                                    THIDataProvider.setActualPOIId(actualRelatedPOIS[getActualPOIIndex()]);
                                }
                            } else {
                                setActualPOIID(THIDataProvider.getInfoObjectsForPacket(
                                        getActivityPacketID())[getActualPOIIndex()].getId());
                                THIDataProvider.setActualPOIId(THIDataProvider.getInfoObjectsForPacket(
                                        getActivityPacketID())[getActualPOIIndex()].getId());
                            }


                            poiDetailsFragment.changeContentToPOI(getActualPOIID());
                        }
                    }

                    // finalTask is true only when already in details mode, which selects the
                    // sliding animation; changeToFrag skips the commit when fragment 2 is already
                    // shown, though the content was updated just before.
                    changeToFrag(2, modeView == 2);
                    setActualTab(1);
                    updateLabelResults();
                    refreshStrings();
                }
                bList.setBackgroundColor(SELECTED_TAB_BG);
                bList.setTextColor(SELECTED_TAB_TEXT);
                bMap.setBackgroundColor(UNSELECTED_TAB_BG);
                bMap.setTextColor(UNSELECTED_TAB_TEXT);

                // The result count's spoken description uses a different prefix string per tab,
                // and an empty count clears it; the same block follows each navigation handler so
                // TalkBack describes the state just reached.
                if (tCountRoutes.getText() != null) {
                    if (!tCountRoutes.getText().equals("")) {
                        if (actualTab == 1) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS_LIST) + " " + tCountRoutes.getText().toString());
                        } else if (actualTab == 2) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS) + " " + tCountRoutes.getText().toString());
                        }
                    } else {
                        tCountRoutes.setContentDescription("");
                    }
                } else {
                    tCountRoutes.setContentDescription("");
                }

                // With TalkBack on, the title of the current POI is read aloud after the switch.
                THIInfoObject infoObjectAtual = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID);
                if (THIUtils.isTalkBackActive(THITabBarPOISActivity.this)) {
                    if (infoObjectAtual != null) {
                        THIUtils.readText(getString(R.string.ALT_ACTUAL_POI) + infoObjectAtual.getTitle(), THITabBarPOISActivity.this, true);
                    }
                }
            }
        });
        bMap = (TextView) findViewById(R.id.bMap);
        bMap.setOnClickListener(new OnClickListener() {
            // Switches to the map tab: falls back to the packet's first POI when the current id
            // resolves to nothing, closes audio and video, hides the room overlay after 400 ms and
            // shows map fragment 1.
            @Override
            public void onClick(View view) {
                THIInfoObject atual = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID);

                System.out.println("BMAP SET ON CLICK");


                if (atual == null) {
                    THIPacket packet = THIDataProvider.getPacketForId(activityPacketID);

                    if (packet != null) {

                        atual = packet.getInfoObjects()[0];
                        actualPOIID = atual.getId();
                    }
                }
                System.out.println("COORDENADAS DO MAPA getLat: " + atual.getLat());
                System.out.println("COORDENADAS DO MAPA getLng: " + atual.getLng());
                // bMode is hidden on the map tab; its click handler also returns at once when
                // actualTab is 2.
                bMode.setVisibility(View.GONE);

                viewVocalization.setVisibility(View.GONE);
                isVocalizationOpened = false;
                isVocalizationInitialized = false;
                // The managers are reset as well as the views hidden, so the next tap on audio or
                // video loads the file again for whatever POI is current.
                THIVocalizationManager.resetViewsAndFile();

                videoView.setVisibility(View.GONE);
                isVideoOpened = false;
                isVideoInitialized = false;
                THISignLanguageManager.resetViewsAndFile(true);

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgPreviewSala.setVisibility(View.GONE);
                                tClickEnterRoom.setVisibility(View.GONE);
                                imgIconSala.setVisibility(View.GONE);
                                poiDetailsFragment.setViewsImportantToAcessibility(true);
                                poiFeaturedDetailsFragment.setViewsImportantToAcessibility(true);
                                authorDetailsFragment.setViewsImportantToAcessibility(true);
                            }
                        });
                    }
                }, 400);

                changeToFrag(1, false);
                setActualTab(2);
                updateLabelResults();
                refreshStrings();

                bMap.setBackgroundColor(SELECTED_TAB_BG);
                bMap.setTextColor(SELECTED_TAB_TEXT);
                bList.setBackgroundColor(UNSELECTED_TAB_BG);
                bList.setTextColor(UNSELECTED_TAB_TEXT);

                if (tCountRoutes.getText() != null) {
                    if (!tCountRoutes.getText().equals("")) {
                        if (actualTab == 1) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS_LIST) + " " + tCountRoutes.getText().toString());
                        } else if (actualTab == 2) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS) + " " + tCountRoutes.getText().toString());
                        }
                    } else {
                        tCountRoutes.setContentDescription("");
                    }
                } else {
                    tCountRoutes.setContentDescription("");
                }

                THIInfoObject infoObjectAtual = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID);
                if (THIUtils.isTalkBackActive(THITabBarPOISActivity.this)) {
                    if (infoObjectAtual != null) {
                        THIUtils.readText(getString(R.string.ALT_ACTUAL_POI) + infoObjectAtual.getTitle(), THITabBarPOISActivity.this, true);
                    }
                }
            }
        });

        countRoutes = (RelativeLayout) findViewById(R.id.countPOIS);
        tCountRoutes = (TextView) findViewById(R.id.tCountPOIS);
        bMode = (ImageView) findViewById(R.id.bMode);
        bMode.setOnClickListener(new OnClickListener() {
            // Toggles between list and details mode, on the list tab only. From list mode it first
            // fixes the current id from the index and opens details; from details mode it closes
            // media and shows the list, with the bottom bar hidden again 300 ms later.
            @Override
            public void onClick(View view) {
                Log.i(TAG, "bModeCLicked");

                if (actualTab == 2) {
                    return;
                }

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }
                if (modeView == 1) {

                    if (fromQR == 1) {

                        setActualPOIID(qrPOIID);
                        THIDataProvider.setActualPOIId(qrPOIID);

                    } else {
                        if (getActualRelatedPOIS() != null) {
                            // actualPOIIndex <= 0 ? 0 : actualPOIIndex maps -1 to 0; for example
                            // index -1 with the related set {7, 9} selects id 7.
                            setActualPOIID(getActualRelatedPOIS()[actualPOIIndex <= 0 ? 0 : actualPOIIndex]);
                            THIDataProvider.setActualPOIId(getActualRelatedPOIS()[actualPOIIndex <= 0 ? 0 : actualPOIIndex]);

                        } else {
                            setActualPOIID(THIDataProvider.getInfoObjectsForPacket(
                                    getActivityPacketID())[actualPOIIndex <= 0 ? 0 : actualPOIIndex].getId());
                            THIDataProvider.setActualPOIId(THIDataProvider.getInfoObjectsForPacket(
                                    getActivityPacketID())[actualPOIIndex <= 0 ? 0 : actualPOIIndex].getId());
                        }
                    }

                    changeToModeDetails();
                } else if (modeView == 2) {

                    viewVocalization.setVisibility(View.GONE);
                    isVocalizationOpened = false;
                    isVocalizationInitialized = false;
                    THIVocalizationManager.resetViewsAndFile();

                    videoView.setVisibility(View.GONE);
                    isVideoOpened = false;
                    isVideoInitialized = false;
                    THISignLanguageManager.resetViewsAndFile(true);

                    imgIconSala.setVisibility(View.GONE);

                    changeToModeList();
                    showDetailsTab();
                    // The bottom bar is made visible here and hidden again 300 ms later along with
                    // the room overlay and text.
                    bottomBar.setVisibility(View.VISIBLE);

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgPreviewSala.setVisibility(View.GONE);
                                    tClickEnterRoom.setVisibility(View.GONE);
                                    bottomBar.setVisibility(View.GONE);
                                    poiDetailsFragment.setViewsImportantToAcessibility(true);
                                    poiFeaturedDetailsFragment.setViewsImportantToAcessibility(true);
                                    authorDetailsFragment.setViewsImportantToAcessibility(true);
                                }
                            });
                        }
                    }, 300);
                }
            }
        });

        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        bRelatedPOISOrOK = (TextView) findViewById(R.id.bStartOrDownload);
        // The button's role depends on the tab: map actions on the map tab, related POIs on the
        // list tab; bRelatedPOISOrOKClicked makes that choice.
        bRelatedPOISOrOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "bStartOrDownloadClicked");
                bRelatedPOISOrOKClicked();
            }
        });
        bPrevious = (ImageView) findViewById(R.id.bPrevious);
        // The handler moves first and then rebuilds the count's spoken description and reads the
        // new title, so both describe the POI just reached.
        bPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "bPreviousClicked");

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                bPreviousClicked();

                if (tCountRoutes.getText() != null) {
                    if (!tCountRoutes.getText().equals("")) {
                        if (actualTab == 1) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS_LIST) + " " + tCountRoutes.getText().toString());
                        } else if (actualTab == 2) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS) + " " + tCountRoutes.getText().toString());
                        }
                    } else {
                        tCountRoutes.setContentDescription("");
                    }
                } else {
                    tCountRoutes.setContentDescription("");
                }

                THIInfoObject infoObjectAtual = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID);

                if (THIUtils.isTalkBackActive(THITabBarPOISActivity.this)) {
                    if (infoObjectAtual != null) {
                        THIUtils.readText(getString(R.string.ALT_ACTUAL_POI) + infoObjectAtual.getTitle(), THITabBarPOISActivity.this, true);
                    }
                }
            }
        });
        bNext = (ImageView) findViewById(R.id.bNext);
        bNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "bNextClicked");

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                bNextClicked();

                if (tCountRoutes.getText() != null) {
                    if (!tCountRoutes.getText().equals("")) {
                        if (actualTab == 1) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS_LIST) + " " + tCountRoutes.getText().toString());
                        } else if (actualTab == 2) {
                            tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS) + " " + tCountRoutes.getText().toString());
                        }
                    } else {
                        tCountRoutes.setContentDescription("");
                    }
                } else {
                    tCountRoutes.setContentDescription("");
                }

                THIInfoObject infoObjectAtual = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID);

                if (THIUtils.isTalkBackActive(THITabBarPOISActivity.this)) {
                    if (infoObjectAtual != null) {
                        THIUtils.readText(getString(R.string.ALT_ACTUAL_POI) + infoObjectAtual.getTitle(), THITabBarPOISActivity.this, true);
                    }
                }
            }
        });

        viewVocalization = (RelativeLayout) findViewById(R.id.viewVocalization);
        b_backward = (ImageView) findViewById(R.id.b_backward);
        // The audio bar buttons forward to THIVocalizationManager, which keeps the player state;
        // they only work after bVocClicked has bound the manager to these views.
        b_backward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                THIVocalizationManager.backward();
            }
        });
        b_forward = (ImageView) findViewById(R.id.b_forward);
        b_forward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                THIVocalizationManager.forward();
            }
        });
        b_play_pause = (ImageView) findViewById(R.id.b_play_pause);
        b_play_pause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            THIVocalizationManager.playPause();
        }
    });
        b_close_player = (ImageView) findViewById(R.id.b_close_player);
        b_close_player.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing hides the bar but leaves isVocalizationInitialized set, so reopening
                // through bVocClicked does not reload the file.
                hideVocalizacao();
            }
        });
        pgb_play_pauseer = (ProgressBar) findViewById(R.id.pgb_play_pauseer);
        t_total_time = (TextView) findViewById(R.id.t_total_time);
        t_current_time = (TextView) findViewById(R.id.t_current_time);

        b_VocActualTime = (TextView) findViewById(R.id.b_VocActualTime);
        b_VocTotalTime = (TextView) findViewById(R.id.b_VocTotalTime);

        videoView = (RelativeLayout) findViewById(R.id.videoView);

        viewHidePacket = (RelativeLayout) findViewById(R.id.viewHidePacket);


        fragmentsContainner = (FrameLayout)findViewById(R.id.fragmentsContainner);

        // SALA

        imgPreviewSala = (ImageView) findViewById(R.id.imgPreviewSala);
        // The overlay image and text are kept out of TalkBack's focus; the room is entered by
        // touching the text.
        imgPreviewSala.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        tClickEnterRoom = (TextView) findViewById(R.id.tClickEnterRoom);
        tClickEnterRoom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // ACTION_DOWN returns true so this view also receives ACTION_UP. On ACTION_UP a horizontal
        // travel under 100 px counts as a tap: a room with one fragment opens THISalaPlanaActivity
        // and any other count opens THISala360Activity after resetting the audio. Down at x 300
        // and up at 350 (50 px) enters; up at 450 (150 px) does nothing here and the drag is left
        // to dispatchTouchEvent's swipe handling.
        tClickEnterRoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("ENTER_ROOM", "onTouch()");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        initPosXRoomPreview = motionEvent.getX();
                        return true;

                    }
                    case MotionEvent.ACTION_UP: {

                        Log.i("ENTER_ROOM", "" + Math.abs(initPosXRoomPreview - motionEvent.getX()));

                        if (Math.abs(initPosXRoomPreview - motionEvent.getX()) < 100) {

                            Log.i("ENTER_ROOM", "ENTER IN ROOM");
                            // Relies on the current POI having a room map; the overlay carrying
                            // this text is shown only for POIs whose getRoomMap() is not null.
                            if (THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID).getRoomMap().getNumFragments() == 1) {
                                salaClicked = true;

                                Intent i = new Intent(THITabBarPOISActivity.this, THISalaPlanaActivity.class);

                                Bundle b = new Bundle();
                                b.putInt("packetId", activityPacketID);
                                b.putInt("poiId", actualPOIID);

                                i.putExtras(b);
                                startActivityForResult(i, 1);

                                initPosXRoomPreview = 0;
                                return false;

                            } else {

                                THIVocalizationManager.resetViewsAndFile();

                                salaClicked = true;

                                Intent i = new Intent(THITabBarPOISActivity.this, THISala360Activity.class);

                                Bundle b = new Bundle();
                                b.putInt("packetId", activityPacketID);
                                b.putInt("poiId", actualPOIID);

                                i.putExtras(b);
                                startActivityForResult(i, 1);
                            }


                        }

                        initPosXRoomPreview = 0;
                        return false;

                    }

                }

                // Any other action, such as a move, is consumed here.
                return true;
            }
        });


        tClickEnterRoom.setTypeface(THIUtils.FONT_REGULAR);
        tClickEnterRoom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imgIconSala = (ImageView) findViewById(R.id.imgIconSala);

        UNSELECTED_TAB_BG = Color.parseColor("#E6E7E8");
        UNSELECTED_TAB_TEXT = Color.BLACK;
        SELECTED_TAB_BG = Color.BLACK;
        SELECTED_TAB_TEXT = Color.WHITE;

        modeView = 2;
        bList.setBackgroundColor(SELECTED_TAB_BG);
        bList.setTextColor(SELECTED_TAB_TEXT);
        bMap.setBackgroundColor(UNSELECTED_TAB_BG);
        bMap.setTextColor(UNSELECTED_TAB_TEXT);
        if (getActualTab() != 1) {
            bRelatedPOISOrOK.setText(getString(mapType == MAP_V1 ? R.string.TAKE_ME_THERE : R.string.TEXT_ENTRAR));
        }
        // No POI is current until the list loads or the user picks one; the provider is reset too
        // so fragments start from the same state.
        setActualPOIID(-1);
        THIDataProvider.setActualPOIId(-1);
        setActualPOIIndex(-1);

        // The audio bar keeps its place in the layout but is fully transparent; showVocalizacao
        // restores the alpha when the user opens it.
        viewVocalization.setVisibility(View.VISIBLE);
        viewVocalization.setAlpha(0);

        bList.setTypeface(THIUtils.FONT_REGULAR);
        bMap.setTypeface(THIUtils.FONT_REGULAR);
        tCountRoutes.setTypeface(THIUtils.FONT_LIGHT);
        bRelatedPOISOrOK.setTypeface(THIUtils.FONT_REGULAR);

        // The container stays hidden until onAsyncTaskEnded reveals it.
        if (canShowFragmentContainner) {
            fragmentsContainner.setVisibility(View.GONE);
        }

        initTabs();

        if (progDailog != null && progDailog.isShowing()) {
            progDailog.dismiss();
        }
        // With TalkBack active no loading dialog is shown; otherwise the dialog can be cancelled,
        // which backs out of the screen.
        if(!THIUtils.isTalkBackActive(THITabBarPOISActivity.this)) {
            progDailog = ProgressDialog.show(this, getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.MESSAGE_ALERT_LOADING));
            progDailog.setCancelable(true);
            progDailog.setCanceledOnTouchOutside(false);
            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onBackPressed();
                }
            });
        }

        if (fromRoom == 1) {
            viewBarraAlteracao.setVisibility(View.GONE);
            countRoutes.setVisibility(View.GONE);
        }

        // Room-info mode drops the tab bar, the count and the room overlay, and docks the audio
        // bar to the parent's bottom edge instead of placing it above another view.
        if (isRoomInfo()) {
            viewBarraAlteracao.setVisibility(View.GONE);
            countRoutes.setVisibility(View.GONE);
            imgPreviewSala.setVisibility(View.GONE);
            tClickEnterRoom.setVisibility(View.GONE);
            imgIconSala.setVisibility(View.GONE);

            // Ajustar viewvocalization
            paramsViewVoc = (RelativeLayout.LayoutParams) viewVocalization.getLayoutParams();

            paramsViewVoc.bottomMargin = THIUtils.getSizeToResolution(densityDpi, 0);

            // RelativeLayout.LayoutParams.removeRule exists from API level 17; catching Throwable
            // lets the docking continue where the call fails.
            try {
                paramsViewVoc.removeRule(RelativeLayout.ABOVE);

            } catch (Throwable t) {

            }

            paramsViewVoc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            viewVocalization.setLayoutParams(paramsViewVoc);

            if (poiDetailsFragment != null) {
                poiDetailsFragment.setViewsImportantToAcessibility(true);
            }
            if (poiFeaturedDetailsFragment != null) {
                poiFeaturedDetailsFragment.setViewsImportantToAcessibility(true);
            }
            if (authorDetailsFragment != null) {
                authorDetailsFragment.setViewsImportantToAcessibility(true);
            }

        } else {
            paramsViewVoc = (RelativeLayout.LayoutParams) viewVocalization.getLayoutParams();
            paramsViewVoc.bottomMargin = THIUtils.getSizeToResolution(densityDpi, 0);
            viewVocalization.setLayoutParams(paramsViewVoc);
        }

        // Opening straight into related POIs: after 400 ms the related button is clicked while
        // goToRelated is still true, so bRelatedPOISOrOKClicked records no history entry, and only
        // afterwards is the flag cleared.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (goToRelated) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bRelatedPOISOrOK.performClick();
                            goToRelated = false;
                        }
                    });
                }
            }
        }, 400);

        // Registers this activity with THIApplication as the current one; onResume registers it
        // again each time it returns to the foreground.
        THIApplication.setCurrentActivity(this);

        bBack.setContentDescription(getString(R.string.ALT_BACK));
        bHome.setContentDescription(getString(R.string.ALT_HOME));
        bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
        bQR.setContentDescription(getString(R.string.ALT_QR));
        bList.setContentDescription(getString(R.string.ALT_LIST));
        bMap.setContentDescription(getString(R.string.ALT_MAP));

        if (tCountRoutes.getText() != null) {
            if (!tCountRoutes.getText().equals("")) {
                if (actualTab == 1) {
                    tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS_LIST) + " " + tCountRoutes.getText().toString());
                } else if (actualTab == 2) {
                    tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS) + " " + tCountRoutes.getText().toString());
                }
            } else {
                tCountRoutes.setContentDescription("");
            }
        } else {
            tCountRoutes.setContentDescription("");
        }

        bMode.setContentDescription(getString(R.string.ALT_BMODE1_POIS));
        bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_POIS));
        bNext.setContentDescription(getString(R.string.ALT_BNEXT_POIS));
        viewVocalization.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void onResume() {
        super.onResume();
        THIApplication.setCurrentActivity(this);
        resizeActivityLayout();
        THIApplication.receiveBackToForeground();

        if(poiDetailsFragment != null && poiDetailsFragment.isAdded()){
            poiDetailsFragment.reloadWebview();
        }

        if(poiFeaturedDetailsFragment != null && poiFeaturedDetailsFragment.isAdded()){
            poiFeaturedDetailsFragment.reloadWebview();
        }

        if(authorDetailsFragment != null && authorDetailsFragment.isAdded()){
            authorDetailsFragment.reloadWebview();
        }

    }

    @Override
    public void onPause() {

        // TalkBack reading is stopped before super.onPause so it does not continue over another
        // screen.
        if (playingWithTalkBack) {
            THIUtils.stopReadingTextWithTalkBack();
            setIsPlayingVocalizationWithTalkBack(false);
        }

        super.onPause();
    }

    /**
     * Back unwinds one level per press: the map tab returns to the list tab; details mode closes
     * the author view or media and returns to list mode; in list mode a saved related set is
     * restored from stackRelatedPOIS, and the maps are cleared, drawables unbound and the activity
     * finished only when no set is saved or the static marker stack names this activity.
     */
    @Override
    public void onBackPressed() {

        if (getActualTab() == 2) {
            // bList's handler does the switch, so back from the map lands in whichever mode the
            // list tab was in.
            bList.performClick();
            return;
        }

        if (modeView == 2) {

            if (authorDetailsFragment.isVisible()) {
                // With the author view visible, back shows the featured details fragment (3) and
                // leaves the mode unchanged.
                changeToFrag(3, false);
                return;
            }

            if (THISignLanguageManager.isFullScreen) {
                bList.performClick();
                THISignLanguageManager.closeFullScreen();
            }

            // Video, TalkBack reading and audio are all stopped and their managers reset before
            // the mode changes.
            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            if (playingWithTalkBack) {
                THIUtils.stopReadingTextWithTalkBack();
                setIsPlayingVocalizationWithTalkBack(false);
            }

            viewVocalization.setVisibility(View.GONE);
            isVocalizationOpened = false;
            isVocalizationInitialized = false;
            THIVocalizationManager.resetViewsAndFile();

            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            changeToModeList();

        } else {

            // In list mode a full-screen sign video is closed first, and that press does nothing
            // else.
            if (THISignLanguageManager.isFullScreen) {
                bList.performClick();
                THISignLanguageManager.closeFullScreen();

                return;
            }

            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            if (playingWithTalkBack) {
                THIUtils.stopReadingTextWithTalkBack();
                setIsPlayingVocalizationWithTalkBack(false);
            }

            viewVocalization.setVisibility(View.GONE);
            isVocalizationOpened = false;
            isVocalizationInitialized = false;
            THIVocalizationManager.resetViewsAndFile();

            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            if (authorDetailsFragment.isVisible()) {
                changeToFrag(3, false);
                return;
            }

            if ((stackRoomRelatedPOIS != null) && (!stackRoomRelatedPOIS.empty()) && (stackRoomRelatedPOIS.peek().equals(this.toString()))) {
                stackRoomRelatedPOIS.pop();
                if (mapFragment != null) {
                    mapFragment.clearMap();
                }
                if (mapV2Fragment != null) {
                    mapV2Fragment.clearMap();
                }
                // unbindDrawables clears drawable callbacks and empties the view tree before
                // super.onBackPressed finishes the activity; the provider's current id is reset as
                // well.
                unbindDrawables(rootView);
                THIDataProvider.setActualPOIId(-1);
                super.onBackPressed();

            } else if (stackRelatedPOIS == null || stackRelatedPOIS.size() == 0) {

                if (mapFragment != null) {
                    mapFragment.clearMap();
                }
                if (mapV2Fragment != null) {
                    mapV2Fragment.clearMap();
                }
                unbindDrawables(rootView);
                THIDataProvider.setActualPOIId(-1);
                super.onBackPressed();

            } else { // Stack com elementos!

                // Restoring a saved set: map pins are cleared and marked as not added so the map
                // shows the restored ids next time.
                if (mapFragment != null) {
                    mapFragment.clearMap();
                    mapFragment.setPoisAdded(false);
                }
                if (mapV2Fragment != null) {
                    mapV2Fragment.clearMap();
                    mapV2Fragment.setPoisAdded(false);
                }

                // The restored view opens on the list tab with its colours set.
                setActualTab(1);
                bList.setBackgroundColor(SELECTED_TAB_BG);
                bList.setTextColor(SELECTED_TAB_TEXT);
                bMap.setBackgroundColor(UNSELECTED_TAB_BG);
                bMap.setTextColor(UNSELECTED_TAB_TEXT);

                // THIPOIListFragment.firstRun is set to true here, as in the forward jump of
                // bRelatedPOISOrOKClicked.
                THIPOIListFragment.firstRun = true;

                // The last element is the set left most recently; its ids become the navigable set
                // again.
                actualRelatedPOIS = stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).listPOIS;

                try {


                    // A QR entry stores its single POI as listPOIS[0], which becomes qrPOIID
                    // again; the room flag of the entry also restores the hidden tab bar and
                    // count.
                    if (stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).poiFromQR) {
                        fromQR = 1;
                        qrPOIID = stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).listPOIS[0];
                        bottomBar.setVisibility(View.VISIBLE);
// Caso estejamos vindo de um fromQR e unico a partir de um POI de um room
                        if (stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).poiFromRoom) {
                            viewBarraAlteracao.setVisibility(View.GONE);
                            countRoutes.setVisibility(View.GONE);
                            fromRoom = 1;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    if (actualRelatedPOIS != null) {
                        // The list fragment's count is set to the restored set's size, so the
                        // arrows and the count label use it.
                        poiListFragment.setContRoutes(actualRelatedPOIS.length);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // actualPOIID/actualPOIIndex
                setActualPOIID(stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).pIDAtual);
                THIDataProvider.setActualPOIId(stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).pIDAtual);

                // Id and index go back to what they were when the set was left.
                setActualPOIIndex(stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).pIndexAtual);
                updateLabelResults();

                // bMode's click switches modes from the current modeView; if the screen is still
                // in list mode afterwards, the container is hidden, bMode is clicked again after
                // 300 ms and the container returns after 700 ms.
                bMode.performClick();

                if (modeView == 1) {
                    fragmentsContainner.setVisibility(View.GONE);
                    canShowFragmentContainner = false;

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bMode.performClick();
                                }
                            });
                        }
                    }, 300);

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragmentsContainner.setVisibility(View.VISIBLE);
                                    canShowFragmentContainner = true;
                                }
                            });
                        }
                    }, 700);
                }

                updateLabelResults();
                // The element's list reference is dropped and the element removed, so the next
                // back press goes one level further.
                stackRelatedPOIS.get(stackRelatedPOIS.size() - 1).clearList();
                stackRelatedPOIS.remove(stackRelatedPOIS.size() - 1);
            }
        }
    }

    /**
     * Shared result handler for the settings, QR scanner, room and gallery screens, all started
     * with request code 1; the flags set before launching tell which one returned, and each is
     * cleared before the method ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (backFromSettings) {

            // After settings the strings and sizes may have changed, so every existing fragment is
            // resized.
            refreshStrings();
            if (poiListFragment != null) {
                poiListFragment.resizeActivityLayout();
            }
            if (poiDetailsFragment != null) {
                poiDetailsFragment.resizeActivityLayout();
            }
            if (poiFeaturedDetailsFragment != null) {
                poiFeaturedDetailsFragment.resizeActivityLayout();
            }
            if (authorDetailsFragment != null) {
                authorDetailsFragment.resizeActivityLayout();
            }


            // Pins are cleared for re-adding. If the user left from the map tab, the details
            // fragment is shown first through moveToListNotAnimated, and 100 ms later, if the list
            // tab is still marked, the map fragment replaces it directly.
            if (mapV2Fragment != null) {
                mapV2Fragment.resizeActivityLayout();
                mapV2Fragment.clearMap();
                mapV2Fragment.setPoisAdded(false);
                if (lastTab == 2) {
                    changeToFrag(1, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moveToListNotAnimated();
                        }
                    });
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActualTab() == 1) {

                                        // This transaction bypasses changeToFrag, so lastNumFrag
                                        // is set by hand to keep changeToFrag's same-fragment
                                        // check in step.
                                        lastNumFrag = 1;
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();

                                        transaction.replace(R.id.fragmentsContainner, mapType == MAP_V1 ? mapFragment : mapV2Fragment);
                                        transaction.commit();

                                        setActualTab(2);
                                        updateLabelResults();

                                        // The label is sized by textSizeBOK as on the list tab and
                                        // then given the map action text, so only the text size
                                        // from this branch remains.
                                        if (textSizeBOK > 17) {

                                            if (displayMetrics.widthPixels >= 540) {
                                                bRelatedPOISOrOK.setTextSize(THIUserDefaults.getDescriptionFontSize(THITabBarPOISActivity.this) > 22 ? 22 : 17);
                                                bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                                            } else {
                                                bRelatedPOISOrOK.setTextSize(18);
                                                bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                                            }
                                        } else {
                                            bRelatedPOISOrOK.setTextSize(textSizeBOK);
                                            bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS));
                                        }

                                        bRelatedPOISOrOK.setText(getString(mapType == MAP_V1 ? R.string.TAKE_ME_THERE : R.string.TEXT_ENTRAR));
                                    }
                                }
                            });
                        }
                    }, 100);

                }

            }

            // Same restoration for the MBTiles-based map fragment.
            if (mapFragment != null) {
                mapFragment.resizeActivityLayout();
                mapFragment.clearMap();
                mapFragment.setPoisAdded(false);
                if (lastTab == 2) {
                    changeToFrag(1, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moveToListNotAnimated();
                        }
                    });
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActualTab() == 1) {

                                        lastNumFrag = 1;
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();

                                        transaction.replace(R.id.fragmentsContainner, mapType == MAP_V1 ? mapFragment : mapV2Fragment);
                                        transaction.commit();

                                        setActualTab(2);
                                        updateLabelResults();

                                        if (textSizeBOK > 17) {

                                            if (displayMetrics.widthPixels >= 540) {
                                                bRelatedPOISOrOK.setTextSize(THIUserDefaults.getDescriptionFontSize(THITabBarPOISActivity.this) > 22 ? 22 : 17);
                                                bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                                            } else {
                                                bRelatedPOISOrOK.setTextSize(18);
                                                bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                                            }
                                        } else {
                                            bRelatedPOISOrOK.setTextSize(textSizeBOK);
                                            bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS));
                                        }

                                        bRelatedPOISOrOK.setText(getString(mapType == MAP_V1 ? R.string.TAKE_ME_THERE : R.string.TEXT_ENTRAR));
                                    }
                                }
                            });
                        }
                    }, 100);
                }
            }

            backFromSettings = false;
        } else if (backFromNotification) {

            // A return flagged by a notification restores the map tab the same way when lastTab is
            // 2.
            if (lastTab == 2) {
                changeToFrag(1, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveToListNotAnimated();
                    }
                });
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActualTab() == 1) {

                                    lastNumFrag = 1;
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                                    transaction.replace(R.id.fragmentsContainner, mapType == MAP_V1 ? mapFragment : mapV2Fragment);
                                    transaction.commit();

                                    setActualTab(2);
                                    updateLabelResults();

                                    if (textSizeBOK > 17) {

                                        if (displayMetrics.widthPixels >= 540) {
                                            bRelatedPOISOrOK.setTextSize(THIUserDefaults.getDescriptionFontSize(THITabBarPOISActivity.this) > 22 ? 22 : 17);
                                            bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                                        } else {
                                            bRelatedPOISOrOK.setTextSize(18);
                                            bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                                        }
                                    } else {
                                        bRelatedPOISOrOK.setTextSize(textSizeBOK);
                                        bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS));
                                    }

                                    bRelatedPOISOrOK.setText(getString(mapType == MAP_V1 ? R.string.TAKE_ME_THERE : R.string.TEXT_ENTRAR));
                                }
                            }
                        });
                    }
                }, 100);
            }

            backFromNotification = false;
        }

        // A different language object, outside the flagged returns, leaves this screen through
        // onBackPressed.
        if (languageBeforeSettings != THIUserDefaults.getUserLanguage(this) && !qrClicked && !salaClicked && !openImageGallery && !isBtnSeeMoreNotification()) {
            Log.i(TAG, "Reload routes");
            onBackPressed();
        }

        qrClicked = false;
        salaClicked = false;

        openImageGallery = false;
        setBtnSeeMoreNotification(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {




        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the four content fragments and the map fragment on the UI thread 100 ms after being
     * called, then adds the list fragment to the container. The map kind follows the packet:
     * MBTiles data gives MAP_V1, otherwise map data gives MAP_V2, otherwise no map fragment is
     * made and mapType keeps its extra value. Any Throwable is printed, leaving fragments not yet
     * built null.
     */
    private void initTabs(){

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            poiListFragment = new THIPOIListFragment(getActivityPacketID());

                            poiDetailsFragment = new THIPOIDetailsFragment(getActivityPacketID());

                            poiFeaturedDetailsFragment = new THIFeaturedPOIDetailsFragment(getActivityPacketID());

                            authorDetailsFragment = new THIAuthorDetailFragment(getActivityPacketID());

                            if (THIDataProvider.getPacketForId(getActivityPacketID()).getMapMBTiles() != null){
                                mapFragment = new THIMapFragment(getActivityPacketID());
                                mapType = MAP_V1;
                            } else if (THIDataProvider.getPacketForId(getActivityPacketID()).getMap() != null){
                                mapV2Fragment = new THIV2MapFragment(getActivityPacketID());
                                mapType = MAP_V2;
                            }

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.add(R.id.fragmentsContainner,poiListFragment);
                            transaction.commit();
                        } catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * Closes video, TalkBack reading and audio, then opens THIAuthorDetail with the current POI's
     * author. The current POI must be a THIFeaturedInfoObject, since the lookup result is cast to
     * that type.
     */
    public void getBioFrag() {

        if (THISignLanguageManager.isFullScreen) {
            bList.performClick();
            THISignLanguageManager.closeFullScreen();
        }

        videoView.setVisibility(View.GONE);
        isVideoOpened = false;
        isVideoInitialized = false;
        THISignLanguageManager.resetViewsAndFile(true);

        if (playingWithTalkBack) {
            THIUtils.stopReadingTextWithTalkBack();
            setIsPlayingVocalizationWithTalkBack(false);
        }

        viewVocalization.setVisibility(View.GONE);
        isVocalizationOpened = false;
        isVocalizationInitialized = false;
        THIVocalizationManager.resetViewsAndFile();

        videoView.setVisibility(View.GONE);
        isVideoOpened = false;
        isVideoInitialized = false;
        THISignLanguageManager.resetViewsAndFile(true);


        Intent i = new Intent(THITabBarPOISActivity.this, THIAuthorDetail.class);
        i.putExtra("packetID", activityPacketID);

        i.putExtra("author", ((THIFeaturedInfoObject) THIDataProvider.getInfoObjectForPacket(activityPacketID,actualPOIID)).getAuthor());

        startActivity(i);

    }

    /**
     * Shows fragment code frag in the container: 0 list, 1 map (the kind in mapType), 2 details, 3
     * featured details, 4 author. A code equal to lastNumFrag returns with no transaction. Codes 0
     * and 1 set the tab; codes 2 to 4 set modeView to 2. finalTask chooses the left-slide
     * animation for codes 2 and 3. A missing fragment is created and added; an existing one
     * replaces the container content.
     */
    private void changeToFrag(int frag, boolean finalTask){

        if(frag == lastNumFrag){
            return;
        }

        lastNumFrag = frag;

        FragmentTransaction transaction = null;

        switch (frag){
            case 0:{
                if (poiListFragment == null) {
                    poiListFragment = new THIPOIListFragment(getActivityPacketID());

                    // The list slides in only when the screen is in list mode.
                    if (modeView == 1) {
                        transaction =  getFragmentManager().beginTransaction().
                                setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right,0,0);
                    } else {
                        transaction =  getFragmentManager().beginTransaction();
                    }

                    transaction.add(R.id.fragmentsContainner, poiListFragment);
                    transaction.commit();
                } else {

                    if (modeView == 1) {
                        transaction =  getFragmentManager().beginTransaction().
                                setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right,0,0);
                    } else {
                        transaction =  getFragmentManager().beginTransaction();
                    }

                    transaction.replace(R.id.fragmentsContainner, poiListFragment);
                    transaction.commit();
                }
                updateLabelResults();
                setActualTab(1);

                updateLabelResults();
                break;
            }
            case 1:{
                // The map fragment of the current mapType is created on first use and added; after
                // that it replaces whatever the container holds.
                if ((mapType == MAP_V1 ? mapFragment : mapV2Fragment) == null) {
                    if (mapType == MAP_V1) {
                        mapFragment = new THIMapFragment(getActivityPacketID());
                    } else {
                        mapV2Fragment = new THIV2MapFragment(getActivityPacketID());
                    }
                    transaction = getFragmentManager().beginTransaction().
                            setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left,0,0);
                    transaction.add(R.id.fragmentsContainner, mapType == MAP_V1 ? mapFragment : mapV2Fragment);
                    transaction.commit();
                }
                else
                {
                    transaction = getFragmentManager().beginTransaction().
                            setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left,0,0);
                    transaction.replace(R.id.fragmentsContainner, mapType == MAP_V1 ? mapFragment : mapV2Fragment);
                    transaction.commit();
                }


                setActualTab(2);
                updateLabelResults();
                break;
            }
            case 2:{
                if(poiDetailsFragment == null){
                    poiDetailsFragment = new THIPOIDetailsFragment(getActivityPacketID());
                    if (finalTask) {
                        transaction = getFragmentManager().beginTransaction().
                                setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right,0,0);
                    } else {
                        transaction = getFragmentManager().beginTransaction();
                    }
                    // A fragment created just above is not yet added, so add is used on this path.
                    if (!poiDetailsFragment.isAdded()) {
                        transaction.add(R.id.fragmentsContainner, poiDetailsFragment);
                    } else {
                        transaction.replace(R.id.fragmentsContainner, poiDetailsFragment);
                    }
                    transaction.commit();
                }
                else
                {
                    if (finalTask) {
                        transaction = getFragmentManager().beginTransaction().
                                setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right,0,0);
                    } else {
                        transaction = getFragmentManager().beginTransaction();

                    }

                    transaction.replace(R.id.fragmentsContainner, poiDetailsFragment);
                    transaction.commit();
                }

                modeView = 2;
                break;

            }
            case 3:{
                if(poiFeaturedDetailsFragment == null){
                    poiFeaturedDetailsFragment = new THIFeaturedPOIDetailsFragment(getActivityPacketID());
                    if (finalTask) {
                        transaction = getFragmentManager().beginTransaction().
                                setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right,0,0);
                    } else {
                        transaction = getFragmentManager().beginTransaction();

                    }

                    if (!poiFeaturedDetailsFragment.isAdded()) {
                        transaction.add(R.id.fragmentsContainner, poiFeaturedDetailsFragment);
                    } else {
                        transaction.replace(R.id.fragmentsContainner, poiFeaturedDetailsFragment);
                    }
                    transaction.commit();
                }
                else
                {

                    if (finalTask) {
                        transaction = getFragmentManager().beginTransaction().
                                setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right,0,0);
                    } else {
                        transaction = getFragmentManager().beginTransaction();

                    }
                    transaction.replace(R.id.fragmentsContainner, poiFeaturedDetailsFragment);
                    transaction.commit();
                }

                modeView = 2;
                break;

            }
            case 4:{
                if(authorDetailsFragment == null){
                    authorDetailsFragment = new THIAuthorDetailFragment(getActivityPacketID());

                    transaction = getFragmentManager().beginTransaction();

                    if (!authorDetailsFragment.isAdded()) {
                        transaction.add(R.id.fragmentsContainner, authorDetailsFragment);
                    } else {
                        transaction.replace(R.id.fragmentsContainner, authorDetailsFragment);
                    }
                    transaction.commit();
                }
                else
                {

                    getFragmentManager().beginTransaction().replace(R.id.fragmentsContainner, authorDetailsFragment).commit();
                }

                modeView = 2;
                break;

            }
        }
    }

    /**
     * Both helpers honour canShowFragmentContainner, so they have no effect during onBackPressed's
     * delayed bMode sequence.
     */
    public void hideDetailsTab(){
        if (canShowFragmentContainner) {
            fragmentsContainner.setVisibility(View.GONE);
        }
    }

    public void showDetailsTab(){
        if (canShowFragmentContainner) {
            fragmentsContainner.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Removes the tab bar, mode button, bottom bar buttons and count from TalkBack's focus and
     * hides the fragment container; showAllForAcessibility undoes it. Unlike hideDetailsTab, both
     * change the container regardless of canShowFragmentContainner, and each view is null-checked
     * so they can be called before onCreate has found them.
     */
    public void hideAllForAcessibility(){
        try{

            if(bList!=null) {
                bList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            if(bMap!=null) {
                bMap.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if(viewBarraAlteracao!=null) {
                viewBarraAlteracao.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if(bMode!=null) {
                bMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if(fragmentsContainner!=null) {
                fragmentsContainner.setVisibility(View.GONE);
            }

            if(bRelatedPOISOrOK!=null) {
                bRelatedPOISOrOK.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if(bPrevious!=null) {
                bPrevious.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if(bNext!=null) {
                bNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if(tCountRoutes!=null) {
                tCountRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }


        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void showAllForAcessibility(){
        try{

            if(bList!=null) {
                bList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if(bMap!=null) {
                bMap.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if(viewBarraAlteracao!=null) {
                viewBarraAlteracao.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if(bMode!=null) {
                bMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if(fragmentsContainner!=null) {
                fragmentsContainner.setVisibility(View.VISIBLE);
            }

            if(bRelatedPOISOrOK!=null) {
                bRelatedPOISOrOK.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if(bPrevious!=null) {
                bPrevious.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if(bNext!=null) {
                bNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if(tCountRoutes!=null) {
                tCountRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }


        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Moves back one POI within the current set. On the list tab the details or featured fragment
     * is loaded with the new POI; on the map tab the map marker is selected instead. An index of
     * -1 is first lifted to 0, at index 0 nothing moves, and the labels are refreshed in every
     * case. Example: index 2 in the set {4, 8, 15} becomes 1 and the current id 8.
     */
    private void bPreviousClicked() {

        if (getActualTab() == 1) {

            if (getActualPOIIndex() < 0) {
                setActualPOIIndex(0);
            }

            if (getActualPOIIndex() - 1 >= 0) {
                videoView.setVisibility(View.GONE);
                viewVocalization.setAlpha(0);

                isVocalizationOpened = false;
                isVocalizationInitialized = false;
                THIVocalizationManager.resetViewsAndFile();


                setActualPOIIndex(getActualPOIIndex() - 1);
                // A QR-opened screen keeps qrPOIID whatever the index.
                if (fromQR == 1) {
                    setActualPOIID(qrPOIID);
                    THIDataProvider.setActualPOIId(qrPOIID);
                } else {
                    if (actualRelatedPOIS != null) {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectForPacket(
                                activityPacketID, actualRelatedPOIS[getActualPOIIndex()]);
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    } else {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectsForPacket(
                                getActivityPacketID())[getActualPOIIndex()];
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    }
                }

                // Featured POIs use fragment 3 and others fragment 2; the content is changed
                // before the switch, so it updates even when changeToFrag skips an unchanged code.
                if (THIDataProvider.getInfoObjectForPacket(activityPacketID, getActualPOIID()).isFeatured()) {
                    poiFeaturedDetailsFragment.changeContentToPOI(getActualPOIID());

                    changeToFrag(3, false);

                } else {
                    poiDetailsFragment.changeContentToPOI(getActualPOIID());

                    changeToFrag(2, false);
                }

                videoView.setVisibility(View.GONE);
                isVideoOpened = false;
                isVideoInitialized = false;
                THISignLanguageManager.resetViewsAndFile(true);

            }

        } else if (getActualTab() == 2) { // Esta no mapa

            if (getActualPOIIndex() < 0) {
                setActualPOIIndex(0);
            }

            if (getActualPOIIndex() - 1 >= 0) {
                videoView.setVisibility(View.GONE);

                isVocalizationOpened = false;
                isVocalizationInitialized = false;
                THIVocalizationManager.resetViewsAndFile();

                viewVocalization.setAlpha(0);
                setActualPOIIndex(getActualPOIIndex() - 1);
                if (fromQR == 1) {
                    setActualPOIID(qrPOIID);
                    THIDataProvider.setActualPOIId(qrPOIID);
                } else {
                    if (actualRelatedPOIS != null) {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectForPacket(
                                activityPacketID, actualRelatedPOIS[getActualPOIIndex()]);
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    } else {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectsForPacket(
                                getActivityPacketID())[getActualPOIIndex()];
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    }

                }

                if (mapType == MAP_V1) {
                    mapFragment.selectMarkerByPOIID(getActualPOIID());
                } else if (mapType == MAP_V2) {
                    mapV2Fragment.selectMarkerByPOIID(getActualPOIID());
                }

                videoView.setVisibility(View.GONE);
                isVideoOpened = false;
                isVideoInitialized = false;
                THISignLanguageManager.resetViewsAndFile(true);

            }

        }

        updateLabelResults();
    }

    /**
     * Same steps as bPreviousClicked but forward, with the upper bound taken from the list
     * fragment's count. Example: with 5 POIs, index 3 moves to 4, and at index 4 the test 5 < 5
     * fails and nothing moves.
     */
    private void bNextClicked() {

        if (getActualTab() == 1) {

            if (getActualPOIIndex() < 0) {
                setActualPOIIndex(0);
            }

            // poiListFragment must exist here; its count is the size of the set being navigated.
            int contRoutes = poiListFragment.getContRoutes();
            if (getActualPOIIndex() + 1 < contRoutes) {
                videoView.setVisibility(View.GONE);
                viewVocalization.setAlpha(0);

                isVocalizationOpened = false;
                isVocalizationInitialized = false;
                THIVocalizationManager.resetViewsAndFile();

                setActualPOIIndex(getActualPOIIndex() + 1);
                if (fromQR == 1) {
                    setActualPOIID(qrPOIID);
                    THIDataProvider.setActualPOIId(qrPOIID);
                } else {
                    if (actualRelatedPOIS != null) {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectForPacket(
                                activityPacketID, actualRelatedPOIS[getActualPOIIndex()]);
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    } else {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectsForPacket(
                                getActivityPacketID())[getActualPOIIndex()];
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    }

                }

                if (THIDataProvider.getInfoObjectForPacket(activityPacketID, getActualPOIID()).isFeatured()) {
                    poiFeaturedDetailsFragment.changeContentToPOI(getActualPOIID());

                    changeToFrag(3, false);
                } else {
                    poiDetailsFragment.changeContentToPOI(getActualPOIID());

                    changeToFrag(2, false);
                }

            }

        } else if (getActualTab() == 2) { // Esta no mapa

            if (getActualPOIIndex() < 0) {
                setActualPOIIndex(0);
            }

            int contRoutes = poiListFragment.getContRoutes();
            if (getActualPOIIndex() + 1 < contRoutes) {
                videoView.setVisibility(View.GONE);
                viewVocalization.setAlpha(0);

                isVocalizationOpened = false;
                isVocalizationInitialized = false;
                THIVocalizationManager.resetViewsAndFile();


                setActualPOIIndex(getActualPOIIndex() + 1);
                if (fromQR == 1) {
                    setActualPOIID(qrPOIID);
                    THIDataProvider.setActualPOIId(qrPOIID);
                } else {
                    if (actualRelatedPOIS != null) {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectForPacket(
                                activityPacketID, actualRelatedPOIS[getActualPOIIndex()]);
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    } else {
                        THIInfoObject tmpInfoObject = THIDataProvider.getInfoObjectsForPacket(
                                getActivityPacketID())[getActualPOIIndex()];
                        setActualPOIID(tmpInfoObject.getId());
                        THIDataProvider.setActualPOIId(tmpInfoObject.getId());
                    }

                }

                if (mapType == MAP_V1) {
                    mapFragment.selectMarkerByPOIID(getActualPOIID());
                } else {
                    mapV2Fragment.selectMarkerByPOIID(getActualPOIID());
                }

            }

        }

        updateLabelResults();
    }

    /**
     * On the map tab it toggles the map menu for MAP_V1 or asks the second map fragment to show
     * the POI. On the list tab it saves the set being left in stackRelatedPOIS (unless goToRelated
     * is set), loads the related ids of poiToGetRelatedPOIS or the current POI, makes the first
     * one current and returns to list mode with map pins cleared.
     */
    private void bRelatedPOISOrOKClicked() {


        if (getActualTab() == 2) {
            if (mapType == MAP_V1) {
                //acao menu map
                if (!isMapMenuOpened()) {
                    openMapMenu();
                } else {
                    closeMapMenu();
                }
            } else {
                mapV2Fragment.seePOI();
            }

        } else {


            // The tab bar and count come back even if a room or room-info start had hidden them.
            viewBarraAlteracao.setVisibility(View.VISIBLE);
            countRoutes.setVisibility(View.VISIBLE);

            viewVocalization.setVisibility(View.GONE);
            isVocalizationOpened = false;
            isVocalizationInitialized = false;
            THIVocalizationManager.resetViewsAndFile();

            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            if (stackRelatedPOIS == null) {
                stackRelatedPOIS = new ArrayList<THIPOISStackElement>();
            }
            // What is saved: for a QR screen its single id, after which the QR state is cleared;
            // with no set or an empty one, every id of the packet in array order; otherwise the
            // current related set itself.
            if (actualRelatedPOIS == null) {
                if (fromQR == 1) {
                    tmpArrayPOIIDS = new Integer[1];
                    tmpArrayPOIIDS[0] = new Integer(qrPOIID);
                    if (!goToRelated) {
                        stackRelatedPOIS.add(new THIPOISStackElement(actualPOIID, actualPOIIndex,
                                tmpArrayPOIIDS, true, fromRoom == 1 ? true : false));
                    }
                    tmpArrayPOIIDS = null;
                    fromQR = 0;
                    qrPOIID = 0;

                } else {
                    tmpArrayPOIIDS = new Integer[THIDataProvider.getInfoObjectsForPacket(
                            getActivityPacketID()).length];
                    int index = 0;
                    for (THIInfoObject infoObject : THIDataProvider.getInfoObjectsForPacket(
                            getActivityPacketID())) {
                        tmpArrayPOIIDS[index] = new Integer(infoObject.getId());
                        index++;
                    }
                    if (!goToRelated) {
                        stackRelatedPOIS.add(new THIPOISStackElement(actualPOIID, actualPOIIndex,
                                tmpArrayPOIIDS, false, fromRoom == 1 ? true : false));
                    }
                    tmpArrayPOIIDS = null;
                }


            } else {
                if (actualRelatedPOIS.length == 0) {
                    if (fromQR == 1) {

                        tmpArrayPOIIDS = new Integer[1];
                        tmpArrayPOIIDS[0] = new Integer(qrPOIID);
                        if (!goToRelated) {
                            stackRelatedPOIS.add(new THIPOISStackElement(actualPOIID, actualPOIIndex,
                                    tmpArrayPOIIDS, true, fromRoom == 1 ? true : false));
                        }
                        tmpArrayPOIIDS = null;
                        fromQR = 0;
                        qrPOIID = 0;


                    } else {
                        tmpArrayPOIIDS = new Integer[THIDataProvider.getInfoObjectsForPacket(
                                getActivityPacketID()).length];
                        int index = 0;

                        for (THIInfoObject infoObject : THIDataProvider.getInfoObjectsForPacket(
                                getActivityPacketID())) {
                            tmpArrayPOIIDS[index] = new Integer(infoObject.getId());
                            index++;
                        }

                        if (!goToRelated) {
                            stackRelatedPOIS.add(new THIPOISStackElement(actualPOIID, actualPOIIndex,
                                    tmpArrayPOIIDS, false, fromRoom == 1 ? true : false));
                        }
                        tmpArrayPOIIDS = null;

                    }

                } else {
                    if (fromQR == 1) {

                        tmpArrayPOIIDS = new Integer[1];
                        tmpArrayPOIIDS[0] = new Integer(qrPOIID);
                        if (!goToRelated) {
                            stackRelatedPOIS.add(new THIPOISStackElement(actualPOIID, actualPOIIndex,
                                    tmpArrayPOIIDS, true, fromRoom == 1 ? true : false));
                        }
                        fromQR = 0;
                        qrPOIID = 0;
                    } else {
                        if (!goToRelated) {
                            stackRelatedPOIS.add(new THIPOISStackElement(actualPOIID, actualPOIIndex,
                                    actualRelatedPOIS, false, fromRoom == 1 ? true : false));
                        }
                    }
                }
            }

            THIPOIListFragment.firstRun = true;

            // The related ids come from poiToGetRelatedPOIS when it is positive, which is then
            // used up, and otherwise from the current POI.
            actualRelatedPOIS = THIDataProvider.getInfoObjectForPacket(
                    getActivityPacketID(), poiToGetRelatedPOIS > 0 ? poiToGetRelatedPOIS : getActualPOIID()).getRelatedInfoObjects();

            if (poiToGetRelatedPOIS > 0) {
                poiToGetRelatedPOIS = 0;
            }

            // If the POI's related ids are null or an empty array, reading entry 0 throws and the
            // current id falls back to 0.
            try {
                setActualPOIID(actualRelatedPOIS[0]);
                THIDataProvider.setActualPOIId(actualRelatedPOIS[0]);
            } catch (Exception e) {
                e.printStackTrace();
                setActualPOIID(0);
                THIDataProvider.setActualPOIId(0);
            }

            setActualPOIIndex(0);
            // The count shows zeros until the list fragment reports the new set.
            clearLabelResults();

            // From details mode this click switches to list mode, which now lists the related set.
            bMode.performClick();

            // Only one map fragment kind exists per packet, so clearing one is enough; pins are
            // re-added for the new set.
            if (mapFragment != null) {
                mapFragment.clearMap();
                mapFragment.setPoisAdded(false);
            } else if (mapV2Fragment != null) {
                mapV2Fragment.clearMap();
                mapV2Fragment.setPoisAdded(false);
            }

        }
    }

    /**
     * The map menu calls reach only the MBTiles-based map fragment; with none they do nothing.
     */
    private void openMapMenu() {
        if (mapFragment != null) {
            mapFragment.openMenu();
        }
    }

    private void closeMapMenu() {
        if (mapFragment != null) {
            mapFragment.closeMenu();
        }
    }

    public void showOptionsButton() {

        bRelatedPOISOrOK.setVisibility(View.VISIBLE);

    }

    public void hideOptionsButton() {
        bRelatedPOISOrOK.setVisibility(View.GONE);

    }

    /**
     * Enters list mode: bMode shows the icon for switching to details, the bottom bar goes away
     * and the list or map fragment is shown according to the tab. The count's spoken prefix is the
     * ALT_COUTING_POIS_DETAILS string, as updateLabelResults uses for modeView 1.
     */
    private void changeToModeList() {
        Log.i(TAG, "changeToModeList");
        bMode.setBackgroundResource(R.mipmap.btn_detalhe);
        bottomBar.setVisibility(View.GONE);
        if (getActualTab() == 1) {
            changeToFrag(0, false);
        } else if (getActualTab() == 2) {
            changeToFrag(1, false);
        }
        modeView = 1;
        updateLabelResults();

        bMode.setContentDescription(getString(R.string.ALT_BMODE2_POIS));

        if (tCountRoutes.getText() != null) {
            if (!tCountRoutes.getText().equals("")) {
                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS) + " " + tCountRoutes.getText().toString());
            } else {
                tCountRoutes.setContentDescription("");
            }
        } else {
            tCountRoutes.setContentDescription("");
        }
    }

    /**
     * Enters details mode: the bottom bar is shown and raised above the other children, the action
     * label is sized, and the list tab shows featured (3) or plain (2) details for the current POI
     * while the map tab shows plain details. The slide animation applies only when already in
     * details mode.
     */
    public void changeToModeDetails() {
        Log.i(TAG, "changeToModeDetails");

        bMode.setBackgroundResource(R.mipmap.btn_lista);
        bottomBar.setVisibility(View.VISIBLE);
        rootView.bringChildToFront(bottomBar);

            // Above 17 the label gets one word per line and a capped size: 22 sp on screens at
            // least 540 px wide when the user font exceeds 22, else 17 sp, and 18 sp on narrower
            // screens. Example: font 18 gives textSizeBOK 22, so a 1080 px wide screen shows the
            // label at 17 sp on two lines.
            if (textSizeBOK > 17) {

                if (displayMetrics.widthPixels >= 540) {
                    bRelatedPOISOrOK.setTextSize(THIUserDefaults.getDescriptionFontSize(THITabBarPOISActivity.this) > 22 ? 22 : 17);
                    bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                } else {
                    bRelatedPOISOrOK.setTextSize(18);
                    bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                }
            } else {
                bRelatedPOISOrOK.setTextSize(textSizeBOK);
                bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS));
            }

        rootView.bringChildToFront(countRoutes);

        if (getActualTab() == 1) {

            // The current POI must resolve here, since isFeatured is read on the lookup result
            // directly.
            if (THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID).isFeatured()) {
                changeToFrag(3, modeView == 2);
            } else {
                changeToFrag(2, modeView == 2);
            }
        } else if (getActualTab() == 2) {
            changeToFrag(2, modeView == 2);
        }
        modeView = 2;
        updateLabelResults();

        bMode.setContentDescription(getString(R.string.ALT_BMODE1_POIS));

        if (tCountRoutes.getText() != null) {
            if (!tCountRoutes.getText().equals("")) {
                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS_LIST) + " " + tCountRoutes.getText().toString());
            } else {
                tCountRoutes.setContentDescription("");
            }
        } else {
            tCountRoutes.setContentDescription("");
        }

    }

    /**
     * Swipe right: closes audio and video, then goes to the previous POI through bPrevious's
     * handler, which also updates the spoken descriptions.
     */
    public void myRightAction() {

        isVocalizationOpened = false;
        isVocalizationInitialized = false;
        THIVocalizationManager.resetViewsAndFile();

        videoView.setVisibility(View.GONE);
        isVideoOpened = false;
        isVideoInitialized = false;
        THISignLanguageManager.resetViewsAndFile(true);

        bPrevious.performClick();

    }
    /**
     * Swipe left: the same, toward the next POI through bNext's handler.
     */
    public void myLeftAction(){

        isVocalizationOpened = false;
        isVocalizationInitialized = false;
        THIVocalizationManager.resetViewsAndFile();

        videoView.setVisibility(View.GONE);
        isVideoOpened = false;
        isVideoInitialized = false;
        THISignLanguageManager.resetViewsAndFile(true);

        bNext.performClick();
    }

    /**
     * Type codes: 0 dismisses the loading dialog, flips to list mode on its first arrival, shows
     * the container and sets the bottom bar by mode; 1 shows the bottom bar and container; 2 shows
     * only the container. The dialog is hidden on the caller's thread first; the view changes are
     * posted to the UI thread.
     */
    public void onAsyncTaskEnded(int type) {

        updateLabelResults();
        onHideProgressDialog();

        if (type == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progDailog != null && progDailog.isShowing()) {
                        progDailog.dismiss();
                    }
                    if (!modeChanged) {
                        modeChanged = true;
                        bMode.performClick();
                    }
                    if (canShowFragmentContainner) {
                        fragmentsContainner.setVisibility(View.VISIBLE);
                    }
                    if (modeView == 2) {
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            });


        } else if (type == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomBar.setVisibility(View.VISIBLE);

                    if (canShowFragmentContainner) {
                        fragmentsContainner.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (type == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (canShowFragmentContainner) {
                        fragmentsContainner.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Replaces any dialog still showing; cancelling the new one runs onBackPressed.
     */
    public void onShowProgressDialog(String title, String message) {
        if (progDailog != null && progDailog.isShowing()) {
            progDailog.dismiss();
        }
        progDailog = ProgressDialog.show(this, title, message);

        progDailog.setCancelable(true);
        progDailog.setCanceledOnTouchOutside(false);
        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
    }

    /**
     * Dismisses and forgets the dialog; a second call finds the field null and returns.
     */
    public void onHideProgressDialog() {
        if (progDailog == null) {
            return;
        }
        progDailog.dismiss();
        progDailog = null;
    }

    /**
     * Shows an OK-only alert on the UI thread, dropping any message that comes within 500 ms of
     * the last one shown. Example: shown at 1000 ms, a message at 1300 ms is dropped and one at
     * 1600 ms is shown. A loading dialog is dismissed before the alert appears.
     */
    public void onReceivePopupMessage(final String title, final String message) {

        if (lastTimePopup != -1) {
            if (System.currentTimeMillis() - lastTimePopup < MIN_TIME_POPUP) {
                return;
            }
        }

        lastTimePopup = System.currentTimeMillis();

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progDailog != null) {
                    progDailog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarPOISActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * Builds a two-button alert on the caller's thread: the first label and listener become the
     * neutral button, the second the positive one.
     */
    public void onReceivePopupQuestion(String title, String message,
                                       DialogInterface.OnClickListener firstClickListener,
                                       String firstButton,
                                       DialogInterface.OnClickListener secondClickListener,
                                       String secondButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarPOISActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(firstButton, firstClickListener);
        builder.setPositiveButton(secondButton, secondClickListener);
        builder.create().show();
    }

    /**
     * A POI chosen in a list: tab types 1 and 3 re-select the list tab with its colours, other
     * types keep the current tab. poiId is parsed as a decimal int; then details mode opens and
     * the matching details fragment loads the POI.
     */
    public void onReceiveClickOnList(int tab_Type, int index, String poiId) {
        Log.i(TAG, "Selecionamos o POI " + poiId);

        if (tab_Type == 1 || tab_Type == 3) {
            setActualTab(1);
            bList.setBackgroundColor(SELECTED_TAB_BG);
            bList.setTextColor(SELECTED_TAB_TEXT);
            bMap.setBackgroundColor(UNSELECTED_TAB_BG);
            bMap.setTextColor(UNSELECTED_TAB_TEXT);
        }
        setActualPOIID(Integer.parseInt(poiId));
        THIDataProvider.setActualPOIId(Integer.parseInt(poiId));
        setActualPOIIndex(index);
        changeToModeDetails();

        if (THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID).isFeatured()) {
            poiFeaturedDetailsFragment.changeContentToPOI(getActualPOIID());
        } else {
            poiDetailsFragment.changeContentToPOI(getActualPOIID());
        }
    }

    /**
     * A room POI hides the related button whatever value says; otherwise value alone decides.
     */
    public void onReceiveRelatedPOIS(final boolean value, final boolean isRoom) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRoom) {
                    bRelatedPOISOrOK.setVisibility(View.GONE);
                } else if (value) {
                    bRelatedPOISOrOK.setVisibility(View.VISIBLE);
                } else
                    bRelatedPOISOrOK.setVisibility(View.GONE);
            }
        });

    }

    /**
     * For a room POI outside room-info mode it loads the preview image from the packet's map
     * files, sets text and icon for a 360 room (roomType 1) or a flat room (any other type), and
     * hides the details fragments' views from accessibility. Otherwise it hides the overlay, hides
     * the bottom bar in room-info mode and restores accessibility.
     */
    public void onReceiveIsRoom(final boolean value, final String imgName, final int roomType) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value && !isRoomInfo()) {

                    previewRoomImage = THIFileUtils.getGenericDrawableFromLocalFolder(getActivityPacketID(), getBaseContext(), getResources(),
                            THIFileUtils.getPathToMap(getActivityPacketID(), imgName), 512, 512);

                    imgPreviewSala.setImageDrawable(previewRoomImage);
                    previewRoomImage = null;
                    imgPreviewSala.setVisibility(View.VISIBLE);

                    if (roomType == 1) {
                        tClickEnterRoom.setText(getString(R.string.TEXT_INTERACT_ROOM_360));
                        imgIconSala.setImageResource(R.mipmap.view_360);

                    } else {
                        tClickEnterRoom.setText(getString(R.string.TEXT_INTERACT_ROOM_FLAT));
                        imgIconSala.setImageResource(R.mipmap.view_plana);

                    }
                    tClickEnterRoom.setVisibility(View.VISIBLE);
                    imgIconSala.setVisibility(View.VISIBLE);

                    poiDetailsFragment.setViewsImportantToAcessibility(false);
                    poiFeaturedDetailsFragment.setViewsImportantToAcessibility(false);
                    authorDetailsFragment.setViewsImportantToAcessibility(false);

                } else {
                    imgPreviewSala.setVisibility(View.GONE);
                    tClickEnterRoom.setVisibility(View.GONE);
                    imgIconSala.setVisibility(View.GONE);
                    if (isRoomInfo()) {
                        bottomBar.setVisibility(View.GONE);
                    }
                    poiDetailsFragment.setViewsImportantToAcessibility(true);
                    poiFeaturedDetailsFragment.setViewsImportantToAcessibility(true);
                    authorDetailsFragment.setViewsImportantToAcessibility(true);

                }
            }
        });
    }

    /**
     * Writes the count label and arrow states from the list fragment's count. List mode: "N" plus
     * the count string, using the singular string when N is 1. Details mode: position i = index +
     * 1 (index -1 also shows 1) followed by the total; index 2 of 5 reads as 3 of 5. A count of 0
     * empties the label, hides the container and shows an alert.
     */
    private void updateLabelResults() {
        if (modeView == 1) {
            String res = "";
            int contRoutes = poiListFragment.getContRoutes();

            if (contRoutes == 0) {
                res = 0 + " " + getString(R.string.POIS_AVAILABLE_COUNT);
            } else if (contRoutes == 1) {
                res = 1 + " " + getString(R.string.POIS_AVAILABLE_COUNT3);
            } else {
                res = contRoutes + " " + getString(R.string.POIS_AVAILABLE_COUNT);
            }
            tCountRoutes.setText(res);
        } else {
            String res = "";
            int contRoutes = poiListFragment.getContRoutes();

            if (contRoutes == 1) {
                res = 1 + " " + getString(R.string.POIS_AVAILABLE_COUNT2) + contRoutes + " " + getString(R.string.POIS_AVAILABLE_COUNT3);
            } else if (contRoutes > 1) {
                res = (getActualPOIIndex() + 1 == 0 ? getActualPOIIndex() + 1 + 1 : getActualPOIIndex() + 1)
                        + " "
                        + getString(R.string.POIS_AVAILABLE_COUNT2) + " " + contRoutes + " "
                        + getString(R.string.POIS_AVAILABLE_COUNT);
            }

            if (contRoutes == 0) {
                res = "";
                hideDetailsTab();
                onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.NO_INSTALLED_PACKETS));
            } else {
                showDetailsTab();
            }

            tCountRoutes.setText(res);

            // Previous is disabled at index 0 or -1, after which -1 is stored as 0. Next is
            // enabled while index + 1 < count, so with count 5 it is disabled at index 4.
            if (getActualPOIIndex() <= 0) {
                bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
                bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_POIS_DISABLE));
            } else {
                bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
                bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_POIS));
            }
            if (getActualPOIIndex() == -1) {
                setActualPOIIndex(0);
            }
            if (getActualPOIIndex() + 1 < contRoutes) {
                bNext.setBackgroundResource(R.mipmap.seta_next_new);
                bNext.setContentDescription(getString(R.string.ALT_BNEXT_POIS));
            } else {
                bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
                bNext.setContentDescription(getString(R.string.ALT_BNEXT_POIS_DISABLE));
            }
        }

        // In list mode the spoken prefix is ALT_COUTING_POIS_DETAILS and in details mode
        // ALT_COUTING_POIS_DETAILS_LIST.
        if (tCountRoutes.getText() != null) {
            if (!tCountRoutes.getText().equals("")) {
                if (modeView == 1) {
                    tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS) + " " + tCountRoutes.getText().toString());
                } else if (modeView == 2) {
                    tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_POIS_DETAILS_LIST) + " " + tCountRoutes.getText().toString());
                }
            } else {
                tCountRoutes.setContentDescription("");
            }
        } else {
            tCountRoutes.setContentDescription("");
        }
    }

    /**
     * Resets the label to zero counts while a new set loads; the arrows still follow the current
     * index and the list fragment's current count.
     */
    private void clearLabelResults() {
        if (modeView == 1) {
            String res = 0 + " " + getString(R.string.POIS_AVAILABLE_COUNT);
            tCountRoutes.setText(res);
        } else {
            String res = 0 + " " + getString(R.string.POIS_AVAILABLE_COUNT2) + " " + 0 + " " + getString(R.string.POIS_AVAILABLE_COUNT);
            tCountRoutes.setText(res);

            int contRoutes = poiListFragment.getContRoutes();
            if (getActualPOIIndex() == 0) {
                bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
                bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_POIS_DISABLE));
            } else {
                bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
                bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_POIS));
            }
            if (getActualPOIIndex() + 1 < contRoutes) {
                bNext.setBackgroundResource(R.mipmap.seta_next_new);
                bNext.setContentDescription(getString(R.string.ALT_BNEXT_POIS));
            } else {
                bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
                bNext.setContentDescription(getString(R.string.ALT_BNEXT_POIS_DISABLE));
            }
        }
    }

    /**
     * Reapplies the translated tab titles and the action label for the current tab. On the list
     * tab the related button is hidden for room POIs or POIs whose related ids are null and shown
     * otherwise, a check made only when actualPOIID is positive. On the map tab the button shows
     * the map action. The count label is rebuilt last.
     */
    public void refreshStrings(){
        bList.setText(getString(R.string.TAB_LIST_TITLE));
        bMap.setText(getString(R.string.TAB_MAP_TITLE));
        if(getActualTab()==1){
            if (textSizeBOK > 17) {

                if (displayMetrics.widthPixels >= 540) {
                    bRelatedPOISOrOK.setTextSize(THIUserDefaults.getDescriptionFontSize(THITabBarPOISActivity.this) > 22 ? 22 : 17);
                    bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                } else {
                    bRelatedPOISOrOK.setTextSize(18);
                    bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                }
            } else {
                bRelatedPOISOrOK.setTextSize(textSizeBOK);
                bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS));
            }

            if (THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID) == null) {
                System.out.println("THIDataProvider.getInfoObjectForPacket NULO");
            } else {
                System.out.println("THIDataProvider.getInfoObjectForPacket NAO NULO");
            }
            System.out.println("ACTIVITYPACKETID: " + activityPacketID);
            System.out.println("ACTUALPOIID: " + actualPOIID);

            if (actualPOIID > 0) {

                if (THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID).getRoomMap() != null) {
                    bRelatedPOISOrOK.setVisibility(View.GONE);
                } else {
                    if (THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID).getRelatedInfoObjects() == null) {
                        bRelatedPOISOrOK.setVisibility(View.GONE);
                    } else {
                        bRelatedPOISOrOK.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else{
            bRelatedPOISOrOK.setText(getString(mapType == MAP_V1 ? R.string.TAKE_ME_THERE : R.string.TEXT_ENTRAR));
            bRelatedPOISOrOK.setVisibility(View.VISIBLE);
        }
        updateLabelResults();
    }

    /**
     * Scales the bars and controls with the user's description font. At 12 or more every base size
     * is multiplied by fontSize / 12 in integer arithmetic and then capped per view; below 12 the
     * base sizes are used unscaled. Normal-size screens 1080 px wide above 320 dpi use their own
     * base values in both branches.
     */
    @Override
    public void resizeActivityLayout() {
        int fontSize = THIUserDefaults.getDescriptionFontSize(this);

        if (fontSize >= DEFAULT_FONT_SIZE) {
            int topMenuHeight = DEFAULT_TOPBAR_HEIGHT;

            // Example: with fontSize 24 the top bar height doubles, before the 150 px cap further
            // on.
            topMenuHeight = topMenuHeight * fontSize / DEFAULT_FONT_SIZE;


            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int screenHeight = displayMetrics.heightPixels;
            int screenWidth = displayMetrics.widthPixels;
            int realDensityDpi = displayMetrics.densityDpi;

            int screenLayout = getResources().getConfiguration().screenLayout;
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                if (screenWidth == 1080 && realDensityDpi > 320) {
                    topMenuHeight = THIUtils.getSizeToResolution(realDensityDpi, 43) * fontSize / DEFAULT_FONT_SIZE;
                }
            }

            if (topMenuHeight > 150) {
                topMenuHeight = 150;
            }

            tmpRect = (RelativeLayout.LayoutParams) this.topMenu.getLayoutParams();

            tmpRect.height = topMenuHeight;

            this.topMenu.setLayoutParams(tmpRect);

            // The top icons scale by the same ratio, 1.5 for fontSize 18.
            this.iBack.setScaleX((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));
            this.iBack.setScaleY((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));

            this.iHome.setScaleX((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));
            this.iHome.setScaleY((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));

            this.iSettings.setScaleX((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));
            this.iSettings.setScaleY((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));

            this.iQR.setScaleX((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));
            this.iQR.setScaleY((float) (1 * (double) fontSize / (double) DEFAULT_FONT_SIZE));

            int alterationBarHeight = DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE;
            alterationBarHeight = alterationBarHeight * fontSize / DEFAULT_FONT_SIZE;

            int bModefontSize = DEFAULT_TEXTSIZE_BARRA_ALTERACAO_SIZE;
            bModefontSize = bModefontSize * fontSize / DEFAULT_FONT_SIZE;


            int countRouteHeight = DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE;
            countRouteHeight = countRouteHeight * fontSize / DEFAULT_FONT_SIZE;

            int widthBMode = DEFAULT_WIDTH_BMODE_SIZE;
            widthBMode = widthBMode * fontSize / DEFAULT_FONT_SIZE;

            int tCountRouteFontSize = DEFAULT_L_COUNT_ROUTES_FONT_SIZE;
            tCountRouteFontSize = tCountRouteFontSize * fontSize / DEFAULT_FONT_SIZE;

            int bottomBarHeight = DEFAULT_HEIGHT_BOTTOM_BAR;
            bottomBarHeight = bottomBarHeight * fontSize / DEFAULT_FONT_SIZE;

            int bOKFontSize = DEFAULT_TEXTSIZE_BOK;
            bOKFontSize = bOKFontSize * fontSize / DEFAULT_FONT_SIZE;

            int widthSetas = DEFAULT_WIDTH_SETAS;
            widthSetas = widthSetas * fontSize / DEFAULT_FONT_SIZE;

            int heightSetas = DEFAULT_HEIGHT_SETAS;
            heightSetas = heightSetas * fontSize / DEFAULT_FONT_SIZE;

            int heightVoc = DEFAULT_HEIGHT_VOCALIZATION_BAR;
            heightVoc = heightVoc * fontSize / DEFAULT_FONT_SIZE;

            int widthHeightBtnsVoc = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR;
            widthHeightBtnsVoc = widthHeightBtnsVoc * fontSize / DEFAULT_FONT_SIZE;

            int progHeightVoc = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR;
            progHeightVoc = progHeightVoc * fontSize / DEFAULT_FONT_SIZE;

            int fontTimeVoc = DEFAULT_TEXTSIZE_VOCALIZATION_BAR;
            fontTimeVoc = fontTimeVoc * fontSize / DEFAULT_FONT_SIZE;

            heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS;
            heightUpdateOrRemoveButtons = heightUpdateOrRemoveButtons * fontSize / DEFAULT_FONT_SIZE;

            textSizeUpdateOrRemoveButtons = DEFAULT_TEXTSIZE_UPDATEORREMOVE_BUTTONS;
            textSizeUpdateOrRemoveButtons = textSizeUpdateOrRemoveButtons * fontSize / DEFAULT_FONT_SIZE;

            textSizePreviewRoom = DEFAULT_TEXTSIZE_PREVIEW_ROOM;
            textSizePreviewRoom = textSizePreviewRoom * fontSize / DEFAULT_FONT_SIZE;


            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (screenWidth == 1080 && realDensityDpi > 320) {
                    alterationBarHeight = THIUtils.getSizeToResolution(realDensityDpi, 43) * fontSize / DEFAULT_FONT_SIZE;
                    countRouteHeight = THIUtils.getSizeToResolution(realDensityDpi, 24) * fontSize / DEFAULT_FONT_SIZE;
                    widthBMode = THIUtils.getSizeToResolution(realDensityDpi, 28) * fontSize / DEFAULT_FONT_SIZE;
                    // On those screens the bottom bar starts from 130 px, the arrows are twice the
                    // default width and as tall as the bar.
                    bottomBarHeight = 130 * fontSize / DEFAULT_FONT_SIZE;
                    widthSetas = (91 * 2) * fontSize / DEFAULT_FONT_SIZE;
                    heightSetas = bottomBarHeight;

                    // On those screens the update and remove button height stops growing at
                    // fontSize 19.
                    if (fontSize <= 19) {
                        heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(realDensityDpi, 43) * fontSize / DEFAULT_FONT_SIZE;
                    } else {
                        heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(realDensityDpi, 43) * 19 / DEFAULT_FONT_SIZE;
                    }
                }
            }

            {
                // Fills the field that the label-sizing code elsewhere reads for the screen width.
                this.displayMetrics = getResources().getDisplayMetrics();

                textSizeBOK = bOKFontSize;

                if (this.displayMetrics.widthPixels < 540) {


                    // On screens under 540 px wide the room text jumps to 22 once the font exceeds
                    // 16.
                    if (fontSize > 16) {
                        textSizePreviewRoom = 22;
                    }
                }

            }

            tmpRect = (RelativeLayout.LayoutParams) this.viewBarraAlteracao.getLayoutParams();






            // The tab bar height is capped at the density-scaled 120.
            tmpRect.height = alterationBarHeight > THIUtils.getSizeToResolution(realDensityDpi, 120) ? THIUtils.getSizeToResolution(realDensityDpi, 120) : alterationBarHeight;


            this.viewBarraAlteracao.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            bModefontSize = bModefontSize > 30 ? 30 : bModefontSize;


            this.bList.setTextSize(bModefontSize);

            this.bMap.setTextSize(bModefontSize);

            tmpRect = (RelativeLayout.LayoutParams) this.countRoutes.getLayoutParams();
            tmpRect.height = countRouteHeight <= THIUtils.getSizeToResolution(realDensityDpi, 80) ?
                    countRouteHeight : THIUtils.getSizeToResolution(realDensityDpi, 80);
            this.countRoutes.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) this.bMode.getLayoutParams();
            tmpRect.width = widthBMode > THIUtils.getSizeToResolution(realDensityDpi, 80) ?
                    THIUtils.getSizeToResolution(realDensityDpi, 80) : widthBMode;
            tmpRect.height = countRouteHeight > THIUtils.getSizeToResolution(realDensityDpi, 80) ? THIUtils.getSizeToResolution(realDensityDpi, 80) : countRouteHeight;
            this.bMode.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


            this.displayMetrics = getResources().getDisplayMetrics();

            // The count text is capped at 22 only on screens under 540 px wide.
            if (this.displayMetrics.widthPixels >= 540) {
                this.tCountRoutes.setTextSize(tCountRouteFontSize);
            } else {

                this.tCountRoutes.setTextSize(tCountRouteFontSize > 22 ? 22 : tCountRouteFontSize);

            }
            this.bMode.bringToFront();

            // Above font 20 the count is left-aligned with 16 px padding, otherwise centred.
            if (fontSize > 20) {
                this.tCountRoutes.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                this.tCountRoutes.setPadding(16, 0, 0, 0);
            } else {
                this.tCountRoutes.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
                this.tCountRoutes.setPadding(0, 0, 0, 0);
            }

            tmpRect = (RelativeLayout.LayoutParams) this.bottomBar.getLayoutParams();
            tmpRect.height = bottomBarHeight;
            this.bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            this.displayMetrics = getResources().getDisplayMetrics();



            tmpRect = (RelativeLayout.LayoutParams) this.bNext.getLayoutParams();
            // Both arrows are capped at the density-scaled 130 wide and take the computed height.
            tmpRect.width = widthSetas <= THIUtils.getSizeToResolution(realDensityDpi, 130) ?
                    widthSetas : THIUtils.getSizeToResolution(realDensityDpi, 130);
            tmpRect.height = heightSetas;
            this.bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) this.bPrevious.getLayoutParams();
            tmpRect.width = widthSetas > THIUtils.getSizeToResolution(realDensityDpi, 130) ?
                    THIUtils.getSizeToResolution(realDensityDpi, 130) : widthSetas;
            tmpRect.height = heightSetas;
            this.bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


            tmpRect = (RelativeLayout.LayoutParams) this.viewVocalization.getLayoutParams();
            tmpRect.height = heightVoc >= THIUtils.getSizeToResolution(realDensityDpi, 140) ? THIUtils.getSizeToResolution(realDensityDpi, 140) : heightVoc;
            this.viewVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            widthHeightBtnsVoc = widthHeightBtnsVoc > THIUtils.getSizeToResolution(realDensityDpi, 95) ?
                    THIUtils.getSizeToResolution(realDensityDpi, 95) : widthHeightBtnsVoc;

            tmpRect = (RelativeLayout.LayoutParams) this.b_backward.getLayoutParams();
            tmpRect.width = widthHeightBtnsVoc;
            tmpRect.height = widthHeightBtnsVoc;
            this.b_backward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) this.b_forward.getLayoutParams();
            tmpRect.width = widthHeightBtnsVoc;
            tmpRect.height = widthHeightBtnsVoc;
            this.b_forward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) this.b_play_pause.getLayoutParams();
            tmpRect.width = widthHeightBtnsVoc;
            tmpRect.height = widthHeightBtnsVoc;
            this.b_play_pause.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) this.b_close_player.getLayoutParams();
            tmpRect.width = widthHeightBtnsVoc;
            tmpRect.height = widthHeightBtnsVoc;
            this.b_close_player.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) this.pgb_play_pauseer.getLayoutParams();
            // Once the progress bar reaches the density-scaled 20 its side margins drop to 0;
            // below it they are a scaled 6.
            tmpRect.height = progHeightVoc < THIUtils.getSizeToResolution(realDensityDpi, 20) ? progHeightVoc : THIUtils.getSizeToResolution(realDensityDpi, 20);

            //TESTAR SE PASSOU DE 20, SE SIM = 0
            if (progHeightVoc >= THIUtils.getSizeToResolution(realDensityDpi, 20)) {
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = 0;
                ((RelativeLayout.LayoutParams) tmpRect).rightMargin = 0;
            } else {
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = THIUtils.getSizeToResolution(realDensityDpi, 6);
                ((RelativeLayout.LayoutParams) tmpRect).rightMargin = THIUtils.getSizeToResolution(realDensityDpi, 6);
            }

            this.pgb_play_pauseer.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            this.displayMetrics = getResources().getDisplayMetrics();

            // On screens under 540 px wide any time font above 12 becomes 13, and since fontSize
            // is at least 12 here the base 13 never scales below 13, so narrow screens get 13;
            // wider ones are capped at 20.
            if (this.displayMetrics.widthPixels < 540) {
                fontTimeVoc = fontTimeVoc > 12 ? 13 : fontTimeVoc;
            } else {
                fontTimeVoc = fontTimeVoc > 20 ? 20 : fontTimeVoc;

            }

            this.t_current_time.setTextSize(fontTimeVoc);
            this.t_total_time.setTextSize(fontTimeVoc);

            textSizePreviewRoom = textSizePreviewRoom > 30 ? 30 : textSizePreviewRoom;
            // This branch pads the room text by a raw 240 px; the default branch uses a
            // density-scaled 130.
            tClickEnterRoom.setPadding(0, 240, 0, 0);
            tClickEnterRoom.setTextSize(textSizePreviewRoom);

            // Same label sizing as changeToModeDetails, reusing fontSize instead of reading the
            // user setting again.
            if(getActualTab()==1){
                if (textSizeBOK > 17) {

                    if (this.displayMetrics.widthPixels >= 540) {
                        bRelatedPOISOrOK.setTextSize(fontSize > 22 ? 22 : 17);
                        bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                    } else {
                        bRelatedPOISOrOK.setTextSize(18);
                        bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS).replace(" ", "\n"));
                    }
                } else {
                    bRelatedPOISOrOK.setTextSize(textSizeBOK);
                    bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS));
                }
            }

        } else { // Default sizes
            // Default branch for fonts under 12: base sizes unscaled, icons at scale 1 and fixed
            // text sizes.
            int topMenuHeight = DEFAULT_TOPBAR_HEIGHT;


            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int screenHeight = displayMetrics.heightPixels;
            int screenWidth = displayMetrics.widthPixels;
            int realDensityDpi = displayMetrics.densityDpi;

            int screenLayout = getResources().getConfiguration().screenLayout;

            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                if (screenWidth == 1080 && realDensityDpi > 320) {
                    topMenuHeight = THIUtils.getSizeToResolution(realDensityDpi, 43);
                }
            }

            tmpRect = (RelativeLayout.LayoutParams) this.topMenu.getLayoutParams();

            tmpRect.height = topMenuHeight;

            this.topMenu.setLayoutParams(tmpRect);

            this.iBack.setScaleX((float) (1));
            this.iBack.setScaleY((float) (1));


            this.iHome.setScaleX((float) (1));
            this.iHome.setScaleY((float) (1));


            this.iSettings.setScaleX((float) (1));
            this.iSettings.setScaleY((float) (1));


            this.iQR.setScaleX((float) (1));
            this.iQR.setScaleY((float) (1));

            int alterationBarHeight = DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE;


            int countRouteHeight = DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE;


            int widthBMode = DEFAULT_WIDTH_BMODE_SIZE;


            int bottomBarHeight = DEFAULT_HEIGHT_BOTTOM_BAR;


            int bOKFontSize = DEFAULT_TEXTSIZE_BOK;


            int widthSetas = DEFAULT_WIDTH_SETAS;


            int heightSetas = DEFAULT_HEIGHT_SETAS;

            int heightVoc = DEFAULT_HEIGHT_VOCALIZATION_BAR;

            int widthHeightBtnsVoc = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR;

            int progHeightVoc = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR;

            heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS;


            textSizeUpdateOrRemoveButtons = DEFAULT_TEXTSIZE_UPDATEORREMOVE_BUTTONS;



            textSizePreviewRoom = DEFAULT_TEXTSIZE_PREVIEW_ROOM;


            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (screenWidth == 1080 && realDensityDpi > 320) {
                    alterationBarHeight = THIUtils.getSizeToResolution(realDensityDpi, 43);
                    countRouteHeight = THIUtils.getSizeToResolution(realDensityDpi, 24);
                    widthBMode = THIUtils.getSizeToResolution(realDensityDpi, 28);
                    // Special base values for normal-size screens 1080 px wide above 320 dpi.
                    bottomBarHeight = 86;
                    bOKFontSize = DEFAULT_TEXTSIZE_BOK;
                    widthSetas = (DEFAULT_WIDTH_SETAS * 2);
                    heightSetas = 130;

                    heightVoc = DEFAULT_HEIGHT_VOCALIZATION_BAR;

                    widthHeightBtnsVoc = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR;

                    progHeightVoc = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR;
                }
            }

            textSizeBOK = bOKFontSize;

            {

                tmpRect = (RelativeLayout.LayoutParams) this.viewBarraAlteracao.getLayoutParams();
                tmpRect.height = alterationBarHeight;
                this.viewBarraAlteracao.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


                // Tab titles use the action button's default size, 15.
                this.bList.setTextSize(DEFAULT_TEXTSIZE_BOK);
                this.bMap.setTextSize(DEFAULT_TEXTSIZE_BOK);


                tmpRect = (RelativeLayout.LayoutParams) this.countRoutes.getLayoutParams();
                tmpRect.height = countRouteHeight;
                this.countRoutes.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                tmpRect = (RelativeLayout.LayoutParams) this.bMode.getLayoutParams();
                tmpRect.width = widthBMode;
                tmpRect.height = countRouteHeight;
                this.bMode.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                this.tCountRoutes.setTextSize(DEFAULT_L_COUNT_ROUTES_FONT_SIZE);
                this.tCountRoutes.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
                this.tCountRoutes.setPadding(0, 0, 0, 0);

                tmpRect = (RelativeLayout.LayoutParams) this.bottomBar.getLayoutParams();
                tmpRect.height = bottomBarHeight;
                this.bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


                tmpRect = (RelativeLayout.LayoutParams) this.bNext.getLayoutParams();
                tmpRect.width = widthSetas;
                tmpRect.height = heightSetas;
                this.bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                tmpRect = (RelativeLayout.LayoutParams) this.bPrevious.getLayoutParams();
                tmpRect.width = widthSetas;
                tmpRect.height = heightSetas;
                this.bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


                tmpRect = (RelativeLayout.LayoutParams) this.viewVocalization.getLayoutParams();
                tmpRect.height = heightVoc;
                this.viewVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);


                tmpRect = (RelativeLayout.LayoutParams) this.b_backward.getLayoutParams();
                tmpRect.width = widthHeightBtnsVoc;
                tmpRect.height = widthHeightBtnsVoc;
                this.b_backward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                tmpRect = (RelativeLayout.LayoutParams) this.b_forward.getLayoutParams();
                tmpRect.width = widthHeightBtnsVoc;
                tmpRect.height = widthHeightBtnsVoc;
                this.b_forward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                tmpRect = (RelativeLayout.LayoutParams) this.b_play_pause.getLayoutParams();
                tmpRect.width = widthHeightBtnsVoc;
                tmpRect.height = widthHeightBtnsVoc;
                this.b_play_pause.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                tmpRect = (RelativeLayout.LayoutParams) this.b_close_player.getLayoutParams();
                tmpRect.width = widthHeightBtnsVoc;
                tmpRect.height = widthHeightBtnsVoc;
                this.b_close_player.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                tmpRect = (RelativeLayout.LayoutParams) this.pgb_play_pauseer.getLayoutParams();
                tmpRect.height = progHeightVoc;

                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = THIUtils.getSizeToResolution(realDensityDpi, 6);
                ((RelativeLayout.LayoutParams) tmpRect).rightMargin = THIUtils.getSizeToResolution(realDensityDpi, 6);
                this.pgb_play_pauseer.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

                this.t_current_time.setTextSize(13);
                this.t_total_time.setTextSize(13);


                // Padrao
                tClickEnterRoom.setPadding(0, THIUtils.getSizeToResolution(realDensityDpi, 130), 0, 0);
                tClickEnterRoom.setTextSize(textSizePreviewRoom);
            }



            // The label is set to the related-POIs text whatever the tab.
            bRelatedPOISOrOK.setText(getString(R.string.RELATED_POIS));


        }


    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback and removing
     * the children of every ViewGroup except AdapterViews, whose removeAllViews is not supported.
     * Any Throwable finishes the activity.
     */
    private void unbindDrawables(View view) {

        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                // -> issue to adapter view (spinner)
                if (!(view instanceof AdapterView<?>)) {

                    ((ViewGroup) view).removeAllViews();
                }
            }
        } catch (Throwable t) {
            finish();
            super.onDestroy();
        }
    }

    public int getActualTab() {
        return actualTab;
    }

    /**
     * Only records the tab; colours, fragment and labels are updated by the callers.
     */
    public void setActualTab(int tab) {
        this.actualTab = tab;
    }

    public int getActualPOIID() {
        return actualPOIID;
    }

    /**
     * Does not touch THIDataProvider; callers pair it with setActualPOIId themselves.
     */
    public void setActualPOIID(int POIID) {
        this.actualPOIID = POIID;
    }

    public int getActualPOIIndex() {
        return actualPOIIndex;
    }

    public void setActualPOIIndex(int POIIndex) {
        this.actualPOIIndex = POIIndex;
    }

    public Integer[] getActualRelatedPOIS() {
        return actualRelatedPOIS;
    }

    public void setActualRelatedPOIS(Integer[] relatedPOIS) {
        this.actualRelatedPOIS = relatedPOIS;
    }

    public int getActivityPacketID() {
        return activityPacketID;
    }

    public void setActivityPacketID(int activityPacketID) {
        this.activityPacketID = activityPacketID;
    }

    public boolean isMapMenuOpened() {
        return mapMenuOpened;
    }

    public void setMapMenuOpened(boolean mapMenuOpened) {
        this.mapMenuOpened = mapMenuOpened;
    }

    /**
     * Returns the layout height in pixels last set by resizeActivityLayout, not a measured height.
     */
    public int getBottomBarHeight() {
        paramsBottomBar = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        int height = paramsBottomBar.height;
        return height;
    }

    /**
     * Sum of the three stacked top layout heights: menu, tab bar and count row, as set by
     * resizeActivityLayout.
     */
    public int getTopBarHeight() {
        int height = topMenu.getLayoutParams().height + viewBarraAlteracao.getLayoutParams().height
                + countRoutes.getLayoutParams().height;
        return height;
    }

    /**
     * Both pin calls reach only the MBTiles-based map fragment and only while it is attached.
     */
    public void updatePinActualLocationOnMap() {
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.updatePinActualLocation();
        }
    }

    public void removePinActualLocationOnMap() {
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.removePinActualLocation();
        }
    }

    public void bGalleryClicked() {
        Log.i(TAG, "bGalleryClicked");

    }

    /**
     * Hides the bar with a fade-out but leaves the player and isVocalizationInitialized as they
     * are.
     */
    public void hideVocalizacao() {
        this.viewVocalization.setVisibility(View.GONE);

        vocalizationAnimation = AnimationUtils.loadAnimation(
                THITabBarPOISActivity.this, android.R.anim.fade_out);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(vocalizationAnimation);

        isVocalizationOpened = false;
    }

    /**
     * Alpha is set back to 1 because onCreate and the arrow handlers leave the bar transparent.
     */
    public void showVocalizacao() {
        viewVocalization.setAlpha(1);
        viewVocalization.setVisibility(View.VISIBLE);

        vocalizationAnimation = AnimationUtils.loadAnimation(
                THITabBarPOISActivity.this, android.R.anim.fade_in);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(vocalizationAnimation);

        isVocalizationOpened = true;
    }

    /**
     * Toggles the player bar. The first open after a reset binds THIVocalizationManager. With no
     * background playback it loads the audio of the shown (plain or featured) details fragment and starts it; with
     * background playback it reattaches the views to that playback instead. Later toggles only
     * show or hide the bar.
     */
    public void bVocClicked() {
        Log.i(TAG, "bVocClicked");

        if (!isVocalizationOpened) {
            showVocalizacao();
        } else {
            hideVocalizacao();
        }



        if (!isVocalizationInitialized && !isPlayingVocalizationInBg) {
            // lastNumFrag 3 means the featured fragment is shown, so its audio is used; any other
            // code takes the plain details fragment's audio.
            THIVocalizationManager.setAudioVocName(lastNumFrag == 3 ? poiFeaturedDetailsFragment.actualAudioLocation
                    : poiDetailsFragment.actualAudioLocation, activityPacketID);
            THIVocalizationManager.setViews(this, pgb_play_pauseer, t_current_time, t_total_time
                    , b_play_pause, b_backward
                    , b_forward, b_close_player, b_VocActualTime, b_VocTotalTime);
            THIVocalizationManager.preparePlayer();
            THIVocalizationManager.playPause();
            isVocalizationInitialized = true;
        } else if (!isVocalizationInitialized && isPlayingVocalizationInBg) {
            THIVocalizationManager.setViews(this, pgb_play_pauseer, t_current_time, t_total_time
                    , b_play_pause, b_backward
                    , b_forward, b_close_player, b_VocActualTime, b_VocTotalTime);
            THIVocalizationManager.preparePlayerFromNotification();
            isVocalizationInitialized = true;
        }


    }

    public void bARClicked() {
        Log.i(TAG, "bARClicked");

    }

    /**
     * Each call resets the sign-language player, inflates it again into videoView and plays the
     * video of the shown (plain or featured) details fragment, all on the UI thread.
     */
    public void bLangGestClicked() {
        Log.i(TAG, "bLangGestClicked");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!isVideoInitialized) {
                    isVideoInitialized = true;
                }

                if(!isVideoOpened) {
                    isVideoOpened = true;
                }

                THISignLanguageManager.resetViewsAndFile(false);
                THISignLanguageManager.inflateViewsToViewContainner(THITabBarPOISActivity.this, videoView);
                // The video path is chosen by lastNumFrag as in bVocClicked.
                THISignLanguageManager.setVideoName(lastNumFrag == 3 ? poiFeaturedDetailsFragment.actualVideoLocation
                        : poiDetailsFragment.actualVideoLocation, activityPacketID);

                THISignLanguageManager.preparePlayer();
                THISignLanguageManager.playPause();
            }
        });
    }

    /**
     * Sees every touch before the views, turning a horizontal drag into POI navigation. lastX is
     * the x of the first move and is kept for the whole gesture, so distance is measured from
     * there: past 100 px with at most 50 px vertical drift from the first sideways move, a
     * rightward drag goes to the previous POI and a leftward one to the next, once per direction
     * per gesture and never on the map tab. Example: first move at x 200, y 400, then x 320, y 420
     * fires swipe right.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initPressTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_UP:

                // Finger up ends the gesture and resets all swipe state.
                longPressBlocked = false;

                probablyDoingSwipeRight = 0;
                deltaX = 0;
                swipeRightBlocked = false;
                probablyDoingSwipeLeft = 0;
                swipeLeftBlocked = false;
                firstYHorizontalSwipe = 0;
                lastX = -1;
                break;
            case MotionEvent.ACTION_MOVE:

                if (lastX == -1) {
                    lastX = ev.getX();
                }

                if (lastX < ev.getX()) {
                    if (firstYHorizontalSwipe == 0) {
                        firstYHorizontalSwipe = ev.getY();
                    }
                    if (Math.abs(ev.getX() - lastX) > 100 && !swipeRightBlocked) {
                        // Limite de 50 do eixo y do primeiro evento

                        if (Math.abs(firstYHorizontalSwipe - ev.getY()) > 50) {
                            // Too much vertical drift blocks this direction for the rest of the
                            // gesture; the right case returns true and the left case false, and
                            // neither passes the event on to the views.
                            swipeRightBlocked = true;
                            return true;
                        }


                        Log.i(TAG, "SWIPE RIGHT");
                        swipeRightBlocked = true;


                        if (getActualTab() != 2) {
                            myRightAction();
                        }
                    }
                    probablyDoingSwipeLeft = 0;
                } else if (lastX > ev.getX()) {
                    if (firstYHorizontalSwipe == 0) {
                        firstYHorizontalSwipe = ev.getY();
                    }
                    if (Math.abs(ev.getX() - lastX) > 100 && !swipeLeftBlocked) {
                        // Limite de 50 do eixo y do primeiro evento

                        if (Math.abs(firstYHorizontalSwipe - ev.getY()) > 50) {
                            swipeLeftBlocked = true;
                            return false;
                        }

                        Log.i(TAG, "SWIPE LEFT");
                        swipeLeftBlocked = true;


                        if (getActualTab() != 2) {
                            myLeftAction();
                        }
                    }

                    probablyDoingSwipeRight = 0;
                }

                break;
        }

        try {
            // Other events reach the views normally; a Throwable from them is printed, and the
            // method returns false regardless of whether a view consumed the event.
            super.dispatchTouchEvent(ev);
        } catch (Throwable t) {
            t.printStackTrace();
        }


        return false;
    }

    // Script especifico para abrir item da galeria de imagens tirado no detalhes
    public void openImageItem(int positionClicked) {

        // Flags the gallery return for onActivityResult, then builds three parallel lists from the
        // current POI's multimedia items: path, caption (the POI title when the caption is null or
        // empty) and type code "0" for PHOTO, "1" for types containing AUDIO, "2" for types
        // containing VIDEO. Items of other types are left out of all three lists, and
        // positionClicked is passed through unchanged.
        openImageGallery = true;

        poi = THIDataProvider.getInfoObjectForPacket(activityPacketID, actualPOIID);
        Intent i = new Intent(this, FullScreenViewActivity.class);
        // sending data to new activity

        Bundle b = new Bundle();
        b.putInt("position", positionClicked);

        imagePaths = new ArrayList<String>();
        imageLabels = new ArrayList<String>();
        itemTypes = new ArrayList<String>();

        for(THIMultimediaItem item : poi.getMultimediaItems()){
            Log.i("TNDetails","" + item.toString());
            // PHOTO must match exactly, while audio and video match as substrings of the type.
            if (item.getType().equals("PHOTO")) {

                imagePaths.add(THIFileUtils.getPathToImage(activityPacketID, item.getUri()));
                if(item.getCaption() != null){
                    if(!item.getCaption().equals("")){
                        imageLabels.add(item.getCaption());
                    }else{
                        imageLabels.add(poi.getTitle());
                    }
                } else {
                    imageLabels.add(poi.getTitle());
                }

                itemTypes.add("0");

            } else if (item.getType().contains("AUDIO")) {

                imagePaths.add(THIFileUtils.getPathToImage(activityPacketID, item.getUri()));
                if(item.getCaption() != null){
                    if(!item.getCaption().equals("")){
                        imageLabels.add(item.getCaption());
                    }else{
                        imageLabels.add(poi.getTitle());
                    }
                } else {
                    imageLabels.add(poi.getTitle());
                }

                itemTypes.add("1");

            } else if (item.getType().contains("VIDEO")) {

                imagePaths.add(THIFileUtils.getPathToImage(activityPacketID, item.getUri()));
                if(item.getCaption() != null){
                    if(!item.getCaption().equals("")){
                        imageLabels.add(item.getCaption());
                    }else{
                        imageLabels.add(poi.getTitle());
                    }
                } else {
                    imageLabels.add(poi.getTitle());
                }

                itemTypes.add("2");

            }
        }

        b.putStringArrayList("urls", imagePaths);
        b.putStringArrayList("labels", imageLabels);
        b.putStringArrayList("types", itemTypes);
        i.putExtras(b);

        startActivityForResult(i, 1);
    }

    public boolean isRoomInfo() {
        return isRoomInfo;
    }

    public void setRoomInfo(boolean roomInfo) {
        isRoomInfo = roomInfo;
    }

    /**
     * One saved navigation level: the current id and index when the set was left, the set's ids,
     * and whether it came from a QR scan and from a room. onBackPressed reads these to restore
     * fromQR, qrPOIID and fromRoom.
     */
    class THIPOISStackElement {
        int pIDAtual = 0;
        int pIndexAtual = 0;
        Integer[] listPOIS = null;
        boolean poiFromQR = false;
        boolean poiFromRoom = false;

        public THIPOISStackElement(int poiID, int poiIndex, Integer[] poiList, boolean fromQR, boolean fromRoom) {
            pIDAtual = poiID;
            pIndexAtual = poiIndex;
            listPOIS = poiList;
            poiFromQR = fromQR;
            poiFromRoom = fromRoom;
        }

        /**
         * Drops the list reference before the element is removed from the stack.
         */
        public void clearList() {
            listPOIS = null;
        }
    }

    public boolean isPlayingVocalizationInBg() {
        return isPlayingVocalizationInBg;
    }

    public void setPlayingVocalizationInBg(boolean playingVocalizationInBg) {
        isPlayingVocalizationInBg = playingVocalizationInBg;
    }

    public boolean isBtnSeeMoreNotification() {
        return btnSeeMoreNotification;
    }

    public void setBtnSeeMoreNotification(boolean btnSeeMoreNotification) {
        this.btnSeeMoreNotification = btnSeeMoreNotification;
    }

    /**
     * Shows the details fragment and marks the list tab without tab colouring or label updates;
     * onActivityResult uses it as the first step of restoring the map tab.
     */
    public void moveToListNotAnimated() {

        changeToFrag(2, false);
        setActualTab(1);
    }

    /**
     * Shows the map fragment and marks the map tab, also without colouring the tabs or updating
     * the label.
     */
    public void moveToMapNotAnimated() {

        changeToFrag(1, false);
        setActualTab(2);

    }

    public boolean isPlayingVocalizationWithTalkBack() {
        return playingWithTalkBack;
    }

    public void setIsPlayingVocalizationWithTalkBack(boolean playingWithTalkBack) {
        this.playingWithTalkBack = playingWithTalkBack;
    }

    public void disableOptions() {
        bRelatedPOISOrOK.setVisibility(View.GONE);
    }

    public void enableOptions(){
        bRelatedPOISOrOK.setVisibility(View.VISIBLE);
    }












    /**
     * Ignores requestCode and grantResults and checks the camera permission again: if granted it
     * starts the QR scanner as bQR does; if not, and a QR tap started the request, it shows a
     * non-cancelable alert whose OK button clears qrClicked. Exceptions are printed.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode , @NonNull String permissions[], @NonNull int[] grantResults )
    {
        try
        {
            if (ActivityCompat.checkSelfPermission(THITabBarPOISActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                backFromSettings = true;

                lastTab = getActualTab();
                qrClicked = true;

                if (mapFragment != null)
                {
                    mapFragment.clearMap();
                    mapFragment.setPoisAdded(false);
                }
                if (mapV2Fragment != null)
                {
                    mapV2Fragment.clearMap();
                    mapV2Fragment.setPoisAdded(false);
                }

                Intent i = new Intent(THITabBarPOISActivity.this, THISearchQRCodeActivity.class);
                Bundle b = new Bundle();
                b.putInt("packetID", -2);
                i.putExtras(b);
                startActivityForResult(i, 1);
            }
            else {
                System.out.println("CAMERA PERMISSION DENIED");

                if(qrClicked)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarPOISActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
                    builder.setMessage(getResources().getString(R.string.camera_permission_not_granted));
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            qrClicked = false;
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("ERROR ON REQUEST PERMISSION RESULT: " + e.getMessage());
        }
    }

    /**
     * Prevents talkback from reading this activity's content description
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returns true without calling super, so nothing from this window is added to the event.
        return true;
    }

    public void onReceiveNoInstalledPackets() {

    }
}
