package com.tormerix.thinclusivo.ui;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity with the routes tab bar. It implements THIResizableActivity and receives
 * permission-request results through ActivityCompat.
 */
public class THITabBarRoutesActivity  extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback{

    private final static String TAG = "THITabBarRoutesActivity";

    /**
     * Top bar height before density scaling. DEFAULT_TOPBAR_HEIGHT scales it.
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
     * These static sizes are computed once, in textual order, when the class is initialised. They
     * read densityDpi as it stands then, before any code in this class assigns it, and later
     * changes to densityDpi never update them. The qualified name
     * THITabBarRoutesActivity.densityDpi is what lets Java read the field before its declaration.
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
    /**
     * Left unscaled, unlike the density-scaled sizes around them.
     */
    private final static int DEFAULT_HEIGHT_SETAS = 65;
    private final static int DEFAULT_WIDTH_SETAS = 91;
    /**
     * Uses TAM_TOP_BAR, so changing that constant also changes this height.
     */
    private final static int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, TAM_TOP_BAR);

    private final static double DEFAULT_BUTTON_INICIAR_TEXTSIZE = 12;
    private final static double DEFAULT_BOTTOMBAR_HEIGHT = 43;
    private final static double DEFAULT_B_UPDATE_FONT_SIZE = 14;
    private final static int DEFAULT_B_MEUS_FONT_SIZE = 12;
    private final static double DEFAULT_VIDEO_VIEW_WIDTH = 110;
    private final static double DEFAULT_VIDEO_VIEW_HEIGHT = 159;

    /**
     * Keys for the three action kinds. They must stay distinct so that each kind maps to its own
     * entry.
     */
    private static final String percurso = "0";
    private static final String langGest = "1";
    private static final String audioDesc = "2";

    private static final String ADDITIVES_MANAGER_KEY = "additives_manager";

    private static final long MIN_TIME_POPUP = 500;

    //COLORS
    private static int SELECTED_TAB_BG;
    private static int UNSELECTED_TAB_BG;
    private static int UNSELECTED_TAB_TEXT;
    private static int SELECTED_TAB_TEXT;

    private static int SELECTED_FEATURED_TAB_BG;
    private static int UNSELECTED_FEATURED_TAB_BG;
    private static int UNSELECTED_FEATURED_TAB_TEXT;
    private static int SELECTED_FEATURED_TAB_TEXT;

    /**
     * Colours are "#RRGGBB" hex strings and are meant for parsing at runtime, not for use as
     * resource ids.
     */
    private static final String COLOR_ADDITIVE_1 = "#000000";
    private static final String COLOR_ADDITIVE_2 = "#333333";
    private static final String COLOR_ADDITIVE_SELECTED = "#E6E7E9";

    /**
     * Platform fade animations are used when no other animation is chosen.
     */
    private static final int DEFAULT_ANIMATION_IN = android.R.anim.fade_in;
    private static final int DEFAULT_ANIMATION_OUT = android.R.anim.fade_out;
    private boolean featuredPacketsIsLoading = true;
    private boolean packetsIsLoading = true;
    private boolean onlinePacketsIsLoading = true;
    private int density;
    private HashMap<String, Object> dictVideos;
    private DisplayMetrics displayMetrics;
    private String actualPacketSee;
    private int heightBar;
    private int modeView;
    private boolean reload;
    public boolean onDeleteOrUpdateMode;
    public boolean startOrDownloadClicked = false;

    private boolean videoAdded;

    private static TextView b_VocActualTime;
    /**
     * This is an ordinary static with no initialiser, so it starts at 0 until code assigns it. The
     * static sizes above read it, and so does heightUpdateOrRemoveButtons.
     */
    private static int densityDpi;
    private static TextView b_VocTotalTime;
    private THICountDownTimer mcdt;
    private static long TIME_LONG_PRESS = 400;

    private static boolean onAnimationTableAdds;

    private static Animation animation;
    private static boolean longPressBlocked;

    private static ViewGroup.LayoutParams tmpRect;

    private int actualTab = 1;

    private FrameLayout fragmentsContainner = null;

    private THIFeaturedPacketsListFragment featuredRoutesFragment = null;

    private THIInstalledPacketsListFragment installedRoutesFragment = null;

    private THIOnlinePacketsListFragment availableRoutesFragment = null;

    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private THIFeaturedRouteDetailsFragment detailsFeaturedInstalledFragment = null;

    private THIRouteDetailsFragment detailsInstalledFragment = null;
    private THIRouteDetailsFragment detailsAvailableFragment = null;

    /**
     * -1 is outside every list index, so these pairs start with no packet selected. Id and index
     * are tracked separately for each list.
     */
    private int actualFeaturedPacketId = -1;
    private int actualFeaturedPacketIndex = -1;

    private int actualInstalledPacketId = -1;
    private int actualInstalledPacketIndex = -1;

    private int actualOnlinePacketId = -1;
    private int actualOnlinePacketIndex = -1;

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

    private TextView bDestaques = null;
    private TextView bMeus = null;
    private TextView bNovos = null;
    private RelativeLayout countRoutes = null;
    private TextView tCountRoutes = null;
    private ImageView bMode = null;

    private RelativeLayout bottomBar = null;
    public TextView bStartOrDownload = null;
    public ImageView bPrevious = null;
    public ImageView bNext = null;

    private RelativeLayout viewVocalization = null;
    private ImageView b_backward = null;
    private ImageView b_forward = null;
    private ImageView b_close_player = null;
    private ProgressBar pgb_play_pauseer = null;
    private TextView t_total_time = null;
    private ImageView b_play_pause = null;
    private TextView t_current_time = null;

    private RelativeLayout videoView = null;

    private TextView bInstallAditives = null;
    private TextView bRemoveRoute = null;
    private TextView bUpdateRoute = null;
    private TextView bCancelMenu = null;

    private RelativeLayout viewHidePacket = null;

    private ProgressDialog progDailog = null;

    private boolean backFromSettings = false;
    private THILanguage languageBeforeSettings = null;

    private RelativeLayout.LayoutParams paramsBottomBar = null;
    private RelativeLayout.LayoutParams paramsInstallAditives = null;
    private RelativeLayout.LayoutParams paramsRemove = null;
    private RelativeLayout.LayoutParams paramsUpdate = null;

    public boolean qrClicked = false;

    private int arrayAddsSize = 0;

    /**
     * Each activity instance gets its own Bundle.
     */
    private Bundle myBundle = new Bundle();

    private int isRemoving = 0;

    /**
     * This list starts empty and non-null. actualSelectedAdditives and actualPacketAditives start
     * null, so they must be checked before use.
     */
    private ArrayList<String> selectedAdditives = new ArrayList<String>();
    private int lastNumFrag = -1;

    private LinearLayout additivesList = null;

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
    private RelativeLayout viewHideActionPercurso = null;
    private RelativeLayout viewHideActionLangGest = null;
    private RelativeLayout viewHideActionAudioDesc = null;
    private RelativeLayout viewLine1 = null;
    private RelativeLayout viewLine2 = null;

    private ArrayList<String> actualSelectedAdditives = null;
    private HashMap<String, String> colorToAdditive = null;

    private ArrayList<String> actualPacketAditives = null;

    private int additivesActualMode = -1;

    private boolean isUpdating = false;
    private long lastTimePopup = -1;

    /**
     * This is an instance field, so it is evaluated when each activity is constructed. It uses
     * densityDpi as it is at that moment, not the value seen by the static
     * DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS.
     */
    private int heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(THITabBarRoutesActivity.densityDpi, 43);
    /**
     * Starts at the default and is kept separate so it can be changed per instance.
     */
    private int textSizeUpdateOrRemoveButtons = DEFAULT_TEXTSIZE_UPDATEORREMOVE_BUTTONS;

    private int lastFontSize = 0;

    public boolean isVocalizationOpened = false;
    public boolean isVocalizationInitialized = false;

    public boolean isVideoOpened = false;
    public boolean isVideoInitialized = false;

    /**
     * -1 marks touch tracking that has not started. The swipe counters start at 0 instead.
     */
    private float lastX = -1;
    private float deltaX = -1;
    private float probablyDoingSwipeRight = 0;
    private boolean swipeRightBlocked = false;
    private float firstYHorizontalSwipe = 0;
    private float probablyDoingSwipeLeft = 0;
    private boolean swipeLeftBlocked = false;
    private long initPressTime = -1;
    private long actualPressTime = -1;

    private boolean playingWithTalkBack = false;
}
