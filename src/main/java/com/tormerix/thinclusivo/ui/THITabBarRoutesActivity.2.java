package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityEvent;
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
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen with the featured, installed and available route tabs.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity,
        ActivityCompat.OnRequestPermissionsResultCallback  {

    /**
     * Static, and read again from the display metrics at every onCreate.
     */
    private static int densityDpi;

    // Featured tab
    private boolean featuredPacketsIsLoading = true;

    // List tab
    private boolean packetsIsLoading = true;

    // Map tab
    private boolean onlinePacketsIsLoading = true;

    /**
     * Set before the location permission is requested on API 23 and above, so this value stays
     * true while that request is pending.
     */
    public boolean startOrDownloadClicked = false;

    // 1: list mode, 2: details mode
    private int modeView;

    /**
     * 1 is featured, 2 is installed and 3 is available; the three tab buttons set these values.
     */
    private int actualTab = 1;

    // Fragments
    private FrameLayout fragmentsContainner = null;

    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private THIRouteDetailsFragment detailsInstalledFragment = null;
    private THIRouteDetailsFragment detailsAvailableFragment = null;

    /**
     * Packet ids per tab. -1 means none is selected.
     */
    private int actualFeaturedPacketId = -1;
    private int actualInstalledPacketId = -1;
    private int actualOnlinePacketId = -1;

    // Main layout
    private RelativeLayout rootView = null;

    // Top layout
    private LinearLayout topMenu = null;

    private RelativeLayout bBack = null;
    private ImageView iBack = null;

    private RelativeLayout bHome = null;
    private ImageView iHome = null;

    private RelativeLayout bSettings = null;
    private ImageView iSettings = null;

    private RelativeLayout bQR = null;
    private ImageView iQR = null;

    // Search layout
    private LinearLayout viewBarraAlteracao = null;

    private TextView bDestaques = null;
    private TextView bMeus = null;
    private TextView bNovos = null;

    private RelativeLayout countRoutes = null;
    private TextView tCountRoutes = null;
    private ImageView bMode = null;

    // Bottom layout
    private RelativeLayout bottomBar = null;

    public TextView bStartOrDownload = null;
    public ImageView bPrevious = null;
    public ImageView bNext = null;

    // Vocalization
    private RelativeLayout viewVocalization = null;

    private ImageView b_backward = null;
    private ImageView b_play_pause = null;
    private ImageView b_forward = null;
    private ImageView b_close_player = null;
    private TextView t_total_time = null;
    private TextView t_current_time = null;
    private ProgressBar pgb_play_pauseer = null;

    /**
     * These static fields are shared by all instances of this activity. Each onCreate overwrites
     * them with the views of the newest instance.
     */
    private static TextView b_VocTotalTime = null;
    private static TextView b_VocActualTime = null;

    public boolean isVocalizationOpened = false;
    public boolean isVocalizationInitialized = false;

    // Videos
    private RelativeLayout videoView = null;

    public boolean isVideoOpened = false;
    public boolean isVideoInitialized = false;

    // Delete and update view
    public boolean onDeleteOrUpdateMode;

    private TextView bInstallAditives = null;
    private TextView bRemoveRoute = null;
    private TextView bUpdateRoute = null;
    private TextView bCancelMenu = null;

    private RelativeLayout viewHidePacket = null;

    /**
     * Static flag read by the overlay's click listener. While it is true, taps on the overlay are
     * ignored so the additives list is not hidden during its animation.
     */
    private static boolean onAnimationTableAdds = false;

    /**
     * These colours are 0 until onCreate parses them. The tab listeners read them only after that,
     * on click.
     */
    private static int UNSELECTED_FEATURED_TAB_BG = 0;
    private static int UNSELECTED_FEATURED_TAB_TEXT = 0;

    private static int SELECTED_FEATURED_TAB_BG = 0;
    private static int SELECTED_FEATURED_TAB_TEXT = 0;

    private static int UNSELECTED_TAB_BG = 0;
    private static int UNSELECTED_TAB_TEXT = 0;

    private static int SELECTED_TAB_BG = 0;
    private static int SELECTED_TAB_TEXT = 0;

    // Progress dialog
    private ProgressDialog progDailog = null;

    private boolean backFromSettings = false;
    private THILanguage languageBeforeSettings = null;

    public boolean qrClicked = false;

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

    /**
     * -1 means no additive action is in progress; 0, 1 and 2 match the install, remove and update
     * comments in the listeners.
     */
    private int additivesActualMode = -1;

    /**
     * When true, navigation actions stop TalkBack reading before they do anything else.
     */
    private boolean playingWithTalkBack = false;

    /**
     * Binds every view and listener, sets the tab colours, resets the selection on all three tabs
     * to -1, may show the loading dialog, and calls initTabs. The fragment container stays hidden
     * until the tabs are set up.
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

                // In details mode, back returns to the list instead of leaving the screen.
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
                // TalkBack reading is stopped before leaving or changing content, so speech about
                // the old packet does not continue. The same step comes first in the settings, QR,
                // mode, previous and next handlers.
                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

            	Intent intent = new Intent(THITabBarRoutesActivity.this, THIInitialActivity.class);
                // CLEAR_TOP removes the activities above THIInitialActivity if it is already in
                // the task. finish() ends this screen in either case.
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
                // Set before settings opens, together with the language saved below, so that on
                // return the screen has the language as it was when settings opened.
                backFromSettings = true;

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                // Set current user language before open settings
                languageBeforeSettings = THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this);

                Intent intent  = new Intent(THITabBarRoutesActivity.this, THISettingsActivity.class );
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

                // Without camera permission, the permission is only requested and the scanner is
                // not opened on this click. qrClicked is already true at this point, so it marks
                // which request is pending.
                if (ActivityCompat.checkSelfPermission(THITabBarRoutesActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 7000 is also used for the location request below. The code
                    // alone does not tell the two requests apart; the flag set just before each
                    // request (qrClicked or startOrDownloadClicked) is what differs.
                    ActivityCompat.requestPermissions(THITabBarRoutesActivity.this, new String[]{Manifest.permission.CAMERA}, 7000);
                }
                else {
                    Intent intent = new Intent(THITabBarRoutesActivity.this, THISearchQRCodeActivity.class);

                    // Send param to activity
                    Bundle b = new Bundle();
                    b.putInt("packetID", -2);
                    intent.putExtras(b);

                    // Request code 1 is shared with the settings launch, so the result code does
                    // not say which activity returned. backFromSettings is set only on the
                    // settings path.
                    startActivityForResult(intent, 1);
                }
            }
        });

        // SEARCH BAR
        viewBarraAlteracao = (LinearLayout)findViewById(R.id.viewBarraAlteracao);

        bDestaques = (TextView)findViewById(R.id.bDestaques);
        bDestaques.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In list mode only the fragment changes. In details mode the packet at the
                // current index is loaded, and a negative index is reset to 0 first.
                if (modeView == 1) {
                    changeToFrag(0, false);
                }
                else {
                    // The length check makes index 0 valid. With no featured packets, nothing is
                    // loaded but the tab still switches.
                    if (THIDataProvider.getFeaturedPackets().length > 0) {
                        // Reset actual index
                        if (getActualFeaturedPacketIndex() < 0) {
                            setActualFeaturedPacketIndex(0);
                        }

                        setActualFeaturedPacketId(THIDataProvider.getFeaturedPackets()[getActualFeaturedPacketIndex()].getId());

                        // Load first packet
                        detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
                    }

                    // Inside this branch modeView is not 1, so the flag is true exactly when
                    // modeView is 2.
                    changeToFrag(3, (modeView == 2 ? true : false));
                    setActualTab(1);

                    updateLabelResults();
                    refreshStrings();
                }

                bDestaques.setBackgroundColor(SELECTED_FEATURED_TAB_BG);
                bDestaques.setTextColor(SELECTED_FEATURED_TAB_TEXT);

                bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
                bMeus.setTextColor(UNSELECTED_TAB_TEXT);

                bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
                bNovos.setTextColor(UNSELECTED_TAB_TEXT);

                THIPacket targetPacket = null;

                // The packet to announce is looked up again from actualTab after the switch. A
                // null packet means nothing is read aloud.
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

                // A click on the tab that is already selected does nothing here. The featured tab
                // has no such check and always runs its body.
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

                            // A featured packet in the installed list is shown in the featured
                            // details fragment. That is why the fragment chosen below is 6 instead
                            // of 4 for such packets.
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

                        THIPacket packetForID = THIDataProvider.getPacketForId(actualInstalledPacketId);

                        // When no installed packet matches the id, for example while the id is
                        // still -1, the installed details fragment is used.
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

                // The available tab needs a network connection. Without one, only an alert is
                // shown; its OK button does nothing, and the tab, its colours and the mode stay as
                // they were.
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
                            // Before an online packet is shown, the vocalization and video players
                            // are hidden and reset, so media from the previous packet does not
                            // stay open.
                            viewVocalization.setVisibility(View.GONE);
                            isVocalizationOpened = false;
                            isVocalizationInitialized = false;
                            THIVocalizationManager.resetViewsAndFile();

                            videoView.setVisibility(View.GONE);
                            isVideoOpened = false;
                            isVideoInitialized = false;
                            THISignLanguageManager.resetViewsAndFile(true);

                            // Reset actual index
                            if (getActualOnlinePacketIndex() < 0) {
                                setActualOnlinePacketIndex(0);
                            }

                            setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());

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

                    updateLabelResults();

                    // The content description is the tab-specific prefix plus the count text. Null
                    // or empty text clears it, so TalkBack never reads a prefix on its own.
                    if (tCountRoutes.getText() != null) {
                        if (!tCountRoutes.getText().equals("")) {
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

                // When entering details mode on tab 1 or 2, the index is set to -1 and the id to
                // the first packet before bPreviousClicked runs. Tab 3 sets the same starting
                // values but skips that call.
                if (modeView == 1) {
                    changeToModeDetails();

                    // Each tab is handled only when its packet array is non-empty, so index 0 is
                    // valid. With an empty array the mode still changes, but no packet is loaded.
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
                    // Leaving details mode closes and resets both players before the list is shown
                    // again.
                    viewVocalization.setVisibility(View.GONE);
                    isVocalizationOpened = false;
                    isVocalizationInitialized = false;
                    THIVocalizationManager.resetViewsAndFile();

                    videoView.setVisibility(View.GONE);
                    isVideoOpened = false;
                    isVideoInitialized = false;
                    THISignLanguageManager.resetViewsAndFile(true);

                    changeToModeList();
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

                // Runtime permissions exist only from API 23 (M). Older versions call
                // bStartOrDownloadClicked directly, without the check and without initLocation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startOrDownloadClicked = true;

                    // If either coarse or fine location is missing, both are requested.
                    // initLocation runs only once both are granted.
                    if (ActivityCompat.checkSelfPermission(THITabBarRoutesActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(THITabBarRoutesActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(THITabBarRoutesActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 7000);
                    }
                    else {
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

                bPreviousClicked();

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

        bNext = (ImageView)findViewById(R.id.bNext);
        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bNextClicked");

                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }

                bNextClicked();

                // After bNext, only tabs 1 and 2 get a new description. On tab 3 the previous
                // description stays.
                if (tCountRoutes.getText() != null) {
                    if (!tCountRoutes.getText().equals("")) {
                        if (modeView == 1) {
                            if (actualTab == 1) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 2) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE) + " " + tCountRoutes.getText().toString());
                            }
                        }
                        else {
                            if (actualTab == 1) {
                                tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED_LIST) + " " + tCountRoutes.getText().toString());
                            }
                            else if (actualTab == 2) {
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

        disableMediaPlayer();

        b_close_player = (ImageView)findViewById(R.id.b_close_player);
        b_close_player.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideVocalizacao();
            }
        });

        pgb_play_pauseer = (ProgressBar)findViewById(R.id.pgb_play_pauseer);
        t_total_time = (TextView)findViewById(R.id.t_total_time);
        t_current_time = (TextView)findViewById(R.id.t_current_time);
        b_VocActualTime = (TextView)findViewById(R.id.b_VocActualTime);
        b_VocTotalTime = (TextView)findViewById(R.id.b_VocTotalTime);


        // VIDEOS
        videoView = (RelativeLayout)findViewById(R.id.videoView);

        // Delete or update view

        bInstallAditives = (TextView)findViewById(R.id.bInstallAditives);
        bInstallAditives.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "Instala\u00c3\u00a7\u00c3\u00a3o de aditivos");

                hideDeleteAndUpdate(0);
            }
        });

        bRemoveRoute = (TextView)findViewById(R.id.bRemoveRoute);
        // Removing starts disabled, and the cancel button disables it again each time the menu
        // closes.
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

        viewHidePacket = (RelativeLayout)findViewById(R.id.viewHidePacket);
        // The overlay consumes every touch, so views beneath it get none while it is shown.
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
            public boolean onTouch(View v, MotionEvent event) {
                // All root touches go to the swipe detector, and its result decides whether the
                // touch is consumed.
                return gestureDetector.onTouchEvent(event);
            }

            public void onSwipeRight() {
                // Left and right swipes are posted to the UI thread before acting, while up and
                // down swipes act directly.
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
            bStartOrDownload.setText(getString(R.string.ROUTES_START));
        }
        else {
            bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
        }

        // -1 marks "no packet selected" on each tab. The tab handlers turn a negative index into 0
        // before reading an array.
        setActualFeaturedPacketId(-1);
        setActualFeaturedPacketIndex(-1);

        setActualInstalledPacketId(-1);
        setActualInstalledPacketIndex(-1);

        setActualOnlinePacketId(-1);
        setActualOnlinePacketIndex(-1);

        // A long press opens the delete/update menu only while THIPacketDownloadsManager.packetId
        // is empty. Returning false in the other case leaves the long click unconsumed.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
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
                // If the additives list is animating, the tap is dropped before the action masks
                // are hidden. In every other case both masks are hidden after the list or the menu
                // is closed.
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

                viewHideActionAudioDesc.setVisibility(View.GONE);
                viewHideActionLangGest.setVisibility(View.GONE);
            }
        });

        // While the overlay is up, only vertical swipes do anything. The left and right handlers
        // below are empty, so a horizontal swipe cannot change the packet behind the overlay.
        viewHidePacket.setOnTouchListener(new OnSwipeTouchListener(THITabBarRoutesActivity.this) {
            public boolean onTouch(View v, MotionEvent event) {
                // Touch listeners that return true stop the view's own onTouchEvent from running,
                // so it is called here by hand. Without this call the overlay's click listener
                // would never fire, and a tap on the overlay would no longer close the additives
                // list or the delete/update menu.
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
        viewVocalization.setAlpha(0.0f);

        bDestaques.setTypeface(THIUtils.FONT_REGULAR);
        bMeus.setTypeface(THIUtils.FONT_REGULAR);
        bNovos.setTypeface(THIUtils.FONT_REGULAR);
        tCountRoutes.setTypeface(THIUtils.FONT_LIGHT);
        bStartOrDownload.setTypeface(THIUtils.FONT_REGULAR);

        // The fragment container stays hidden until initTabs and loading finish showing content.
        fragmentsContainner.setVisibility(View.GONE);

        initTabs();

        // Any dialog still showing is dismissed first, so two dialogs never stack and the old
        // reference is not lost while it is on screen.
        if (progDailog != null && progDailog.isShowing()) {
            progDailog.dismiss();
        }

        System.out.println("LOADING DIALOG 1");
        // The loading dialog is shown only when no packet download is running and TalkBack is off.
        // So with TalkBack active, no modal dialog takes over the spoken focus.
        if (THIPacketDownloadsManager.getNumberOfCurrentDownloads() == 0 && !THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.MESSAGE_ALERT_LOADING_PACKETS));
            progDailog.setCancelable(true);
            // The dialog can be cancelled with the back key only, not by a touch outside.
            // Cancelling it leaves the screen through onBackPressed.
            progDailog.setCanceledOnTouchOutside(false);
            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
        }

        bBack.setContentDescription(getString(R.string.ALT_BACK));
        bHome.setContentDescription(getString(R.string.ALT_HOME));
        bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
        bQR.setContentDescription(getString(R.string.ALT_QR));

        bDestaques.setContentDescription(getString(R.string.ALT_FEATURED));
        bMeus.setContentDescription(getString(R.string.ALT_INSTALLED));
        bNovos.setContentDescription(getString(R.string.ALT_AVAILABLE));

        // actualTab is still 1 here, so the tab-1 description is used. A later count change sets
        // it again in the button handlers.
        if (tCountRoutes.getText() != null) {
            if (!tCountRoutes.getText().equals("")) {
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

        // Toggles additive "0" in the current mode. Mode 1 uses the delete icon and also selects
        // every item for removal; modes 0 and 2 use the check icon.
        bActionPercurso = (RelativeLayout)findViewById(R.id.bActionPercurso);
        bActionPercurso.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bActionPercurso");

                switch (additivesActualMode) {
                    case 0: {
                        for (String s : actualSelectedAdditives) {
                            System.out.println("ACTUALSELECT: " + s);
                        }

                        // The contains check keeps each key ("0", "1", "2") in the list at most
                        // once. That makes remove(Object) take out the only copy, so a click
                        // always flips the state.
                        if (!actualSelectedAdditives.contains("0")) {
                            System.out.println("BACTIONPERCURSO IF 1");

                            iActionPercurso.setBackgroundResource(R.mipmap.icone_check_packets);
                            iActionPercurso.setVisibility(View.VISIBLE);

                            actualSelectedAdditives.add("0");

                            bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
                            tActionPercurso.setTextColor(Color.BLACK);

                            // viewLine1 is shown only while "0" is selected, and viewLine2 only
                            // while "1" is. The audio description toggle has no line.
                            viewLine1.setVisibility(View.VISIBLE);

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet_selected));
                            // Sending the focus event makes TalkBack read the new content
                            // description right away, so the user hears the change.
                            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        } else {
                            System.out.println("BACTIONPERCURSO IF 2");

                            iActionPercurso.setVisibility(View.GONE);

                            actualSelectedAdditives.remove("0");

                            // colorToAdditive must hold an entry for "0" before a deselect.
                            // Color.parseColor fails on a missing value, so filling this map
                            // before toggling is a precondition of every deselect branch.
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

                            // In mode 1, selecting "0" also calls selectAllToRemove and removes
                            // the other two buttons from accessibility focus. The else branch
                            // reverses both, so these calls must stay in pairs.
                            selectAllToRemove();

                            bActionPercurso.setContentDescription(getString(R.string.text_add_packet_selected));

                            bActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            bActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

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

        // This lookup and the two after each button come after the click listener that uses them.
        // That order is fine because the fields are read only when a click happens, and by then
        // onCreate has finished.
        tActionPercurso = (TextView) findViewById(R.id.tActionPercurso);

        iActionPercurso = (ImageView) findViewById(R.id.iActionPercurso);

        bActionLangGest = (RelativeLayout) findViewById(R.id.bActionLangGest);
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
        bActionAdditives.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("THITabBarRoutesActivity", "bActionAdditives");

                // Sorting is skipped when the list is null or empty. The ask methods receive the
                // list as it is in that case.
                if (actualSelectedAdditives != null && !actualSelectedAdditives.isEmpty()) {
                    actualSelectedAdditives = THIUtils.sortAdditives(actualSelectedAdditives);
                }

                // 0: install aditivos de instalacao
                // 1: remover aditivos
                // 2: atualizar aditivos

                switch (additivesActualMode) {
                    // Modes 0, 1 and 2 go to install, remove and update, as the comment above
                    // says. Any other value, including -1, does nothing.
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

                hideAdditives();

                // With the mode set to -1, no case in the three toggle switches or in the confirm
                // switch matches, so their clicks do nothing until a new mode is set. Clearing
                // colorToAdditive also means a deselect cannot run before the map is filled again.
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

        // Both collections are created only at the end of onCreate. The additive listeners above
        // read them only at click time, so they must not be moved into code that runs before this
        // line.
        actualSelectedAdditives = new ArrayList<>();
        colorToAdditive = new HashMap<>();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        System.out.println("TABBARROUTES ONCREATE: " + settings.getString("additives_manager", ""));

        // Log every stored preference
        Map<String,?> keys = settings.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Writes every stored preference to the debug log at each creation.
            Log.d("ONCREATE values",entry.getKey() + ": " + entry.getValue().toString());
        }
    }
}
