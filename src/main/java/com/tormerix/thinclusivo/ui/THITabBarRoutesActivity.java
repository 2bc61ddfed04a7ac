/*
 * Runs the routes screen. Three tabs (featured, installed, online) each swap a list fragment and a
 * details fragment in and out of one container, while the bottom bar and horizontal swipes step
 * through the packets of the current tab by index into THIDataProvider's arrays. Tab buttons, list
 * taps and the mode button go through changeToFrag, changeToModeDetails and changeToModeList,
 * which read and write the shared actualTab, modeView and per-tab id/index fields, and each path
 * ends with updateLabelResults so the count text and the arrows match the new state. A long press
 * opens an install/remove/update menu; its closing animation opens the additives panel, and
 * confirming there sends requests to THIPacketDownloadsManager. Callbacks such as
 * onAsyncTaskEnded, onReceivePacketInstalled and onReceivePacketRemoved bring the results back and
 * refresh the fragments and labels.
 */
package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// Atividade de percursos, com barra de topo, barra de alteração e barra de vocalização
/**
 * Activity with the routes tab bar. It implements THIResizableActivity and receives
 * permission-request results through ActivityCompat.
 *
 * Screen with the featured, installed and available route tabs.
 *
 * Tab screen with three route lists (featured, installed and online) and their detail fragments,
 * all sharing the single fragmentsContainner.
 *
 * Activity with the route tabs. Switches the visible fragment in the tab bar and
 * shows or hides the screen elements for accessibility.
 *
 * Activity that shows the additives panel over a dimming view and fades it in for install, remove
 * or update, then out again. The fade guard is static, so it is shared by every instance of this
 * class.
 *
 * Tab bar screen for routes. Tabs 1, 2 and 3 read their packet from the featured, installed and
 * online packet ids, and their additive prompts differ by tab.
 *
 * Route browser with three tabs: 1 featured, 2 installed, 3 online. Each tab keeps its own packet
 * index and id.
 *
 * Route browser with three tabs: 1 featured, 2 installed, 3 online. Each tab has a list fragment
 * and a details fragment, and the selected packet is kept per tab.
 *
 * Tab bar screen for routes. Holds the install, remove, update and cancel menu that slides and
 * fades over the packet view.
 *
 * Screen with three route tabs: tab 1 uses the featured list, tab 2 the installed list and tab 3
 * the online list.
 *
 * Routes screen with a bottom bar, a featured packet detail view and handling of the camera and
 * location permission results.
 */
public class THITabBarRoutesActivity  extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback{

    private final static String TAG = "THITabBarRoutesActivity";

    /**
     * Base size of the top bar. DEFAULT_TOPBAR_HEIGHT passes it through
     * THIUtils.getSizeToResolution, and resizeActivityLayout then scales that result by
     * scaleFactor/12 and caps it at 150.
     */
    static final int TAM_TOP_BAR = 43;
    static final int TAM_BAR = 20;

    private final static double DEFAULT_FONT_TIME = 11;
    private final static double MAX_TAM_VOC_BUTTONS = 45;

    private final static int DEFAULT_HEIGHT_BOTTOM_BAR = 65;
    private final static int MAX_HEIGHT_BARRA_ALTERACOES = 75;

    private final static double MAX_SETAS_WIDTH = (double) 75;

    private final static double MAX_VIDEO_VIEW_WIDTH = 148;
    private final static double MAX_VIDEO_VIEW_HEIGHT = 210;

    private final static int DEFAULT_FONT_SIZE = 12;
    private final static int DEFAULT_TEXTSIZE_BARRA_RESULTADOS_SIZE = 11;
    private final static int DEFAULT_L_COUNT_ROUTES_FONT_SIZE = 11;
    private final static int DEFAULT_TEXTSIZE_BARRA_ALTERACAO_SIZE = 15;
    private final static int DEFAULT_TEXTSIZE_VOCALIZATION_BAR = 13;
    private final static int DEFAULT_TEXTSIZE_UPDATEORREMOVE_BUTTONS = 15;
    private final static int DEFAULT_TEXTSIZE_CELL_ADDS = 16;
    private final static int DEFAULT_TEXTSIZE_BOK = 15;
    private final static double MAX_AVAILABLE_PACKETS_FONT_SIZE = 24;
    private final static double MAX_START_OR_DOWNLOAD_FONT_SIZE = 20;

    /**
     * Each DEFAULT_ size here turns a base value into a size through THIUtils.getSizeToResolution.
     * resizeActivityLayout treats these as the 100% values and multiplies them by scaleFactor/12
     * with integer division. For example, a result of 86 at scaleFactor 15 gives 86*15/12 = 107.
     */
    private final static int DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 43);
    private final static int DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 24);
    private final static int DEFAULT_WIDTH_BMODE_SIZE = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 28);
    private final static int DEFAULT_HEIGHT_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 48);
    private final static int DEFAULT_SIZE_BTNS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 30);
    private final static int DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 10);
    private final static int DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 43);
    private final static int DEFAULT_HEIGHT_CELL_ADDS = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 43);
    private final static int DEFAULT_PADDING_CELL_ADDS = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 32);
    private final static int DEFAULT_IMAGE_CELL_TAM_ADDS = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 24);
    private final static int DEFAULT_HEIGHT_BACTION_ADDS = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 43);
    private final static int DEFAULT_HEIGHT_BCANCEL_ADDS = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 43);
    private final static int DEFAULT_HEIGHT_SETAS = 65;
    private final static int DEFAULT_WIDTH_SETAS = 91;
    // tamanhos default dos topos atividades Thinclusivo
    private final static int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, TAM_TOP_BAR);

    private final static double DEFAULT_BUTTON_INICIAR_TEXTSIZE = 12;
    private final static double DEFAULT_BOTTOMBAR_HEIGHT = 43;
    private final static double DEFAULT_B_UPDATE_FONT_SIZE = 14;
    private final static int DEFAULT_B_MEUS_FONT_SIZE = 12;
    private final static double DEFAULT_VIDEO_VIEW_WIDTH = 110;
    private final static double DEFAULT_VIDEO_VIEW_HEIGHT = 159;

    /**
     * The three additive ids, which the rest of the class spells out as the literals "0", "1" and
     * "2". "0" is the bActionPercurso row, "1" the bActionLangGest row and "2" the
     * bActionAudioDesc row. showCustomDialog pairs "1" with THIPacketAditiveSignLanguageType and
     * "2" with THIPacketAditiveCreativeDescriptionType.
     */
    private static final String percurso = "0";
    private static final String langGest = "1";
    private static final String audioDesc = "2";

    /**
     * Shared-preferences key whose stored value this class only writes to the log. The reads in
     * onCreate, askRemoveAdditives, askUpdateAdditives and showDeleteAndUpdate spell out the same
     * literal instead of using this constant.
     */
    private static final String ADDITIVES_MANAGER_KEY = "additives_manager";

    /**
     * Same interval as the 500 ms literal that onReceivePopupMessage uses to drop a popup that
     * arrives too soon after the previous one.
     */
    private static final long MIN_TIME_POPUP = 500;

    //COLORS
    private static int SELECTED_TAB_BG = 0;
    // Colors
    private static int UNSELECTED_TAB_BG = 0;
    /**
     * These colour ints start at 0, which is fully transparent as an ARGB colour, and get real
     * values only in onCreate. They are static, so every instance of the activity writes the same
     * values, and the tab handlers and the reset paths read them.
     */
    private static int UNSELECTED_TAB_TEXT = 0;
    private static int SELECTED_TAB_TEXT = 0;

    private static int SELECTED_FEATURED_TAB_BG = 0;
    private static int UNSELECTED_FEATURED_TAB_BG = 0;
    private static int UNSELECTED_FEATURED_TAB_TEXT = 0;
    private static int SELECTED_FEATURED_TAB_TEXT = 0;

    /**
     * The two stripe colours and the selected colour for the additives panel. The showAditivesTo*
     * methods give rows at even positions in the offered list the first colour and rows at odd
     * positions the second. A row handler switches a row to the selected colour when the row is
     * chosen.
     */
    private static final String COLOR_ADDITIVE_1 = "#000000";
    private static final String COLOR_ADDITIVE_2 = "#333333";
    private static final String COLOR_ADDITIVE_SELECTED = "#E6E7E9";

    private static final int DEFAULT_ANIMATION_IN = android.R.anim.fade_in;
    private static final int DEFAULT_ANIMATION_OUT = android.R.anim.fade_out;
    // Featured tab
    private boolean featuredPacketsIsLoading = true;
    // List tab
    private boolean packetsIsLoading = true;
    // Map tab
    private boolean onlinePacketsIsLoading = true;
    private int density;
    private HashMap<String, Object> dictVideos;
    private DisplayMetrics displayMetrics;
    private String actualPacketSee;
    private int heightBar;
    // 1: list mode, 2: details mode
    /**
     * 1 means a list tab is shown and list switches animate. changeToFrag sets 2 after any detail
     * view.
     *
     * 1 is list mode and 2 is details mode. It starts at 0 until a mode is chosen.
     *
     * 1 in list mode with the bottom bar hidden, 2 in details mode with it shown, as set by the
     * two update methods.
     *
     * 1 selects the count-only label; any other value selects the "position of total" label with
     * previous/next arrows.
     */
    private int modeView;
    private boolean reload;
    // Delete and update view
    // Remove or Update Packets
    public boolean onDeleteOrUpdateMode;
    /**
     * Set before the location permission is requested on API 23 and above, so this value stays
     * true while that request is pending.
     *
     * These flags record which button triggered the permission request, because the result
     * callback does not look at requestCode to tell the requests apart.
     */
    public boolean startOrDownloadClicked = false;

    private boolean videoAdded;

    /**
     * Static view reference. onCreate reassigns it from the current layout, and bVocClicked hands
     * it to THIVocalizationManager.setViews, so the player always writes to the views of the
     * latest activity.
     */
    private static TextView b_VocActualTime = null;
    /**
     * This is an ordinary static with no initialiser, so it starts at 0 until code assigns it. The
     * static sizes above read it, and so does heightUpdateOrRemoveButtons.
     *
     * Static, and read again from the display metrics at every onCreate.
     *
     * Every DEFAULT_ size below, and the starting value of heightUpdateOrRemoveButtons, is
     * computed from whatever densityDpi holds when the class or the instance is initialised.
     * Assigning densityDpi later changes none of them, so code that needs the current screen
     * density reads it from the display metrics instead.
     */
    private static int densityDpi;
    private static TextView b_VocTotalTime = null;
    /**
     * Each fade or slide animation stores its timer here and replaces the reference to the earlier
     * one. A new show or hide of the additives panel is kept from overlapping the previous one by
     * onAnimationTableAdds, not by this field.
     */
    private THICountDownTimer mcdt;
    /**
     * Milliseconds a finger must stay down without horizontal movement before dispatchTouchEvent
     * fires rootView's long click.
     */
    private static long TIME_LONG_PRESS = 400;

    // True while the additives panel is fading in or out
    private static boolean onAnimationTableAdds = false;

    private static Animation animation;
    /**
     * Latch so that one press fires rootView.performLongClick at most once. dispatchTouchEvent
     * sets it when the long click fires and clears it on every ACTION_UP.
     */
    private static boolean longPressBlocked;

    /**
     * Scratch holder that resizeActivityLayout reuses for each view's layout params in turn. Each
     * view gets its params fetched, edited and set back before the next view reuses this field.
     */
    private static ViewGroup.LayoutParams tmpRect;

    /**
     * 1 is featured, 2 is installed and 3 is available; the three tab buttons set these values.
     *
     * A 1-based tab index: 1 featured, 2 installed, 3 online. It differs from the 0-based numFrag
     * used by changeToFrag.
     *
     * Only 1, 2 and 3 are handled. Any other value shows a dialog with no message and requests no
     * download.
     *
     * Tab index: 1 is featured, 2 is installed, 3 is available, matching the content descriptions
     * below.
     *
     * Tab in use: 1, 2 or 3.
     */
    private int actualTab = 1;

    // Fragments
    // UI Parts e variaveis globais
    private FrameLayout fragmentsContainner = null;

    /**
     * Like the other fragment fields below, this stays null until initTabs runs its delayed task,
     * and changeToFrag also creates it if it is still missing. updateLabelResults and bNextClicked
     * call getContRoutes on the list fragments without a null check, so they depend on initTabs
     * having run.
     */
    private THIFeaturedPacketsListFragment featuredRoutesFragment = null;

    private THIInstalledPacketsListFragment installedRoutesFragment = null;

    private THIOnlinePacketsListFragment availableRoutesFragment = null;

    /**
     * Two instances of the featured details fragment. changeToFrag case 3 shows
     * detailsFeaturedFragment on the featured tab, and case 6 shows
     * detailsFeaturedInstalledFragment for featured packets reached from the installed tab.
     */
    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private THIFeaturedRouteDetailsFragment detailsFeaturedInstalledFragment = null;

    /**
     * changeToFrag case 4 places detailsInstalledFragment and case 5 places
     * detailsAvailableFragment. initTabs builds the first with true and the second with false.
     */
    private THIRouteDetailsFragment detailsInstalledFragment = null;
    private THIRouteDetailsFragment detailsAvailableFragment = null;

    /**
     * -1 is outside every list index, so these pairs start with no packet selected. Id and index
     * are tracked separately for each list.
     *
     * Packet ids per tab. -1 means none is selected.
     *
     * -1 until a packet is chosen. The value is sent as the id string "-1" if used before that.
     *
     * -1 until a packet has been chosen on that tab.
     *
     * -1 until a packet is set for that tab.
     *
     * -1 means no packet has been selected yet.
     *
     * -1 means no packet is selected in that list.
     *
     * -1 means no featured packet is selected yet; refreshStrings passes it to packetIsInstalled
     * unchanged.
     *
     * -1 means no packet of this kind is selected. Several methods look up actualInstalledPacketId
     * through THIDataProvider, so it must hold a valid id before they run.
     */
    private int actualFeaturedPacketId = -1;
    private int actualFeaturedPacketIndex = -1;

    private int actualInstalledPacketId = -1;
    private int actualInstalledPacketIndex = -1;

    private int actualOnlinePacketId = -1;
    private int actualOnlinePacketIndex = -1;

    private boolean backClicked = false;

    // Main layout
    // Additive Vars
    private RelativeLayout rootView = null;
    // Top layout
    private LinearLayout topMenu = null;
    private RelativeLayout bBack = null;
    // icones topo
    private ImageView iBack = null;
    private RelativeLayout bHome = null;
    private ImageView iHome = null;
    private RelativeLayout bSettings = null;
    private ImageView iSettings = null;
    private RelativeLayout bQR = null;
    private ImageView iQR = null;

    // Search layout
    // barra alteracao
    private LinearLayout viewBarraAlteracao = null;

    private TextView bDestaques = null;
    private TextView bMeus = null;
    private TextView bNovos = null;
    // barra resultados
    private RelativeLayout countRoutes = null;
    private TextView tCountRoutes = null;
    private ImageView bMode = null;

    // Bottom layout
    private RelativeLayout bottomBar = null;
    public TextView bStartOrDownload = null;
    public ImageView bPrevious = null;
    public ImageView bNext = null;

    // Vocalization
    // barra vocalizacao
    private RelativeLayout viewVocalization = null;
    private ImageView b_backward = null;
    private ImageView b_forward = null;
    private ImageView b_close_player = null;
    private ProgressBar pgb_play_pauseer = null;
    private TextView t_total_time = null;
    private ImageView b_play_pause = null;
    private TextView t_current_time = null;

    // Videos
    private RelativeLayout videoView = null;

    private TextView bInstallAditives = null;
    private TextView bRemoveRoute = null;
    private TextView bUpdateRoute = null;
    private TextView bCancelMenu = null;

    /**
     * Overlay placed under the menu and the additives panel. Its alpha is the value every fade
     * timer reads to work out the next step, and the other faded views receive the same step each
     * tick.
     */
    private RelativeLayout viewHidePacket = null;

    // Progress dialog
    private ProgressDialog progDailog = null;

    /**
     * Set before settings or the POIs screen is opened. onActivityResult then refreshes the
     * strings, the fragment sizes and any open sign-language video, and clears the flag again.
     */
    private boolean backFromSettings = false;
    /**
     * Snapshot of the user language taken before leaving the screen. onActivityResult compares it
     * with the current language using !=, so only a different object returned by getUserLanguage
     * counts as a change and triggers the full reset.
     */
    private THILanguage languageBeforeSettings = null;

    /**
     * Scratch layout params changed on every tick of the menu slide timers. Each tick fetches them
     * again from the views, so showDeleteAndUpdate can set them to null right after starting its
     * timer without affecting the animation.
     */
    private RelativeLayout.LayoutParams paramsBottomBar = null;
    private RelativeLayout.LayoutParams paramsInstallAditives = null;
    private RelativeLayout.LayoutParams paramsRemove = null;
    private RelativeLayout.LayoutParams paramsUpdate = null;

    /**
     * Set by the QR button. It tells onRequestPermissionsResult that the result is for the camera
     * request, and it keeps onActivityResult from resetting the lists when the QR screen returns;
     * onActivityResult clears it at the end.
     */
    public boolean qrClicked = false;

    private int arrayAddsSize = 0;

    private Bundle myBundle = new Bundle();

    /**
     * When set to 1, the next changeToFrag call shows the online list and resets this to 0.
     *
     * Set to 1 only after a partial removal is confirmed, and never reset in this file.
     *
     * When this is 1, changeToModeDetails shows fragment 2 instead of a details fragment.
     */
    private int isRemoving = 0;

    private ArrayList<String> selectedAdditives = new ArrayList<String>();
    /**
     * Stays -1 until the first changeToFrag call.
     *
     * Reset to 0 after an additive update is requested.
     */
    private int lastNumFrag = -1;

    /**
     * Vertical panel holding the three additive rows and the action and cancel buttons. It is
     * faded in and out together with viewHidePacket and brought to the front when shown.
     */
    private LinearLayout additivesList = null;

    //Onde ira aparecer os aditivos
    private RelativeLayout bActionPercurso = null;
    private TextView tActionPercurso = null;
    private ImageView iActionPercurso = null;
    private RelativeLayout bActionLangGest = null;
    private TextView tActionLangGest = null;
    private ImageView iActionLangGest = null;
    private RelativeLayout bActionAudioDesc = null;
    private TextView tActionAudioDesc = null;
    private ImageView iActionAudioDesc = null;
    private TextView bActionAdditives = null;
    private TextView bCancelAdditives = null;
    /**
     * Row covers. selectAllToRemove shows the LangGest and AudioDesc covers over rows that it
     * selected together with the base row, and every cancel, confirm and revert path hides them
     * again.
     */
    private RelativeLayout viewHideActionPercurso = null;
    private RelativeLayout viewHideActionLangGest = null;
    private RelativeLayout viewHideActionAudioDesc = null;
    private RelativeLayout viewLine1 = null;
    private RelativeLayout viewLine2 = null;

    /**
     * Cleared when the panel finishes hiding, so it must be non-null before hideAdditives runs.
     *
     * Holds ids "0", "1" and "2", which go with the Percurso, LangGest and AudioDesc rows.
     */
    private ArrayList<String> actualSelectedAdditives = null;
    // Mapa de ID's/string para cores
    private HashMap<String, String> colorToAdditive = null;

    /**
     * The additive ids offered for the current packet, rebuilt by each showAditivesTo* method.
     * selectAllToRemove and revertSelectAllToRemove check it to know which of rows "1" and "2"
     * exist.
     */
    private ArrayList<String> actualPacketAditives = null;

    // Additive Mode: -1 none, 0 install, 1 remove, 2 update
    private int additivesActualMode = -1;

    /**
     * Set when an update request is sent. onReceivePacketInstalled on tab 1 reads it to choose
     * between the update-finished and download-finished spoken messages, and clears it.
     */
    private boolean isUpdating = false;
    /**
     * Time in milliseconds of the last popup that was shown. The starting value -1 always lets the
     * first popup through.
     */
    private long lastTimePopup = -1;

    /**
     * This is an instance field, so it is evaluated when each activity is constructed. It uses
     * densityDpi as it is at that moment, not the value seen by the static
     * DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS.
     *
     * These are fields because both branches overwrite them on every resize. The default branch
     * resets them to the unscaled values.
     */
    private int heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 43);
    private int textSizeUpdateOrRemoveButtons = DEFAULT_TEXTSIZE_UPDATEORREMOVE_BUTTONS;

    private int lastFontSize = 0;

    /**
     * isVocalizationOpened tracks whether the player bar is shown. isVocalizationInitialized
     * tracks whether THIVocalizationManager has been set up for the current packet, so bVocClicked
     * prepares the player once. Packet changes and the close paths clear both flags.
     */
    public boolean isVocalizationOpened = false;
    public boolean isVocalizationInitialized = false;

    /**
     * Set by bLangGestClicked. Every place that hides videoView and calls
     * THISignLanguageManager.resetViewsAndFile clears them again.
     */
    public boolean isVideoOpened = false;
    public boolean isVideoInitialized = false;

    /**
     * Touch-tracking state for dispatchTouchEvent. A lastX of -1 means no move has been seen since
     * the last ACTION_UP, and firstYHorizontalSwipe of 0 means no vertical reference has been
     * taken yet.
     */
    private float lastX = -1;
    private float deltaX = -1;
    private float probablyDoingSwipeRight = 0;
    private boolean swipeRightBlocked = false;
    private float firstYHorizontalSwipe = 0;
    private float probablyDoingSwipeLeft = 0;
    private boolean swipeLeftBlocked = false;
    /**
     * Time of the last ACTION_DOWN. Move and up events compare the elapsed time against
     * TIME_LONG_PRESS.
     */
    private long initPressTime = -1;
    private long actualPressTime = -1;

    // Vai reproduzir com o talkback?
    private boolean playingWithTalkBack = false;

    /**
     * Builds the screen: inflates the layout, looks up every view, attaches all listeners, sets
     * the tab colours and list mode, and starts initTabs. The fragments do not exist yet when this
     * method returns, because initTabs creates them in a delayed task. A loading dialog opens
     * unless downloads are running or TalkBack is on, and onAsyncTaskEnded later hides it through
     * onHideProgressDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_bar_routes);

        System.out.println("THITabBarRoutesActivity ON CREATE");

        // Reference to currentActivity
        THIApplication.setCurrentActivity(this);

        densityDpi = getResources().getDisplayMetrics().densityDpi;

        Log.i("THITabBarRoutesActivity", "densityDpi=" + densityDpi);

        // ROOTVIEW
        rootView = (RelativeLayout)findViewById(R.id.RootView);

        // TOPMENU
        topMenu = (LinearLayout)findViewById(R.id.topMenu);

        bBack = (RelativeLayout)findViewById(R.id.bBack);
        bBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("BBACK ONTOUCH");

                System.out.println("ISVIDEOOPENED: " + isVideoOpened);
                System.out.println("ISVIDEOINITIALIZED: " + isVideoInitialized);
                System.out.println("ISFULLSCREEN: " + THISignLanguageManager.isFullScreen);

                // In details mode, back returns to the list of the current tab instead of leaving
                // the screen. Only in list mode does it go through onBackPressed.
                if (modeView == 2) {
                    changeToModeList();
                }
                else{
                    onBackPressed();
                }
            }
        });
        iBack = (ImageView)findViewById(R.id.iBack);

        bHome = (RelativeLayout)findViewById(R.id.bHome);
        bHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops any TalkBack reading before leaving. The settings, QR, mode and arrow
                // buttons start with the same guard.
                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

            	Intent intent = new Intent(THITabBarRoutesActivity.this, THIInitialActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing initial activity to the front and
                // removes the activities above it. finish() then closes this one as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
                finish();
            }
        });
        iHome = (ImageView)findViewById(R.id.iHome);

        bSettings = (RelativeLayout)findViewById(R.id.bSettings);
        bSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells onActivityResult that the return comes from settings, so it refreshes the
                // strings, the sizes and any open sign-language video.
                backFromSettings = true;

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                // Set current user language before open settings
                languageBeforeSettings = THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this);

                Intent intent  = new Intent(THITabBarRoutesActivity.this, THISettingsActivity.class );
                // Settings, the QR screen and the POIs screen all start with request code 1, and
                // onActivityResult does not look at the code; it relies on backFromSettings and
                // qrClicked instead.
                startActivityForResult(intent, 1);
            }
        });
        iSettings = (ImageView)findViewById(R.id.iSettings);

        bQR = (RelativeLayout)findViewById(R.id.bQR);
        iQR = (ImageView)findViewById(R.id.iQR);
        bQR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "QR clicked");

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                qrClicked = true;

                // Without camera permission the QR screen is not opened here.
                // onRequestPermissionsResult opens it after the grant, recognising the request by
                // qrClicked, which was set just above.
                if (ActivityCompat.checkSelfPermission(THITabBarRoutesActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(THITabBarRoutesActivity.this, new String[]{Manifest.permission.CAMERA}, 7000);
                }
                else {
                    Intent intent = new Intent(THITabBarRoutesActivity.this, THISearchQRCodeActivity.class);

                    // Send param to activity
                    Bundle b = new Bundle();
                    // The QR screen receives packetID -2. onRequestPermissionsResult passes the
                    // same value when it opens the QR screen after a grant.
                    b.putInt("packetID", -2);
                    intent.putExtras(b);

                    startActivityForResult(intent, 1);
                }
            }
        });

        // SEARCH BAR
        viewBarraAlteracao = (LinearLayout)findViewById(R.id.viewBarraAlteracao);

        bDestaques = (TextView)findViewById(R.id.bDestaques);
        bDestaques.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In list mode the featured tab only swaps in its list. In details mode it loads
                // the selected featured packet into the details view, and the first packet if none
                // was selected.
                if (modeView == 1) {
                    changeToFrag(0, false);
                }
                else {
                    if (THIDataProvider.getFeaturedPackets().length > 0) {
                        // Reset actual index
                        if (getActualFeaturedPacketIndex() < 0) {
                            setActualFeaturedPacketIndex(0);
                        }

                        setActualFeaturedPacketId(THIDataProvider.getFeaturedPackets()[getActualFeaturedPacketIndex()].getId());

                        // Load first packet
                        detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
                    }

                    // changeToFrag(3) shows detailsFeaturedFragment and sets modeView to 2.
                    // setActualTab runs after it, so changeToFrag picks its slide direction from
                    // the tab that was current before this tap.
                    changeToFrag(3, (modeView == 2 ? true : false));
                    setActualTab(1);

                    updateLabelResults();
                    refreshStrings();
                }

                // The tab colours are set after either mode's switch, so the buttons always show
                // the tapped tab as selected.
                bDestaques.setBackgroundColor(SELECTED_FEATURED_TAB_BG);
                bDestaques.setTextColor(SELECTED_FEATURED_TAB_TEXT);

                bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
                bMeus.setTextColor(UNSELECTED_TAB_TEXT);

                bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
                bNovos.setTextColor(UNSELECTED_TAB_TEXT);

                // Looks up the packet of the now current tab so TalkBack can read its name. The
                // ternary uses the installed-packet prefix when actualTab is 1 and the
                // available-packet prefix otherwise.
                THIPacket targetPacket = null;

                if (actualTab == 1) {
                    targetPacket = THIDataProvider.getPacketForId(actualFeaturedPacketId);
                }
                else if (actualTab == 2) {
                    targetPacket = THIDataProvider.getPacketForId(actualInstalledPacketId);
                }
                else if (actualTab == 3) {
                    targetPacket = THIDataProvider.getPacketForId(actualOnlinePacketId);
                }

                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this) && targetPacket != null) {
                    THIUtils.readText((actualTab == 1 ? getString(R.string.ALT_ACTUAL_INSTALLED_PACKET) : getString(R.string.ALT_ACTUAL_AVAILABLE_PACKET)) + targetPacket.getName(), THITabBarRoutesActivity.this, true);
                }
            }
        });

        bMeus = (TextView)findViewById(R.id.bList);
        bMeus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("onasynctaskended especial bmeus: " + getActualTab());

                // Tapping the installed tab while it is already current does nothing at all. The
                // featured and online tabs run their handlers again on every tap.
                if (getActualTab() != 2) {
                    if (modeView == 1) {
                        changeToFrag(1, false);
                    }
                    else {
                        if (THIDataProvider.getPackets().length > 0) {
                            // Reset actual index
                            if (getActualInstalledPacketIndex() < 0) {
                                setActualInstalledPacketIndex(0);
                            }

                            setActualInstalledPacketId(THIDataProvider.getPackets()[getActualInstalledPacketIndex()].getId());

                            // Installed packets that are also featured go to the featured details
                            // layout and the others to the plain details layout. Cases 6 and 4 of
                            // changeToFrag follow the same split below.
                            if (THIDataProvider.getPacketForId(getActualInstalledPacketId()).isFeatured()) {
                                detailsFeaturedFragment.changeContentToPacket(getActualInstalledPacketId());
                            }
                            else {
                                detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
                            }

                            THIPacket targetPacket = THIDataProvider.getPacketForId(actualInstalledPacketId);

                            if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this) && targetPacket != null) {
                                THIUtils.readText((actualTab == 2 ? getString(R.string.ALT_ACTUAL_INSTALLED_PACKET) : getString(R.string.ALT_ACTUAL_AVAILABLE_PACKET)) + targetPacket.getName(), THITabBarRoutesActivity.this, true);
                            }
                        }

                        // A null lookup, as when no installed packet is selected, falls back to
                        // the plain details fragment, case 4.
                        THIPacket packetForID = THIDataProvider.getPacketForId(actualInstalledPacketId);

                        if (packetForID == null) {
                            changeToFrag(4, (modeView == 2 ? true : false));
                        }
                        else if (packetForID.isFeatured()) {
                            changeToFrag(6, (modeView == 2 ? true : false));
                        }
                        else {
                            changeToFrag(4, (modeView == 2 ? true : false));
                        }

                        setActualTab(2);

                        updateLabelResults();
                        refreshStrings();
                    }

                    bDestaques.setBackgroundColor(UNSELECTED_FEATURED_TAB_BG);
                    bDestaques.setTextColor(UNSELECTED_FEATURED_TAB_TEXT);

                    bMeus.setBackgroundColor(SELECTED_TAB_BG);
                    bMeus.setTextColor(SELECTED_TAB_TEXT);

                    bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
                    bNovos.setTextColor(UNSELECTED_TAB_TEXT);

                    THIPacket targetPacket = null;

                    if (actualTab == 1) {
                        targetPacket = THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId);
                    }
                    else if (actualTab == 2) {
                        targetPacket = THIDataProvider.getPacketForId(actualInstalledPacketId);
                    }
                    else if (actualTab == 3) {
                        targetPacket = THIDataProvider.getPacketForId(actualOnlinePacketId);
                    }

                    if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this) && targetPacket != null) {
                        THIUtils.readText((actualTab == 2 ? getString(R.string.ALT_ACTUAL_INSTALLED_PACKET) : getString(R.string.ALT_ACTUAL_AVAILABLE_PACKET)) + targetPacket.getName(), THITabBarRoutesActivity.this, true);
                    }
                }
            }
        });

        bNovos = (TextView)findViewById(R.id.bMap);
        bNovos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("onasynctaskended especial bnovos: " + getActualTab());

                // The online tab needs a network connection. Without one only an alert appears,
                // and the tab, colours and fragment stay as they were.
                if (!THIUtils.isNetworkConnected(THITabBarRoutesActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                    builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                    builder.setMessage(getString(R.string.NO_INTERNET_WEBVIEW));
                    builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else{
                    if (modeView == 1) {
                        changeToFrag(2, false);
                    }
                    else {
                        if (THIDataProvider.getOnlinePackets().length > 0) {
                            // Any open audio or sign-language player belongs to the previous
                            // packet, so both are closed and their managers reset before the
                            // online details load.
                            viewVocalization.setVisibility(View.GONE);
                            isVocalizationOpened = false;
                            isVocalizationInitialized = false;
                            THIVocalizationManager.resetViewsAndFile();

                            videoView.setVisibility(View.GONE);
                            isVideoOpened = false;
                            isVideoInitialized = false;
                            THISignLanguageManager.resetViewsAndFile(true);

                            // Reset actual index (also past the end, once its route is installed)
                            if (getActualOnlinePacketIndex() < 0 || getActualOnlinePacketIndex() >= THIDataProvider.getOnlinePackets().length) {
                                setActualOnlinePacketIndex(0);
                            }

                            setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());

                            // Passes the resolved online id to the details fragment before
                            // changeToFrag(5) makes that fragment visible.
                            detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
                        }

                        changeToFrag(5, (modeView == 2 ? true : false));
                        setActualTab(3);

                        updateLabelResults();
                        refreshStrings();
                    }

                    bDestaques.setBackgroundColor(UNSELECTED_FEATURED_TAB_BG);
                    bDestaques.setTextColor(UNSELECTED_FEATURED_TAB_TEXT);

                    bNovos.setBackgroundColor(SELECTED_TAB_BG);
                    bNovos.setTextColor(SELECTED_TAB_TEXT);

                    bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
                    bMeus.setTextColor(UNSELECTED_TAB_TEXT);

                    // Runs again so tCountRoutes already holds the online tab's text when its
                    // content description is built from that text below.
                    updateLabelResults();

                    if (tCountRoutes.getText() != null) {
                        if (!tCountRoutes.getText().equals("")) {
                            // List mode (modeView 1) describes the count as a list total, and
                            // details mode (2) as a position within the list.
                            if (modeView == 1) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE) + " " + tCountRoutes.getText().toString());
                            }
                            else if (modeView == 2) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE_LIST) + " " + tCountRoutes.getText().toString());
                            }
                        }
                        else {
                            tCountRoutes.setContentDescription("");
                        }
                    }
                    else {
                        tCountRoutes.setContentDescription("");
                    }

                    THIPacket targetPacket = null;

                    if (actualTab == 1) {
                        targetPacket = THIDataProvider.getPacketForId(actualFeaturedPacketId);
                    }
                    else if (actualTab == 2) {
                        targetPacket = THIDataProvider.getOnlinePacketForId(actualInstalledPacketId);
                    }
                    else if (actualTab == 3) {
                        targetPacket = THIDataProvider.getOnlinePacketForId(actualOnlinePacketId);
                    }

                    if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this) && targetPacket != null) {
                        THIUtils.readText((actualTab == 3 ? getString(R.string.ALT_ACTUAL_INSTALLED_PACKET) : getString(R.string.ALT_ACTUAL_AVAILABLE_PACKET)) + targetPacket.getName(), THITabBarRoutesActivity.this, true);
                    }
                }
            }
        });


        countRoutes = (RelativeLayout)findViewById(R.id.countPOIS);
        tCountRoutes = (TextView)findViewById(R.id.tCountPOIS);

        bMode = (ImageView)findViewById(R.id.bMode);
        // Toggles between list and details mode for the current tab.
        bMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bModeCLicked");

                System.out.println("MODEVIEW: " + modeView);
                System.out.println("GETACTUALINSTALLEDPACKETID: " + getActualInstalledPacketId());
                System.out.println("GETACTUALINSTALLEDPACKETINDEXID: " + getActualInstalledPacketIndex());

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                if (modeView == 1) {
                    // On tabs 1 and 2 the index is set to -1 and the id to the first packet, then
                    // bPreviousClicked turns -1 into 0. Since 0 - 1 is negative it moves nothing
                    // and only refreshes the label, so the net result is index 0 on the first
                    // packet. Tab 3 sets the index to -1 and skips that step.
                    changeToModeDetails();

                    if (getActualTab() == 1 && THIDataProvider.getFeaturedPackets().length > 0) {
                        setActualFeaturedPacketIndex(-1);
                        setActualFeaturedPacketId(THIDataProvider.getFeaturedPackets()[0].getId());

                        bPreviousClicked();

                        detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
                    }
                    else if (getActualTab() == 2 && THIDataProvider.getPackets().length > 0) {
                        setActualInstalledPacketIndex(-1);
                        setActualInstalledPacketId(THIDataProvider.getPackets()[0].getId());

                        bPreviousClicked();

                        detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
                    }
                    else if (getActualTab() == 3 && THIDataProvider.getOnlinePackets().length > 0) {
                        setActualOnlinePacketIndex(-1);
                        setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[0].getId());

                        detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
                    }
                }
                else if (modeView == 2) {
                    // Leaving details mode closes both players, shows the list of the current tab
                    // and makes the container visible again.
                    viewVocalization.setVisibility(View.GONE);
                    isVocalizationOpened = false;
                    isVocalizationInitialized = false;
                    THIVocalizationManager.resetViewsAndFile();

                    videoView.setVisibility(View.GONE);
                    isVideoOpened = false;
                    isVideoInitialized = false;
                    THISignLanguageManager.resetViewsAndFile(true);

                    changeToModeList();
                    // Makes fragmentsContainner visible; updateLabelResults may have hidden it
                    // while a tab's list was empty.
                    showDetailsTab();
                }
            }
        });

        // BOTTOM BAR
        bottomBar = (RelativeLayout)findViewById(R.id.bottomBar);

        bStartOrDownload = (TextView)findViewById(R.id.bStartOrDownload);
        bStartOrDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bStartOrDownloadClicked");

                // From Android 6 (API level M, 23) location permissions must be granted at run
                // time. Older versions go straight to the start-or-download action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startOrDownloadClicked = true;

                    // Both coarse and fine location must be granted. Otherwise the answer comes
                    // back through onRequestPermissionsResult, which runs bStartOrDownloadClicked
                    // whether or not the user grants them.
                    if (ActivityCompat.checkSelfPermission(THITabBarRoutesActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(THITabBarRoutesActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(THITabBarRoutesActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 7000);
                    }
                    else {
                        // initLocation runs before the action so a packet that is opened can use
                        // location right away.
                        THIApplication.initLocation();
                        bStartOrDownloadClicked();
                    }
                }
                else {
                    bStartOrDownloadClicked();
                }
            }
        });

        bPrevious = (ImageView)findViewById(R.id.bPrevious);
        bPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bPreviousClicked");

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                // bPreviousClicked moves the selection and rewrites tCountRoutes, and the
                // description below is rebuilt from that new text.
                bPreviousClicked();

                if (tCountRoutes.getText() != null) {
                    if (!tCountRoutes.getText().equals("")) {
                        // List mode uses the plain counting strings for every tab. Details mode
                        // uses the _LIST strings for tabs 2 and 3 but keeps the plain featured
                        // string for tab 1.
                        if (modeView == 1) {
                            if (actualTab == 1) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 2) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 3) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE) + " " + tCountRoutes.getText().toString());
                            }
                        }
                        else {
                            if (actualTab == 1) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 2) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED_LIST) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 3) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE_LIST) + " " + tCountRoutes.getText().toString());
                            }
                        }

                        // Looks up the packet now selected so TalkBack can read its name after the
                        // move.
                        THIPacket targetPacket = null;

                        if (actualTab == 1) {
                            targetPacket = THIDataProvider.getPacketForId(actualFeaturedPacketId);
                        }
                        else if (actualTab == 2) {
                            targetPacket = THIDataProvider.getPacketForId(actualInstalledPacketId);
                        }
                        else if (actualTab == 3) {
                            targetPacket = THIDataProvider.getPacketForId(actualOnlinePacketId);
                        }

                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this) && targetPacket != null) {
                            THIUtils.readText((actualTab == 1 ? getString(R.string.ALT_ACTUAL_INSTALLED_PACKET) : getString(R.string.ALT_ACTUAL_AVAILABLE_PACKET)) + targetPacket.getName(), THITabBarRoutesActivity.this, true);
                        }
                    }
                    else {
                        tCountRoutes.setContentDescription("");
                    }
                }
                else {
                    tCountRoutes.setContentDescription("");
                }
            }
        });

        bNext = (ImageView)findViewById(R.id.bNext);
        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bNextClicked");

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                // Same flow as the previous button: move, then rebuild the count description and
                // read the new packet's name when TalkBack is on.
                bNextClicked();

                // After bNext, each tab gets a new description.
                if (tCountRoutes.getText() != null) {
                    if (!tCountRoutes.getText().equals("")) {
                        if (modeView == 1) {
                            if (actualTab == 1) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 2) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 3) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE) + " " + tCountRoutes.getText().toString());
                            }
                        }
                        else {
                            if (actualTab == 1) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 2) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED_LIST) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 3) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE_LIST) + " " + tCountRoutes.getText().toString());
                            }
                        }

                        THIPacket targetPacket = null;

                        if (actualTab == 1) {
                            targetPacket = THIDataProvider.getPacketForId(actualFeaturedPacketId);
                        }
                        else if (actualTab == 2) {
                            targetPacket = THIDataProvider.getPacketForId(actualInstalledPacketId);
                        }
                        else if (actualTab == 3) {
                            targetPacket = THIDataProvider.getPacketForId(actualOnlinePacketId);
                        }

                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this) && targetPacket != null) {
                            THIUtils.readText((actualTab == 1 ? getString(R.string.ALT_ACTUAL_INSTALLED_PACKET) : getString(R.string.ALT_ACTUAL_AVAILABLE_PACKET)) + targetPacket.getName(), THITabBarRoutesActivity.this, true);
                        }
                    }
                    else {
                        tCountRoutes.setContentDescription("");
                    }
                }
                else {
                    tCountRoutes.setContentDescription("");
                }
            }
        });

        // Vocalization
        viewVocalization = (RelativeLayout)findViewById(R.id.viewVocalization);
        // The player buttons only forward the tap to THIVocalizationManager, which keeps its own
        // playback state.
        b_backward = (ImageView)findViewById(R.id.b_backward);
        b_backward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                THIVocalizationManager.backward();
            }
        });

        b_forward = (ImageView)findViewById(R.id.b_forward);
        b_forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                THIVocalizationManager.forward();
            }
        });

        b_play_pause = (ImageView)findViewById(R.id.b_play_pause);
        b_play_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                THIVocalizationManager.playPause();
            }
        });

        // Hides the backward, forward and play buttons until bVocClicked has prepared a file and
        // calls enableMediaPlayer. It must run after those three buttons have been looked up,
        // since it uses them directly.
        disableMediaPlayer();

        b_close_player = (ImageView)findViewById(R.id.b_close_player);
        b_close_player.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the bar. The prepared player stays, so the next bVocClicked only shows
                // the bar again.
                hideVocalizacao();
            }
        });

        pgb_play_pauseer = (ProgressBar)findViewById(R.id.pgb_play_pauseer);
        t_total_time = (TextView)findViewById(R.id.t_total_time);
        t_current_time = (TextView)findViewById(R.id.t_current_time);
        // These go into static fields, so the views handed to THIVocalizationManager are always
        // the latest activity's.
        b_VocActualTime = (TextView)findViewById(R.id.b_VocActualTime);
        b_VocTotalTime = (TextView)findViewById(R.id.b_VocTotalTime);


        // VIDEOS
        videoView = (RelativeLayout)findViewById(R.id.videoView);

        // Delete or update view

        bInstallAditives = (TextView)findViewById(R.id.bInstallAditives);
        // Each menu button passes an action code to hideDeleteAndUpdate, which plays the closing
        // animation and then opens the additives panel for it: 0 install, 1 remove, 2 update, -1
        // close only.
        bInstallAditives.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "Instala\u00c3\u00a7\u00c3\u00a3o de aditivos");

                hideDeleteAndUpdate(0);
            }
        });

        bRemoveRoute = (TextView)findViewById(R.id.bRemoveRoute);
        // Remove starts disabled. showDeleteAndUpdate enables it and hideDeleteAndUpdate disables
        // it again, so it responds only while the menu is open.
        bRemoveRoute.setClickable(false);
        bRemoveRoute.setEnabled(false);
        bRemoveRoute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteAndUpdate(1);
            }
        });

        bUpdateRoute = (TextView)findViewById(R.id.bUpdateRoute);
        bUpdateRoute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteAndUpdate(2);
            }
        });

        bCancelMenu = (TextView)findViewById(R.id.bCancelMenu);
        bCancelMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "Cancelar menu");

                bRemoveRoute.setEnabled(false);
                hideDeleteAndUpdate(-1);
            }
        });

        // The overlay starts hidden. The menu and the additives panel make it visible when they
        // open.
        viewHidePacket = (RelativeLayout)findViewById(R.id.viewHidePacket);
        viewHidePacket.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        viewHidePacket.setVisibility(View.GONE);

        // Fragments
        fragmentsContainner = (FrameLayout)findViewById(R.id.fragmentsContainner);

        // Variables
        UNSELECTED_FEATURED_TAB_BG = Color.parseColor("#E6E7E8");
        // The static tab colours get their values here. A view coloured with them before this line
        // would have received 0.
        UNSELECTED_FEATURED_TAB_TEXT = Color.BLACK;

        SELECTED_FEATURED_TAB_BG = Color.parseColor("#90b13a");
        SELECTED_FEATURED_TAB_TEXT = Color.WHITE;

        UNSELECTED_TAB_BG = Color.parseColor("#E6E7E8");
        UNSELECTED_TAB_TEXT = Color.BLACK;

        SELECTED_TAB_BG = Color.BLACK;
        SELECTED_TAB_TEXT = Color.WHITE;

        // Initialize mode view
        modeView = 1;

        // GESTURES
        rootView.setOnTouchListener(new OnSwipeTouchListener(THITabBarRoutesActivity.this) {
            // gestureDetector comes from OnSwipeTouchListener. Returning its result lets rootView
            // consume the touch only when the detector does.
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

            // Swipe callbacks run on the UI thread. Right runs myRightAction and left runs
            // myLeftAction, which click bPrevious and bNext after their own mode checks.
            public void onSwipeRight() {
                THITabBarRoutesActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        myRightAction();
                    }
                });
            }

            public void onSwipeLeft() {
                THITabBarRoutesActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        myLeftAction();
                    }
                });
            }

            public void onSwipeTop() {
                swipeUpSwiped();
            }

            public void onSwipeBottom() {
                swipeDownSwiped();
            }
        });

        // Initialize interface components
        bDestaques.setBackgroundColor(SELECTED_FEATURED_TAB_BG);
        // Initial tab colours: featured selected, the other two unselected, matching actualTab's
        // starting value of 1.
        bDestaques.setTextColor(SELECTED_FEATURED_TAB_TEXT);

        bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
        bMeus.setTextColor(UNSELECTED_TAB_TEXT);

        bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
        bNovos.setTextColor(UNSELECTED_TAB_TEXT);

        featuredPacketsIsLoading = true;
        packetsIsLoading = true;
        onlinePacketsIsLoading = true;

        // Button description
        if (getActualTab() == 1) {
            // actualTab still holds its starting value 1 here, so the button starts with the start
            // text; changeToModeDetails and refreshStrings set the real text per packet later.
            bStartOrDownload.setText(getString(R.string.ROUTES_START));
        }
        else {
            bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
        }

        // All six selection fields start at -1, so the first details view of each tab falls back
        // to index 0.
        setActualFeaturedPacketId(-1);
        setActualFeaturedPacketIndex(-1);

        setActualInstalledPacketId(-1);
        setActualInstalledPacketIndex(-1);

        setActualOnlinePacketId(-1);
        setActualOnlinePacketIndex(-1);

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            // Opens the install/remove/update menu only while THIPacketDownloadsManager.packetId
            // is empty, the same test bStartOrDownloadClicked uses before it starts a download.
            // Returning false otherwise leaves the press unconsumed. dispatchTouchEvent fires this
            // listener through performLongClick.
            public boolean onLongClick(View view) {
                System.out.println("LONG CLICK");

                if (THIPacketDownloadsManager.packetId.equals("")) {
                    showDeleteAndUpdate();

                    return true;
                }

                return false;
            }
        });

        viewHidePacket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay closes whichever menu is open. While the additives panel is
                // still fading in or out the tap is ignored, so two fade timers are not started
                // together.
                if (additivesList.getVisibility() == View.VISIBLE) {
                    if (onAnimationTableAdds) {
                        return;
                    }
                    else {
                        hideAdditives();
                    }
                } else if (onDeleteOrUpdateMode) {
                    hideDeleteAndUpdate(-1);
                }

                // The row covers are hidden in every case, even when no menu was open.
                viewHideActionAudioDesc.setVisibility(View.GONE);
                viewHideActionLangGest.setVisibility(View.GONE);
            }
        });

        // Replaces the touch listener set on the overlay above. It passes the event to the
        // overlay's own onTouchEvent so its click listener still fires, then feeds the gesture
        // detector, whose horizontal swipe callbacks here do nothing.
        viewHidePacket.setOnTouchListener(new OnSwipeTouchListener(THITabBarRoutesActivity.this) {
            public boolean onTouch(View v, MotionEvent event) {
                viewHidePacket.onTouchEvent(event);

                return gestureDetector.onTouchEvent(event);
            }

            public void onSwipeLeft() {
            }

            public void onSwipeRight() {
            }

            public void onSwipeTop() {
                swipeUpSwiped();
            }

            public void onSwipeBottom() {
                swipeDownSwiped();
            }
        });

        // Make view visible and hide it
        viewVocalization.setVisibility(View.VISIBLE);
        // The bar takes part in layout from the start but is invisible. showVocalizacao sets alpha
        // back to 1, and packet changes in bPreviousClicked and bNextClicked set it to 0 again.
        viewVocalization.setAlpha(0.0f);

        bDestaques.setTypeface(THIUtils.FONT_REGULAR);
        bMeus.setTypeface(THIUtils.FONT_REGULAR);
        bNovos.setTypeface(THIUtils.FONT_REGULAR);
        tCountRoutes.setTypeface(THIUtils.FONT_LIGHT);
        bStartOrDownload.setTypeface(THIUtils.FONT_REGULAR);

        // The container stays hidden until onAsyncTaskEnded reports that the featured or online
        // list has loaded.
        fragmentsContainner.setVisibility(View.GONE);

        initTabs();

        if (progDailog != null && progDailog.isShowing()) {
            progDailog.dismiss();
        }

        System.out.println("LOADING DIALOG 1");
        // No loading dialog while downloads are running or TalkBack is active. Cancelling the
        // dialog leaves the screen through onBackPressed, as every loading dialog in this class
        // does.
        if (THIPacketDownloadsManager.getNumberOfCurrentDownloads() == 0 && !THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.MESSAGE_ALERT_LOADING_PACKETS));
            progDailog.setCancelable(true);
            progDailog.setCanceledOnTouchOutside(false);
            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
        }

        // Content descriptions for the fixed buttons; TalkBack reads these instead of the icons.
        bBack.setContentDescription(getString(R.string.ALT_BACK));
        bHome.setContentDescription(getString(R.string.ALT_HOME));
        bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
        bQR.setContentDescription(getString(R.string.ALT_QR));

        bDestaques.setContentDescription(getString(R.string.ALT_FEATURED));
        bMeus.setContentDescription(getString(R.string.ALT_INSTALLED));
        bNovos.setContentDescription(getString(R.string.ALT_AVAILABLE));

        if (tCountRoutes.getText() != null) {
            if (!tCountRoutes.getText().equals("")) {
                // At this point actualTab is still 1, so this first branch decides the starting
                // description.
                if (actualTab == 1) {
                    tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED_LIST) + " " + tCountRoutes.getText().toString());
                }
                else if (actualTab == 2) {
                    tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE_LIST) + " " + tCountRoutes.getText().toString());
                }
            }
            else {
                tCountRoutes.setContentDescription("");
            }
        }
        else {
            tCountRoutes.setContentDescription("");
        }

        bMode.setContentDescription(getString(R.string.ALT_BMODE1));
        bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
        bNext.setContentDescription(getString(R.string.ALT_BNEXT));

        // Additives mode
        additivesList = (LinearLayout)findViewById(R.id.menuPacketActions);

        bActionPercurso = (RelativeLayout)findViewById(R.id.bActionPercurso);
        // Row toggle for additive "0", driven by additivesActualMode. In install (0) and update
        // (2) modes it flips only this row. In remove mode (1), selecting it also selects every
        // other offered row through selectAllToRemove and takes rows "1" and "2" out of TalkBack's
        // order; deselecting undoes both through revertSelectAllToRemove.
        bActionPercurso.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bActionPercurso");

                switch (additivesActualMode) {
                    case 0: {
                        for (String s : actualSelectedAdditives) {
                            System.out.println("ACTUALSELECT: " + s);
                        }

                        // The contains check makes the click a toggle: the first click adds "0"
                        // and marks the row, the next click removes it and restores the row's
                        // stripe.
                        if (!actualSelectedAdditives.contains("0")) {
                            System.out.println("BACTIONPERCURSO IF 1");

                            iActionPercurso.setBackgroundResource(R.mipmap.icone_check_packets);
                            iActionPercurso.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("0");

                            bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionPercurso.setTextColor(Color.BLACK);

                            // viewLine1 is shown while row "0" is selected and hidden when it is
                            // deselected.
                            viewLine1.setVisibility(View.VISIBLE);

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet_selected));
                            // Sending the accessibility-focus event makes TalkBack move to the row
                            // and read its new description straight away.
                            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            System.out.println("BACTIONPERCURSO IF 2");

                            iActionPercurso.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("0");

                            // colorToAdditive holds the stripe colour given to this row when the
                            // panel opened, so deselecting restores the row's own colour.
                            bActionPercurso.setBackgroundColor(Color.parseColor(colorToAdditive.get("0")));
                            tActionPercurso.setTextColor(Color.WHITE);

                            viewLine1.setVisibility(View.GONE);

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet));
                            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                    case 1: {
                        if (!actualSelectedAdditives.contains("0")) {
                            iActionPercurso.setBackgroundResource(R.mipmap.icone_delete);
                            iActionPercurso.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("0");

                            bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionPercurso.setTextColor(Color.BLACK);

                            viewLine1.setVisibility(View.VISIBLE);

                            // In remove mode, choosing the base row pulls in every other offered
                            // row, and their covers are shown over them.
                            selectAllToRemove();

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet_selected));

                            bActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            bActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                            // Spoken feedback replaces the focus event in this mode, telling the
                            // user that everything was selected.
                            if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                                THIUtils.readText(getString(R.string.ALT_ALL_SELECTED), THITabBarRoutesActivity.this, true);
                            }
                        } else {
                            iActionPercurso.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("0");

                            bActionPercurso.setBackgroundColor(Color.parseColor(colorToAdditive.get("0")));
                            tActionPercurso.setTextColor(Color.WHITE);

                            viewLine1.setVisibility(View.GONE);

                            revertSelectAllToRemove();

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet));

                            bActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            bActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                            if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                                THIUtils.readText(getString(R.string.ALT_ALL_DESSELECTED), THITabBarRoutesActivity.this, true);
                            }
                        }

                        break;
                    }
                    case 2: {
                        if (!actualSelectedAdditives.contains("0")) {
                            iActionPercurso.setBackgroundResource(R.mipmap.icone_check_packets);
                            iActionPercurso.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("0");

                            bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionPercurso.setTextColor(Color.BLACK);

                            viewLine1.setVisibility(View.VISIBLE);

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet_selected));
                            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            iActionPercurso.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("0");

                            bActionPercurso.setBackgroundColor(Color.parseColor(colorToAdditive.get("0")));
                            tActionPercurso.setTextColor(Color.WHITE);

                            viewLine1.setVisibility(View.GONE);

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet));
                            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                }
            }
        });

        tActionPercurso = (TextView) findViewById(R.id.tActionPercurso);

        iActionPercurso = (ImageView) findViewById(R.id.iActionPercurso);

        bActionLangGest = (RelativeLayout) findViewById(R.id.bActionLangGest);
        // Toggle for additive "1". All three modes behave alike except that remove mode shows the
        // delete icon instead of the check icon. viewLine2 follows this row's selection.
        bActionLangGest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bActionLangGest");

                // 0: install aditivos de instalacao
                // 1: remover aditivos
                // 2: atualizar aditivos

                switch (additivesActualMode) {
                    case 0: {

                        if (!actualSelectedAdditives.contains("1")) {
                            iActionLangGest.setBackgroundResource(R.mipmap.icone_check_packets);
                            iActionLangGest.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("1");

                            bActionLangGest.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionLangGest.setTextColor(Color.BLACK);

                            viewLine2.setVisibility(View.VISIBLE);

                            bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest_selected));
                            bActionLangGest.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            iActionLangGest.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("1");

                            bActionLangGest.setBackgroundColor(Color.parseColor(colorToAdditive.get("1")));
                            tActionLangGest.setTextColor(Color.WHITE);

                            viewLine2.setVisibility(View.GONE);

                            bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest));
                            bActionLangGest.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                    case 1: {
                        if (!actualSelectedAdditives.contains("1")) {
                            iActionLangGest.setBackgroundResource(R.mipmap.icone_delete);
                            iActionLangGest.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("1");

                            bActionLangGest.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionLangGest.setTextColor(Color.BLACK);

                            viewLine2.setVisibility(View.VISIBLE);

                            bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest_selected));
                            bActionLangGest.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            iActionLangGest.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("1");

                            bActionLangGest.setBackgroundColor(Color.parseColor(colorToAdditive.get("1")));
                            tActionLangGest.setTextColor(Color.WHITE);

                            viewLine2.setVisibility(View.GONE);

                            bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest));
                            bActionLangGest.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                    case 2: {
                        if (!actualSelectedAdditives.contains("1")) {
                            iActionLangGest.setBackgroundResource(R.mipmap.icone_check_packets);
                            iActionLangGest.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("1");

                            bActionLangGest.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionLangGest.setTextColor(Color.BLACK);

                            viewLine2.setVisibility(View.VISIBLE);

                            bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest_selected));
                            bActionLangGest.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            iActionLangGest.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("1");

                            bActionLangGest.setBackgroundColor(Color.parseColor(colorToAdditive.get("1")));
                            tActionLangGest.setTextColor(Color.WHITE);

                            viewLine2.setVisibility(View.GONE);

                            bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest));
                            bActionLangGest.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                }
            }
        });

        tActionLangGest = (TextView) findViewById(R.id.tActionLangGest);

        iActionLangGest = (ImageView) findViewById(R.id.iActionLangGest);

        bActionAudioDesc = (RelativeLayout) findViewById(R.id.bActionAudioDesc);
        // Toggle for additive "2", with the same per-mode icons as the other rows. This row has no
        // divider view of its own.
        bActionAudioDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bActionAudioDesc");

                // 0: install aditivos de instalacao
                // 1: remover aditivos
                // 2: atualizar aditivos

                switch (additivesActualMode) {
                    case 0: {
                        if (!actualSelectedAdditives.contains("2")) {
                            iActionAudioDesc.setBackgroundResource(R.mipmap.icone_check_packets);
                            iActionAudioDesc.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("2");

                            bActionAudioDesc.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionAudioDesc.setTextColor(Color.BLACK);

                            bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc_selected));
                            bActionAudioDesc.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            iActionAudioDesc.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("2");

                            bActionAudioDesc.setBackgroundColor(Color.parseColor(colorToAdditive.get("2")));
                            tActionAudioDesc.setTextColor(Color.WHITE);

                            bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc));
                            bActionAudioDesc.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                    case 1: {
                        if (!actualSelectedAdditives.contains("2")) {
                            iActionAudioDesc.setBackgroundResource(R.mipmap.icone_delete);
                            iActionAudioDesc.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("2");

                            bActionAudioDesc.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionAudioDesc.setTextColor(Color.BLACK);

                            bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc_selected));
                            bActionAudioDesc.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            iActionAudioDesc.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("2");

                            bActionAudioDesc.setBackgroundColor(Color.parseColor(colorToAdditive.get("2")));
                            tActionAudioDesc.setTextColor(Color.WHITE);

                            bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc));
                            bActionAudioDesc.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                    case 2: {
                        if (!actualSelectedAdditives.contains("2")) {
                            iActionAudioDesc.setBackgroundResource(R.mipmap.icone_check_packets);
                            iActionAudioDesc.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("2");

                            bActionAudioDesc.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionAudioDesc.setTextColor(Color.BLACK);

                            bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc_selected));
                            bActionAudioDesc.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            iActionAudioDesc.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("2");

                            bActionAudioDesc.setBackgroundColor(Color.parseColor(colorToAdditive.get("2")));
                            tActionAudioDesc.setTextColor(Color.WHITE);

                            bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc));
                            bActionAudioDesc.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }

                        break;
                    }
                }
            }
        });

        tActionAudioDesc = (TextView) findViewById(R.id.tActionAudioDesc);

        iActionAudioDesc = (ImageView) findViewById(R.id.iActionAudioDesc);

        bActionAdditives = (TextView) findViewById(R.id.bActionAdditives);
        // Sends the current selection to the confirmation method of the mode that opened the
        // panel.
        bActionAdditives.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bActionAdditives");

                // The selection is sorted first, so the ask* methods see ids in
                // THIUtils.sortAdditives order whatever order the rows were clicked in.
                if (actualSelectedAdditives != null && !actualSelectedAdditives.isEmpty()) {
                    actualSelectedAdditives = THIUtils.sortAdditives(actualSelectedAdditives);
                }

                // 0: install aditivos de instalacao
                // 1: remover aditivos
                // 2: atualizar aditivos

                switch (additivesActualMode) {
                    case 0: {
                        askInstallAdditives(actualSelectedAdditives);
                        break;
                    }
                    case 1: {
                        askRemoveAdditives(actualSelectedAdditives);
                        break;
                    }
                    case 2: {
                        askUpdateAdditives(actualSelectedAdditives);
                        break;
                    }
                }
            }
        });

        bCancelAdditives = (TextView) findViewById(R.id.bCancelAdditives);
        bCancelAdditives.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bCancelAdditives");

                // hideAdditives starts the fade-out, which clears these collections again when it
                // ends. Clearing them now empties the selection at once, and setting the mode to
                // -1 makes any row tap during the fade match no case.
                hideAdditives();

                additivesActualMode = -1;

                actualSelectedAdditives.clear();
                colorToAdditive.clear();

                viewHideActionAudioDesc.setVisibility(View.GONE);
                viewHideActionLangGest.setVisibility(View.GONE);
            }
        });

        viewHideActionPercurso = (RelativeLayout) findViewById(R.id.viewHideActionPercurso);
        viewHideActionLangGest = (RelativeLayout) findViewById(R.id.viewHideActionLangGest);
        viewHideActionAudioDesc = (RelativeLayout) findViewById(R.id.viewHideActionAudioDesc);

        viewHideActionPercurso.setVisibility(View.GONE);
        viewHideActionLangGest.setVisibility(View.GONE);
        viewHideActionAudioDesc.setVisibility(View.GONE);

        viewLine1 = (RelativeLayout) findViewById(R.id.viewLine1);
        viewLine2 = (RelativeLayout) findViewById(R.id.viewLine2);

        // Created last, after every listener that reads them. Listeners only run once onCreate has
        // returned, so they always find these collections in place.
        actualSelectedAdditives = new ArrayList<>();
        colorToAdditive = new HashMap<>();

        // Only logs the stored preferences; nothing here changes state.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        System.out.println("TABBARROUTES ONCREATE: " + settings.getString("additives_manager", ""));

        // Log every stored preference
        Map<String,?> keys = settings.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            Log.d("ONCREATE values",entry.getKey() + ": " + entry.getValue().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        THIApplication.setCurrentActivity(this);
        resizeActivityLayout();

        System.out.println("PASSEI NO ONRESUME THITABROUTESACTIVITY");
        int auxRemoving = isRemoving;
        isRemoving = 0;

        // isAdded skips fragments that were never placed in the container or have been removed.
        if (detailsFeaturedFragment != null && detailsFeaturedFragment.isAdded())
        {
            detailsFeaturedFragment.reloadWebview();
        }

        if (detailsInstalledFragment != null && detailsInstalledFragment.isAdded())
        {
            detailsInstalledFragment.reloadWebview();
        }

        if (detailsAvailableFragment != null && detailsAvailableFragment.isAdded())
        {
            detailsAvailableFragment.reloadWebview();
        }
    }

    @Override
    public void onPause() {
        System.out.println("PASSEI NO ONRESUME THITABROUTESACTIVITY");

        // Paramos a leitura do TalkBack ao sair
        if (playingWithTalkBack)
        {
            THIUtils.stopReadingTextWithTalkBack();
            setIsPlayingVocalizationWithTalkBack(false);
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Checamos se estamos no fullscreen de lingua gestual
        if (THISignLanguageManager.isFullScreen)
        {
            // fechamos o ecra inteiro e voltamos ao separador "Meus"
            THISignLanguageManager.closeFullScreen();

            // Clicking the installed tab rebuilds the installed view after the full-screen video
            // closes. If the installed tab is already current, that click does nothing.
            bMeus.performClick();
        }
        // Se nao, paramos a leitura e cancelamos a obtencao de pacotes
        else
        {
            if (playingWithTalkBack)
            {
                THIUtils.stopReadingTextWithTalkBack();
                setIsPlayingVocalizationWithTalkBack(false);
            }

            if (availableRoutesFragment != null) {
                // cancelGetPackets is wrapped so any Throwable from it is swallowed and back
                // navigation continues.
                try {
                    availableRoutesFragment.cancelGetPackets();
                } catch (Throwable e) { }
            }

            // fechando os players de vocalizacao e sinalizacao caso estejam abertos
            viewVocalization.setVisibility(View.GONE);
            isVocalizationOpened = false;
            isVocalizationInitialized = false;
            THIVocalizationManager.resetViewsAndFile();

            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            System.out.println("ON BACK PRESSED");
            // Detaches drawable callbacks and empties the view tree before the activity finishes,
            // so nothing below may use these views afterwards.
            unbindDrawables(rootView);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for settings, the QR screen and the POIs screen alike. The flags set before launch
        // decide what is refreshed.
        super.onActivityResult(requestCode, resultCode, data);

        // Vindo das configuracoes
        if (backFromSettings)
        {
            System.out.println("BACK FROM SETTINGS");
            // Se tivermos mudado de idioma, limpamos a base de dados online
            if (languageBeforeSettings != THIUserDefaults.getUserLanguage(this) && !qrClicked)
                THIDataProvider.clearOnlinePackets();

            // Strings are read again from resources so a changed language shows at once, and each
            // existing fragment then re-applies its own font scaling.
            refreshStrings();

            if (featuredRoutesFragment != null)
                featuredRoutesFragment.resizeActivityLayout();

            if (installedRoutesFragment != null)
                installedRoutesFragment.resizeActivityLayout();

            if (availableRoutesFragment != null)
                availableRoutesFragment.resizeActivityLayout();

            if (detailsFeaturedFragment != null)
                detailsFeaturedFragment.resizeActivityLayout();

            if (detailsInstalledFragment != null)
                detailsInstalledFragment.resizeActivityLayout();

            if (detailsAvailableFragment != null)
                detailsAvailableFragment.resizeActivityLayout();

            System.out.println("ACTIVITY RESULT ISVIDEOPLAYING: " + THISignLanguageManager.isVideoPlaying());

            // A sign-language video that was playing is closed and opened again by clicking the
            // fragment's button, so it is rebuilt at the current sizes. Only tabs 1 and 2 are
            // handled.
            if (THISignLanguageManager.isVideoPlaying())
            {
                if (getActualTab() == 1)
                {
                    try {
                        THISignLanguageManager.closeVideo();
                        THISignLanguageManager.resizeActivityLayout();
                        detailsFeaturedFragment.bLingGest.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getActualTab() == 2)
                {
                    try {
                        THISignLanguageManager.closeVideo();
                        THISignLanguageManager.resizeActivityLayout();
                        detailsInstalledFragment.bLingGest.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Cleared so a later return from another screen does not repeat this refresh.
            backFromSettings = false;
        }

        // Recriamos tudo pois houve troca de idioma
        if (languageBeforeSettings != THIUserDefaults.getUserLanguage(this) && !qrClicked)
        {
            // A language change makes every list stale. All selections go back to -1, the screen
            // returns to the featured list, the provider caches are cleared, all seven fragments
            // are removed, and initTabs builds new ones in the new language and profile.
            setActualTab(1);
            modeView = 1;
            setActualFeaturedPacketId(-1);
            setActualFeaturedPacketIndex(-1);
            setActualInstalledPacketId(-1);
            setActualInstalledPacketIndex(-1);
            setActualOnlinePacketId(-1);
            setActualOnlinePacketIndex(-1);
            bMode.setBackgroundResource(R.mipmap.btn_detalhe);
            bottomBar.setVisibility(View.GONE);
            modeView = 1;
            bMode.setContentDescription(getString(R.string.ALT_BMODE2));

            // Limpamos toda a DataBase
            THIDataProvider.clearFeaturedPackets();
            THIDataProvider.clearOnlinePackets();
            THIDataProvider.clearInstalledPackets();

            // Resetamos o FIRST RUN
            THIFeaturedPacketsListFragment.firstRun = true;

            // One transaction removes all seven fragments. initTabs then creates new instances and
            // adds only the featured list.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(featuredRoutesFragment);
            transaction.remove(installedRoutesFragment);
            transaction.remove(availableRoutesFragment);
            transaction.remove(detailsFeaturedFragment);
            transaction.remove(detailsFeaturedInstalledFragment);
            transaction.remove(detailsInstalledFragment);
            transaction.remove(detailsAvailableFragment);
            transaction.commit();

            bDestaques.setBackgroundColor(SELECTED_FEATURED_TAB_BG);
            bDestaques.setTextColor(SELECTED_FEATURED_TAB_TEXT);
            bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
            bMeus.setTextColor(UNSELECTED_TAB_TEXT);
            bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
            bNovos.setTextColor(UNSELECTED_TAB_TEXT);

            // Limpamos os textos
            clearLabelResults();

            initTabs();

            // -1 marks that no fragment has been shown since the rebuild.
            lastNumFrag = -1;

            if (progDailog != null && progDailog.isShowing())
                progDailog.dismiss();

            System.out.println("LOADING DIALOG 2");

            // A loading dialog covers the reload. onAsyncTaskEnded dismisses it when a list
            // reports back.
            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.MESSAGE_ALERT_LOADING_PACKETS));
            progDailog.setCancelable(true);
            progDailog.setCanceledOnTouchOutside(false);
            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    onBackPressed();
                }
            });

            updateLabelResults();
        }

        // Cleared so the next result is not treated as coming from the QR screen.
        qrClicked = false;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        return super.onKeyDown(keycode, e);
    }

    /**
     * Builds all seven fragments with the user's language abbreviation and profile name in upper
     * case, but adds only the featured list to the container. changeToFrag or onAsyncTaskEnded
     * attach the others later. The Timer thread only waits; the work runs through runOnUiThread
     * because fragment transactions and views are used there.
     */
    private void initTabs()
    {
        // Os fragments sao criados no UI thread apos um atraso de 100 ms
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        featuredRoutesFragment = new THIFeaturedPacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        installedRoutesFragment = new THIInstalledPacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        availableRoutesFragment = new THIOnlinePacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        // The boolean passed to each details fragment is true for the featured and
                        // installed ones and false for the online one.
                        detailsFeaturedFragment = new THIFeaturedRouteDetailsFragment(true);
                        detailsInstalledFragment = new THIRouteDetailsFragment(true);
                        detailsFeaturedInstalledFragment = new THIFeaturedRouteDetailsFragment(true);
                        detailsAvailableFragment = new THIRouteDetailsFragment(false);

                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        transaction.add(R.id.fragmentsContainner, featuredRoutesFragment);

                        transaction.commit();
                        System.out.println("GET COUNT ROUTES: " + installedRoutesFragment.getContRoutes());
                        System.out.println("GET ACTUAL ONLINES: " + getActualOnlinePacketId());
                    }
                });
            }
        }, 100);
    }

    /**
     * Rebuilds only the installed and online fragments and puts the installed details, for the
     * current installed id, into the container, with the same 100 ms delay and UI-thread hand-off
     * as initTabs.
     */
    private void initTabs2()
    {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        installedRoutesFragment = new THIInstalledPacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        installedRoutesFragment.updatePackets();
                        availableRoutesFragment = new THIOnlinePacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        detailsInstalledFragment = new THIRouteDetailsFragment(true);
                        detailsAvailableFragment = new THIRouteDetailsFragment(false);

                        System.out.println("GET ACTUAL INSTALLED PACKET ID #: " + getActualInstalledPacketId());

                        detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());

                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.fragmentsContainner, detailsInstalledFragment);

                        transaction.commit();
                        System.out.println("GET COUNT ROUTES: " + installedRoutesFragment.getContRoutes());
                        System.out.println("GET ACTUAL ONLINES: " + getActualOnlinePacketId());
                    }
                });
            }
        }, 100);
    }

	// 0-2 are the list tabs (featured, installed, online), 3-6 the detail views
	private void changeToFrag(int numFrag, boolean animated){
		// Shows fragment numFrag in the container. Each case creates its fragment if it is
		// missing, adds a new fragment or replaces the container content with an existing one, and
		// records the tab or mode. List cases slide only in list mode; detail cases slide only
		// when animated is true.
		System.out.println("NUMFRAG: " + numFrag);
		System.out.println("LASTNUMFRAG: " + this.lastNumFrag);
		if(isRemoving == 1){
			isRemoving = 0;
			this.lastNumFrag = 0;
			numFrag = 2;
		}

		this.lastNumFrag = numFrag;

		FragmentTransaction fragTransaction = null;
		// Cases 0 to 2 set actualTab themselves; cases 3 to 6 leave it alone and set modeView to
		// 2.
		switch(numFrag){
			case 0:
				if(featuredRoutesFragment == null){
					featuredRoutesFragment = new THIFeaturedPacketsListFragment(THIUserDefaults.getUserLanguage(this).getAbbr().toUpperCase(),THIUserDefaults.getUserProfile().getName().toUpperCase());

					// The last two zeros mean no pop animations; none of these transactions calls
					// addToBackStack.
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.add(R.id.fragmentsContainner, featuredRoutesFragment).commit();
				} else {
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.replace(R.id.fragmentsContainner, featuredRoutesFragment).commit();
				}
				updateLabelResults();
				setActualTab(1);
				updateLabelResults();
				break;

			case 1:
				if(installedRoutesFragment == null){
					installedRoutesFragment = new THIInstalledPacketsListFragment(THIUserDefaults.getUserLanguage(this).getAbbr().toUpperCase(),THIUserDefaults.getUserProfile().getName().toUpperCase());
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.add(R.id.fragmentsContainner, installedRoutesFragment);
					System.out.println("TAMANHO 1 DO INSTALLED: " + installedRoutesFragment.getContRoutes());
					System.out.println("TAMANHO 1 DO INSTALLED GETPACKETS: " + THIDataProvider.getPackets().length);
					fragTransaction.commit();
				} else {
					// The installed list slides in from the right when coming from tab 1 and from
					// the left when coming from tab 3. From tab 2 itself no transaction is made in
					// this branch, and the null check below falls back to a plain one.
					if(modeView == 1) {
						if (actualTab == 1)
							fragTransaction = getFragmentManager().beginTransaction().
									setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if (actualTab == 3)
							fragTransaction = getFragmentManager().beginTransaction().
									setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else fragTransaction = getFragmentManager().beginTransaction();

					if(fragTransaction == null) fragTransaction = getFragmentManager().beginTransaction();

					fragTransaction.replace(R.id.fragmentsContainner, installedRoutesFragment);
					System.out.println("TAMANHO 2 DO INSTALLED: " + installedRoutesFragment.getContRoutes());
					System.out.println("TAMANHO 2 DO INSTALLED GETPACKETS: " + THIDataProvider.getPackets().length);
					fragTransaction.commit();
				}
				setActualTab(2);
				updateLabelResults();
				break;

			case 2:
				if(availableRoutesFragment == null){
					availableRoutesFragment = new THIOnlinePacketsListFragment(THIUserDefaults.getUserLanguage(this).getAbbr().toUpperCase(),THIUserDefaults.getUserProfile().getName().toUpperCase());
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.add(R.id.fragmentsContainner, availableRoutesFragment);
					fragTransaction.commit();
				} else {
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.replace(R.id.fragmentsContainner, availableRoutesFragment);
					fragTransaction.commit();
				}
				setActualTab(3);
				updateLabelResults();
				break;

			case 3:
				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(3)");
				if(detailsFeaturedFragment == null){

					detailsFeaturedFragment = new THIFeaturedRouteDetailsFragment(true);
					if(animated) fragTransaction  = getFragmentManager().beginTransaction().
							setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					else fragTransaction = getFragmentManager().beginTransaction();
					if(!detailsFeaturedFragment.isAdded()) {
						System.out.println("changeToFrag 1");
						fragTransaction.add(R.id.fragmentsContainner, detailsFeaturedFragment);
					} else {
						System.out.println("changeToFrag 2");
						if(getActualTab() == 1) detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
						else if(getActualTab() == 2) detailsFeaturedFragment.changeContentToPacket(getActualInstalledPacketId());
					}
				} else {
					System.out.println("CHANGEFRAG ACTUAL TAB: " + actualTab);
					System.out.println("CHANGEFRAG ANIMATED: " + animated);
					// The slide direction depends on the tab that was current before the caller
					// ran setActualTab.
					if(animated){
						System.out.println("CHANGEFRAG ANIMATED 1");
						if(actualTab == 1) {
							System.out.println("CHANGEFRAG ANIMATED 2");
							fragTransaction = getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
							System.out.println("CHANGEFRAG ANIMATED 3");

						}
						else if(actualTab == 2) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
						else if(actualTab == 3)fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						System.out.println("changeToFrag 5");
						fragTransaction = getFragmentManager().beginTransaction();
					}
					System.out.println("changeToFrag 6");
					if(detailsFeaturedFragment.isAdded()){
						System.out.println("changeToFrag 7");
						fragTransaction.replace(R.id.fragmentsContainner, detailsFeaturedFragment);
					} else {
						System.out.println("changeToFrag 8");
						fragTransaction.replace(R.id.fragmentsContainner, detailsFeaturedFragment);
					}
					fragTransaction.commit();
				}

				// Every details case ends in details mode, whichever branch ran.
				modeView = 2;

				break;

			case 4:

				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(4)");
				if(detailsInstalledFragment == null){
					detailsInstalledFragment = new THIRouteDetailsFragment(true);
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						fragTransaction = getFragmentManager().beginTransaction();
					}
					if(!detailsInstalledFragment.isAdded()){
						System.out.println("changeToFrag 1");
						fragTransaction.add(R.id.fragmentsContainner, detailsInstalledFragment);
					} else {
						System.out.println("changeToFrag 2");
						detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
					}
				} else {
					// Same direction rule as case 6: the slide depends on whether the previous tab
					// was 1 or 3.
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						System.out.println("changeToFrag 5");
						fragTransaction = getFragmentManager().beginTransaction();
					}
					System.out.println("changeToFrag 6");
					fragTransaction.replace(R.id.fragmentsContainner,detailsInstalledFragment);
					fragTransaction.commit();
				}
				modeView = 2;
				break;

			case 5:
				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(5)");
				// A new online details fragment is added; an existing one replaces the container
				// content.
				if(detailsAvailableFragment == null){
					detailsAvailableFragment = new THIRouteDetailsFragment(false);
					if(animated) fragTransaction = getFragmentManager().beginTransaction().
							setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
					else fragTransaction = getFragmentManager().beginTransaction();
					if(!detailsAvailableFragment.isAdded()){
						fragTransaction.add(R.id.fragmentsContainner, detailsAvailableFragment);
					} else {
						fragTransaction.replace(R.id.fragmentsContainner, detailsAvailableFragment);
					}
					fragTransaction.commit();
				} else {
					if(animated) fragTransaction = getFragmentManager().beginTransaction().
							setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
					else fragTransaction = getFragmentManager().beginTransaction();
					fragTransaction.replace(R.id.fragmentsContainner, detailsAvailableFragment);
					fragTransaction.commit();
				}

				modeView = 2;

				break;

			case 6:
				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(6)");
				if(detailsFeaturedInstalledFragment == null){
					detailsFeaturedInstalledFragment = new THIFeaturedRouteDetailsFragment(true);
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						fragTransaction = getFragmentManager().beginTransaction();
					}
					if(!detailsFeaturedInstalledFragment.isAdded()){
						System.out.println("changeToFrag 1");
						fragTransaction.add(R.id.fragmentsContainner, detailsFeaturedInstalledFragment);
					} else {
						System.out.println("changeToFrag 2");
						detailsFeaturedInstalledFragment.changeContentToPacket( getActualInstalledPacketId() );

					}
				} else {
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						System.out.println("changeToFrag 5");
						fragTransaction = getFragmentManager().beginTransaction();
					}
					System.out.println("changeToFrag 6");
					fragTransaction.replace(R.id.fragmentsContainner,detailsFeaturedInstalledFragment).commit();
				}
				modeView = 2;
				break;

		}
	}

	public void hideDetailsTab(){
		// Hiding the container hides whichever fragment it holds. updateLabelResults uses this
		// pair when a tab's list is empty.
		fragmentsContainner.setVisibility(View.GONE);
	}

	public void showDetailsTab(){
		fragmentsContainner.setVisibility(View.VISIBLE);
	}

	public void hideAllForAcessibility(boolean home){
		// Takes the tab bar, the mode button, the bottom bar, the overlay and the row covers out
		// of TalkBack's navigation while a menu or panel is open, and asks each details fragment
		// to do the same. With home true the top bar buttons are hidden too. Each fragment call
		// has its own try, so a failure in one does not stop the rest.
		try {
			if (bDestaques != null) bDestaques.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bMeus != null) bMeus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bNovos != null) bNovos.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewBarraAlteracao != null) viewBarraAlteracao.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bMode != null) bMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			try {
				if (detailsFeaturedFragment != null) detailsFeaturedFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsFeaturedInstalledFragment != null) detailsFeaturedInstalledFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsInstalledFragment != null) detailsInstalledFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsAvailableFragment != null) detailsAvailableFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			if (bStartOrDownload != null)bStartOrDownload.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bPrevious != null) bPrevious.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bNext != null) bNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (tCountRoutes != null) tCountRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewHidePacket != null) viewHidePacket.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			if (viewHideActionPercurso != null)
				viewHideActionPercurso.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewHideActionLangGest != null)
				viewHideActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewHideActionAudioDesc != null)
				viewHideActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			if (home) {
				if (bBack != null) bBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				if (bHome != null) bHome.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				if (bSettings != null) bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				if (bQR != null) bQR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		} catch(Throwable t){
			t.printStackTrace();
		}
	}

	public void showAllForAcessibility(boolean home){

		try {
			if (bDestaques != null) bDestaques.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bMeus != null) bMeus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bNovos != null) bNovos.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewBarraAlteracao != null) viewBarraAlteracao.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bMode != null) bMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			try {
				if (detailsFeaturedFragment != null) detailsFeaturedFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsFeaturedInstalledFragment != null) detailsFeaturedInstalledFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsInstalledFragment != null) detailsInstalledFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsAvailableFragment != null) detailsAvailableFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			if (bStartOrDownload != null)bStartOrDownload.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bPrevious != null) bPrevious.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bNext != null) bNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (tCountRoutes != null) tCountRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewHidePacket != null) viewHidePacket.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			if (viewHideActionPercurso != null)
				viewHideActionPercurso.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewHideActionLangGest != null)
				viewHideActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewHideActionAudioDesc != null)
				viewHideActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			if (home) {
				if (bBack != null) bBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				if (bHome != null) bHome.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				if (bSettings != null) bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				if (bQR != null) bQR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		} catch(Throwable t){
			t.printStackTrace();
		}
	}

	private void showAllExistentAdditives(){
		// Makes all three rows visible again. The showAditivesTo* methods hide the rows that are
		// not offered, so the panel passes through here before it opens.
		bActionPercurso.setVisibility(View.VISIBLE);
		tActionPercurso.setVisibility(View.VISIBLE);
		bActionLangGest.setVisibility(View.VISIBLE);
		tActionLangGest.setVisibility(View.VISIBLE);
		bActionAudioDesc.setVisibility(View.VISIBLE);
		tActionAudioDesc.setVisibility(View.VISIBLE);
	}

    private void hideNonExistentAdditives(ArrayList<String> actualAdditives) {
        // Hides the row, text and icon of each id missing from the list. For example, with
        // ["0","2"] only the LangGest row disappears.
        if (actualAdditives.contains("0") == false) {
            bActionPercurso.setVisibility(View.GONE);
            tActionPercurso.setVisibility(View.GONE);
            iActionPercurso.setVisibility(View.GONE);
        }
        if (actualAdditives.contains("1") == false) {
            bActionLangGest.setVisibility(View.GONE);
            tActionLangGest.setVisibility(View.GONE);
            iActionLangGest.setVisibility(View.GONE);
        }
        if (actualAdditives.contains("2") == false) {
            bActionAudioDesc.setVisibility(View.GONE);
            tActionAudioDesc.setVisibility(View.GONE);
            iActionAudioDesc.setVisibility(View.GONE);
        }
    }

    private void showAditivesToInstall(ArrayList<String> actualAdditives) {
        // Opens the install panel: colours the offered rows in stripes, records each colour in
        // colorToAdditive, sets the button text and mode 0, then fades the overlay, panel and both
        // buttons from 0 to 1. onAnimationTableAdds keeps a second show or hide out until this
        // fade ends; a call during a fade returns without doing anything.
        if (onAnimationTableAdds == true) return;
        onAnimationTableAdds = true;
        actualPacketAditives = new ArrayList<String>();
        int i = 0;
        for (String additive : actualAdditives) {
            // The stripe follows the position in the list, not the id. With ["0","2"], row "0"
            // gets the first colour and row "2" the second.
            switch (i % 2) {
                case 0: {
                    colorToAdditive.put(additive, "#000000");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#000000"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#000000"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#000000"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
                default: {
                    colorToAdditive.put(additive, "#333333");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#333333"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#333333"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#333333"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
            }
            actualPacketAditives.add(additive);
            i++;
        }
        hideNonExistentAdditives(actualAdditives);
        bActionAdditives.setBackgroundColor(Color.parseColor("#39B549"));
        // The button reads install-packet when only one additive is offered or on the installed
        // tab, and install-additives otherwise.
        if (actualAdditives.size() == 1) {
            bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
        } else {
            if (getActualTab() == 2) {
                bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
            } else {
                bActionAdditives.setText(getString(R.string.INSTALL_ADITIVES_BUTTON_TEXT));
            }
        }
        // The mode is set before the fade starts, so rows clicked during the fade already run the
        // install branch.
        additivesActualMode = 0;
        viewHidePacket.setAlpha(0f);
        viewHidePacket.setVisibility(View.VISIBLE);
        // Brought to the front so the panel sits above the overlay made visible just before it.
        rootView.bringChildToFront(additivesList);
        additivesList.setAlpha(0f);
        additivesList.setVisibility(View.VISIBLE);
        bActionAdditives.setAlpha(0f);
        bActionAdditives.setVisibility(View.VISIBLE);
        bCancelAdditives.setAlpha(0f);
        bCancelAdditives.setVisibility(View.VISIBLE);
        // Ticks every 32 ms for 1024 ms, about 32 ticks, and onFinish then sets everything to full
        // opacity.
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {

            public void onTick(long msTillFinished) {
                // each tick closes a quarter of the remaining gap to full opacity
                float speed = Math.abs((1f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (1f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(1f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 1f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                // Example starting from 0: 0.25, 0.4375, 0.578 and so on, so after 32 ticks the
                // remaining gap is 0.75^32, about 0.0001. The step is taken from the overlay and
                // added to all four views, which stay in step because they all start at 0.
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bCancelAdditives.getAlpha() + step);
            }

            public void onFinish() {
                // onFinish sets the exact end values, so the final state does not depend on how
                // many ticks actually ran.
                viewHidePacket.setAlpha(1f);
                viewHidePacket.setVisibility(View.VISIBLE);
                rootView.bringChildToFront(additivesList);
                additivesList.setAlpha(1f);
                additivesList.setVisibility(View.VISIBLE);
                bActionAdditives.setAlpha(1f);
                bActionAdditives.setVisibility(View.VISIBLE);
                bCancelAdditives.setAlpha(1f);
                bCancelAdditives.setVisibility(View.VISIBLE);
                onAnimationTableAdds = false;
            }

        }.start();
    }

    private void showAditivesToRemove(final ArrayList<String> actualAdditives) {
        // Opens the remove panel with the same striping and fade as the install panel, using mode
        // 1, the remove label and its own button colour.
        if (onAnimationTableAdds == true) return;
        onAnimationTableAdds = true;
        actualPacketAditives = new ArrayList<String>();
        int i = 0;
        for (String additive : actualAdditives) {
            switch (i % 2) {
                case 0: {
                    colorToAdditive.put(additive, "#000000");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#000000"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#000000"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#000000"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
                default: {
                    colorToAdditive.put(additive, "#333333");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#333333"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#333333"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#333333"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
            }
            actualPacketAditives.add(additive);
            i++;
        }
        hideNonExistentAdditives(actualAdditives);
        bActionAdditives.setBackgroundColor(Color.parseColor("#D00106"));
        bActionAdditives.setText(getString(R.string.action_remove_adds));
        // The mode is set before the simulated click below, so that click runs the remove branch
        // of the row handler.
        additivesActualMode = 1;
        viewHidePacket.setAlpha(0f);
        viewHidePacket.setVisibility(View.VISIBLE);
        rootView.bringChildToFront(additivesList);
        additivesList.setAlpha(0f);
        additivesList.setVisibility(View.VISIBLE);
        bActionAdditives.setAlpha(0f);
        bActionAdditives.setVisibility(View.VISIBLE);
        bCancelAdditives.setAlpha(0f);
        bCancelAdditives.setVisibility(View.VISIBLE);
        // With a single removable additive, and TalkBack off, the base row is clicked for the user
        // and then disabled so it cannot be toggled off. With TalkBack on the user chooses. With
        // several additives the row stays enabled.
        if (actualAdditives.size() == 1) {
            // with TalkBack active the single additive is not selected automatically
            if (!THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                bActionPercurso.setEnabled(true);
                bActionPercurso.performClick();
                bActionPercurso.setEnabled(false);
            }
        } else {
            bActionPercurso.setEnabled(true);
        }
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {
            public void onTick(long msTillFinished) {
                float speed = Math.abs((1f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (1f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(1f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 1f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bCancelAdditives.getAlpha() + step);
            }

            public void onFinish() {
                viewHidePacket.setAlpha(1f);
                viewHidePacket.setVisibility(View.VISIBLE);
                rootView.bringChildToFront(additivesList);
                additivesList.setAlpha(1f);
                additivesList.setVisibility(View.VISIBLE);
                bActionAdditives.setAlpha(1f);
                bActionAdditives.setVisibility(View.VISIBLE);
                bCancelAdditives.setAlpha(1f);
                bCancelAdditives.setVisibility(View.VISIBLE);
                onAnimationTableAdds = false;
            }

        }.start();
    }

    private void showAditivesToUpdate(final ArrayList<String> actualAdditives) {
        // Opens the update panel with the same striping and fade, using mode 2, the update label
        // and its own button colour.
        if (onAnimationTableAdds == true) return;
        onAnimationTableAdds = true;
        actualPacketAditives = new ArrayList<String>();
        int i = 0;
        for (String additive : actualAdditives) {
            switch (i % 2) {
                case 0: {
                    colorToAdditive.put(additive, "#000000");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#000000"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#000000"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#000000"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
                default: {
                    colorToAdditive.put(additive, "#333333");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#333333"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#333333"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#333333"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
            }
            actualPacketAditives.add(additive);
            i++;
        }
        hideNonExistentAdditives(actualAdditives);
        bActionAdditives.setBackgroundColor(Color.parseColor("#0096FF"));
        bActionAdditives.setText(getString(R.string.action_update_adds));
        additivesActualMode = 2;
        viewHidePacket.setAlpha(0f);
        viewHidePacket.setVisibility(View.VISIBLE);
        rootView.bringChildToFront(additivesList);
        additivesList.setAlpha(0f);
        additivesList.setVisibility(View.VISIBLE);
        bActionAdditives.setAlpha(0f);
        bActionAdditives.setVisibility(View.VISIBLE);
        bCancelAdditives.setAlpha(0f);
        bCancelAdditives.setVisibility(View.VISIBLE);
        // Same pre-selection as the remove panel. Mode 2 is already set, so the simulated click
        // runs the update branch.
        if (actualAdditives.size() == 1) {

            if (!THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                bActionPercurso.setEnabled(true);
                bActionPercurso.performClick();
                bActionPercurso.setEnabled(false);
            }
        } else {
            bActionPercurso.setEnabled(true);
        }
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {
            public void onTick(long msTillFinished) {
                float speed = Math.abs((1f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (1f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(1f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 1f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bCancelAdditives.getAlpha() + step);
            }

            public void onFinish() {
                viewHidePacket.setAlpha(1f);
                viewHidePacket.setVisibility(View.VISIBLE);
                rootView.bringChildToFront(additivesList);
                additivesList.setAlpha(1f);
                additivesList.setVisibility(View.VISIBLE);
                bActionAdditives.setAlpha(1f);
                bActionAdditives.setVisibility(View.VISIBLE);
                bCancelAdditives.setAlpha(1f);
                bCancelAdditives.setVisibility(View.VISIBLE);
                onAnimationTableAdds = false;
            }

        }.start();
    }

    private void hideAdditives() {
        // Fades the overlay, panel and buttons to 0 with the same 1024/32 ms timer and quarter
        // steps, then hides them and resets the panel. It returns at once while a show or hide is
        // still running, so a caller cannot assume the panel has closed.
        System.out.println("ESCONDER ADITIVOS");
        System.out.println("ESCONDER ADITIVOS onAnimationTableAdds: " + onAnimationTableAdds);
        if (onAnimationTableAdds == true) return;
        // The menu flag is cleared right away, before the fade starts.
        onDeleteOrUpdateMode = false;
        onAnimationTableAdds = true;
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {
            public void onTick(long msTillFinished) {
                // each tick closes a quarter of the remaining gap to full transparency
                float speed = Math.abs((0f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (0f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(0f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 0f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bCancelAdditives.getAlpha() + step);
            }

            public void onFinish() {
                viewHidePacket.setAlpha(0f);
                viewHidePacket.setVisibility(View.GONE);
                additivesList.setAlpha(0f);
                additivesList.setVisibility(View.GONE);
                bActionAdditives.setAlpha(0f);
                bActionAdditives.setVisibility(View.GONE);
                bCancelAdditives.setAlpha(0f);
                bCancelAdditives.setVisibility(View.GONE);
                // Full reset once the panel is gone: mode -1, selection and colours cleared, icons
                // and lines hidden, and the default row descriptions restored.
                additivesActualMode = -1;
                actualSelectedAdditives.clear();
                colorToAdditive.clear();
                iActionPercurso.setVisibility(View.GONE);
                iActionLangGest.setVisibility(View.GONE);
                iActionAudioDesc.setVisibility(View.GONE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);
                onAnimationTableAdds = false;

                bActionPercurso.setContentDescription(getString(R.string.text_add_packet));
                bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest));
                bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc));

                // for TalkBack
                bActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                bActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // The whole screen comes back into TalkBack's order only after the panel has fully
                // gone.
                showAllForAcessibility(true);

            }

        }.start();
    }


    //Selecionar todos os aditivos
    private void selectAllToRemove() {
        // Marks the base row and every other offered row for removal. "0" is not added here; the
        // base row handler adds it before calling this method.
        iActionPercurso.setBackgroundResource(R.mipmap.icone_delete);
        iActionPercurso.setVisibility(View.VISIBLE);
        bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
        tActionPercurso.setTextColor(Color.BLACK);
        viewLine1.setVisibility(View.VISIBLE);

        // A row is marked only if actualPacketAditives offered it, and each marked row also gets
        // its cover shown.
        if (actualPacketAditives.contains("1")) {
            iActionLangGest.setBackgroundResource(R.mipmap.icone_delete);
            iActionLangGest.setVisibility(View.VISIBLE);
            actualSelectedAdditives.add("1");
            bActionLangGest.setBackgroundColor(Color.parseColor("#E6E7E9"));
            tActionLangGest.setTextColor(Color.BLACK);
            viewLine2.setVisibility(View.VISIBLE);

            viewHideActionLangGest.setVisibility(View.VISIBLE);
        }

        if (actualPacketAditives.contains("2")) {
            iActionAudioDesc.setBackgroundResource(R.mipmap.icone_delete);
            iActionAudioDesc.setVisibility(View.VISIBLE);
            actualSelectedAdditives.add("2");
            bActionAudioDesc.setBackgroundColor(Color.parseColor("#E6E7E9"));
            tActionAudioDesc.setTextColor(Color.BLACK);

            viewHideActionAudioDesc.setVisibility(View.VISIBLE);

        }
    }

    //Reverter a seleção de todos os aditivos
    private void revertSelectAllToRemove() {
        // Undoes selectAllToRemove: deselects the base row and any offered rows, restores their
        // stripe colours from colorToAdditive and hides the covers. Failures are caught and
        // printed so the panel stays in use.
        try {
            iActionPercurso.setVisibility(View.GONE);
            actualSelectedAdditives.remove("0");
            bActionPercurso.setBackgroundColor(Color.parseColor(colorToAdditive.get("0")));
            tActionPercurso.setTextColor(Color.WHITE);
            viewLine1.setVisibility(View.GONE);

            if (actualPacketAditives.contains("1")) {
                iActionLangGest.setVisibility(View.GONE);
                actualSelectedAdditives.remove("1");
                bActionLangGest.setBackgroundColor(Color.parseColor(colorToAdditive.get("1")));
                tActionLangGest.setTextColor(Color.WHITE);
                viewLine2.setVisibility(View.GONE);

            }

            if (actualPacketAditives.contains("2")) {
                iActionAudioDesc.setVisibility(View.GONE);
                actualSelectedAdditives.remove("2");
                bActionAudioDesc.setBackgroundColor(Color.parseColor(colorToAdditive.get("2")));
                tActionAudioDesc.setTextColor(Color.WHITE);
            }

            viewHideActionAudioDesc.setVisibility(View.GONE);
            viewHideActionLangGest.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    //Pedir para instalar aditivos dos percursos, aditivos e packs na tabbar de percursoes principal
    private void askInstallAdditives(ArrayList<String> additivesToInstall) {
        // Confirms installing the selected ids. An empty selection only shows a notice. On tab 3 a
        // selection without "0" is refused with a popup. Otherwise a yes/no dialog appears, and
        // yes converts the ids to type names, requests the download for the current tab's packet
        // and closes the panel.
        Log.i(THITabBarRoutesActivity.class.getSimpleName(), "aditivos para instalar = " + Arrays.toString(additivesToInstall.toArray(new String[0])));

        selectedAdditives = new ArrayList<>();

        if (additivesToInstall.size() == 0) {
            //Não há aditivos para instalar
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
            builder.setMessage(getString(R.string.NO_ADDITIVES_INSTALL2));
            builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {
            arrayAddsSize = additivesToInstall.size();

            if (additivesToInstall.size() == 2 && additivesToInstall.get(0).equals("")) {
                additivesToInstall.get(1).equals("");
            }


            // The argument is the panel's own list, which hideAdditives clears. Cloning fixes the
            // selection now, so the yes handler still has it after the panel closes.
            final ArrayList<String> tmpAdditivesInstall = (ArrayList<String>) additivesToInstall.clone();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));

            System.out.println("GETACTUALTAB: " + getActualTab());

            // Tabs 1 and 3 choose the singular or plural route question by selection size; tab 2
            // always asks about additives.
            if (getActualTab() == 1) {
                if (additivesToInstall.size() == 1) {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION));
                } else {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION2));
                }
            } else if (getActualTab() == 2) {
                builder.setMessage(getString(R.string.ADDITIVE_INSTALL_DOWNLOAD_QUESTION));
            } else if (getActualTab() == 3) {
                if (additivesToInstall.size() == 1) {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION));
                } else {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION2));
                }
            }

            // The refusal returns before any dialog button is set or the dialog is shown.
            if (getActualTab() == 3) {
                if (!tmpAdditivesInstall.contains("0")) {
                    onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE),
                            getString(R.string.MUST_SELECT_PACKET) + getString(R.string.text_add_packet));
                    return;
                }
            }

            builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ArrayList<String> arrayAdds = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesInstall);
                    selectedAdditives = arrayAdds;

                    //Criar objetos para o download manager
                    if (actualTab == 1) {
                        int packetId = getActualFeaturedPacketId();
                        System.out.println("REQUESTDOWNLOAD 1 PKID: " + packetId);
                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                            String textToRead = THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_DOWNLOAD)
                                    + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName();
                            THIUtils.readText(textToRead, THIApplication.getCurrentActivity(), true);
                        }
                        // The packet id is sent as a decimal string, so packet 12 becomes "12".
                        // The name comes from the provider lookup matching the current tab.
                        THIPacketDownloadsManager.requestDownloadAditives("" + packetId, THIDataProvider.getFeaturedPacketForId(packetId).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds, true);

                    } else if (actualTab == 2) {
                        int packetId = getActualInstalledPacketId();
                        System.out.println("REQUESTDOWNLOAD 2 PKID: " + packetId);
                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                            String textToRead = THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_DOWNLOAD)
                                    + THIDataProvider.getPacketForId(actualInstalledPacketId).getName();
                            THIUtils.readText(textToRead, THIApplication.getCurrentActivity(), true);
                        }
                        THIPacketDownloadsManager.requestDownloadAditives("" + packetId, THIDataProvider.getPacketForId(packetId).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds, true);

                    } else if (actualTab == 3) {
                        int packetId = getActualOnlinePacketId();
                        System.out.println("REQUESTDOWNLOAD 3 PKID: " + packetId);
                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                            String textToRead = THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_DOWNLOAD)
                                    + THIDataProvider.getOnlinePacketForId(actualOnlinePacketId).getName();
                            THIUtils.readText(textToRead, THIApplication.getCurrentActivity(), true);
                        }
                        THIPacketDownloadsManager.requestDownloadAditives("" + packetId, THIDataProvider.getOnlinePacketForId(packetId).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds, true);

                    }

                    lastNumFrag = 0;
                    hideAdditives();

                    viewHideActionAudioDesc.setVisibility(View.GONE);
                    viewHideActionLangGest.setVisibility(View.GONE);

                }
            });
            builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }

    }

    //Remover aditivos dos percursos, aditivos e packs na tabbar de percursoes principal
    private void askRemoveAdditives(ArrayList<String> additivesToRemove) {
        // Confirms removing the selected ids. When the selection is as large as the packet's
        // updatable list, the whole packet is removed with removePacket under a progress dialog.
        // Otherwise only the chosen types are removed through requestDownloadAditivesOnRemove,
        // passing the types left over, and isRemoving is set. Tab 3 gets an empty comparison list.
        Log.i(THITabBarRoutesActivity.class.getSimpleName(), "aditivos para remover = " + Arrays.toString(additivesToRemove.toArray(new String[0])));

        selectedAdditives = new ArrayList<>();

        if (additivesToRemove.size() == 0) {
            //Não há aditivos para remover
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
            builder.setMessage(getString(R.string.NO_ADDITIVES_REMOVE2));
            builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {

            ArrayList<String> allAdditivesToInstall = new ArrayList<>();

            if (getActualTab() == 1) {
                allAdditivesToInstall = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualFeaturedPacketId());
            } else if (getActualTab() == 2) {
                allAdditivesToInstall = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualInstalledPacketId());
            }

            // Both lists are cloned so the dialog handlers work on copies made now.
            final ArrayList<String> tmpAdditivesRemove = (ArrayList<String>) additivesToRemove.clone();
            final ArrayList<String> arrayAdds2 = (ArrayList<String>) allAdditivesToInstall.clone();

            // Only the counts are compared. For example, three updatable types and three selected
            // ids remove the packet, while two selected ids keep it and remove those two.
            if (additivesToRemove.size() == allAdditivesToInstall.size()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                builder.setMessage(getString(R.string.ROUTE_DELETE_DOWNLOAD_QUESTION));
                builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        System.out.println("REMOVER O PERCURSO TODO");

                        ArrayList<String> arrayAdds1 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesRemove);

                        for (String s : arrayAdds1) {
                            System.out.println("S: " + s);
                        }

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(THITabBarRoutesActivity.this);
                        System.out.println("ADITIVE MANAGER: " + prefs.getString("additives_manager", ""));

                        if (getActualTab() == 1) {

                            // The panel closes before the progress dialog appears.
                            // onReceivePacketRemoved starts CheckEmbeddedPackets, whose
                            // onPostExecute dismisses this dialog.
                            hideAdditives();

                            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE),
                                    getString(R.string.RESTORE_FEATURED_PACKET));
                            progDailog.setCancelable(true);
                            progDailog.setCanceledOnTouchOutside(false);
                            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    onBackPressed();
                                }
                            });

                            THIPacketDownloadsManager.removePacket("" + getActualFeaturedPacketId(), getApplicationContext());
                        } else if (getActualTab() == 2) {

                            hideAdditives();

                            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE),
                                    getString(R.string.RESTORE_FEATURED_PACKET));
                            progDailog.setCancelable(true);
                            progDailog.setCanceledOnTouchOutside(false);
                            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    onBackPressed();
                                }
                            });

                            THIPacketDownloadsManager.removePacket("" + getActualInstalledPacketId(), getApplicationContext());
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();

            } else {
                System.out.println("REMOVER ADITIVOS");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                builder.setMessage(getString(R.string.ADDITIVE_DELETE_DOWNLOAD_QUESTION));
                builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Converts the chosen ids to type names so they can be compared with the
                        // updatable type list.
                        ArrayList<String> arrayAdds1 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesRemove);

                        // Builds the keep list by deleting each removed type once from the copy.
                        // For example, [A,B,C] minus [B] leaves [A,C]. The break leaves the inner
                        // loop right after remove, so iteration never continues over a list that
                        // was just changed.
                        for (String s : arrayAdds1) {
                            System.out.println("S ADDITIVE: " + s);
                            for (String s2 : arrayAdds2) {
                                System.out.println("S2 ADDITIVE: " + s2);
                                if (s.equals(s2)) {
                                    arrayAdds2.remove(s);
                                    break;
                                }
                            }
                        }

                        System.out.println("-------");
                        for (String s : arrayAdds1) {
                            System.out.println("S: " + s);
                        }
                        System.out.println("-------");


                        System.out.println("-------");

                        if (getActualTab() == 1) {
                            // The spoken confirmation plays only when the manager accepted the
                            // request.
                            if (THIPacketDownloadsManager.requestDownloadAditivesOnRemove("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds2, arrayAdds1))
                                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                                    String textToRead = THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_DOWNLOAD)
                                            + THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName();
                                    THIUtils.readText(textToRead, THITabBarRoutesActivity.this, true);
                                }
                        } else if (getActualTab() == 2) {
                            if (THIPacketDownloadsManager.requestDownloadAditivesOnRemove("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds2, arrayAdds1))
                                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                                    String textToRead = THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_DOWNLOAD)
                                            + THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName();
                                    THIUtils.readText(textToRead, THITabBarRoutesActivity.this, true);
                                }
                        }

                        // The panel closes and the covers are hidden whatever the manager
                        // answered.
                        hideAdditives();

                        viewHideActionAudioDesc.setVisibility(View.GONE);
                        viewHideActionLangGest.setVisibility(View.GONE);

                        isRemoving = 1;

                    }
                });
                builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Moves the current tab's selection back one packet. An index of -1 first becomes 0, so the
     * first press on an unselected tab only fixes the index. After a real move the players are
     * reset and the details view reloads. updateLabelResults always runs so the arrows match the
     * index.
     */
    private void bPreviousClicked() {
    	
        if (getActualTab() == 1) {
            
            if (getActualFeaturedPacketIndex() < 0) {
                setActualFeaturedPacketIndex(0);
            }
            
            // Example: index 3 becomes 2 and shows the third packet; index 0 stays where it is.
            if (getActualFeaturedPacketIndex() - 1 >= 0) {
    			THISignLanguageManager.resetViewsAndFile(true);
    			videoView.setVisibility(View.GONE);
    			
    			THIVocalizationManager.resetViewsAndFile();
    			viewVocalization.setAlpha(0f);
    			
                setActualFeaturedPacketIndex(getActualFeaturedPacketIndex() - 1);
                setActualFeaturedPacketId( THIDataProvider.getFeaturedPackets()[getActualFeaturedPacketIndex()].getId());
                detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
            }
            
        } else if (getActualTab() == 2) {

            if (getActualInstalledPacketIndex() < 0) {
            	setActualInstalledPacketIndex(0);
            }
            
            if (getActualInstalledPacketIndex() - 1 >= 0) {
				THISignLanguageManager.resetViewsAndFile(true);
				videoView.setVisibility(View.GONE);
				THIVocalizationManager.resetViewsAndFile();
				viewVocalization.setAlpha(0f);

            	setActualInstalledPacketIndex(getActualInstalledPacketIndex() - 1);
            	setActualInstalledPacketId(THIDataProvider.getPackets()[getActualInstalledPacketIndex()].getId());
            	
				// On the installed tab the fragment follows the packet, featured details or plain
				// details, and changeToFrag with animated false swaps without a slide.
				if (THIDataProvider.getPacketForId(getActualInstalledPacketId()).isFeatured()) {
					detailsFeaturedFragment.changeContentToPacket(getActualInstalledPacketId());
					changeToFrag(6, false);
				} else {
					detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
					changeToFrag(4, false);
				}
				
            }

        } else if (getActualTab() == 3) {

			if (getActualOnlinePacketIndex() < 0) {
				setActualOnlinePacketIndex(0);
            }
            
            if (getActualOnlinePacketIndex() - 1 >= 0) {
				// On the online tab only the video view is hidden. Errors from the array lookup
				// are printed and swallowed, so the label update below still runs.
				try {
					videoView.setVisibility(View.GONE);

					setActualOnlinePacketIndex(getActualOnlinePacketIndex() - 1);
					setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());
					detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
				} catch (Throwable e) {
					e.printStackTrace();
				}
            }

        }
        
        updateLabelResults();
        
    }

	/**
	 * Confirms updating the selected ids. It fetches all updatable types for the packet. When the
	 * selection covers fewer, the selected types are deleted from that list so arrayAdds keeps the
	 * unselected ones; a selection including THIPacketNormalType opens showCustomDialog, any other
	 * a plain yes/no. A full selection also gets the plain dialog. Yes sets isUpdating and
	 * requests the download for tab 1 or 2.
	 */
	private  void askUpdateAdditives(final ArrayList<String> tmpAdditivesUpdate) {
		
		Log.i("THITabBarRoutesActivity", "aditivos para atualizar = " +
				Arrays.toString(tmpAdditivesUpdate.toArray(new String[0])));

		selectedAdditives = new ArrayList<>();
		
		if(tmpAdditivesUpdate.size() == 0){
			final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
			builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
			builder.setMessage(getString(R.string.NO_ADDITIVES_UPDATE2));
			builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// create alert dialog
			final AlertDialog alertDialog = builder.create();

			// show it
			alertDialog.show();
			return;
		}else{
			ArrayList<String> arrayAdds = new ArrayList<>();
			if(getActualTab() == 1) {
				arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualFeaturedPacketId());
			}
			else if(getActualTab() == 2) {
				arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualInstalledPacketId());
			}

			// copy of the selection used by the dialogs and the download requests
			final ArrayList<String> tmp = (ArrayList<String>) tmpAdditivesUpdate.clone();

			// Example: three updatable types and a one-id selection. The selected type leaves
			// arrayAdds, which keeps the other two; if that one type is THIPacketNormalType,
			// showCustomDialog offers updating the base only or everything.
			if(tmpAdditivesUpdate.size()<arrayAdds.size()){

				ArrayList<String> tmpList = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);
				// Same single delete per match as in askRemoveAdditives; the break stops the inner
				// loop before it touches the changed list again.
				for(String obj : tmpList){
					for(String obj2 : arrayAdds){
						if(obj.equals(obj2)){
							arrayAdds.remove(obj);
							break;
						}
					}
				}

				//arrayAdds = aditivos para atualizar no alert dialog
				if(tmpList.size()==1 && tmpList.get(0).equals("THIPacketNormalType")){

					System.out.println("MOSTRAR DIALOG PERSONALIZADO COM A MENSAGEM DE ATUALIZAR APENAS P PERCURSO BASE");
					showCustomDialog( tmp, arrayAdds);

				}else if(tmpList.size() == 1 && !tmpList.get(0).equals("THIPacketNormalType")) {

					//mostrar alert dialog normal, da para instalar logo ja so esta opcao
					System.out.println("MOSTRAR ALERT DIALOG NORMAL, PORQUE DA PARA INSTALAR APENAS ESTAS OP\u00c3\u0087\u00c3\u0095ES 1");

					final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
					builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
					builder.setMessage(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION));
					builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									ArrayList<String> tmpList2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);

									if (getActualTab() == 1) {
										System.out.println("REQUESTDOWNLOAD 4 PKID: " + getActualFeaturedPacketId());

											if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
												THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										// isUpdating lets the install callback read the
										// update-finished message instead of the download-finished
										// one.
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

									} else if (getActualTab() == 2) {
										System.out.println("REQUESTDOWNLOAD 5 PKID: " + getActualInstalledPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

									}
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									System.out.println("ADITIVE MANAGER DEPOIS DE INSTALAR: " + prefs.getString("additives_manager", ""));

									// The panel closes once the request has been sent, whichever
									// tab handled it.
									lastNumFrag = 0;
									hideAdditives();
									viewHideActionAudioDesc.setVisibility(View.GONE);
									viewHideActionLangGest.setVisibility(View.GONE);
								}
							});
					builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

					// create alert dialog
					final AlertDialog alertDialog = builder.create();

					// show it
					alertDialog.show();

				}else if(tmpList.size() > 1 && !tmpList.contains("THIPacketNormalType")){

					//mostrar alert dialog normal, da pra instalar apenas estas selecionadas
					System.out.println("MOSTRAR ALERT DIALOG NORMAL, PORQUE DA PARA INSTALAR APENAS ESTAS OP\u00c3\u0087\u00c3\u0095ES 2");

					final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
					builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
					builder.setMessage(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION));
					builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									ArrayList<String> tmpList2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);

									if (getActualTab() == 1) {
										System.out.println("REQUESTDOWNLOAD 6 PKID: " + getActualFeaturedPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

									} else if (getActualTab() == 2) {
										System.out.println("REQUESTDOWNLOAD 7 PKID: " + getActualInstalledPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);
									}
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									System.out.println("ADITIVE MANAGER DEPOIS DE INSTALAR: " + prefs.getString("additives_manager", ""));

									lastNumFrag = 0;
									hideAdditives();
									viewHideActionAudioDesc.setVisibility(View.GONE);
									viewHideActionLangGest.setVisibility(View.GONE);
								}
							});
					builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

					// create alert dialog
					final AlertDialog alertDialog = builder.create();

					// show it
					alertDialog.show();

				}else if(tmpList.size() > 1 && tmpList.contains("THIPacketNormalType"))
				{
						System.out.println("MOSTRAR DIALOG PERSONALIZADO COM A MENSAGEM DE ATUALIZAR APENAS AS OP\u00c3\u0087\u00c3\u0095ES SELECCIONADAS");
						showCustomDialog( tmp, arrayAdds);

				}

			}else{
				//mostrar normal de instalar todas as opcoes ao mesmo tempo

				final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
				builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
				builder.setMessage(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION));
				builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								ArrayList<String> tmpList2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);

								if (getActualTab() == 1) {
									System.out.println("REQUESTDOWNLOAD 8 PKID: " + getActualFeaturedPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THITabBarRoutesActivity.this, true);
								

										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

								} else if (getActualTab() == 2) {

									System.out.println("REQUESTDOWNLOAD 9 PKID: " + getActualInstalledPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THITabBarRoutesActivity.this, true);
									
										isUpdating = true;

										// On tab 2 the return value decides whether the
										// download-started message is read as well.
										boolean requested = THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

										if (requested)
											if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
												THIUtils.readText(THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_DOWNLOAD) + "" + THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), THITabBarRoutesActivity.this, true);


								}

								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								System.out.println("ADITIVE MANAGER DEPOIS DE INSTALAR: " + prefs.getString("additives_manager", ""));

								lastNumFrag = 0;
								hideAdditives();
								viewHideActionAudioDesc.setVisibility(View.GONE);
								viewHideActionLangGest.setVisibility(View.GONE);
							}
						});
				builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				// create alert dialog
				final AlertDialog alertDialog = builder.create();

				// show it
				alertDialog.show();

			}
		}

	}

    private void bRemoveRouteClicked () {
        // Confirms removing the installed packet. Yes closes the menu and runs two 700 ms timers
        // in a row: the first calls removePacket, the second updatePacketsList to rebuild every
        // tab. Each timer task posts its work to the UI thread. No closes the menu.
        Log.i("THITabBarRoutesActivity", "bRemoveRouteClicked");

        Log.i("THITabBarRoutesActivity", "Remover o percurso " + getActualOnlinePacketId());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
        builder.setMessage(getString(R.string.ROUTE_DELETE_DOWNLOAD_QUESTION));
        builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideDeleteAndUpdate(-1);
                // Remove the packet after a short delay, then refresh the list after another one
                Timer updateTimer = new Timer();
                TimerTask updateTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        THITabBarRoutesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                THIPacketDownloadsManager.removePacket(String.valueOf(THITabBarRoutesActivity.this.getActualInstalledPacketId()), THITabBarRoutesActivity.this.getApplicationContext());

                                Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        THITabBarRoutesActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                THITabBarRoutesActivity.this.updatePacketsList();
                                            }
                                        });

                                    }
                                };
                                timer.schedule(timerTask, 700);


                            }
                        });
                    }
                };
                updateTimer.schedule(updateTimerTask, 700);
            }
        });
        builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideDeleteAndUpdate(-1);
            }
        });
        builder.create().show();
    }

    private void bNextClicked() {
        // Moves the current tab's selection forward one packet. The limit is the list fragment's
        // count, and on tabs 2 and 3 the provider's list size when the fragment reports 0. Example
        // with 5 packets: index 3 moves to 4, index 4 stays. Label and arrows are refreshed at the
        // end.
        if (getActualTab() == 1) { // Featured
            if (getActualFeaturedPacketIndex() < 0) {
                setActualFeaturedPacketIndex(0);
            }

            // The featured tab has no fallback count, so featuredRoutesFragment must exist here.
            int contRoutes = featuredRoutesFragment.getContRoutes();
            if ((getActualFeaturedPacketIndex() + 1) < contRoutes) {

                THISignLanguageManager.resetViewsAndFile(true);
                videoView.setVisibility(View.GONE);

                THIVocalizationManager.resetViewsAndFile();
                viewVocalization.setAlpha(0);

                setActualFeaturedPacketIndex(getActualFeaturedPacketIndex() + 1);
                setActualFeaturedPacketId(THIDataProvider.getFeaturedPackets()[getActualFeaturedPacketIndex()].getId());
                detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
            }
        } else if (getActualTab() == 2) { // Installed

            if (getActualInstalledPacketIndex() < 0) {
                setActualInstalledPacketIndex(0);
            }

            int contPackets = installedRoutesFragment.getContRoutes();
            if (contPackets == 0) {
                contPackets = THIDataProvider.getPacketsToList().size();

            }

            if ((getActualInstalledPacketIndex() + 1) < contPackets) {

                THISignLanguageManager.resetViewsAndFile(true);
                videoView.setVisibility(View.GONE);

                THIVocalizationManager.resetViewsAndFile();
                viewVocalization.setAlpha(0);

                setActualInstalledPacketIndex(getActualInstalledPacketIndex() + 1);
                setActualInstalledPacketId(THIDataProvider.getPackets()[getActualInstalledPacketIndex()].getId());

                if (THIDataProvider.getPacketForId(actualInstalledPacketId).isFeatured()) {
                    detailsFeaturedFragment.changeContentToPacket(getActualInstalledPacketId());
                    changeToFrag(6, false);
                } else {
                    detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
                    changeToFrag(4, false);
                }

            }

        } else if (getActualTab() == 3) { // Online
            if (getActualOnlinePacketIndex() < 0) {
                setActualOnlinePacketIndex(0);
            }

            int contPackets = availableRoutesFragment.getContRoutes();
            if (contPackets == 0) {
                contPackets = THIDataProvider.getOnlinePacketToList().size();
            }

            // The online index moves before the lookup. If the lookup throws, the method returns
            // without reloading the details or updating the label.
            if (((getActualOnlinePacketIndex() + 1) < contPackets)) {

                setActualOnlinePacketIndex(getActualOnlinePacketIndex() + 1);
                try {
                    setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
            }
        }

        updateLabelResults();
    }

    /**
     * Starts or downloads the current packet. Tab 2, or tab 1 with an installed packet, opens the
     * POIs screen; a packet whose id equals THIPacketDownloadsManager.packetId is left alone. Tab
     * 1 with an uninstalled packet, and tab 3, open the install panel when packetId is empty and
     * there is enough free space.
     */
    private void bStartOrDownloadClicked() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        System.out.println("LINGUAGEM: " + sharedPref.getString("THIUserLanguage", ""));
        System.out.println("BSTARTORDOWNLOAD ACTUALTAB: " + getActualTab());
        System.out.println("BSTARTORDOWNLOAD THIPacketDownloadsManager.packetId: " + THIPacketDownloadsManager.packetId);
        System.out.println("BSTARTORDOWNLOAD getActualInstalledPacketId(): " + getActualInstalledPacketId());
        if (getActualTab() == 1) { // Featured
            if (THIDataProvider.packetIsInstalled(actualFeaturedPacketId)) {
                if (!(THIPacketDownloadsManager.packetId.equals(String.valueOf(getActualFeaturedPacketId())))) {
                    System.out.println("BSTARTORDOWNLOAD 2");

                    THIPacket actualPacket = THIDataProvider.getFeaturedPacketForId(getActualFeaturedPacketId());

                    // A getMapMBTiles ending in ".mbtiles" opens the map with mapType 0 after
                    // reading the GPX. getMap is checked only when getMapMBTiles is null and then
                    // gives mapType 1. A non-null name that is empty or has another extension does
                    // nothing.
                    if (actualPacket.getMapMBTiles() != null) {

                        if (!actualPacket.getMapMBTiles().equals("") && actualPacket.getMapMBTiles().endsWith(".mbtiles")) {

                            if (THIApplication.thiLocationManager != null) {
                                THIApplication.thiLocationManager.readGPX(actualPacket.getId());
                            }
                            // Both players are closed and reset before leaving, so nothing keeps
                            // playing behind the POIs screen.
                            viewVocalization.setVisibility(View.GONE);

                            isVocalizationOpened = false;
                            isVocalizationInitialized = false;

                            THIVocalizationManager.resetViewsAndFile();

                            videoView.setVisibility(View.GONE);

                            isVideoOpened = false;
                            isVideoInitialized = false;

                            THISignLanguageManager.resetViewsAndFile(true);

                            try {
                                if (THIApplication.thiLocationManager != null) {
                                    THIApplication.thiLocationManager.initLocation();
                                    THIApplication.thiLocationManager.startLocationListener();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Records the packet for the next screen. backFromSettings and
                            // languageBeforeSettings are set so that coming back refreshes the
                            // strings without counting as a language change.
                            THIUserDefaults.setPacketIDAtual("" + getActualFeaturedPacketId());
                            languageBeforeSettings = THIUserDefaults.getUserLanguage(this);
                            backFromSettings = true;
                            Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualFeaturedPacketId());

                            Intent i = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                            Bundle b = new Bundle();
                            b.putInt("packetID", (int) actualFeaturedPacketId);
                            b.putInt("mapType", 0);
                            i.putExtras(b);
                            startActivityForResult(i, 1);
                        }

                    } else if (THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getMap() != null) {


                        viewVocalization.setVisibility(View.GONE);

                        isVocalizationOpened = false;
                        isVocalizationInitialized = false;

                        THIVocalizationManager.resetViewsAndFile();

                        videoView.setVisibility(View.GONE);

                        isVideoOpened = false;
                        isVideoInitialized = false;

                        THISignLanguageManager.resetViewsAndFile(true);

                        if (THIApplication.thiLocationManager != null) {
                            THIApplication.thiLocationManager.initLocation();
                            THIApplication.thiLocationManager.startLocationListener();
                        }

                        THIUserDefaults.setPacketIDAtual("" + getActualFeaturedPacketId());
                        languageBeforeSettings = THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this);
                        backFromSettings = true;
                        Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualFeaturedPacketId());
                        Log.i("THITabBarRoutesActivity", "Mapa do percurso: " + THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getMap().toString());
                        Intent intent = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                        Bundle b = new Bundle();
                        b.putInt("packetID", (int) actualFeaturedPacketId);
                        b.putInt("mapType", 1);
                        intent.putExtras(b);
                        startActivityForResult(intent, 1);
                    }
                }
            } else {
                // A download starts only when THIPacketDownloadsManager.packetId is empty.
                if (THIPacketDownloadsManager.packetId.equals("")) {


                    if (THIDataProvider.getFeaturedPackets() == null) {
                        return;
                    }

                    if (THIDataProvider.getFeaturedPackets().length == 0) {
                        return;
                    }

                    // Example: 52428800 bytes / 1024 / 1024 = 50, doubled to 100. It passes when
                    // getFreeSpace returns at least 104, since 100 > 104 - 4 is false. A download
                    // under 1 MB counts as 0 after integer division.
                    int downloadSizeInt = THIPacketDownloadsManager.getFileDownloadSize(getActualFeaturedPacketId());


                    long freeSpaceLong = THIFileUtils.getFreeSpace();


                    //Se o dobro do tamanho do download (em mb) for maior que o espaço livre
                    //menos uma margem de 4mb, pede para libertar espaço e não descarrega
                    if ((downloadSizeInt / 1024 / 1024) * 2 > (freeSpaceLong - 4)) {
                        showErrorSpace();
                    } else {
                        System.out.println("STARTDOWNLOAD FEATURED PACKET: " + getActualFeaturedPacketId());

                        Log.i("THITabBarRoutesActivity", "Instala\u00c3\u00a7\u00c3\u00a3o de aditivos");
                        // Installable types become number ids for the panel. A null result leaves
                        // the panel closed.
                        ArrayList<String> availableFeaturedAdditiveType = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(String.valueOf(getActualFeaturedPacketId())));
                        if (availableFeaturedAdditiveType == null) {
                            System.out.println("ARRAYADDS NULO");
                        } else {
                            System.out.println("ARRAYADDS N\u00c3\u0083O NULO");
                            System.out.println("ARRAYADDS SIZE: " + availableFeaturedAdditiveType.size());
                        }

                        if (availableFeaturedAdditiveType != null) {
                            bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
                            bCancelAdditives.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());

                            tActionPercurso.setText(getString(R.string.text_add_packet));
                            tActionLangGest.setText(getString(R.string.text_add_lang_gest));
                            tActionAudioDesc.setText(getString(R.string.text_add_audio_desc));

                            // Order matters: all rows are shown, the show method hides those not
                            // offered and starts the fade, then the rest of the screen leaves
                            // TalkBack's order.
                            showAllExistentAdditives();
                            showAditivesToInstall(availableFeaturedAdditiveType);
                            hideAllForAcessibility(true);

                            // Without TalkBack the base row is pre-selected. With TalkBack only
                            // the focus moves there and the user chooses.
                            if (!THIUtils.isTalkBackActive(this)) {
                                setBActionPercursoSelected();
                            } else {
                                bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                        }
                    }
                }
            }
        } else if (getActualTab() == 2) { // Installed
            System.out.println("BSTARTORDOWNLOAD 1");
            System.out.println("BSTARTORDOWNLOAD IF RESULT: " + (THIPacketDownloadsManager.packetId.equals(String.valueOf(getActualInstalledPacketId()))));
            // The installed tab opens any packet except the one whose id equals
            // THIPacketDownloadsManager.packetId.
            if (!(THIPacketDownloadsManager.packetId.equals(String.valueOf(getActualInstalledPacketId())))) {
                System.out.println("BSTARTORDOWNLOAD 2");

                THIPacket actualPacket = THIDataProvider.getPacketForId(getActualInstalledPacketId());

                if (actualPacket.getMapMBTiles() != null) {

                    if (!actualPacket.getMapMBTiles().equals("") && actualPacket.getMapMBTiles().endsWith(".mbtiles")) {

                        if (THIApplication.thiLocationManager != null) {
                            THIApplication.thiLocationManager.readGPX(actualPacket.getId());
                        }
                        viewVocalization.setVisibility(View.GONE);

                        isVocalizationOpened = false;
                        isVocalizationInitialized = false;

                        THIVocalizationManager.resetViewsAndFile();

                        videoView.setVisibility(View.GONE);

                        isVideoOpened = false;
                        isVideoInitialized = false;

                        THISignLanguageManager.resetViewsAndFile(true);

                        // Location failures here are caught and only logged, so the POIs screen
                        // still opens.
                        try {
                            THIApplication.thiLocationManager.initLocation();
                            THIApplication.thiLocationManager.startLocationListener();
                        } catch (Exception e) {
                            System.out.println("NAO TEM LOCALIZA\u00c3\u0087\u00c3\u0083O");
                        }


                        THIUserDefaults.setPacketIDAtual("" + getActualInstalledPacketId());
                        languageBeforeSettings = THIUserDefaults.getUserLanguage(this);
                        backFromSettings = true;
                        Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualInstalledPacketId());

                        Intent i = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                        Bundle b = new Bundle();
                        b.putInt("packetID", (int) actualInstalledPacketId);
                        b.putInt("mapType", 0);
                        i.putExtras(b);
                        startActivityForResult(i, 1);
                    }

                } else if (THIDataProvider.getPacketForId(getActualInstalledPacketId()).getMap() != null) {


                    viewVocalization.setVisibility(View.GONE);

                    isVocalizationOpened = false;
                    isVocalizationInitialized = false;

                    THIVocalizationManager.resetViewsAndFile();

                    videoView.setVisibility(View.GONE);

                    isVideoOpened = false;
                    isVideoInitialized = false;

                    THISignLanguageManager.resetViewsAndFile(true);

                    try {
                        if (THIApplication.thiLocationManager != null) {
                            THIApplication.thiLocationManager.initLocation();
                            THIApplication.thiLocationManager.startLocationListener();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    THIUserDefaults.setPacketIDAtual("" + getActualInstalledPacketId());
                    languageBeforeSettings = THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this);
                    backFromSettings = true;
                    Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualInstalledPacketId());
                    Log.i("THITabBarRoutesActivity", "Mapa do percurso: " + THIDataProvider.getPacketForId(getActualInstalledPacketId()).getMap().toString());
                    Intent intent = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                    Bundle b = new Bundle();
                    b.putInt("packetID", (int) actualInstalledPacketId);
                    b.putInt("mapType", 1);
                    intent.putExtras(b);
                    startActivityForResult(intent, 1);
                }
            }
        } else if (getActualTab() == 3) { // Online
            // The online tab offers downloads only, with the same checks as the featured download
            // path above.
            if (THIPacketDownloadsManager.packetId.equals("")) {


                if (THIDataProvider.getOnlinePackets() == null) {
                    return;
                }

                if (THIDataProvider.getOnlinePackets().length == 0) {
                    return;
                }

                int downloadSizeInt = THIPacketDownloadsManager.getFileDownloadSize(getActualOnlinePacketId());


                long freeSpaceLong = THIFileUtils.getFreeSpace();


                //Se o dobro do tamanho do download (em mb) for maior que o espaço livre
                //menos uma margem de 4mb, pede para libertar espaço e não descarrega
                if ((downloadSizeInt / 1024 / 1024) * 2 > (freeSpaceLong - 4)) {
                    showErrorSpace();
                } else {
                    System.out.println("STARTDOWNLOAD ONLINE PACKET: " + getActualOnlinePacketId());

                    Log.i("THITabBarRoutesActivity", "Instala\u00c3\u00a7\u00c3\u00a3o de aditivos");
                    ArrayList<String> availableFeaturedAdditiveType = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(String.valueOf(getActualOnlinePacketId())));
                    if (availableFeaturedAdditiveType == null) {
                        System.out.println("ARRAYADDS NULO");
                    } else {
                        System.out.println("ARRAYADDS N\u00c3\u0083O NULO");
                        System.out.println("ARRAYADDS SIZE: " + availableFeaturedAdditiveType.size());
                    }

                    if (availableFeaturedAdditiveType != null) {
                        bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
                        bCancelAdditives.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());

                        tActionPercurso.setText(getString(R.string.text_add_packet));
                        tActionLangGest.setText(getString(R.string.text_add_lang_gest));
                        tActionAudioDesc.setText(getString(R.string.text_add_audio_desc));

                        showAllExistentAdditives();
                        showAditivesToInstall(availableFeaturedAdditiveType);
                        hideAllForAcessibility(true);

                        if (!THIUtils.isTalkBackActive(this)) {
                            setBActionPercursoSelected();
                        } else {
                            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                }
            }
        }
    }
	
	private void bUpdateRouteClicked() {
		// Confirms updating the installed packet's base type. If the manager refuses, a popup
		// appears; if it accepts and TalkBack is on, the start is read aloud. Either answer closes
		// the menu.
		Log.i("THITabBarRoutesActivity", "bUpdateRouteClicked");
		Log.i("THITabBarRoutesActivity", "Update do percurso " + getActualInstalledPacketId());

		AlertDialog.Builder int_builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
		int_builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
		int_builder.setMessage(getString(R.string.ROUTE_UPDATE_DOWNLOAD_QUESTION));
		int_builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Iniciar o download do percurso
				if(!THIPacketDownloadsManager.requestDownloadPacket(getActualInstalledPacketId() + "", THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, THIDownloadPacketItemType.THIPacketNormalType)) {
					onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.ROUTE_UPDATE_DOWNLOAD_QUESTION));
				}else{
					if(THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))THIUtils.readText(getString(R.string.SPEECH_INITED_DOWNLOAD)+THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(),THITabBarRoutesActivity.this ,true);
				}
				hideDeleteAndUpdate(-1);

			}

		});
		int_builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				hideDeleteAndUpdate(-1);
			}
		});

		AlertDialog diag = int_builder.create();
		diag.show();

	}

	private void changeToModeList() {
		// Switches to list mode: sets the mode icon, hides the bottom bar, shows the tab's list
		// (0, 1 or 2), and refreshes the label and descriptions. modeView becomes 1 only after
		// changeToFrag runs, so coming from details mode the list appears without a slide.
		Log.i("THITabBarRoutesActivity", "changeToModeList");
		bMode.setBackgroundResource(R.mipmap.btn_detalhe);
		bottomBar.setVisibility(View.GONE);

		if(this.getActualTab()== 1) {
			changeToFrag(0,false);
		}else if(this.getActualTab()== 2) {
			changeToFrag(1,false);
		}else if(this.getActualTab()== 3) {
			changeToFrag(2,false);
		}
		modeView = 1;

		updateLabelResults();

		bMode.setContentDescription(getString(R.string.ALT_BMODE2));

		if(actualTab == 1){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED)+" "+tCountRoutes.getText().toString());

		}else if(actualTab == 2){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED)+" "+tCountRoutes.getText().toString());

		}else if(actualTab == 3){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE)+" "+tCountRoutes.getText().toString());

		}
	}

	public void changeToModeDetails(){
		// Switches to details mode: shows the bottom bar above the content, sets the start or
		// download text for the tab, and shows the tab's details fragment. Any pending isRemoving
		// sends it to the online list instead.
		Log.i("THITabBarRoutesActivity", "changeToModeDetails");
		bMode.setBackgroundResource(R.mipmap.btn_lista);
		bottomBar.setVisibility(View.VISIBLE);
		rootView.bringChildToFront(bottomBar);

		System.out.println("GETACTUALTAB: "+getActualTab());
		System.out.println("GETACTUFEATUREDPACKETID: "+actualFeaturedPacketId);
		if(getActualTab() == 1) {
			// On the featured tab the button depends on whether the selected packet is installed;
			// tab 2 always starts and tab 3 always downloads.
			if(THIDataProvider.packetIsInstalled(actualFeaturedPacketId)) {

				bStartOrDownload.setText(getString(R.string.ROUTES_START));
			}else {

				bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
			}

		}else if(getActualTab() == 2) {
			bStartOrDownload.setText(getString(R.string.ROUTES_START));
		}else if(getActualTab() == 3) {

			bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
		}

		rootView.bringChildToFront(countRoutes);
		System.out.println("MODEVIEW 1: "+modeView);
		System.out.println("ISREMOVING 1: "+isRemoving);
		if(isRemoving ==1){
			changeToFrag(2,false);
		}else{
			// modeView is set to 2 before changeToFrag, so the calls below see details mode.
			modeView = 2;

			if(this.getActualTab()== 1) {

				changeToFrag(3,false);
			}else if(this.getActualTab()== 2) {

				THIPacket thip = THIDataProvider.getPacketForId(actualInstalledPacketId);
				// Only a negative id selects the first installed packet. An id that no longer
				// resolves leaves thip null, and no fragment change happens.
				if(thip == null && actualInstalledPacketId<0) {
					THIPacket[] allPackets = THIDataProvider.getPackets();
					if(allPackets!=null && allPackets.length>0) {
						thip = allPackets[0];
						actualInstalledPacketId = allPackets[0].getId();
					}
				}

				if(thip != null) {
					if(thip.isFeatured())
						changeToFrag(6,false);
					else
						changeToFrag(4,false);
				}
			}else if(this.getActualTab()== 3) {
				changeToFrag(5,false);
			}
		}
		System.out.println("MODEVIEW 2: "+modeView);

		updateLabelResults();
		bMode.setContentDescription(getString(R.string.ALT_BMODE1));
		if(this.actualTab == 1){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED_LIST)+" "+tCountRoutes.getText().toString());

		}else if(this.actualTab == 2){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED_LIST)+" "+tCountRoutes.getText().toString());

		}else if(this.actualTab == 3){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE_LIST)+" "+tCountRoutes.getText().toString());

		}
	}

	public void swipeUpSwiped() {
		Log.i("THITabBarRoutesActivity", "swipeUpSwiped");
		if(onDeleteOrUpdateMode) {
		}
	}

	public void swipeDownSwiped() {
		Log.i("THITabBarRoutesActivity", "swipeDownSwiped");
		if(onDeleteOrUpdateMode) {
		}
	}

	public void myRightAction(){
		// && binds tighter than ||, so this reads: sign-language mode 1, or mode -1 with the menu
		// closed. It then resets the audio player and clicks bPrevious, which runs that button's
		// whole handler.
		if(THISignLanguageManager.getActualMode() == 1 || THISignLanguageManager.getActualMode() == -1 && !this.onDeleteOrUpdateMode) {
			isVocalizationOpened = false;
			isVocalizationInitialized = false;
			THIVocalizationManager.resetViewsAndFile();
			bPrevious.performClick();
		}
	}

	public void myLeftAction(){
		// Same condition as myRightAction, then a click on bNext.
		if(THISignLanguageManager.getActualMode() == 1 || THISignLanguageManager.getActualMode() == -1 && !this.onDeleteOrUpdateMode) {
			isVocalizationOpened = false;
			isVocalizationInitialized = false;
			THIVocalizationManager.resetViewsAndFile();
			bNext.performClick();
		}
	}

	public void showDeleteAndUpdate(){
		// Opens the install/remove/update menu, in details mode on tabs 1 and 2 only, when it is
		// not already open. It needs a network connection. A 484 ms timer with 22 ms ticks slides
		// the install and update buttons to their targets and fades remove, cancel and the overlay
		// in. onFinish sets the final values and onDeleteOrUpdateMode.
		Log.i("THITabBarRoutesActivity", "showDeleteAndUpdate");
		if(!THIUtils.isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
			builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
			builder.setMessage(getString(R.string.NO_INTERNET_WEBVIEW));
			builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}

			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}else{
			SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(THITabBarRoutesActivity.this);

			System.out.println("SHOWDELETEUPDATE ADITIVE MANAGER: "+prefs1.getString("additives_manager",""));
			Map<String,?> keys = prefs1.getAll();

			for(Map.Entry<String,?> entry : keys.entrySet()){
				Log.d("SHOWDELETEUPDATE values",entry.getKey() + ": " +entry.getValue().toString());
			}

			for(Integer name: THIDataProvider.allPackets){
				System.out.println("PACKETS KEYS: "+name);
			}

			// && binds tighter than ||, so this is details mode on tab 1 or on tab 2.
			if(getActualTab() == 1 && modeView == 2 || getActualTab() == 2 && modeView == 2) {
				if(!onDeleteOrUpdateMode) {

					// Overlay and buttons come to the front in this order, so the buttons sit
					// above the overlay.
					rootView.bringChildToFront(viewHidePacket);
					rootView.bringChildToFront(bInstallAditives);
					rootView.bringChildToFront(bRemoveRoute);
					rootView.bringChildToFront(bUpdateRoute);
					rootView.bringChildToFront(bCancelMenu);

					viewHidePacket.setAlpha(0);
					bRemoveRoute.setAlpha(0);
					bCancelMenu.setAlpha(0);
					viewHidePacket.setVisibility(View.VISIBLE);

					//verify if exists pendente additions
					ArrayList<String> installableAdditions = new ArrayList<String>();
					if (getActualTab() == 1) {
						installableAdditions = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualFeaturedPacketId()+"");
					} else if (getActualTab() == 2) {
						//tab instalados
						installableAdditions = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualInstalledPacketId()+"");
					}

					// The install button is shown only when the packet has installable additives;
					// null and empty both hide it.
					if(installableAdditions == null){
						bInstallAditives.setVisibility(View.GONE);
					}else if(installableAdditions.size() == 0){
						bInstallAditives.setVisibility(View.GONE);
					}else{
						bInstallAditives.setVisibility(View.VISIBLE);
						bInstallAditives.setText(getString(R.string.INSTALL_ADITIVES_BUTTON_TEXT));
					}

					bRemoveRoute.setVisibility(View.VISIBLE);
					bRemoveRoute.setClickable(true);
					bRemoveRoute.setEnabled(true);
					bRemoveRoute.setText(getString(R.string.REMOVE_BUTTON_TEXT));
					bUpdateRoute.setVisibility(View.VISIBLE);
					bUpdateRoute.setText(getString(R.string.UPDATE_BUTTON_TEXT));
					bCancelMenu.setVisibility(View.VISIBLE);
					bCancelMenu.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());
					bCancelAdditives.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());
					tActionPercurso.setText(getString(R.string.text_add_packet));
					tActionLangGest.setText(getString(R.string.text_add_lang_gest));
					tActionAudioDesc.setText(getString(R.string.text_add_audio_desc));

					Display display = getWindowManager().getDefaultDisplay();
					// Example with a 1920 px display and 120 px buttons: install = -960 + 60 + 168
					// = -732 and update = 960 - 60 - 168 = 732.
					final int finalMarginInstall = -(display.getHeight() / 2) + (bRemoveRoute.getLayoutParams().height / 2) + ((int) ((bInstallAditives.getLayoutParams().height) * 1.4));
					final int finalMarginUpdate = (display.getHeight() / 2) - (bRemoveRoute.getLayoutParams().height / 2) - ((int) ((bRemoveRoute.getLayoutParams().height) * 1.4));

					mcdt = (THICountDownTimer) new THICountDownTimer(484, 22) {
						public void onTick(long millisUntilFinished) {
							paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
							paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();

							// 25% of the remaining distance
							final int updateMarging = (int) (((finalMarginUpdate - paramsUpdate.bottomMargin) * 25) / 100);
							int updateMarginIteration = 0;
							// Once a quarter step is 1 px or less, the margin moves 1 px per tick
							// until it is within 1 px, so integer rounding cannot stop it short.
							// For example, a gap of 6 gives (6*25)/100 = 1, so it moves by 1.
							if (Math.abs(updateMarging) > 1) {
								updateMarginIteration = (int) (((finalMarginUpdate - paramsUpdate.bottomMargin) * 25) / 100);
							} else if (Math.abs((finalMarginUpdate - paramsUpdate.bottomMargin)) > 1) {
								updateMarginIteration = (finalMarginUpdate - paramsUpdate.bottomMargin) > 0 ? 1 : -1;
							}

							final int marging = (int) (((finalMarginInstall - paramsInstallAditives.bottomMargin) * 25) / 100);
							int marginIteration = 0;
							if (Math.abs(marging) > 1) {
								marginIteration = (int) (((finalMarginInstall - paramsInstallAditives.bottomMargin) * 25) / 100);
							} else if (Math.abs((finalMarginInstall - paramsInstallAditives.bottomMargin)) > 1) {
								marginIteration = (finalMarginInstall - paramsInstallAditives.bottomMargin) > 0 ? 1 : -1;
							}

							// Alpha uses the same quarter step with no one-unit floor; onFinish
							// sets it to 1.
							final float alpha = (float) ((1 - viewHidePacket.getAlpha()) * 25F) / 100F;
							float alphaIteration = 0;
							if (Math.abs(alpha) > 0) {
								alphaIteration = (float) ((1 - viewHidePacket.getAlpha()) * 25F) / 100F;
							} else if (Math.abs((1 - viewHidePacket.getAlpha())) > 0) {
								int alphaDirection = (1 - viewHidePacket.getAlpha()) > 0 ? 1 : -1;
							}

							paramsInstallAditives.bottomMargin = paramsInstallAditives.bottomMargin + marginIteration;
							paramsUpdate.bottomMargin = paramsUpdate.bottomMargin + updateMarginIteration;

							bInstallAditives.setLayoutParams(paramsInstallAditives);
							bUpdateRoute.setLayoutParams(paramsUpdate);
							bRemoveRoute.setAlpha(bRemoveRoute.getAlpha() + alphaIteration);
							bCancelMenu.setAlpha(bCancelMenu.getAlpha() + alphaIteration);
							viewHidePacket.setAlpha(viewHidePacket.getAlpha() + alphaIteration);

						}

						public void onFinish() {

							paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
							paramsInstallAditives.bottomMargin = finalMarginInstall;
							bInstallAditives.setLayoutParams(paramsInstallAditives);

							paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
							paramsUpdate.bottomMargin = finalMarginUpdate;
							bUpdateRoute.setLayoutParams(paramsUpdate);

							bRemoveRoute.setAlpha(1);
							bRemoveRoute.setText(getString(R.string.REMOVE_BUTTON_TEXT));
							bCancelMenu.setAlpha(1);
							bCancelMenu.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());
							viewHidePacket.setAlpha(1);
							viewHidePacket.setVisibility(View.VISIBLE);
							// The menu counts as open only from here; hideDeleteAndUpdate animates
							// only while this flag is true.
							onDeleteOrUpdateMode = true;

							// Focus goes to install when it is shown, otherwise to remove, before
							// the rest of the screen leaves TalkBack's order.
							if(bInstallAditives.getVisibility() == View.VISIBLE){
								bInstallAditives.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
							}else{
								bRemoveRoute.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
							}
							hideAllForAcessibility(true);
						}

					}.start();
					paramsInstallAditives = null;
					paramsUpdate = null;
				}
			}
		}

	}


    public void hideDeleteAndUpdate(final int nextAction)
    {
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate");


        bRemoveRoute.setClickable(false);
        bRemoveRoute.setEnabled(false);

        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate NEXTACTION: " +nextAction);
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate NEXTACTION: " +nextAction);
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate getActualTab(): " +getActualTab());
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate modeView: " +modeView);
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate onDeleteOrUpdateMode: " +onDeleteOrUpdateMode);


        if(((getActualTab() == 1 && modeView == 2)||(getActualTab() == 2 && modeView == 2))&&onDeleteOrUpdateMode == true)
        {

            // Targets: install goes back to its own height as bottom margin and update to minus
            // its height, the same values resizeActivityLayout gives them.
            final int finalMarginInstall = bInstallAditives.getLayoutParams().height;
            final int finalMarginUpdate = - bUpdateRoute.getLayoutParams().height;

            // Animates the buttons towards their final margins and fades out the menu
            mcdt = new THICountDownTimer(484, 22) {

                @Override
                public void onTick(long millisUntilFinished) {

                    int auxMarginInstall = 0;
                    int auxMarginUpdate = 0;
                    float auxMarginAlpha = 0.0f;

                    paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
                    paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();

                    // Quarter steps while they exceed 5 px, then 5 px steps until within 5 px,
                    // leaving the rest to onFinish. Example from 732 towards -120: the gap is
                    // -852, so the first step is -213.
                    if (Math.abs(((finalMarginUpdate - paramsUpdate.bottomMargin) * 25 / 100)) > 5) {
                        auxMarginUpdate = ((finalMarginUpdate - paramsUpdate.bottomMargin) * 25 / 100);
                    } else if (Math.abs((finalMarginUpdate - paramsUpdate.bottomMargin)) > 5) {
                        if (finalMarginUpdate - paramsUpdate.bottomMargin > 0)
                            auxMarginUpdate = 5;
                        else
                            auxMarginUpdate = -5;
                    } else {
                        auxMarginUpdate = 0;
                    }

                    if (Math.abs(((finalMarginInstall - paramsInstallAditives.bottomMargin) * 25 / 100)) > 5) {
                        auxMarginInstall = ((finalMarginInstall - paramsInstallAditives.bottomMargin) * 25 / 100);
                    } else if (Math.abs((finalMarginInstall - paramsInstallAditives.bottomMargin)) > 5) {
                        if (finalMarginInstall - paramsInstallAditives.bottomMargin > 0)
                            auxMarginInstall = 5;
                        else
                            auxMarginInstall = -5;
                    } else {
                        auxMarginInstall = 0;
                    }

                    // Alpha moves a quarter of the way towards 0 each tick; onFinish sets it to
                    // exactly 0.
                    if (Math.abs((0.0f - viewHidePacket.getAlpha()) * 25.0f / 100.0f) > 0.0f) {
                        auxMarginAlpha = (0.0f - viewHidePacket.getAlpha()) * 25.0f / 100.0f;
                    } else {
                        auxMarginAlpha = 0.0f;
                    }

                    paramsInstallAditives.bottomMargin = paramsInstallAditives.bottomMargin + auxMarginInstall;
                    paramsUpdate.bottomMargin = paramsUpdate.bottomMargin + auxMarginUpdate;

                    bInstallAditives.setLayoutParams(paramsInstallAditives);
                    bUpdateRoute.setLayoutParams(paramsUpdate);

                    bRemoveRoute.setAlpha(bRemoveRoute.getAlpha() + auxMarginAlpha);
                    bCancelMenu.setAlpha(bCancelMenu.getAlpha() + auxMarginAlpha);
                    viewHidePacket.setAlpha(viewHidePacket.getAlpha() + auxMarginAlpha);
                }

                @Override
                public void onFinish() {

                    paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
                    paramsInstallAditives.bottomMargin = finalMarginInstall;
                    bInstallAditives.setLayoutParams(paramsInstallAditives);

                    paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
                    paramsUpdate.bottomMargin = finalMarginUpdate;
                    bUpdateRoute.setLayoutParams(paramsUpdate);

                    bRemoveRoute.setAlpha(0.0F);
                    bRemoveRoute.setVisibility(View.GONE);

                    bCancelMenu.setAlpha(0.0F);
                    bCancelMenu.setVisibility(View.GONE);

                    viewHidePacket.setAlpha(0.0F);
                    viewHidePacket.setVisibility(View.GONE);

                    bInstallAditives.setVisibility(View.GONE);

                    // Rows are made visible again before the follow-up, since the show methods
                    // hide the rows not offered.
                    showAllExistentAdditives();

                    System.out.println("AQUI AQUI");

                    System.out.println("getActualOnlinePacketId: " + getActualOnlinePacketId() );

                    switch(nextAction)
                    {
                        case 0:


                            System.out.println("FEATURED ID: " + getActualFeaturedPacketId());
                            System.out.println("INSTALLED ID: " + getActualInstalledPacketId());
                            System.out.println("ONLINE ID: " + getActualOnlinePacketId());

                            ArrayList<String> arrayAdds = null;

                            // The packet id goes to the additives manager as a decimal string,
                            // e.g. "12".
                            if (getActualTab() == 1)
                            {
                                System.out.println("TAB 1");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualFeaturedPacketId() + "");
                            } else if (getActualTab() == 2)
                            {
                                System.out.println("TAB 2");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualInstalledPacketId() + "");
                            } else if (getActualTab() == 3) {
                                System.out.println("TAB 3");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualOnlinePacketId() + "");
                            }

                            // Null and empty both mean nothing to install and show the same
                            // notice.
                            if(arrayAdds == null)
                            {
                                System.out.println("COLOCAR MENSAGEM A DIZER QUE NAO EXISTEM OP\u00c3\u0087OES PARA INSTALAR PORQUE JA EST\u00c3\u0083O TODAS INSTALADAS");

                                AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                dialogo2.setMessage(getString(R.string.NO_ADDITIVES_INSTALL));
                                dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                dialogo2.create().show();
                            }
                            else
                            {
                                if(arrayAdds.size() == 0)
                                {
                                    System.out.println("COLOCAR MENSAGEM A DIZER QUE NAO EXISTEM OP\u00c3\u0087OES PARA INSTALAR PORQUE JA EST\u00c3\u0083O TODAS INSTALADAS");
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                    dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                    dialogo2.setMessage(getString(R.string.NO_ADDITIVES_INSTALL));
                                    dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    dialogo2.create().show();
                                }
                                else
                                {
                                    System.out.println("AQUI AQUI ARRAY ADDS NAO NULO");

                                    System.out.println("ARRAYADDS SIZE: " + arrayAdds.size());
                                    System.out.println("----------");
                                    for (String string : arrayAdds)
                                        System.out.println("AQUI AQUI: " + string);
                                    System.out.println("----------");

                                    // Type names become the number ids the rows use.
                                    arrayAdds = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(arrayAdds);

                                    if(arrayAdds != null)
                                    {
                                        if (arrayAdds != null)
                                            showAditivesToInstall(arrayAdds);
                                    }
                                    else
                                    {
                                        AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                        dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                        dialogo2.setMessage(getString(R.string.NO_ADDITIVES_INSTALL));
                                        dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which)
                                            {

                                            }
                                        });
                                        dialogo2.create().show();

                                    }
                                }

                            }
                            break;
                        case 1:

                            arrayAdds = null;

                            System.out.println("getActualInstalledPacketId: " + getActualInstalledPacketId() );

                            // Removable types come from the same tab-to-id mapping as the install
                            // branch.
                            if (getActualTab() == 1)
                            {
                                System.out.println("TAB 1");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getRemovableAditivesForPacket(getActualFeaturedPacketId() + "");
                            } else if (getActualTab() == 2)
                            {
                                System.out.println("TAB 2");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getRemovableAditivesForPacket(getActualInstalledPacketId() + "");

                            } else if (getActualTab() == 3)
                            {
                                System.out.println("TAB 3");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getRemovableAditivesForPacket(getActualOnlinePacketId() + "");
                            }
                            // Null and empty give the same nothing-to-remove notice.
                            if(arrayAdds == null)
                            {
                                System.out.println("ARRAYADDS NULL");

                                AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                dialogo2.setMessage(getString(R.string.NO_ADDITIVES_REMOVE));
                                dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                dialogo2.create().show();
                            }
                            else
                            {
                                if(arrayAdds.size() == 0)
                                {
                                    System.out.println("ARRAYADDS VAZIO");

                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                    dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                    dialogo2.setMessage(getString(R.string.NO_ADDITIVES_REMOVE));
                                    dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    dialogo2.create().show();
                                }
                                else
                                {
                                    System.out.println("ARRAYADDS SIZE: " + arrayAdds.size());

                                    arrayAdds = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(arrayAdds);

                                    showAditivesToRemove(arrayAdds);
                                }
                            }
                            break;
                        case 2:

                            arrayAdds = null;

                            // Updatable types use the same tab-to-id mapping.
                            if (getActualTab() == 1)
                            {
                                System.out.println("TAB 1");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket(getActualFeaturedPacketId() + "");
                            } else if (getActualTab() == 2)
                            {
                                System.out.println("TAB 2");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket(getActualInstalledPacketId() + "");
                            }
                            else if (getActualTab() == 3)
                            {
                                System.out.println("TAB 3");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket(getActualOnlinePacketId() + "");
                            }

                            if(arrayAdds == null)
                                System.out.println("ARRAYADDS NULL");
                            else
                                System.out.println("ARRAYADDS SIZE: " + arrayAdds.size());

                            // Null and empty give the same nothing-to-update notice.
                            if (arrayAdds == null)
                            {
                                AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                dialogo2.setMessage(getString(R.string.NO_ADDITIVES_UPDATE));
                                dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                dialogo2.create().show();
                            } else
                            {
                                if (arrayAdds.size() == 0)
                                {
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                    dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                    dialogo2.setMessage(getString(R.string.NO_ADDITIVES_UPDATE));
                                    dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    dialogo2.create().show();
                                } else
                                {
                                    arrayAdds = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(arrayAdds);

                                    showAditivesToUpdate(arrayAdds);
                                }
                            }
                            break;
                        default:
                            // Cancel and the dialogs' close calls end here: the screen returns to
                            // TalkBack and the menu counts as closed. For 0 to 2 the flag is
                            // cleared later by hideAdditives.
                            showAllForAcessibility(true);
                            onDeleteOrUpdateMode = false;
                            break;
                    }

                }

            }.start();

        }
    }

    /**
     * Full reset after a removal: clears the installed and online caches, returns to list mode
     * with every selection at -1, removes six fragments in separate transactions, resets the
     * installed list's first-run flag and calls initTabs for fresh fragments. A loading dialog
     * stays up until onAsyncTaskEnded hides it.
     */
    private void updatePacketsList(){
        THIDataProvider.clearInstalledPackets();
        THIDataProvider.clearOnlinePackets();
        actualTab = 1;
        modeView = 1;
        bMode.setBackgroundResource(R.mipmap.btn_detalhe);
        bottomBar.setVisibility(View.GONE);
        bMeus.setBackgroundColor(SELECTED_TAB_BG);
        bMeus.setTextColor(SELECTED_TAB_TEXT);
        bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
        bNovos.setTextColor(UNSELECTED_TAB_TEXT);

        this.featuredPacketsIsLoading = true;
        this.packetsIsLoading = true;
        this.onlinePacketsIsLoading = true;

        if (this.getActualTab() == 1)
            bStartOrDownload.setText(getString(R.string.ROUTES_START));
        else
            bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
        this.setActualFeaturedPacketId(-1);
        this.setActualFeaturedPacketIndex(-1);
        this.setActualInstalledPacketId(-1);
        this.setActualInstalledPacketIndex(-1);
        this.setActualOnlinePacketId(-1);
        this.setActualOnlinePacketIndex(-1);
        fragmentsContainner.setVisibility(View.GONE);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(featuredRoutesFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(installedRoutesFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(availableRoutesFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(detailsFeaturedFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(detailsInstalledFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(detailsAvailableFragment);
        transaction.commit();

        THIInstalledPacketsListFragment.firstRun = true;
        this.initTabs();

        if (progDailog != null && progDailog.isShowing())
            progDailog.dismiss();

        System.out.println("LOADING DIALOG 3");
        progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.MESSAGE_ALERT_LOADING_PACKETS));
        progDailog.setCancelable(true);
        progDailog.setCanceledOnTouchOutside(false);
        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    /**
     * Reload that keeps the featured cache and switches to details mode. When
     * THIPacketDownloadsManager.packetId is not empty it becomes the installed selection and is
     * loaded into detailsInstalledFragment. Then the online list is refreshed and its index
     * checked against its size.
     */
    private void updatePacketsList2() {
        THIDataProvider.clearOnlinePackets();
        actualTab = 1;
        modeView = 2;
        bMode.setBackgroundResource(R.mipmap.btn_lista);
        bottomBar.setVisibility(View.VISIBLE);
        bDestaques.setBackgroundColor(SELECTED_FEATURED_TAB_BG);
        bDestaques.setTextColor(SELECTED_FEATURED_TAB_TEXT);
        bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
        bMeus.setTextColor(UNSELECTED_TAB_TEXT);
        bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
        bNovos.setTextColor(UNSELECTED_TAB_TEXT);

        this.featuredPacketsIsLoading = true;
        this.packetsIsLoading = true;
        this.onlinePacketsIsLoading = true;

        if (this.getActualTab() == 1)
            bStartOrDownload.setText(getString(R.string.ROUTES_START));
        else
            bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));

        THIDataProvider.getRoutes();

        if (!THIPacketDownloadsManager.packetId.equals("")) {
            // packetId holds the id as a string; parseInt turns it back into the int selection and
            // throws if it contains anything but an integer.
            setActualInstalledPacketId(Integer.parseInt(THIPacketDownloadsManager.packetId));
        }
        System.out.println("GET ACTUAL INSTALLED PACKET ID *: " + getActualInstalledPacketId());
        this.setActualInstalledPacketIndex(-1);

        int tempPackets2Size = THIDataProvider.getPacketsToList().size();
        System.out.println("PROVIDERPACKETSIZE TO LIST ONRESUME: " + tempPackets2Size);
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // The installed details fragment is added only if it is not attached yet; the commit runs
        // either way.
        if (!this.detailsInstalledFragment.isAdded()) {
            System.out.println("DETAILSINSTALLED FRAGMENT NOT ADDED");
            transaction = transaction.add(R.id.fragmentsContainner, this.detailsInstalledFragment);
        }
        else
            System.out.println("DETAILSINSTALLED FRAGMENT ADDED");
        transaction.commit();

        this.detailsInstalledFragment.changeContentToPacket(actualInstalledPacketId);

        System.out.println("NAO EXISTEM PERCURSOS ANTES DE LABEL RESULT: " + installedRoutesFragment.getContRoutes());
        this.updateLabelResults();
        this.availableRoutesFragment.updatePackets();

        if (getActualOnlinePacketIndex() < 0)
            setActualOnlinePacketIndex(0);
        tempPackets2Size = THIDataProvider.getOnlinePacketToList().size();
        System.out.println("AVAILABLE ROUTES SIZE: " + availableRoutesFragment.getContRoutes());
        System.out.println("ACTUAL ONLINE PACKET INDEX: " + getActualOnlinePacketIndex());
        // Examples: index 0 with 3 online packets keeps 0 and takes its id; index 4 with 3 resets
        // to 0; index 2 with 3 matches neither test and is left as it is.
        if (getActualOnlinePacketIndex() + 1 < tempPackets2Size) {
            this.setActualOnlinePacketIndex(getActualOnlinePacketIndex());
            if (THIDataProvider.getOnlinePacketToList().size() > 0)
                try {
                    this.setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        } else if (getActualOnlinePacketIndex() + 1 > tempPackets2Size) {
            this.setActualOnlinePacketIndex(0);
            if (THIDataProvider.getOnlinePacketToList().size() > 0){
                System.out.println("NEXT ONLINE PACKET ID: " + ((THIPacket) THIDataProvider.getOnlinePacketToList().get(getActualOnlinePacketIndex())).getId());
                try {
                    this.setActualOnlinePacketId(((THIPacket) THIDataProvider.getOnlinePacketToList().get(getActualOnlinePacketIndex())).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Callback when a list finishes loading: 0 featured, 1 installed, 2 online, as the fragment
     * each branch shows. It refreshes the label, hides the loading dialog and, where needed, puts
     * the finished list into the container on the UI thread. The featured and online branches also
     * make the container visible.
     */
    public void onAsyncTaskEnded(final int number) {
        updateLabelResults();
        this.onHideProgressDialog();
        System.out.println("onAsyncTaskEnded NUMBER FRAGMENT: " + number);
        if (number == 0) {
            System.out.println("onAsyncTaskEnded 1");
            if (this.getActualTab() == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("onAsyncTaskEnded 2");
                            FragmentTransaction transaction = THITabBarRoutesActivity.this.getFragmentManager().beginTransaction();
                            System.out.println("onAsyncTaskEnded 3");
                            transaction.replace(R.id.fragmentsContainner, featuredRoutesFragment);
                            System.out.println("onAsyncTaskEnded 4");
                            transaction.commit();
                            // Once the featured list is shown, installed and online lists that
                            // report 0 routes are asked to load as well.
                            if (installedRoutesFragment != null && installedRoutesFragment.getContRoutes() == 0) {
                                installedRoutesFragment.updatePackets();
                            }
                            if (availableRoutesFragment != null && availableRoutesFragment.getContRoutes() == 0) {
                                availableRoutesFragment.updatePackets();
                            }
                            THITabBarRoutesActivity.this.setActualTab(1);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            fragmentsContainner.setVisibility(View.VISIBLE);
        } else if (number == 1){
            // The installed list is placed only if it is not attached yet.
            if (!this.installedRoutesFragment.isAdded()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("onAsyncTaskEnded 5");
                            FragmentTransaction transaction = THITabBarRoutesActivity.this.getFragmentManager().beginTransaction();
                            System.out.println("onAsyncTaskEnded 6");
                            transaction.replace(R.id.fragmentsContainner, installedRoutesFragment);
                            System.out.println("onAsyncTaskEnded 7");
                            transaction.commit();
                            THITabBarRoutesActivity.this.setActualTab(1);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else if (number == 2) {
            // The online list is shown only when the user is on tab 3 and it is not attached yet.
            if (this.getActualTab() == 3 && !this.availableRoutesFragment.isAdded()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onAsyncTaskEnded 8");
                        FragmentTransaction transaction = THITabBarRoutesActivity.this.getFragmentManager().beginTransaction();
                        System.out.println("onAsyncTaskEnded 9");
                        transaction.replace(R.id.fragmentsContainner, availableRoutesFragment);
                        System.out.println("onAsyncTaskEnded 19");
                        transaction.commit();
                        System.out.println("onAsyncTaskEnded 11");
                    }
                });
            }
            fragmentsContainner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any open progress dialog with a new one. Cancelling it leaves the screen through
     * onBackPressed.
     */
    public void onShowProgressDialog(String title, String message){
        if (progDailog != null && progDailog.isShowing())
            progDailog.dismiss();
        progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, title, message);
        progDailog.setCancelable(true);
        progDailog.setCanceledOnTouchOutside(false);
        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    public void onHideProgressDialog(){
        // Safe to call with no dialog. The field is set to null so later checks see no dialog.
        if (progDailog == null)
            return;
        progDailog.dismiss();
        progDailog = null;
    }

    public void onReceivePopupMessage(final String title, final String message) {
        // Ignore popups arriving within 500 ms of the previous one
        if (lastTimePopup == -1 || System.currentTimeMillis() - lastTimePopup >= 500) {
            lastTimePopup = System.currentTimeMillis();
        }
        else
            return;
        // runOnUiThread lets this be called from any thread. Any progress dialog is dismissed
        // first so it does not sit over the popup. Example of the throttle: popups at t and t+300
        // ms show only the first; one at t+600 ms shows, since lastTimePopup moves only when a
        // popup is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progDailog != null)
                    progDailog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });
    }

    public void onReceivePopupQuestion(String title, String message, DialogInterface.OnClickListener firstListener, String firstButtonText, DialogInterface.OnClickListener secondListener, String secondButtonText){
        // Two-button dialog: the first listener goes on the positive button and the second on the
        // neutral one.
        AlertDialog.Builder alert = new AlertDialog.Builder(THITabBarRoutesActivity.this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(firstButtonText, firstListener);
        alert.setNeutralButton(secondButtonText, secondListener);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void onReceiveNoInstalledPackets(){
        // Switches to the online tab as if tapped, including its network check.
        System.out.println("ON RECEIVE NO INSTALLED PACKET");
        bNovos.performClick();
    }

    /**
     * List tap handler: listIndex 1, 2 and 3 match the tab numbers. packetId must hold only an
     * integer, since parseInt throws otherwise.
     */
    public void onReceiveClickOnList(int listIndex, int pos, String packetId) {
        System.out.println("ONRECEIVECLICKONLIST");
        System.out.println("LISTINDEX: " + listIndex);
        System.out.println("POS: " + pos);
        System.out.println("PACKETID: " + packetId);
        // A tap on the packet whose id equals THIPacketDownloadsManager.packetId is ignored.
        if (packetId.equals(THIPacketDownloadsManager.packetId)){
            System.out.println("N\u00c3\u0083O PODE MEXER NO PERCUROS PORQUE ESTA A SER FEITO O DOWNLOAD");
            return;
        }
        if (listIndex == 1) {
            Log.i("THITabBarRoutesActivity", "Selecionamos o percurso " + packetId + " da lista de percursos em destaque");
            this.setActualFeaturedPacketId(Integer.parseInt(packetId));
            this.setActualFeaturedPacketIndex(pos);
        }
        else if (listIndex == 2) {
            Log.i("THITabBarRoutesActivity", "Selecionamos o percurso " + packetId + " da lista de percursos instalados");
            this.setActualInstalledPacketId(Integer.parseInt(packetId));
            this.setActualInstalledPacketIndex(pos);
        }
        else if (listIndex == 3) {
            Log.i("THITabBarRoutesActivity", "Selecionamos o percurso " + packetId + " da lista de percursos dispon\u00c3\u00adveis");
            this.setActualOnlinePacketId(Integer.parseInt(packetId));
            this.setActualOnlinePacketIndex(pos);
        }
        // Runs after the id is stored, so changeToModeDetails picks the featured or plain fragment
        // on tab 2 from the new packet.
        changeToModeDetails();
        if (listIndex == 1) {
            System.out.println("LISTINDEX == 1");
            this.detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());

        } else if (listIndex == 2) {
            System.out.println("LISTINDEX == 2");
            this.detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
            this.detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
        } else if (listIndex == 3) {
            System.out.println("LISTINDEX == 3");
            this.detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
        }
    }

    public void onReceivePacketRemoved(){
        // Starts CheckEmbeddedPackets on tabs 1 and 2; on tab 3 nothing happens.
        if (this.getActualTab() == 1) {
            CheckEmbeddedPackets checkEmbeddedPackets = new CheckEmbeddedPackets();
            checkEmbeddedPackets.execute();
        }
        else if (this.getActualTab() == 2) {
            CheckEmbeddedPackets checkEmbeddedPackets = new CheckEmbeddedPackets();
            checkEmbeddedPackets.execute();
        }
    }

    /**
     * Tab 1 reloads the installed cache, reads the finished message, reloads the details and sets
     * the button to start. Tab 2 reads the message once no downloads remain and reloads the
     * matching details fragment. Tab 3, unless the id equals THIPacketDownloadsManager.packetId,
     * reloads, moves the selection onto the installed list and switches to the installed tab.
     */
    public void onReceivePacketInstalled(int packetId) {
        Log.i("THITabBarRoutesActivity", "Percurso " + packetId + " instalado!");
        if (this.getActualTab() == 1) {
            THIDataProvider.clearInstalledPackets();
            THIDataProvider.getRoutes();
            if (THIUtils.isTalkBackActive(this)) {
                if (isUpdating) {
                    isUpdating = false;
                    THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_UPDATE) + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);
                } else
                    THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_DOWNLOAD) + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);
            }
            this.detailsFeaturedFragment.changeContentToPacket(actualFeaturedPacketId);
            this.updateLabelResults();
            this.bStartOrDownload.setText(getString(R.string.ROUTES_START));
        }
        else if (this.getActualTab() == 2) {
            THIPacket installedPacket = THIDataProvider.getPacketForId(actualInstalledPacketId);
            if (THIUtils.isTalkBackActive(this) && THIPacketDownloadsManager.getNumberOfCurrentDownloads() == 0) {
                isUpdating = false;
                THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_UPDATE) + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THIApplication.getCurrentActivity(), true);
            }
            if (installedPacket.isFeatured()) {
                this.detailsFeaturedInstalledFragment.changeContentToPacket(actualInstalledPacketId);
                this.detailsFeaturedFragment.changeContentToPacket(actualInstalledPacketId);
            }
            else {
                this.detailsInstalledFragment.changeContentToPacket(actualInstalledPacketId);
            }
        }
        else if (this.getActualTab() == 3){
            if (!THIPacketDownloadsManager.packetId.equals("" + getActualOnlinePacketId())) {
                THIDataProvider.clearInstalledPackets();
                THIDataProvider.getRoutes();
                if (THIUtils.isTalkBackActive(this)) {
                    isUpdating = false;
                    THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_DOWNLOAD) + THIDataProvider.getPacketForId(actualOnlinePacketId).getName(), THIApplication.getCurrentActivity(), true);
                }
                THIPacket[] installedPackets = THIDataProvider.getPackets();
                if (installedPackets == null){
                    System.out.println("O PACKETS E NULL");
                }
                else {
                    System.out.println("INSTALLED **********");
                    for (THIPacket p : installedPackets) {
                        System.out.println("PACKET: " + p.getTitle());
                    }
                    System.out.println("INSTALLED **********");
                    System.out.println("INSTALLED GETCONTROUTES 1: " + installedPackets.length);
                    System.out.println("INSTALLED GETCONTROUTES 2: " + installedPackets.length);
                    // The online selection becomes the installed one, at the last position: with 4
                    // installed packets the index is 3.
                    actualInstalledPacketId = actualOnlinePacketId;
                    System.out.println("NEW INSTALLED PACKET ID: " + actualInstalledPacketId);
                    actualInstalledPacketIndex = installedPackets.length - 1;
                    System.out.println("NEW INSTALLED PACKET INDEX: " + actualInstalledPacketIndex);
                    // The current tab is 3, so this click runs the installed tab's full handler.
                    bMeus.performClick();
                }
            }
        }
    }
	
	/**
	 * Rewrites tCountRoutes and, in details mode, the arrow icons. List mode shows the count, with
	 * a singular string for 1. Details mode shows position of total and, for an empty list, hides
	 * the container and the start/download button; on tabs 2 and 3 an empty list also shows a
	 * popup.
	 */
	private void updateLabelResults(){
		if(modeView == 1){
			int count = 0;
			if(getActualTab() == 1){
				count = featuredRoutesFragment.getContRoutes();
				String cont = null;
				if(count == 1){
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT3);
				}else{
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				}
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 2){
				
				count = installedRoutesFragment.getContRoutes();
				// A count of 0 from the fragment is replaced by the provider's list size.
				if(count == 0){
					count = THIDataProvider.getPacketsToList().size();
				}
				
				String cont = null;
				if(count == 1){
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT3);
				}else{
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				}
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				count = THIDataProvider.getOnlinePacketToList().size();
				String cont = null;
				if(count == 1){
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT3);
				}else{
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);	
				}
				this.tCountRoutes.setText(cont);
			}
		}
		else{
			if(getActualTab() == 1){
				int count = featuredRoutesFragment.getContRoutes();
				System.out.println("NAO EXISTEM PERCURSOS CONTAGEM 1: " + count);
	
				
				if(count == 0){
					count = THIDataProvider.getFeaturedPacketsToList().size();
				}
				
				// The position is index + 1, but -1 is shown as 1: -1 gives 1, 0 gives 1 and 2
				// gives 3.
				String cont = "" + (getActualFeaturedPacketIndex()+1 == 0 ? getActualFeaturedPacketIndex() + 1 + 1 : getActualFeaturedPacketIndex() + 1) + " " + 
				getString(R.string.ROUTES_AVAILABLE_COUNT2) + " " + count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);

				
				if(count == 0){ //QUANDO A LISTA DE DESTAQUES ESTA VAZIA
					cont = "";
					
					hideDetailsTab();
					count = THIDataProvider.getFeaturedPacketsToList().size();
					
					System.out.println("NAO EXISTEM PERCURSOS 1");
					
					System.out.println("AVISO 5");
					
					//NAO DEVE APARECER BOTAO PARA DOWNLOAD
					this.bStartOrDownload.setVisibility(View.GONE);
				}
				else{
					showDetailsTab();
					this.bStartOrDownload.setVisibility(View.VISIBLE);
				}
	
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 2){
				int count = THIDataProvider.getPacketsToList().size();
				String cont = "" + (getActualInstalledPacketIndex()+1 == 0 ? getActualInstalledPacketIndex() + 1 + 1 : getActualInstalledPacketIndex() + 1) + " " + 
				getString(R.string.ROUTES_AVAILABLE_COUNT2) + " " + count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				
				
				if(count == 0){ //QUANDO A LISTA DE INSTALADOS ESTA VAZIA
					cont = "";
					
					hideDetailsTab();
					count = THIDataProvider.getPacketsToList().size();
					
					System.out.println("NAO EXISTEM PERCURSOS 1");
					
					onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.NO_INSTALLED_PACKETS));
					
					//NAO DEVE APARECER BOTAO PARA DOWNLOAD
					this.bStartOrDownload.setVisibility(View.GONE);
					
				}
				else{
					showDetailsTab();
					this.bStartOrDownload.setVisibility(View.VISIBLE);
				}
				
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				int count = THIDataProvider.getOnlinePacketToList().size();
				String cont = "" + (getActualOnlinePacketIndex()+1 == 0 ? getActualOnlinePacketIndex() + 1 + 1 : getActualOnlinePacketIndex() + 1) + " " + 
				getString(R.string.ROUTES_AVAILABLE_COUNT2) + " " + count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				
				if(count == 0){ //QUANDO A LISTA DE DISPONIVEIS ESTA VAZIA
					cont = "";
					
					hideDetailsTab();
					
					System.out.println("NAO EXISTEM PERCURSOS 2");
					
					onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.LIST_ONLINE_ROUTES_NO_AVAILABLE_MESSAGE));
					
					//NAO DEVE APARECER BOTAO PARA DOWNLOAD
					this.bStartOrDownload.setVisibility(View.GONE);
					
				}
				else{
					showDetailsTab();
					this.bStartOrDownload.setVisibility(View.VISIBLE);
				}
					
				this.tCountRoutes.setText(cont);	
			}	
			
			if(getActualTab() == 1){
				
				int count = featuredRoutesFragment.getContRoutes();
				
				// The previous arrow is off at index 0 or below, and the next arrow is off once
				// index + 1 reaches the count. Example with 5 packets: index 4 turns next off.
				if(getActualFeaturedPacketIndex() <= 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				// An unselected featured index becomes 0 after the previous arrow is set, so the
				// next-arrow test counts from the first packet.
				if(this.actualFeaturedPacketIndex == -1){
					this.actualFeaturedPacketIndex = 0;
				}
				
				if(getActualFeaturedPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
			else if(getActualTab() == 2){
				
				int count = installedRoutesFragment.getContRoutes();
				if(count == 0){
					count = THIDataProvider.getPacketsToList().size();
				}
				
				
				if(getActualInstalledPacketIndex() <= 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(this.actualInstalledPacketIndex == -1){
					this.actualInstalledPacketIndex = 0;
				}
				
				if(getActualInstalledPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
			else if(getActualTab() == 3){
				
				int count = availableRoutesFragment.getContRoutes();
				if(count == 0){
					count = THIDataProvider.getOnlinePacketToList().size();
				}
				
				if(getActualOnlinePacketIndex() <= 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualOnlinePacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
		}
	}
	
	/**
	 * Writes zero counts right after the language reset, before the lists reload. The "0" is
	 * joined to the count strings with no space, and the arrows are tested with index == 0 rather
	 * than <= 0.
	 */
	private void clearLabelResults(){
		
		if(modeView == 1){
			
			if(getActualTab() == 1){
				String cont = "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 2){
				String cont = "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				
				String cont = "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
			}
		}
		else{
			if(getActualTab() == 1){
				
				String cont = "0" 
				+ getString(R.string.ROUTES_AVAILABLE_COUNT2) 
				+ "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
			}else if(getActualTab() == 2){
				
				String cont = "0" 
				+ getString(R.string.ROUTES_AVAILABLE_COUNT2) 
				+ "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				
				String cont = "0" 
				+ getString(R.string.ROUTES_AVAILABLE_COUNT2) 
				+ "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
			}
				
			if(getActualTab() == 1){
									
				// The arrows follow the fragment counts as they stand, without the provider
				// fallback used in updateLabelResults.
				int count = featuredRoutesFragment.getContRoutes();
				
				if(getActualFeaturedPacketIndex() == 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualFeaturedPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
					
				}
			}
			else if(getActualTab() == 2){
				
				int count = installedRoutesFragment.getContRoutes();
				
				
				if(getActualInstalledPacketIndex() == 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualInstalledPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
			else if(getActualTab() == 3){
				
				int count = availableRoutesFragment.getContRoutes();
				
				if(getActualOnlinePacketIndex() == 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualOnlinePacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
		}
	}
	
	public void refreshStrings(){
		// Reloads the tab labels and the start/download text from resources in the current
		// language, then the count label. On tab 1 the text depends on whether the featured packet
		// is installed.
		this.bDestaques.setText(getString(R.string.TRAILS_TAB_LABEL_3));
		this.bMeus.setText(getString(R.string.TRAILS_TAB_LABEL_1));
		this.bNovos.setText(getString(R.string.TRAILS_TAB_LABEL_2));
		
		if(getActualTab() == 1){
			
			if(THIDataProvider.packetIsInstalled(actualFeaturedPacketId)){
				this.bStartOrDownload.setText(getString(R.string.ROUTES_START));
			}else{
				this.bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
			}
		}
		else if(getActualTab() == 2){
			this.bStartOrDownload.setText(getString(R.string.ROUTES_START));
		}
		else if(getActualTab() == 3){
			this.bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
		}	
		
		
		updateLabelResults();
	}

    @Override
    public void resizeActivityLayout() {
        System.out.println("RESIZEACTIVITYLAYOUT");

        int scaleFactor = THIUserDefaults.getDescriptionFontSize(this);

        if (scaleFactor >= 12){ // escala a partir de 100%

            // topMenu
            int topBarHeight = DEFAULT_TOPBAR_HEIGHT*scaleFactor/12;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            int density = displayMetrics.densityDpi;

            System.out.println("RESIZEACTIVITYLAYOUT: width:"+ width);
            System.out.println("RESIZEACTIVITYLAYOUT: density:"+ density);

            // adjust top bar height on normal screens 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (width == 1080 && density > 320) {
                    topBarHeight = THIUtils.getSizeToResolution(density, 43) * scaleFactor / 12;
                }
            }

            // Example: a top bar of 86 at scaleFactor 18 gives 86*18/12 = 129; any value above 150
            // is capped at 150.
            if (topBarHeight > 150){
                topBarHeight = 150;
            }

            tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
            tmpRect.height = topBarHeight;
            topMenu.setLayoutParams(tmpRect);

            // icons
            iBack.setScaleX((float) (1.0*scaleFactor/12));
            // Icons scale by the same ratio, e.g. 18/12 = 1.5.
            iBack.setScaleY((float) (1.0*scaleFactor/12));
            iHome.setScaleX((float) (1.0*scaleFactor/12));
            iHome.setScaleY((float) (1.0*scaleFactor/12));
            iSettings.setScaleX((float) (1.0*scaleFactor/12));
            iSettings.setScaleY((float) (1.0*scaleFactor/12));
            iQR.setScaleX((float) (1.0*scaleFactor/12));
            iQR.setScaleY((float) (1.0*scaleFactor/12));

            // modifiable variables
            int heightBarraAlteracao = DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE*scaleFactor/12;
            // Example: 15*18/12 = 270/12 = 22 after integer division.
            int textSizeBarraAlteracao = 15*scaleFactor/12;
            int heightBarraAlteracaoResultados = DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE*scaleFactor/12;
            int widthBMode = DEFAULT_WIDTH_BMODE_SIZE*scaleFactor/12;
            int textSizeBarraAlteracaoResultados = 11*scaleFactor/12;
            int heightBottomBar = 65*scaleFactor/12;
            int widthBStartOrDownload = 91*scaleFactor/12;
            int heightBarVocalization = DEFAULT_HEIGHT_VOCALIZATION_BAR*scaleFactor/12;
            int tamBtnVocalArea = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR*scaleFactor/12;
            int heightProgressBar = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR*scaleFactor/12;
            int textSizeTimes = 13*scaleFactor/12;
            // The menu buttons stop growing at 19/12 of the default.
            if(scaleFactor <= 19){
                heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS*scaleFactor/12;
            }
            else {
                heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS*19/12;
            }
            textSizeUpdateOrRemoveButtons = textSizeBarraAlteracao;

            // adjust barraAlteracao stuff, bottom bar and menu buttons on normal screens 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                if (width == 1080 && density > 320) {
                    heightBarraAlteracao = THIUtils.getSizeToResolution(density, 43) * scaleFactor / 12;
                    heightBarraAlteracaoResultados = THIUtils.getSizeToResolution(density, 24) * scaleFactor / 12;
                    widthBMode = THIUtils.getSizeToResolution(density, 28) * scaleFactor / 12;
                    heightBottomBar = 130 * scaleFactor / 12;
                    widthBStartOrDownload = 182 * scaleFactor / 12;
                    if(scaleFactor <= 19){
                        heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43)*scaleFactor/12;
                    }
                    else {
                        heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43)*19/12;
                    }
                }
            }

            // viewBarraAlteracao
            tmpRect = (RelativeLayout.LayoutParams) viewBarraAlteracao.getLayoutParams();
            // Heights are capped by density-based limits: 120 for the tab bar and, below, 80 for
            // the results bar and the mode button.
            tmpRect.height = (heightBarraAlteracao > THIUtils.getSizeToResolution(density, 120)? THIUtils.getSizeToResolution(density, 120):heightBarraAlteracao);// barra alteracao
            viewBarraAlteracao.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            // Tab text is capped at 17.
            bDestaques.setTextSize((textSizeBarraAlteracao > 17?17:textSizeBarraAlteracao));// barra opcoes alteracao
            bMeus.setTextSize((textSizeBarraAlteracao > 17?17:textSizeBarraAlteracao));
            bNovos.setTextSize((textSizeBarraAlteracao > 17?17:textSizeBarraAlteracao));

            // barraAlteracaoResultados
            tmpRect = (RelativeLayout.LayoutParams) countRoutes.getLayoutParams();
            tmpRect.height=(heightBarraAlteracaoResultados <= THIUtils.getSizeToResolution(density, 80) ? heightBarraAlteracaoResultados : THIUtils.getSizeToResolution(density, 80));
            countRoutes.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bMode.getLayoutParams();
            tmpRect.width=(widthBMode <= THIUtils.getSizeToResolution(density, 80) ? widthBMode : THIUtils.getSizeToResolution(density, 80));
            tmpRect.height=(heightBarraAlteracaoResultados <= THIUtils.getSizeToResolution(density, 80) ? heightBarraAlteracaoResultados : THIUtils.getSizeToResolution(density, 80));

            bMode.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect.width=(widthBMode > THIUtils.getSizeToResolution(density, 80) ? THIUtils.getSizeToResolution(density, 80) : widthBMode);
            tmpRect.height=(heightBarraAlteracaoResultados > THIUtils.getSizeToResolution(density, 80) ? THIUtils.getSizeToResolution(density, 80) : heightBarraAlteracaoResultados);

            this.displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = this.displayMetrics.widthPixels;
            // Screens narrower than 540 px cap the count text at 20.
            if(screenWidth >= 540){
                tCountRoutes.setTextSize(textSizeBarraAlteracaoResultados);
            }
            else{
                tCountRoutes.setTextSize(textSizeBarraAlteracaoResultados > 20? 20:textSizeBarraAlteracaoResultados);
            }
            bMode.bringToFront();

            // From scaleFactor 21 upward the count is left-aligned with 16 px padding; otherwise
            // it is centred.
            if(scaleFactor > 20){
                tCountRoutes.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tCountRoutes.setPadding(16,0,0,0);
            }
            else {
                tCountRoutes.setGravity(Gravity.CENTER);
                tCountRoutes.setPadding(0,0,0,0);
            }

            // bottomBar
            tmpRect = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            tmpRect.height = heightBottomBar;
            bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            this.displayMetrics = getResources().getDisplayMetrics();

            screenWidth = this.displayMetrics.widthPixels;
            // The start/download text is capped at 21 on screens under 540 px and at 26 otherwise.
            if(screenWidth < 540){
                bStartOrDownload.setTextSize(textSizeBarraAlteracao > 21? 21:textSizeBarraAlteracao);
            }
            else{
                bStartOrDownload.setTextSize(textSizeBarraAlteracao > 26? 26:textSizeBarraAlteracao);
            }

            tmpRect = (RelativeLayout.LayoutParams) bNext.getLayoutParams();
            // Both arrows share one width, capped at the density-based 130, and the bar's height.
            tmpRect.width = (widthBStartOrDownload <= THIUtils.getSizeToResolution(density, 130) ? widthBStartOrDownload : THIUtils.getSizeToResolution(density, 130));
            tmpRect.height = heightBottomBar;
            bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bPrevious.getLayoutParams();
            tmpRect.width = (widthBStartOrDownload > THIUtils.getSizeToResolution(density, 130) ? THIUtils.getSizeToResolution(density, 130) : widthBStartOrDownload);
            tmpRect.height = heightBottomBar;
            bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            // viewVocalization
            tmpRect = (RelativeLayout.LayoutParams) viewVocalization.getLayoutParams();
            // The vocalization bar is capped at the density-based 140 and its buttons at 95.
            tmpRect.height = (heightBarVocalization >= THIUtils.getSizeToResolution(density, 140) ? THIUtils.getSizeToResolution(density, 140) : heightBarVocalization);
            viewVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            if(tamBtnVocalArea > THIUtils.getSizeToResolution(density, 95)){
                tamBtnVocalArea = THIUtils.getSizeToResolution(density, 95);
            }
            tmpRect = (RelativeLayout.LayoutParams) b_backward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_backward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_forward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_forward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_play_pause.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_play_pause.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_close_player.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_close_player.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) pgb_play_pauseer.getLayoutParams();

            // The progress bar is capped at 20. At the cap its side margins drop to 0; below it
            // they are 6.
            tmpRect.height = (heightProgressBar < THIUtils.getSizeToResolution(density, 20) ? heightProgressBar : THIUtils.getSizeToResolution(density, 20));
            if(heightProgressBar >= THIUtils.getSizeToResolution(density, 20)){
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = 0;
                ((RelativeLayout.LayoutParams) tmpRect).rightMargin = 0;
            }
            else {
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = THIUtils.getSizeToResolution(density, 6);
                ((RelativeLayout.LayoutParams) tmpRect).rightMargin = THIUtils.getSizeToResolution(density, 6);
            }
            pgb_play_pauseer.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            t_current_time.setTextSize((textSizeTimes > 20?20:textSizeTimes));
            t_total_time.setTextSize((textSizeTimes > 20?20:textSizeTimes));

            tmpRect = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            // Install gets its own height as bottom margin, remove a negative top margin and
            // update a negative bottom margin of the same size: the same positions that
            // hideDeleteAndUpdate animates back to. Above 19 the install button is hidden.
            if(scaleFactor <= 19) {
                ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = heightUpdateOrRemoveButtons;
            }
            else {
                ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = heightUpdateOrRemoveButtons;
                bInstallAditives.setVisibility(View.GONE);
            }
            bInstallAditives.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bInstallAditives.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bRemoveRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).topMargin = -heightUpdateOrRemoveButtons;
            bRemoveRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bRemoveRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = -heightUpdateOrRemoveButtons;
            bUpdateRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bUpdateRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bCancelMenu.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            bCancelMenu.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bCancelMenu.setTextSize(textSizeUpdateOrRemoveButtons);

            // additives view cells
            int textSizeCellAdditives = 16;
            int paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS;
            int heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS;
            int imageCellWidthHeightAdditives = DEFAULT_IMAGE_CELL_TAM_ADDS;

            // Additive cells scale up to 22. Example: 16*22/12 = 352/12 = 29.
            if(scaleFactor < 22) {
                textSizeCellAdditives = 16 * scaleFactor / 12;
                paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS * scaleFactor / 12;
                heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS * scaleFactor / 12;
            }
            else { // 22 as limit
                textSizeCellAdditives = 16 * 22 / 12;
                paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS * 22 / 12;
                heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS * 22 / 12;
            }

            // adjust cells additives stuff on normal screens 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                if(width == 1080 && density > 320){
                    if(scaleFactor<22) {
                        heightCellAdditives = THIUtils.getSizeToResolution(density, 43) * scaleFactor / 12;
                        paddingCellAdditives = THIUtils.getSizeToResolution(density, 32) * scaleFactor / 12;
                    }
                    else{
                        heightCellAdditives = THIUtils.getSizeToResolution(density, 43) * 22/ 12;
                        paddingCellAdditives = THIUtils.getSizeToResolution(density, 32) * 22 / 12;
                    }
                }
            }

            // Icons follow the same limit of 22.
            imageCellWidthHeightAdditives = DEFAULT_IMAGE_CELL_TAM_ADDS * (scaleFactor >= 22? 22 : scaleFactor) / 12;

            tmpRect = (LinearLayout.LayoutParams) bActionPercurso.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionPercurso.setLayoutParams(tmpRect);

            tActionPercurso.setTextSize(textSizeCellAdditives);
            tActionPercurso.setPadding(paddingCellAdditives, tActionPercurso.getPaddingTop(), paddingCellAdditives, tActionPercurso.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionPercurso.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionPercurso.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionLangGest.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionLangGest.setLayoutParams(tmpRect);

            tActionLangGest.setTextSize(textSizeCellAdditives);
            tActionLangGest.setPadding(paddingCellAdditives, tActionLangGest.getPaddingTop(), paddingCellAdditives, tActionLangGest.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionLangGest.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionLangGest.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionAudioDesc.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAudioDesc.setLayoutParams(tmpRect);

            tActionAudioDesc.setTextSize(textSizeCellAdditives);
            tActionAudioDesc.setPadding(paddingCellAdditives, tActionAudioDesc.getPaddingTop(), paddingCellAdditives, tActionAudioDesc.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionAudioDesc.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionAudioDesc.setLayoutParams(tmpRect);

            // cancel and install additives buttons
            tmpRect = (LinearLayout.LayoutParams) bActionAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAdditives.setLayoutParams(tmpRect);
            bActionAdditives.setTextSize(textSizeCellAdditives);

            tmpRect = (LinearLayout.LayoutParams) bCancelAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bCancelAdditives.setLayoutParams(tmpRect);
            bCancelAdditives.setTextSize(textSizeCellAdditives);

        }
        else{// menor que 12, default

            // default variables
            int topBarHeight = DEFAULT_TOPBAR_HEIGHT;
            // Below 12 every size returns to its default, undoing any earlier scaling, and the
            // icons go back to scale 1.
            int heightBarraAlteracao = DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE;
            int textSizeBarraAlteracao = 15;
            int heightBarraAlteracaoResultados = DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE;
            int widthBMode= DEFAULT_WIDTH_BMODE_SIZE;
            int textSizeBarraAlteracaoResultados = 11;
            int heightBottomBar = 65;
            int widthBStartOrDownload = 91;
            int heightBarVocalization = DEFAULT_HEIGHT_VOCALIZATION_BAR;
            int tamBtnVocalArea = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR;
            int heightProgressBar = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR;
            int textSizeTimes = 13;
            heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS;
            textSizeUpdateOrRemoveButtons = 15;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            int density = displayMetrics.densityDpi;

            // normal screen 720px wide with density=320, adjust topBarHeight
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // 720 px wide at exactly 320 dpi gets a density-based top bar.
                if(width == 720 && density == 320){
                    topBarHeight = THIUtils.getSizeToResolution(density, 43);
                }
            }

            // normal screen 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (width == 1080 && density > 320) {
                    topBarHeight = THIUtils.getSizeToResolution(density, 43);
                }
            }

            // adjust topbar height
            tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
            tmpRect.height = topBarHeight;
            topMenu.setLayoutParams(tmpRect);


            // adjust icons
            iBack.setScaleX(1);
            iBack.setScaleY(1);
            iHome.setScaleX(1);
            iHome.setScaleY(1);
            iSettings.setScaleX(1);
            iSettings.setScaleY(1);
            iQR.setScaleX(1);
            iQR.setScaleY(1);

            // adjust on normal screen 720px wide, density=320
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(width == 720 && density == 320){
                    heightBarraAlteracao = THIUtils.getSizeToResolution(density, 43);
                    heightBarraAlteracaoResultados = THIUtils.getSizeToResolution(density, 24);
                    widthBMode = THIUtils.getSizeToResolution(density, 28);
                    // The arrows and bottom bar use fixed pixel values: 121 and 86 on this screen,
                    // 182 and 130 on the 1080 px one.
                    widthBStartOrDownload = 121;
                    heightBottomBar = 86;
                    heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43);
                    textSizeUpdateOrRemoveButtons = 15;
                }
            }

            // normal screen 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(width == 1080 && density > 320){
                    heightBarraAlteracao = THIUtils.getSizeToResolution(density, 43);
                    heightBarraAlteracaoResultados = THIUtils.getSizeToResolution(density, 24);
                    widthBMode = THIUtils.getSizeToResolution(density, 28);
                    widthBStartOrDownload = 182;
                    heightBottomBar = 130;
                    heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43);
                    textSizeUpdateOrRemoveButtons = 15;
                }
            }

            tmpRect = (RelativeLayout.LayoutParams) viewBarraAlteracao.getLayoutParams();
            tmpRect.height = heightBarraAlteracao;
            viewBarraAlteracao.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            bDestaques.setTextSize(textSizeBarraAlteracao);
            bMeus.setTextSize(textSizeBarraAlteracao);
            bNovos.setTextSize(textSizeBarraAlteracao);

            tmpRect = (RelativeLayout.LayoutParams) countRoutes.getLayoutParams();
            tmpRect.height=heightBarraAlteracaoResultados;
            countRoutes.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bMode.getLayoutParams();
            tmpRect.width=widthBMode;
            tmpRect.height=heightBarraAlteracaoResultados;
            bMode.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect.width=widthBMode;
            tmpRect.height=heightBarraAlteracaoResultados;

            tCountRoutes.setTextSize(textSizeBarraAlteracaoResultados);
            tCountRoutes.setGravity(Gravity.CENTER);
            tCountRoutes.setPadding(0,0,0,0);

            tmpRect = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            tmpRect.height = heightBottomBar;
            bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            bStartOrDownload.setTextSize(textSizeBarraAlteracao);

            tmpRect = (RelativeLayout.LayoutParams) bNext.getLayoutParams();
            tmpRect.width = widthBStartOrDownload;
            tmpRect.height = heightBottomBar;
            bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bPrevious.getLayoutParams();
            tmpRect.width = widthBStartOrDownload;
            tmpRect.height = heightBottomBar;
            bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) viewVocalization.getLayoutParams();
            tmpRect.height = heightBarVocalization;
            viewVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_backward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_backward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_forward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_forward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_play_pause.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_play_pause.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_close_player.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_close_player.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) pgb_play_pauseer.getLayoutParams();

            tmpRect.height = heightProgressBar;
            ((RelativeLayout.LayoutParams) tmpRect).leftMargin = THIUtils.getSizeToResolution(density, 6);
            ((RelativeLayout.LayoutParams) tmpRect).rightMargin = THIUtils.getSizeToResolution(density, 6);

            pgb_play_pauseer.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            t_current_time.setTextSize(textSizeTimes);
            t_total_time.setTextSize(textSizeTimes);

            // Same closed positions for the menu buttons as in the scaled branch.
            tmpRect = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = heightUpdateOrRemoveButtons;
            bInstallAditives.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bInstallAditives.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bRemoveRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).topMargin = -heightUpdateOrRemoveButtons;
            bRemoveRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bRemoveRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = -heightUpdateOrRemoveButtons;
            bUpdateRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bUpdateRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bCancelMenu.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            bCancelMenu.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bCancelMenu.setTextSize(textSizeUpdateOrRemoveButtons);

            // additives view cells
            int textSizeCellAdditives = 16;
            int paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS;
            int heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS;
            int imageCellWidthHeightAdditives = DEFAULT_IMAGE_CELL_TAM_ADDS;

            // normal screen 720px wide, density=320
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // Cell padding and height are density-based on the two recognised screens.
                if(width == 720 && density == 320){
                    paddingCellAdditives = THIUtils.getSizeToResolution(density, 32);
                    heightCellAdditives = THIUtils.getSizeToResolution(density, 43);
                }
            }

            // normal screen 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(width == 1080 && density > 320){
                    paddingCellAdditives = THIUtils.getSizeToResolution(density, 32);
                    heightCellAdditives = THIUtils.getSizeToResolution(density, 43);
                }
            }

            tmpRect = (LinearLayout.LayoutParams) bActionPercurso.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionPercurso.setLayoutParams(tmpRect);

            tActionPercurso.setTextSize(textSizeCellAdditives);
            tActionPercurso.setPadding(paddingCellAdditives, tActionPercurso.getPaddingTop(), paddingCellAdditives, tActionPercurso.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionPercurso.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionPercurso.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionLangGest.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionLangGest.setLayoutParams(tmpRect);

            tActionLangGest.setTextSize(textSizeCellAdditives);
            tActionLangGest.setPadding(paddingCellAdditives, tActionLangGest.getPaddingTop(), paddingCellAdditives, tActionLangGest.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionLangGest.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionLangGest.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionAudioDesc.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAudioDesc.setLayoutParams(tmpRect);

            tActionAudioDesc.setTextSize(textSizeCellAdditives);
            tActionAudioDesc.setPadding(paddingCellAdditives, tActionAudioDesc.getPaddingTop(), paddingCellAdditives, tActionAudioDesc.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionAudioDesc.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionAudioDesc.setLayoutParams(tmpRect);

            // cancel and install additives buttons
            tmpRect = (LinearLayout.LayoutParams) bActionAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAdditives.setLayoutParams(tmpRect);
            bActionAdditives.setTextSize(textSizeCellAdditives);

            tmpRect = (LinearLayout.LayoutParams) bCancelAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bCancelAdditives.setLayoutParams(tmpRect);
            bCancelAdditives.setTextSize(textSizeCellAdditives);

        }
    }

    private static Animation a;

    /**
     * Walks the view tree depth-first, clearing each background's drawable callback and removing
     * the children of every group except adapter views, whose removeAllViews is not supported. Any
     * failure finishes the activity.
     */
    private void unbindDrawables(View viewNew) {
        try {
            if (viewNew.getBackground() != null) {
                viewNew.getBackground().setCallback(null);
            }
            if (viewNew instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) viewNew).getChildCount(); i++) {
                    this.unbindDrawables(((ViewGroup) viewNew).getChildAt(i));
                }
                if (!(viewNew instanceof AdapterView<?>)) {
                    ((ViewGroup) viewNew).removeAllViews();
                }
            }
        }catch (Throwable e){
            this.finish();
            e.printStackTrace();
        }
    }


    /**
     * Plain accessors with no checks; callers keep each tab's id and index consistent themselves.
     */
    public int getActualFeaturedPacketId() {
        return actualFeaturedPacketId;
    }

    public void setActualFeaturedPacketId(int actualFeaturedPacketId) {
        this.actualFeaturedPacketId = actualFeaturedPacketId;
    }

    public int getActualFeaturedPacketIndex() {
        return actualFeaturedPacketIndex;
    }

    public void setActualFeaturedPacketIndex(int actualFeaturedPacketIndex) {
        this.actualFeaturedPacketIndex = actualFeaturedPacketIndex;
    }

    public int getActualInstalledPacketId() {
        return actualInstalledPacketId;
    }

    public void setActualInstalledPacketId(int actualInstalledPacketId) {
        this.actualInstalledPacketId = actualInstalledPacketId;
    }

    public int getActualInstalledPacketIndex() {
        return actualInstalledPacketIndex;
    }

    public void setActualInstalledPacketIndex(int actualInstalledPacketIndex) {
        this.actualInstalledPacketIndex = actualInstalledPacketIndex;
    }

    public int getActualOnlinePacketId() {
        return actualOnlinePacketId;
    }

    public void setActualOnlinePacketId(int actualOnlinePacketId) {
        this.actualOnlinePacketId = actualOnlinePacketId;
    }

    public int getActualOnlinePacketIndex() {
        return actualOnlinePacketIndex;
    }

    public void setActualOnlinePacketIndex(int actualOnlinePacketIndex) {
        this.actualOnlinePacketIndex = actualOnlinePacketIndex;
    }

    public int getActualTab() {
        return actualTab;
    }

    public void setActualTab(int actualTab) {
        this.actualTab = actualTab;
    }

    /**
     * Hides the bar and clears isVocalizationOpened only. The prepared player stays, so reopening
     * through bVocClicked does not prepare it again.
     */
    public void hideVocalizacao()
    {
        viewVocalization.setVisibility(View.GONE);
        a = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(a);
        isVocalizationOpened = false;
    }

    public void showVocalizacao()
    {
        // Alpha returns to 1 because onCreate and packet changes leave the bar at alpha 0.
        viewVocalization.setAlpha(1.0f);
        viewVocalization.setVisibility(View.VISIBLE);
        a = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(a);
        isVocalizationOpened = true;
    }

    /**
     * Toggles the player bar. The first open for a packet points THIVocalizationManager at that
     * packet's audio, hands it the views, prepares and starts playback and reveals the controls.
     * Tab 1 uses the featured id, any other tab the installed id.
     */
    public void bVocClicked()
    {
        Log.i("THITabBarRoutesActivity","bVocClicked");
        if (!isVocalizationOpened)
        {
            this.showVocalizacao();
        }
        else
        {
            this.hideVocalizacao();
        }


        if (!isVocalizationInitialized) {
            int packetId = actualTab == 1 ? actualFeaturedPacketId : actualInstalledPacketId;
            THIVocalizationManager.setAudioVocName(THIDataProvider.getPacketForId(packetId).getAudioLocation(), packetId);
            THIVocalizationManager.setViews(this, pgb_play_pauseer, t_current_time, t_total_time, b_play_pause, b_backward, b_forward, b_close_player, b_VocActualTime, b_VocTotalTime);
            THIVocalizationManager.preparePlayer();
            THIVocalizationManager.playPause();
            enableMediaPlayer();
            isVocalizationInitialized = true;
        }
    }

    /**
     * Opens the sign-language video for the current packet on the UI thread. The manager's views
     * are reset and inflated into videoView, then the packet's video is prepared and played. Tab 1
     * uses the featured id, any other tab the installed id.
     */
    public void bLangGestClicked()
    {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isVideoInitialized) {
                    isVideoInitialized = true;
                }
                if (!isVideoOpened) {
                    isVideoOpened = true;
                }
                System.out.println("ISVIDEOOPENED: " + isVideoOpened);
                System.out.println("ISVIDEOINITIALIZED: " + isVideoInitialized);
                THISignLanguageManager.resetViewsAndFile(true);
                THISignLanguageManager.inflateViewsToViewContainner(THITabBarRoutesActivity.this, videoView);

                int packetId = actualTab == 1 ? actualFeaturedPacketId : actualInstalledPacketId;
                THISignLanguageManager.setVideoName(THIDataProvider.getPacketForId(packetId).getVideoLocation(), packetId);
                THISignLanguageManager.preparePlayer();
                THISignLanguageManager.playPause();

            }
        });

    }

    // Detects horizontal swipes and long presses before passing the event on
    @Override
    public  boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            // ACTION_DOWN starts the press timer.
            case MotionEvent.ACTION_DOWN:
                initPressTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                actualPressTime = System.currentTimeMillis();
                if ((actualPressTime - initPressTime) > TIME_LONG_PRESS && !longPressBlocked && Math.abs(firstYHorizontalSwipe - ev.getY()) < 5f && Math.abs(lastX - ev.getX()) < 5f)
                {
                    longPressBlocked = true;
                }
                // ACTION_UP resets all swipe and long-press state for the next gesture.
                longPressBlocked = false;
                probablyDoingSwipeRight = 0f;
                deltaX = 0;
                swipeRightBlocked = false;
                probablyDoingSwipeLeft = 0f;
                swipeLeftBlocked = false;

                firstYHorizontalSwipe = 0f;
                lastX = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                // The first move records the start X, and later moves are measured against it
                // until ACTION_UP.
                if (lastX == -1)
                {
                    lastX = ev.getX();
                }

                if (lastX < ev.getX()) {
                    if (firstYHorizontalSwipe == 0f) firstYHorizontalSwipe = ev.getY();
                    // A right swipe needs more than 100 px of horizontal travel and no more than
                    // 50 px of vertical drift. swipeRightBlocked allows one per gesture.
                    if (Math.abs(ev.getX() - lastX) > 100 && !swipeRightBlocked) {

                            if (Math.abs(firstYHorizontalSwipe - ev.getY()) > 50) {
                                swipeRightBlocked = true;
                                return true;
                            }
                            Log.i("THITabBarRoutesActivity", "SWIPE RIGHT");
                            swipeRightBlocked = true;
                            myRightAction();

                    }
                    probablyDoingSwipeLeft = 0f;
                }
                else if (lastX > ev.getX()) {
                    if (firstYHorizontalSwipe == 0f) firstYHorizontalSwipe = ev.getY();

                    // Same limits for a left swipe, which runs myLeftAction.
                    if (Math.abs(ev.getX() - lastX) > 100 && !swipeLeftBlocked) {
                        if (Math.abs(firstYHorizontalSwipe - ev.getY()) > 50) {
                            swipeLeftBlocked = true;
                            return false;
                        }
                        Log.i("THITabBarRoutesActivity", "SWIPE LEFT");
                        swipeLeftBlocked = true;
                        myLeftAction();
                    }
                    probablyDoingSwipeRight = 0f;
                }
                else
                {
                    // A move at exactly the start X counts as holding still. After TIME_LONG_PRESS
                    // ms it fires rootView's long click once.
                    actualPressTime = System.currentTimeMillis();
                    if ((actualPressTime - initPressTime) > TIME_LONG_PRESS && !longPressBlocked)
                    {
                        longPressBlocked = true;
                        rootView.performLongClick();
                    }
                }
                break;
        }
        // The event always reaches the views; false is returned whatever they did with it.
        super.dispatchTouchEvent(ev);
        return false;
    }


    public void showErrorSpace(){
        // Alert shown when free space is too small; OK only asks the VM to run garbage collection.
        AlertDialog.Builder dialog = new AlertDialog.Builder (this);
        dialog.setCancelable (true);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(getResources().getString(R.string.insuficient_space_title));
        dialog.setMessage(getResources().getString(R.string.insuficient_space_text));
        dialog.setInverseBackgroundForced(true);

        dialog.setNeutralButton ("OK", new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog, int which) {
                System.gc();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    public boolean isPlayingVocalizationWithTalkBack() {
        return playingWithTalkBack;
    }

    public void setIsPlayingVocalizationWithTalkBack(boolean playingWithTalkBack) {
        this.playingWithTalkBack = playingWithTalkBack;
    }

    /**
     * Marks the base row as selected, as a click in install mode would. On the installed tab the
     * row is then disabled, so it cannot be clicked off.
     */
    public void setBActionPercursoSelected()
    {
        iActionPercurso.setBackgroundResource(R.mipmap.icone_check_packets);
        iActionPercurso.setVisibility(View.VISIBLE);
        actualSelectedAdditives.add("0");
        bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
        tActionPercurso.setTextColor(Color.BLACK);
        viewLine1.setVisibility(View.VISIBLE);
        bActionPercurso.setContentDescription(getString(R.string.text_add_packet_selected));
        bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        if (actualTab == 2)
        {
            bActionPercurso.setEnabled(false);
        }
    }

    /**
     * Reverse of setBActionPercursoSelected. colorToAdditive must hold "0" for the colour to be
     * restored.
     */
    public void setBActionPercursoNotSelected()
    {
        if (bActionPercurso != null) {
            System.out.println("O BOTAO NAO E NULO");

            iActionPercurso.setVisibility(View.GONE);
            actualSelectedAdditives.remove("0");
            bActionPercurso.setBackgroundColor(Color.parseColor(colorToAdditive.get("0")));
            tActionPercurso.setTextColor(Color.WHITE);
            viewLine1.setVisibility(View.GONE);
            bActionPercurso.setContentDescription(getString(R.string.text_add_packet));
            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
        else
        {
            System.out.println("O BOTAO E NULO");

        }
    }

    /**
     * Three-button update dialog. Update-packet-only calls requestDownloadAditivesOnUpdate with
     * the selected types and the unselected rest. Update-all adds "1" or "2" for each
     * sign-language or creative-description type in arrayAdds, then sends everything in one
     * requestDownloadAditives call. Cancel only closes. Both update buttons use the installed
     * packet.
     */
    public void showCustomDialog(final ArrayList<String> tmpAdditivesUpdate, final ArrayList<String> arrayAdds) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.update_dialog);
        dialog.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // MATCH_PARENT makes the dialog as wide as the screen instead of its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        final ArrayList additivesToUpdate2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesUpdate);

        TextView textView = (TextView) dialog.findViewById(R.id.update_dialog_message_textview);
        textView.setText(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION_3));
        Button update_all_packet_options_positive_button = (Button) dialog
                .findViewById(R.id.update_packet_only_button);
        update_all_packet_options_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("POSITIVE BUTTON");
                for (String s : (ArrayList<String>) additivesToUpdate2)
                {
                    System.out.println("S: " + s);
                }
                for (String s : arrayAdds)
                {
                    System.out.println("S2: " + s);
                }
                dialog.dismiss();
                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) THIUtils.readText(getString(R.string.SPEECH_INITED_DOWNLOAD) + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THITabBarRoutesActivity.this, true);

                isUpdating = true;
                THIPacketDownloadsManager.requestDownloadAditivesOnUpdate("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null,
                        THITabBarRoutesActivity.this, additivesToUpdate2, arrayAdds);
                lastNumFrag = 0;
                hideAdditives();
                viewHideActionAudioDesc.setVisibility(View.GONE);
                viewHideActionLangGest.setVisibility(View.GONE);
            }
        });

        Button update_all_packet_options_neutral_button = (Button) dialog.findViewById(R.id.update_all_packet_options);
        update_all_packet_options_neutral_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("NEUTRAL BUTTON");
                for (String tmp : arrayAdds)
                {
                    System.out.println("TMP: " + tmp);
                }
                dialog.dismiss();
                for (String tmp : arrayAdds)
                {
                    if (tmp.equals("THIPacketAditiveSignLanguageType"))
                    {
                        if (!tmpAdditivesUpdate.contains(tmp)) tmpAdditivesUpdate.add("1");
                    }
                    else if (tmp.equals("THIPacketAditiveCreativeDescriptionType"))
                    {
                        if (!tmpAdditivesUpdate.contains(tmp)) tmpAdditivesUpdate.add("2");
                    }
                }
                ArrayList additivesToUpdate2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesUpdate);
                for (String s : (ArrayList<String>) additivesToUpdate2)
                {
                    System.out.println("S: " + s);
                }
                for (String s : arrayAdds)
                {
                    System.out.println("S2: " + s);
                }

                System.out.println("REQUESTDOWNLOAD 10 PKID: " + getActualInstalledPacketId());

                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) THIUtils.readText(getString(R.string.SPEECH_INITED_DOWNLOAD) + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THITabBarRoutesActivity.this, true);

                isUpdating = true;
                THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null,
                        THITabBarRoutesActivity.this, additivesToUpdate2, true);
                lastNumFrag = 0;
                hideAdditives();
                viewHideActionAudioDesc.setVisibility(View.GONE);
                viewHideActionLangGest.setVisibility(View.GONE);
            }
        });

        Button dialogButtonNegative = (Button) dialog.findViewById(R.id.update_cancel);
        dialogButtonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Reveals the player controls that disableMediaPlayer hid in onCreate.
     */
    public void enableMediaPlayer() {
        b_backward.setVisibility(View.VISIBLE);
        b_forward.setVisibility(View.VISIBLE);
        b_play_pause.setVisibility(View.VISIBLE);
    }

    public void disableMediaPlayer() {
        b_backward.setVisibility(View.GONE);
        b_forward.setVisibility(View.GONE);
        b_play_pause.setVisibility(View.GONE);
    }

    /**
     * Handles both permission requests. Camera granted opens the QR screen; denied shows a notice.
     * Location granted starts location and resumes the start/download action; denied shows a
     * notice whose OK still runs the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {

            // qrClicked is checked first, so the camera branch wins if both flags are set.
            if(qrClicked) {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    qrClicked = false;

                    Intent intent = new Intent(THITabBarRoutesActivity.this, THISearchQRCodeActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putInt("packetID", -2);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 1);
                } else {
                    // showing alert
                    // set title
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.camera_permission_not_granted))
                    .setNeutralButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            qrClicked = false;
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.create().show();
                }
            } else {
                if (startOrDownloadClicked) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startOrDownloadClicked = false;
                        THIApplication.initLocation();
                        bStartOrDownloadClicked();
                    } else {
                        // showing alert
                        // set title
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getResources().getString(R.string.location_permission_not_granted))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startOrDownloadClicked = false;
                                bStartOrDownloadClicked();
                            }
                        });
                        alertDialogBuilder.create().show();
                    }
                } else {
                    System.out.println("CAMERA PERMISSION DENIED");

                    if (qrClicked) {
                        // showing alert
                        // set title
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getResources().getString(R.string.camera_permission_not_granted))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                qrClicked = false;
                                dialog.dismiss();
                            }
                        });

                        alertDialogBuilder.create().show();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR ON REQUEST PERMISSION RESULT: " + e.getMessage());
        }
    }


    /**
     * Returning true without adding text marks the event as already populated, so the activity's
     * default population, which adds the window title, is skipped.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    // -------------------------------------------------------------------------------------

    // Installs the embedded packets of the selected route and refreshes the routes list
    class CheckEmbeddedPackets extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            if (getActualTab() == 1) {

            } else if (getActualTab() == 2) {
                THIDataProvider.getFeaturedPacketForId(getActualInstalledPacketId());
            }
        }

        /**
         * Runs off the UI thread. It copies the packet's bundled zip assets and installs each one,
         * taking the packet number from all digits in the name: "p1v2.zip" gives 12 and installs
         * under "p1v2". On tab 2 this happens only when the installed packet is also featured.
         */
        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(String... f_url) {
            ArrayList<String> embeddedPackets;

            if (getActualTab() == 1) {

                embeddedPackets = THIFileUtils.copyAsset(THITabBarRoutesActivity.this, getActualFeaturedPacketId());

                if(embeddedPackets != null && embeddedPackets.size() > 0) {

                    for (String s : embeddedPackets) {

                        int numPacket = Integer.parseInt(s.replaceAll("[^0-9]", ""));

                        System.out.println("NUMPACKET: " + numPacket);

                        THIPacketManagementUtils.installZipEmbeddedPacket(numPacket, "THIDataFiles/" + s, s.split(".zip")[0]);

                        THIUserDefaults.setCanInstallEmbedded(false);
                    }
                }
            }
            else if (getActualTab() == 2) {
                if (THIDataProvider.getFeaturedPacketForId(getActualInstalledPacketId()) != null) {

                    embeddedPackets = THIFileUtils.copyAsset(THITabBarRoutesActivity.this, getActualInstalledPacketId());

                    if(embeddedPackets != null && embeddedPackets.size() > 0) {

                        for (String s : embeddedPackets) {

                            int numPacket = Integer.parseInt(s.replaceAll("[^0-9]", ""));

                            System.out.println("NUMPACKET: " + numPacket);

                            THIPacketManagementUtils.installZipEmbeddedPacket(numPacket, "THIDataFiles/" + s, s.split(".zip")[0]);

                            THIUserDefaults.setCanInstallEmbedded(false);
                        }
                    }

                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Back on the UI thread: dismisses the removal progress dialog, shows the deleted popup
         * and reloads the installed routes. Tab 1 sets the button back to download and reloads the
         * details.
         */
        @Override
        protected void onPostExecute(Void result) {

            if (getActualTab() == 1) {

                THIDataProvider.clearInstalledPackets();


                System.out.println("NO FIM DE REMOVER 1");

                if(progDailog.isShowing()) progDailog.dismiss();

                onReceivePopupMessage(THITabBarRoutesActivity.this.getString(R.string.GENERAL_ATTENTION_TITLE),
                        THITabBarRoutesActivity.this.getString(R.string.ROUTE_DETAIL_DELETED_MESSAGE));

                THIDataProvider.clearInstalledPackets();

                THIDataProvider.getRoutes();

                System.out.println("NO FIM DE REMOVER 2");

                THITabBarRoutesActivity.this.bStartOrDownload.setText(THITabBarRoutesActivity.this.getString(R.string.ROUTES_DOWNLOAD));

                detailsFeaturedFragment.changeContentToPacket(actualFeaturedPacketId);


            } else if (getActualTab() == 2) {

                if(progDailog.isShowing()) progDailog.dismiss();

                onReceivePopupMessage(THITabBarRoutesActivity.this.getString(R.string.GENERAL_ATTENTION_TITLE),
                        THITabBarRoutesActivity.this.getString(R.string.ROUTE_DETAIL_DELETED_MESSAGE));

                THIDataProvider.clearInstalledPackets();

                THIDataProvider.getRoutes();

                // Tab 2 with no installed packets left clears the selection and moves to the
                // featured tab if the removed packet is featured, otherwise to the online tab.
                // With packets left it returns to the installed list.
                if (THIDataProvider.getPackets().length == 0) {
                    modeView = 1;
                    bottomBar.setVisibility(View.GONE);

                    if (THIDataProvider.getFeaturedPacketForId(getActualInstalledPacketId()) != null) {
                        actualInstalledPacketId = -1;
                        actualInstalledPacketIndex = -1;
                        bDestaques.performClick();
                    }
                    else {
                        actualInstalledPacketId = -1;
                        actualInstalledPacketIndex = -1;
                        bNovos.performClick();
                    }

                } else {
                    modeView = 1;
                    bottomBar.setVisibility(View.GONE);
                    // modeView is already 1 here, so the installed list slides in.
                    changeToFrag(1, false);
                }

                updateLabelResults();
            }
        }
    }
    // -------------------------------------------------------------------------------------
}
