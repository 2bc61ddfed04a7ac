/*
 * Runs the app's start screen: a four-second splash image, a language chooser on first run, a
 * cover image flipper that rotates every five seconds, and a bottom bar whose Settings and Routes
 * buttons open other screens. After the splash or the language pick, askPermissions asks for
 * storage, camera, location and phone-state permissions. Once they are granted, it fetches the
 * home-screen image list in getBGImageAsync (or loads local covers when offline), then either runs
 * CheckEmbeddedPackets or asks the text-to-speech engine which voices it has.
 * onRequestPermissionsResult repeats that path after the user answers the permission dialog, and
 * onActivityResult handles the overlay-permission restart, the voice check and a language change
 * made in Settings. The clickedOnRoutes flag carries a Routes tap across the permission dialog and
 * the packet tasks, while imageNumber and imageLimit track the flipper's rotation across
 * fillViewFlipper, the runnable and changeCoverImage.
 */
package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIBackgroundImageElement;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thijson.THIJSONServerReader;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIInstallTTSUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements THIResizableActivity so resizeActivityLayout can rescale the bar for the user's font
 * size, and the permission callback so requestPermissions answers arrive in
 * onRequestPermissionsResult.
 */
public class THIInitialActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback  {

    private static final String TAG = "THIInitialActivity";

    private ProgressDialog progDailogLoad = null;

    /**
     * Holds the countdown timer most recently started by showOrHideBottonBar; each toggle replaces
     * it with a new timer that animates the bar's bottom margin.
     */
    private THICountDownTimer mcdt;

    private ImageView bInfo = null, bLogo = null;
    private RelativeLayout rootView = null;
    private ViewFlipper coverViewFlipper = null;

    private LinearLayout bottomBar = null;
    private LinearLayout bSettings = null;
    private ImageView iSettings = null;
    private TextView tSettings = null;
    private LinearLayout bRoutes = null;
    private ImageView iRoutes = null;
    private TextView tRoutes = null;

    private RelativeLayout rlLanguage = null;
    private RelativeLayout rlLangPT = null;
    private RelativeLayout rlLangEN = null;
    private RelativeLayout rlLangES = null;

    private ImageView checkPT = null;
    private ImageView checkEN = null;
    private ImageView checkES = null;

    /**
     * Direction switch for showOrHideBottonBar: true means the next toggle slides the bar in. It
     * flips only in a timer's onFinish, about 484 ms after the tap, so a second tap during the
     * animation picks the same direction again.
     */
    private boolean bottomBarHidden = true;

    /**
     * Re-read from the bar on every animation tick and reused by onFinish to snap the margin to
     * its final value.
     */
    private RelativeLayout.LayoutParams paramsBottomBar = null;
    /**
     * Set by resizeActivityLayout to the bar's new height. The hide animation moves the bottom
     * margin to minus this value, so it is 0 until resizeActivityLayout has run in onResume.
     */
    private float heightBottomBar;

    private ImageView splashScreen = null;

    /**
     * Language read when Settings is opened. onActivityResult compares it with the current
     * language to detect a change; while it is null, no change is detected.
     */
    private THILanguage languageBeforeSettings = null;

    /**
     * Progress dialog created by CheckEmbeddedPackets.onPreExecute and dismissed only by
     * CheckEmbeddedPackets2.onPostExecute, so it stays up between the two tasks.
     */
    private ProgressDialog dialog;

    /**
     * Base sizes for the info, settings and routes images, the bar and the label text.
     * resizeActivityLayout scales them by fontSize / 12 through local variables with the same
     * names and values, which shadow these fields.
     */
    private static final int DEFAULT_WIDTH_INFO = 25;
    private static final int DEFAULT_HEIGHT_INFO = 25;
    private static final int DEFAULT_WIDTH_DEFINITIONS = 25;
    private static final int DEFAULT_HEIGHT_DEFINITIONS = 25;
    private static final int DEFAULT_WIDTH_ROUTES = 23;
    private static final int DEFAULT_HEIGHT_ROUTES = 30;
    private static final int DEFAULT_SIZE_BAR = 90;
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final int AJUSTE_MENU = -35;

    /**
     * Bar height from the layout file, read once in onCreate before resizeActivityLayout changes
     * it.
     */
    private int heightBar;

    /**
     * Scratch layout params that resizeActivityLayout reuses for each view in turn: read, change
     * width or height, write back.
     */
    private static ViewGroup.LayoutParams tmpRect;

    /**
     * Cleared when the splash is hidden. Because it is static, it keeps its value across new
     * instances of this activity within the same process.
     */
    private static boolean firstLoad = true;

    // COVER FLIPPER
    private static Drawable dBG;

    /**
     * Index of the flipper child that changeCoverImage shows next. imageLimit is the number of
     * covers loaded by fillViewFlipper, and the flipper rotates only when imageLimit is above 1.
     */
    private int imageNumber = 0;
    private int imageLimit = 0;
    /**
     * Created with the activity on the main thread, so the rotation runnable it posts can touch
     * views directly.
     */
    private Handler handler = new Handler();

    /**
     * Density bucket name chosen in onCreate and sent as the version parameter, so the server
     * returns images sized for this screen.
     */
    private static String versionBgHome;
    /**
     * Base of the home-screen query; getBGImageAsync appends the device type, the density bucket
     * and a list flag.
     */
    private static final String URL_HOME = "http://homescreen.example/gethomescreen.ashx?device=";
    /**
     * Latest image task, kept so onBackPressed can cancel it before leaving.
     */
    private static getBGImageAsync getImageTask;

    private int density;
    private DisplayMetrics displayMetrics;

    /**
     * Request code that marks the text-to-speech voice check, apart from code 1 for the app's own
     * screens and 7001 for the overlay settings screen.
     */
    private static int VOICE_DATA_CHECK = 10000;

    /**
     * Set when the user taps Routes. It tells onRequestPermissionsResult and CheckEmbeddedPackets2
     * to open the routes screen once permissions or packet installation are done. It is cleared
     * when that screen is started or when the storage-denied alert is dismissed.
     */
    private boolean clickedOnRoutes = false;

    /**
     * Kept so onDestroy can cancel the pending splash-hiding task.
     */
    private Timer splashTimer = null;

    /**
     * Builds the screen and wires every button, then picks a path: with no stored PT, EN or ES
     * language it shows the language chooser, and the user's pick starts the permission flow;
     * otherwise the splash timer starts that flow after four seconds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thiinitial_activity);

        // A launch with no extras makes getExtras() return null. The resulting exception is
        // swallowed by the empty catch, so normal launches go on to build the screen.
        try {
            Intent intent = getIntent();
            boolean fromNotificationToReopen = intent.getExtras().getBoolean("fromNotificationToReopen");
            if (fromNotificationToReopen) {
                // When the launch comes from a notification asking to reopen, the bundle is handed
                // to the application and this activity finishes at once, without building its
                // views.
                THIApplication.openNotificationFromBundle(intent.getExtras());
                finish();
                return;
            }
        } catch (Exception ex) {

        }

        THIApplication.setCurrentActivity(this);

        splashScreen = (ImageView) findViewById(R.id.splash);
        // Returning true consumes every touch on the splash image, so the buttons beneath it
        // cannot be pressed until the timer hides it.
        splashScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        coverViewFlipper = (ViewFlipper) findViewById(R.id.cover_viewflipper);

        displayMetrics = getResources().getDisplayMetrics();
        // Maps the screen density to a server bucket. Low and medium both map to mdpi;
        // extra-extra-extra-high and any unlisted density, such as 400 or 560 dpi, map to xxhdpi.
        // For example, a 240 dpi screen matches DENSITY_HIGH and sends "hdpi".
        density = this.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_XHIGH:
                versionBgHome = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                versionBgHome = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                versionBgHome = "hdpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                versionBgHome = "mdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                versionBgHome = "mdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                versionBgHome = "xxhdpi";
                break;
            default:
                versionBgHome = "xxhdpi";
                break;
        }

        rootView = (RelativeLayout)findViewById(R.id.RootView);
        // A tap on an empty part of the root layout toggles the bottom bar. showOrHideBottonBar
        // picks the direction from the bottomBarHidden field itself.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideBottonBar(bottomBarHidden);
                    }
                });

            }
        });


        //////// INFO ////////
        bInfo = (ImageView)findViewById(R.id.bInfo);
        bInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "Info");

                Intent intent = new Intent(THIInitialActivity.this, THIInfoActivity.class);
                // Request code 1 is shared by the info, settings and routes screens.
                // onActivityResult handles them all only through the language-change check.
                startActivityForResult(intent, 1);

            }

        });
        bLogo = (ImageView)findViewById(R.id.imgLogo);

        //////// BAR BOTTOM ////////
        bottomBar = (LinearLayout)findViewById(R.id.bottomBar);

        //////// SETTINGS ////////
        bSettings = (LinearLayout)findViewById(R.id.bSettings);
        bSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "Settings");

                // Saves the language before Settings opens so onActivityResult can tell whether
                // the user changed it there.
                languageBeforeSettings = THIUserDefaults.getUserLanguage(THIInitialActivity.this);

                Intent intent = new Intent(THIInitialActivity.this, THISettingsActivity.class);
                startActivityForResult(intent, 1);

            }

        });
        iSettings = (ImageView)findViewById(R.id.imgSettings);
        tSettings = (TextView)findViewById(R.id.textSettings);

        //////// ROUTES ////////
        bRoutes = (LinearLayout)findViewById(R.id.bRoutes);
        bRoutes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set before any branch, so the permission callback knows the request came from a
                // Routes tap.
                clickedOnRoutes = true;

                // A result of 0 is PackageManager.PERMISSION_GRANTED. Only the two storage
                // permissions decide here, but the request below asks for all six again.
                if ((ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == 0) &&
                        (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)
                        ) {

                    // CHECK IF IT IS NECESSARY TO INSTALL EMBEDDED PACKETS
                    if (THIUserDefaults.canInstallEmbedded2()) {
                        // With embedded packets pending, the routes screen is not opened here.
                        // CheckEmbeddedPackets2, started from onReceivePacketRemoved, checks
                        // clickedOnRoutes and opens it.
                        new CheckEmbeddedPackets().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        clickedOnRoutes = false;

                        Log.i(TAG, "Routes");

                        Intent intent = new Intent(THIInitialActivity.this, THITabBarRoutesActivity.class);
                        startActivityForResult(intent, 1);
                    }

                } else {

                    // Request code 7000 is sent, but onRequestPermissionsResult ignores the code
                    // and checks each permission again.
                    ActivityCompat.requestPermissions(THIInitialActivity.this, new String[] {      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                                                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 7000);

                }

            }

        });
        iRoutes = (ImageView)findViewById(R.id.imgRoutes);
        tRoutes = (TextView)findViewById(R.id.textRoutes);


        //////// CHOOSE LANGUAGE ////////
        rlLanguage = (RelativeLayout)findViewById(R.id.rlLanguage);

        rlLangPT = (RelativeLayout)findViewById(R.id.rlLangPT);
        rlLangEN = (RelativeLayout)findViewById(R.id.rlLangEN);
        rlLangES = (RelativeLayout)findViewById(R.id.rlLangES);
        // The Spanish row and its check mark stay hidden, and only the PT and EN rows get click
        // listeners.
        rlLangES.setVisibility(View.GONE);

        checkPT = (ImageView)findViewById(R.id.checkPT);
        checkEN = (ImageView)findViewById(R.id.checkEN);
        checkES = (ImageView)findViewById(R.id.checkES);
        checkES.setVisibility(View.GONE);

        // Picking Portuguese saves the language, closes the chooser, gives the bar buttons back to
        // accessibility services, reloads the labels and starts the permission flow. On first run,
        // this call takes the place of the splash timer's askPermissions.
        rlLangPT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkEN.setVisibility(View.INVISIBLE);
                checkPT.setVisibility(View.VISIBLE);
                checkES.setVisibility(View.INVISIBLE);

                THIUserDefaults.setUserLanguage(THILanguage.PT, THIInitialActivity.this);

                rlLanguage.setVisibility(View.GONE);

                bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                tSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                bRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                tRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                refreshStrings();

                askPermissions();

            }

        });

        // Same steps as the Portuguese row, storing English instead.
        rlLangEN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkPT.setVisibility(View.INVISIBLE);
                checkEN.setVisibility(View.VISIBLE);
                checkES.setVisibility(View.INVISIBLE);

                THIUserDefaults.setUserLanguage(THILanguage.EN, THIInitialActivity.this);

                rlLanguage.setVisibility(View.GONE);

                bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                tSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                bRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                tRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                refreshStrings();

                askPermissions();
            }

        });

        // The chooser appears only when the stored language is none of PT, EN or ES.
        if ((THIUserDefaults.getUserLanguage(this) != THILanguage.PT) && (THIUserDefaults.getUserLanguage(this) != THILanguage.EN) && (THIUserDefaults.getUserLanguage(this) != THILanguage.ES)) {

            rlLanguage.setVisibility(View.VISIBLE);

            // Hides the bar buttons from accessibility services while the chooser covers them, so
            // a screen reader moves through the language rows.
            bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            tSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            bRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            tRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            if (THIUserDefaults.getUserLanguage(this) == THILanguage.PT) {

                checkPT.setVisibility(View.VISIBLE);
                checkEN.setVisibility(View.INVISIBLE);
                checkES.setVisibility(View.INVISIBLE);

            } else if (THIUserDefaults.getUserLanguage(this) == THILanguage.EN) {

                checkPT.setVisibility(View.INVISIBLE);
                checkEN.setVisibility(View.VISIBLE);
                checkES.setVisibility(View.INVISIBLE);

            } else if (THIUserDefaults.getUserLanguage(this) == THILanguage.ES) {

                checkPT.setVisibility(View.INVISIBLE);
                checkEN.setVisibility(View.INVISIBLE);
                checkES.setVisibility(View.VISIBLE);

            }

            // In the chooser branch, the timer only hides the splash; the permission flow waits
            // for a language tap. TimerTask runs on its own thread, so view changes go through
            // runOnUiThread.
            final Timer timer = new Timer();
            splashTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            splashScreen.setVisibility(View.GONE);
                            firstLoad = false;

                        }
                    });
                }
            }, 4000);

        } else {

            rlLanguage.setVisibility(View.GONE);

            // For a returning user, the timer hides the splash after 4000 ms and then starts the
            // permission flow on the UI thread.
            final Timer timer = new Timer();
            splashTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            splashScreen.setVisibility(View.GONE);
                            firstLoad = false;

                            askPermissions();

                        }
                    });
                }
            }, 4000);
        }

        // Makes the bar buttons readable by accessibility services whenever the chooser is not
        // shown.
        if (rlLanguage.getVisibility() != View.VISIBLE) {
            bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            tSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            bRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            tRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        heightBar = ((RelativeLayout.LayoutParams)bottomBar.getLayoutParams()).height;

        Typeface tfSettings = Typeface.create("OpenSans", Typeface.NORMAL);
        Typeface tfRoutes = Typeface.create("OpenSans", Typeface.NORMAL);

        tSettings.setTypeface(tfSettings);
        tRoutes.setTypeface(tfRoutes);

        Log.i(TAG, "LANGUAGE = " + THIUserDefaults.getUserLanguage(this));
        // Stores PT when no language has been saved yet. This runs after the chooser's visibility
        // is set, so the chooser stays on screen and a later tap there overwrites PT.
        THIUserDefaults.setUserLanguage((THIUserDefaults.getUserLanguage(this) != null) ? THIUserDefaults.getUserLanguage(this) : THILanguage.PT, this);

        Log.i(TAG, "FONT SIZE = " + THIUserDefaults.getDescriptionFontSize(this));
        Log.i(TAG, "NOTIFICATION MODE = " + THIUserDefaults.getNotificationMode(this));
        Log.i(TAG, "AUTO VOCALIZATION = " + THIUserDefaults.getAutoVocalization(this));
        Log.i(TAG, "RANGE RADIUS = " + THIUserDefaults.getRangeRadius(this));

        refreshStrings();

        // The bar starts visible, so the first tap on the root layout slides it out.
        bottomBarHidden = false;

        // These typefaces replace the OpenSans ones set a few lines above.
        tSettings.setTypeface(THIUtils.FONT_REGULAR);
        tRoutes.setTypeface(THIUtils.FONT_REGULAR);

        System.out.println("Initial Activity");

        // Calls getAbbr directly on the default language, so getDefaultLanguage must not return
        // null here.
        THILanguage language = THIUserDefaults.getDefaultLanguage();
        System.out.println("LANGUAGE: " + language.getAbbr());

    }

    /**
     * Gate for the start-up work. Without the needed permissions it only requests them, and
     * onRequestPermissionsResult carries on. With them, it loads covers and then runs exactly one
     * of the embedded-packet check or the voice check.
     */
    private void askPermissions() {

        // From Android 6.0 these permissions are granted at run time; on older versions they come
        // with installation, so the else branch skips the checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (   (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == 0) &&
                    (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) &&
                    (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.CAMERA") == 0) &&
                    (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) &&
                    (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.ACCESS_FINE_LOCATION") == 0) &&
                    (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.READ_PHONE_STATE") == 0)
                    ) {

                // Location starts only here, where all six permissions are confirmed.
                THIApplication.initLocation();

                // Online, the cover list comes from the server through getBGImageAsync; offline,
                // images already on local storage are used.
                if (THIUtils.isNetworkConnected(this)) {

                    getImageTask = new getBGImageAsync();
                    getImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else { // LOCAL COVER IMAGES

                    loadLocalCoverImages();

                }

                // CHECK IF IT IS NECESSARY TO INSTALL EMBEDDED PACKETS
                if (THIUserDefaults.canInstallEmbedded2()) {

                    new CheckEmbeddedPackets().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else { // CHECK AVAILABLE TTS VOICES

                    Intent checkIntent = new Intent();
                    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    startActivityForResult(checkIntent, VOICE_DATA_CHECK);

                }

            } else {

                // If any of the six permissions is missing, all six are requested again.
                ActivityCompat.requestPermissions(THIInitialActivity.this, new String[] {      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                                                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 7000);

            }

        } else {

            // Before Android 6.0 the tasks use execute(), which runs them one after another on
            // AsyncTask's serial executor instead of the thread pool.
            if (THIUtils.isNetworkConnected(this)) {

                getImageTask = new getBGImageAsync();
                getImageTask.execute();

            } else { // LOCAL COVER IMAGES

                loadLocalCoverImages();

            }

            // CHECK IF IT IS NECESSARY TO INSTALL EMBEDDED PACKETS
            if (THIUserDefaults.canInstallEmbedded2()) {

                new CheckEmbeddedPackets().execute();

            } else { // CHECK AVAILABLE TTS VOICES

                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkIntent, VOICE_DATA_CHECK);

            }

        }

    }

    /**
     * Fills the flipper only when at least two local images exist. With zero or one, imageLimit
     * stays 0 and changeCoverImage never rotates. Any exception is printed and the screen keeps
     * its current background.
     */
    private void loadLocalCoverImages() {

        ArrayList<String> coverImageList = null;
        try {
            coverImageList = THIFileUtils.getCoverImageList();

            if (coverImageList != null) {
                if (coverImageList.size() > 1)
                    fillViewFlipper(coverImageList);
            }
        } catch (Exception e) {
            System.out.println("ERROR LOADING LOCAL COVER IMAGES: " + e.getMessage());
        }

    }

    /**
     * Shown only while the stored overlay flag is unset. The dialog cannot be cancelled, and its
     * OK button opens the system screen for drawing over other apps with request code 7001, whose
     * return onActivityResult handles.
     */
    private void showOverlayAlert() {

        if(!THIUserDefaults.isOverlayAppsGranted()) {

            AlertDialog.Builder alertOverlayAlert = new AlertDialog.Builder(THIInitialActivity.this);
            alertOverlayAlert.setCancelable(false);
            alertOverlayAlert.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
            alertOverlayAlert.setMessage(getResources().getString(R.string.overlay_alert_message));

            alertOverlayAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent overlay_intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
                    startActivityForResult(overlay_intent, 7001);

                }
            });

            AlertDialog alert = alertOverlayAlert.create();
            alert.show();

        }

    }

    /**
     * Runs the language check for every returning screen, then branches on requestCode: 7001 for
     * the overlay screen, VOICE_DATA_CHECK for the text-to-speech check. Code 1 needs nothing
     * beyond the language check.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the language changed in Settings, both cached packet lists are cleared and the
        // installed-packets fragment is marked to load again. Resetting the baseline afterwards
        // stops the next result from clearing them a second time.
        if ((languageBeforeSettings != THIUserDefaults.getUserLanguage(this)) && (languageBeforeSettings != null)) { // LANGUAGE CHANGED

            THIDataProvider.clearOnlinePackets();
            THIDataProvider.clearInstalledPackets();

            THIInstalledPacketsListFragment.firstRun = true;

            languageBeforeSettings = THIUserDefaults.getUserLanguage(this);

        }

        if (requestCode == 7001) { // OVERLAY

            // The restart dialog appears whatever resultCode the overlay screen returned.
            AlertDialog.Builder alertRestartApp = new AlertDialog.Builder(THIInitialActivity.this);
            alertRestartApp.setCancelable(false);
            alertRestartApp.setTitle(getResources().getString(R.string.GENERAL_INFORMATION_TITLE));
            alertRestartApp.setMessage(getResources().getString(R.string.restart_app));

            alertRestartApp.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    THIUserDefaults.setIsOverlayAppsGranted(true);

                    // OK records the overlay flag, starts the launcher activity in a new task that
                    // clears the old one, and then kills this process. The relaunch therefore
                    // begins in a fresh process with all static fields reset.
                    Intent mStartActivity = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage( getBaseContext().getPackageName() );

                    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity( mStartActivity );

                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);

                }
            });

            AlertDialog alert = alertRestartApp.create();
            alert.show();

        } else if (requestCode == VOICE_DATA_CHECK) { // PT VOCALIZATION

            try {
                // TRY TO DETERMINE IF THERE'S PT VOICE
                ArrayList<String> voicesArray = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                if (voicesArray != null) {
                    // A null or empty voice list shows no dialog at all.
                    if (voicesArray.size() > 0){

                        for (String voices:voicesArray) {

                            if (voices.toUpperCase().equals("POR-PRT")) {
                                THIApplication.setHasPT_PT_Voice(true);
                            }

                        }

                        if (!THIApplication.isHasPT_PT_Voice()) {

                            AlertDialog.Builder alertPTVoiceNotFound = new AlertDialog.Builder(THIInitialActivity.this);
                            alertPTVoiceNotFound.setCancelable(false);
                            alertPTVoiceNotFound.setTitle(getResources().getString(R.string.GENERAL_INFORMATION_TITLE));
                            alertPTVoiceNotFound.setMessage(getResources().getString(R.string.INSTALL_VOCALIZER_INFORMATION_QUESTION));

                            alertPTVoiceNotFound.setPositiveButton(getResources().getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Installing a voice needs the network; without it, the user
                                    // gets an alert and nothing else happens.
                                    if (THIUtils.isNetworkConnected(THIInitialActivity.this)) {

                                        new THIInstallTTSUtils().execute();

                                    } else {

                                        AlertDialog.Builder alert = new AlertDialog.Builder(THIInitialActivity.this);
                                        alert.setCancelable(false);
                                        alert.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                        alert.setMessage(getString(R.string.NO_INTERNET_WEBVIEW));

                                        alert.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // nothing

                                            }
                                        });

                                        AlertDialog alertDialog = alert.create();
                                        alertDialog.show();

                                    }

                                }
                            });

                            alertPTVoiceNotFound.setNegativeButton(getResources().getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            AlertDialog alert = alertPTVoiceNotFound.create();
                            alert.show();

                        }

                    }
                }
            } catch (Exception ex) {
                System.out.println("ERROR TRYING TO GET LANGUAGES: " + ex.getMessage());
            }

        }

    }

    /**
     * Each return to the foreground restarts cover rotation after 5 s and reapplies labels and
     * sizes, because Settings may have changed the language or font size.
     */
    @Override
    public void onResume() {
        super.onResume();

        THIApplication.setCurrentActivity(this);

        // getFlags() must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so this matches only when that
        // flag is the only one set. The flipper then gets the bundled home image, and the splash
        // is removed at once.
        if (getIntent() != null && getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {

            coverViewFlipper.setBackgroundResource(R.mipmap.img_home);
            splashScreen.setVisibility(View.GONE);

        }

        // Child 0 is already showing, so the first tick moves to child 1.
        imageNumber = 1;
        handler.postDelayed(runnable, 5000);//FIRE THE RUNNABLE

        refreshStrings();
        resizeActivityLayout();
    }

    @Override
    public void onPause(){

        // Removing the callback here, paired with the post in onResume, keeps at most one rotation
        // chain alive and stops it while the screen is hidden.
        handler.removeCallbacks(runnable);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        System.out.println("INITIAL ACTIVITY ON DESTROY");

        // Cancels the splash timer so its task cannot touch views after the activity is destroyed.
        if (splashTimer != null) {
            splashTimer.cancel();
        }

        super.onDestroy();

    }

    @Override
    public void onBackPressed() {

        // The canceled flag avoids cancelling the same task twice. Detaching drawables before
        // finishing lets the view tree let go of its background images.
        if (getImageTask != null) {
            if (!getImageTask.canceled) {
                getImageTask.cancelGetImage();
                getImageTask = null;
            }
        }

        unbindDrawables(rootView);

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Loads both bar labels from the resources of the current locale; onCreate, the language rows
     * and onResume call it after the language may have changed.
     */
    private void refreshStrings() {

        System.out.println("STRING: " + getApplicationContext().getString(R.string.definitions_b_text));

        System.out.println("STRING: " + getString(R.string.definitions_b_text));

        String ds = getApplicationContext().getString(R.string.definitions_b_text);
        ds = getString(R.string.definitions_b_text);

        ds = getString(R.string.definitions_b_text);

        ds = getResources().getString(R.string.definitions_b_text);

        ds = THIApplication.getContext().getResources().getString(R.string.definitions_b_text);

        ds = getBaseContext().getResources().getString(R.string.definitions_b_text);

        tSettings.setText(getString(R.string.definitions_b_text));
        tRoutes.setText(getString(R.string.routes_b_text));
    }

    /**
     * Slides the bar between bottom margin 0 (shown) and minus heightBottomBar (hidden). Every 22
     * ms for 484 ms, the margin moves 25% of the remaining distance; once a quarter step is no
     * larger than templimit_y, it moves by templimit_y, and it stops within that distance.
     * onFinish snaps it to the target.
     */
    private void showOrHideBottonBar(final boolean show) {

        if (bottomBarHidden) {

            int bottomY = 0;
            final int finalY = bottomY;

            // Smallest step in pixels: screen height / 200, at least 1. A 1920-pixel screen gives
            // 9.
            final int templimit_y = Math.max(1, getWindowManager().getDefaultDisplay().getHeight() / 200);

            mcdt = (THICountDownTimer) new THICountDownTimer(484, 22) {

                @Override
                public void onTick(long millisUntilFinished) {

                    paramsBottomBar = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();

                    int scrollingValueY = 0;

                    // Integer division rounds toward zero. Showing from -125 with a step limit of
                    // 9: (0 - -125) * 25 / 100 = 31, so the margin goes to -94, then -71, and so
                    // on.
                    if (Math.abs((finalY - paramsBottomBar.bottomMargin) * 25 / 100) > templimit_y) {
                        scrollingValueY = (finalY - paramsBottomBar.bottomMargin) * 25 / 100;
                    } else {
                        if (Math.abs(finalY - paramsBottomBar.bottomMargin) > templimit_y) {

                            if ((finalY - paramsBottomBar.bottomMargin) > 0) {
                                scrollingValueY = templimit_y;
                            } else {
                                scrollingValueY = -templimit_y;
                            }

                        }
                    }

                    paramsBottomBar.bottomMargin = paramsBottomBar.bottomMargin + scrollingValueY;
                    bottomBar.setLayoutParams(paramsBottomBar);

                }

                @Override
                public void onFinish() {

                    // Snaps to the exact target, since the steps can stop up to templimit_y short,
                    // then marks the bar as shown.
                    paramsBottomBar.bottomMargin = finalY;
                    bottomBar.setLayoutParams(paramsBottomBar);

                    bottomBarHidden = false;

                }

            }.start();

        } else {

            // Hidden position: a negative bottom margin equal to the bar's height pushes it just
            // below the screen edge. Example with height 125 and limit 9: margins -31, -54, -71,
            // -84, -94, then steps of 9 to -121, and onFinish sets -125.
            int bottomY = (int) -(heightBottomBar);

            final int finalY = bottomY;

            final int templimit_y = Math.max(1, getWindowManager().getDefaultDisplay().getHeight() / 200);

            mcdt = (THICountDownTimer) new THICountDownTimer(484, 22) {

                @Override
                public void onTick(long millisUntilFinished) {

                    paramsBottomBar = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();

                    int scrollingValueY = 0;

                    // Same stepping rule as the show branch, with a negative distance that moves
                    // the bar downward.
                    if (Math.abs((finalY - paramsBottomBar.bottomMargin) * 25 / 100) > templimit_y) {
                        scrollingValueY = (finalY - paramsBottomBar.bottomMargin) * 25 / 100;
                    } else {
                        if (Math.abs(finalY - paramsBottomBar.bottomMargin) > templimit_y) {

                            if ((finalY - paramsBottomBar.bottomMargin) > 0) {
                                scrollingValueY = templimit_y;
                            } else {
                                scrollingValueY = -templimit_y;
                            }

                        }
                    }

                    paramsBottomBar.bottomMargin = paramsBottomBar.bottomMargin + scrollingValueY;
                    bottomBar.setLayoutParams(paramsBottomBar);

                }

                @Override
                public void onFinish() {

                    paramsBottomBar.bottomMargin = finalY;
                    bottomBar.setLayoutParams(paramsBottomBar);

                    bottomBarHidden = true;

                }

            }.start();

        }

    }

    /**
     * Uses the background image saved in user defaults, scaled to the full screen size, as the
     * root layout's background. With nothing saved, the background is left as is.
     */
    private void applyConfigs() {

        THIBackgroundImageElement actualImageElement = (THIUserDefaults.getActualImageURL(this));

        if (actualImageElement != null) {

            dBG = THIFileUtils.getBGImage(this, actualImageElement.url, displayMetrics.widthPixels, displayMetrics.heightPixels);

            // setBackground exists only from API 16; on older systems the call throws
            // NoSuchMethodError, a Throwable, and the older setBackgroundDrawable is used instead.
            try {

                rootView.setBackground(dBG);

            } catch (Throwable e) {

                rootView.setBackgroundDrawable(dBG);

            }

        }

    }

    /**
     * Runs on getBGImageAsync's worker thread, so the server read blocks that thread rather than
     * the UI.
     */
    private void readHomeBgImageAsync(String url) {

        THIJSONServerReader.readJSONAppDefaultsFromServer2(url);
    }

    /**
     * Public entry point that applies the downloaded background once the app defaults are loaded.
     */
    public void finishLoadAppDefaults() {
        applyConfigs();
    }

    /**
     * Ignores requestCode and grantResults and asks the system again for each permission, so it
     * gives the same answer however the dialog was reached. Location and storage are handled
     * separately, so location can start even if storage is refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {

            if ((ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) &&
                    (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.ACCESS_FINE_LOCATION") == 0)) {

                THIApplication.initLocation();

            }

            if ((ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == 0) &&
                    (ActivityCompat.checkSelfPermission(THIInitialActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)) {

                // Creates the app's base folder and refreshes the packet list before any cover or
                // packet work touches storage.
                THIFileUtils.createBaseFolder();
                THIFileUtils.updatePacketList();

                if (THIUtils.isNetworkConnected(this)) {

                    getImageTask = new getBGImageAsync();
                    getImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else { // LOCAL COVER IMAGES

                    loadLocalCoverImages();

                }

                // CHECK IF IT IS NECESSARY TO INSTALL EMBEDDED PACKETS
                if (THIUserDefaults.canInstallEmbedded2()) {

                    new CheckEmbeddedPackets().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else if (clickedOnRoutes) {

                    clickedOnRoutes = false;

                    Log.i(TAG, "Routes");

                    Intent intent = new Intent(THIInitialActivity.this, THITabBarRoutesActivity.class);
                    startActivityForResult(intent, 1);

                } else { // CHECK AVAILABLE TTS VOICES

                    Intent checkIntent = new Intent();
                    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    startActivityForResult(checkIntent, VOICE_DATA_CHECK);

                }

            } else {

                System.out.println("STORAGE PERMISSION DENIED");

                // Storage refused after a Routes tap: an alert explains why the routes screen
                // cannot open, and its OK clears the pending tap.
                if (clickedOnRoutes) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(THIInitialActivity.this);
                    alert.setCancelable(false);
                    alert.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
                    alert.setMessage(getResources().getString(R.string.storage_permission_not_granted));

                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            clickedOnRoutes = false;

                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();

                } else {

                        // Storage refused on start-up: the overlay alert appears only when no
                        // embedded installation is pending.
                        if (!THIUserDefaults.canInstallEmbedded2())
                            showOverlayAlert();

                }

            }

        } catch (Exception ex) {
            System.out.println("ERROR ON REQUEST PERMISSION RESULT: " + ex.getMessage());
        }

    }

    /**
     * Scales the bar, labels and icons by fontSize / 12, where fontSize is the stored font size
     * plus 4. Above 12 the bar is 90 * fontSize / 12 + 35. Example, stored size 14: fontSize 18,
     * bar 170, text 18 sp, info icon 74 x 74, settings icon 66 x 37, routes icon 54 x 45.
     */
    @Override
    public void resizeActivityLayout() {

        int fontSize = THIUserDefaults.getDescriptionFontSize(THIInitialActivity.this);

        fontSize += 4;

        // These locals shadow the class constants of the same names and hold the same values.
        int DEFAULT_FONT_SIZE = 12;

        int DEFAULT_SIZE_BAR = 90;

        int defaultFontSize = DEFAULT_FONT_SIZE;

        int DEFAULT_WIDTH_INFO = 25;

        int DEFAULT_HEIGHT_INFO = 25;

        int DEFAULT_WIDTH_DEFINITIONS = 25;

        int DEFAULT_HEIGHT_DEFINITIONS = 25;

        int DEFAULT_WIDTH_ROUTES = 23;

        int DEFAULT_HEIGHT_ROUTES = 30;

        int ajuste_menu = 0;

        if (fontSize > defaultFontSize) {

            ajuste_menu = DEFAULT_SIZE_BAR * fontSize / defaultFontSize;

            ajuste_menu +=35;

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int density = metrics.densityDpi;

            // Normal-size screens 720 pixels wide at 320 dpi, or 1080 wide above 320 dpi, get a
            // larger bar. For 1080 wide at fontSize 18: (12 + 168) * 18 / 12 + 35 = 305.
            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 720) && (density == 320)) {
                ajuste_menu = ((DEFAULT_FONT_SIZE + 108) * fontSize / defaultFontSize) + 35;
            }

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 1080) && (density > 320)) {
                ajuste_menu = ((DEFAULT_FONT_SIZE + 168) * fontSize / defaultFontSize) + 35;
            }

            System.out.println("MENUHEIGHT 1: " + ajuste_menu);

            tmpRect = bottomBar.getLayoutParams();
            int bottomBarHeight = tmpRect.height;

            tmpRect.height = ajuste_menu;
            bottomBar.setLayoutParams(tmpRect);
            // The new height also becomes the hide animation's travel distance.
            heightBottomBar = ((RelativeLayout.LayoutParams)tmpRect).height;

            int textSettingsAndRoutesSize = DEFAULT_FONT_SIZE * fontSize / defaultFontSize;

            // setTextSize with one argument uses scaled pixels, while layout params use raw
            // pixels.
            tSettings.setTextSize(textSettingsAndRoutesSize);
            tRoutes.setTextSize(textSettingsAndRoutesSize);

            int imageInfoSize = DEFAULT_WIDTH_INFO * fontSize / defaultFontSize;

            int imageSmallSize = DEFAULT_WIDTH_DEFINITIONS * fontSize / defaultFontSize;

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 720) && (density == 320)) {
                imageSmallSize = (DEFAULT_WIDTH_DEFINITIONS + 8) * fontSize / defaultFontSize;
            }

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 1080) && (density > 320)) {
                imageSmallSize = (DEFAULT_WIDTH_DEFINITIONS + 25) * fontSize / defaultFontSize;
            }

            tmpRect = iSettings.getLayoutParams();
            int imageDefinitionsWidth = tmpRect.width;
            int imageDefinitionsHeight = tmpRect.height;

            // Width is 1.8 times the scaled size, so the settings icon is wider than it is tall.
            tmpRect.width = (int)(imageSmallSize * 1.8);
            tmpRect.height = imageSmallSize;

            iSettings.setLayoutParams(tmpRect);

            int imageRoutesWidth = DEFAULT_WIDTH_ROUTES * fontSize / defaultFontSize;
            int imageRoutesHeight = DEFAULT_HEIGHT_ROUTES * fontSize / defaultFontSize;

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 1080) && (density > 320)) {
                imageRoutesWidth = (DEFAULT_WIDTH_ROUTES + 23) * fontSize / defaultFontSize;
                imageRoutesHeight = (DEFAULT_HEIGHT_ROUTES + 35) * fontSize / defaultFontSize;
            }

            tmpRect = iRoutes.getLayoutParams();
            int imageRoutesWidthDefined = tmpRect.width;
            int imageRoutesHeightDefined = tmpRect.height;

            tmpRect.width = (int)(imageRoutesWidth * 1.6);
            tmpRect.height = imageRoutesHeight;

            iRoutes.setLayoutParams(tmpRect);

            tmpRect = bInfo.getLayoutParams();

            // Info icon is square at twice the scaled base size.
            tmpRect.width = 2 * imageInfoSize;
            tmpRect.height = 2 * imageInfoSize;

            bInfo.setLayoutParams(tmpRect);


        } else {

            // At fontSize 12 or less (stored size 8 or less), the bar is a fixed 125 pixels unless
            // one of the two screen overrides below applies.
            ajuste_menu = 125;

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int density = metrics.densityDpi;

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 720) && (density == 320)) {
                ajuste_menu = ((DEFAULT_FONT_SIZE + 108) * fontSize / defaultFontSize) + 35;
            }

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 1080) && (density > 320)) {
                ajuste_menu = ((DEFAULT_FONT_SIZE + 168) * fontSize / defaultFontSize) + 35;
            }

            System.out.println("MENUHEIGHT 2: " + ajuste_menu);

            tmpRect = bottomBar.getLayoutParams();
            int bottomBarHeight = tmpRect.height;

            tmpRect.height = ajuste_menu;
            bottomBar.setLayoutParams(tmpRect);
            heightBottomBar = ((RelativeLayout.LayoutParams)tmpRect).height;

            int textSettingsAndRoutesSize = DEFAULT_FONT_SIZE * fontSize / defaultFontSize;

            tSettings.setTextSize(textSettingsAndRoutesSize);
            tRoutes.setTextSize(textSettingsAndRoutesSize);

            int imageSmallSize = DEFAULT_WIDTH_DEFINITIONS * fontSize / defaultFontSize;

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 720) && (density == 320)) {
                imageSmallSize = (DEFAULT_WIDTH_DEFINITIONS + 8) * fontSize / defaultFontSize;
            }

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 1080) && (density > 320)) {
                imageSmallSize = (DEFAULT_WIDTH_DEFINITIONS + 25) * fontSize / defaultFontSize;
            }

            tmpRect = iSettings.getLayoutParams();
            int imageDefinitionsWidth = tmpRect.width;
            int imageDefinitionsHeight = tmpRect.height;

            // In this branch the settings icon is 1.6 by 1.3 times the scaled size.
            tmpRect.width = (int)(imageSmallSize * 1.6);
            tmpRect.height = (int)(imageSmallSize * 1.3);

            System.out.println("ISETTINGS IMAGE WIDTH SIZE: " + tmpRect.width);
            System.out.println("ISETTINGS IMAGE HEIGHT SIZE: " + tmpRect.height);

            iSettings.setLayoutParams(tmpRect);

            int imageRoutesWidth = DEFAULT_WIDTH_ROUTES * fontSize / defaultFontSize;
            int imageRoutesHeight = DEFAULT_HEIGHT_ROUTES * fontSize / defaultFontSize;

            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
                    (width == 1080) && (density > 320)) {
                imageRoutesWidth = (DEFAULT_WIDTH_ROUTES + 23) * fontSize / defaultFontSize;
                imageRoutesHeight = (DEFAULT_HEIGHT_ROUTES + 35) * fontSize / defaultFontSize;
            }

            tmpRect = iRoutes.getLayoutParams();
            int imageRoutesWidthDefined = tmpRect.width;
            int imageRoutesHeightDefined = tmpRect.height;

            tmpRect.width = (int)(imageRoutesWidth * 1.3);
            tmpRect.height = (int)(imageRoutesHeight * 1.3);

            iRoutes.setLayoutParams(tmpRect);

            tmpRect = bInfo.getLayoutParams();

            // The info icon keeps a fixed 50 x 50 pixels, whatever the font size.
            tmpRect.width = 2 * 25;
            tmpRect.height = 2 * 25;

            bInfo.setLayoutParams(tmpRect);

        }

    }

    /**
     * Walks the tree depth first, detaching every background's callback and then removing the
     * children of each group. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException. Any throwable ends the activity through finish and
     * super.onDestroy.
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
                if (!(view instanceof AdapterView))
                    ((ViewGroup) view).removeAllViews();
            }

        } catch (Throwable t) {

            finish();
            super.onDestroy();

        }
    }

    /**
     * Callback that reacts to two packet identifiers: "1108" starts CheckEmbeddedPackets2, "105"
     * only prints a blank line, and any other identifier does nothing. The identifier must not be
     * null.
     */
    public void onReceivePacketRemoved(String removedPacketIdentifier) {

        if (removedPacketIdentifier.equals("105")) {

            System.out.println("");

        } else if (removedPacketIdentifier.equals("1108")) {

            System.out.println("");

            new CheckEmbeddedPackets2().execute();

        }

    }

    /**
     * Adds one full-size image view per file path, decoded at its full resolution. Views are
     * appended after any children already present, while imageLimit becomes this list's size.
     */
    private void fillViewFlipper(ArrayList<String> coverImageList) {

        for (String coverImage : coverImageList) {

            ImageView imageCover = new ImageView(this);
            Resources res = getResources();
            Bitmap bitmap = null;

            bitmap = BitmapFactory.decodeFile(coverImage);
            imageCover.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
            imageCover.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            coverViewFlipper.addView(imageCover);

        }

        imageLimit = coverImageList.size();
        System.out.println("IMAGE LIMIT: " + imageLimit);
    }

    public void notifyWithPopup(int notificationType, int notificationId) {}

    /**
     * Downloads the home-screen image list on a worker thread, then fills the flipper on the UI
     * thread and hides the splash. The canceled flag records a cancel made through cancelGetImage.
     */
    class getBGImageAsync extends AsyncTask<String, Void, Void> {

        boolean canceled = false;
        boolean success = false;

        /**
         * cancel(true) interrupts the worker thread; a cancelled AsyncTask calls onCancelled
         * instead of onPostExecute, so the flipper is not filled.
         */
        public void cancelGetImage() {
            canceled = true;
            cancel(true);
        }

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(String... params) {

            // The query ends with "Android&version=" plus the density bucket and "&list=true", for
            // example version=hdpi on a 240 dpi screen.
            Log.i(TAG, URL_HOME + "Android&version=" + versionBgHome + "&list=true");
            readHomeBgImageAsync(URL_HOME + "Android&version=" + versionBgHome + "&list=true");

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            ArrayList<String> coverImageList = THIFileUtils.getCoverImageList();

            // A null list and an empty list are handled the same way: the bundled cover is copied
            // to storage and loaded. imageLimit is then forced to 1, so that single image never
            // rotates.
            if (coverImageList == null) {

                THIFileUtils.copyCoverDrawable();
                fillViewFlipper(THIFileUtils.getCoverImageList());
                imageLimit = 1;

                splashScreen.setVisibility(View.GONE);
                firstLoad = false;

            } else if (coverImageList.size() == 0) {

                THIFileUtils.copyCoverDrawable();
                fillViewFlipper(THIFileUtils.getCoverImageList());
                imageLimit = 1;

                splashScreen.setVisibility(View.GONE);
                firstLoad = false;

            } else {

                // The list is read again here, instead of reusing coverImageList.
                fillViewFlipper(THIFileUtils.getCoverImageList());

                splashScreen.setVisibility(View.GONE);
                firstLoad = false;

            }

        }
    }

    /**
     * Reposts itself every 5000 ms on the main-thread handler; started in onResume and stopped in
     * onPause.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            System.out.println("RUNNABLE TO CHANGE IMAGE");
            changeCoverImage();
            handler.postDelayed(this, 5000);
        }

    };

    /**
     * Shows child imageNumber and advances it, wrapping to child 0 once imageNumber reaches
     * imageLimit. With imageLimit 3 and imageNumber 1 after onResume: child 1, child 2, then 3 >=
     * 3 shows child 0 and sets 1 again. With imageLimit 0 or 1 nothing changes.
     */
    public void changeCoverImage() {

        if (rootView != null) {

            System.out.println("****************");

            System.out.println("IMAGE NUMBER: " + imageNumber);

            if (imageLimit > 1) {
                if (imageNumber >= imageLimit) {
                    imageNumber = 0;
                    if (coverViewFlipper.getDisplayedChild() != 0) {
                        coverViewFlipper.setDisplayedChild(imageNumber);
                    }
                    imageNumber++;
                } else {
                    if (coverViewFlipper.getDisplayedChild() != imageNumber) {
                        coverViewFlipper.setDisplayedChild(imageNumber);
                    }
                    imageNumber++;
                }
            }

            System.out.println("IMAGE NUMBER: " + imageNumber);

            System.out.println("****************");

        }

    }

    /**
     * Fixed three-step cycle 0 → 1 → 2 → 0. Any other imageNumber leaves the flipper unchanged.
     */
    public void changeCoverImageDrawable() {

        if (imageNumber == 0) {
            coverViewFlipper.setDisplayedChild(0);
            imageNumber = 1;
        } else if (imageNumber == 1) {
            coverViewFlipper.setDisplayedChild(1);
            imageNumber = 2;
        } else if (imageNumber == 2) {
            coverViewFlipper.setDisplayedChild(2);
            imageNumber = 0;
        }

    }

    /**
     * Shows a non-cancellable first-use progress dialog and removes four packets by identifier in
     * the background. Its onPostExecute is empty, so the dialog stays until CheckEmbeddedPackets2
     * dismisses it.
     */
    class CheckEmbeddedPackets extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(THIInitialActivity.this);
            dialog.setTitle(getResources().getString(R.string.first_use));
            dialog.setMessage(getResources().getString(R.string.GENERAL_ALERT_TEXT));
            dialog.setCancelable(false);
            dialog.show();

        }

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(String... params) {

            // REMOVE THE PREVIOUSLY EMBEDDED PACKETS

            THIPacketDownloadsManager.removePacket("105", getApplicationContext());
            THIPacketDownloadsManager.removePacket("1108", getApplicationContext());

            THIPacketDownloadsManager.removePacket("1111", getApplicationContext());
            THIPacketDownloadsManager.removePacket("1112", getApplicationContext());

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(Void v) {

        }

    }

    /**
     * Copies the packet archives out of the app assets, installs each one, then decides what
     * follows: the routes screen after a Routes tap, the overlay alert, or the voice check.
     */
    class CheckEmbeddedPackets2 extends AsyncTask<String, Integer, Void> {

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(String... params) {

            ArrayList<String> filesToExtractList = null;

            // A null or empty list installs nothing and leaves the embedded-install flag set.
            filesToExtractList = THIFileUtils.copyAssets(THIInitialActivity.this);

            if (filesToExtractList != null) {
                if (filesToExtractList.size() > 0) {

                    for (String fileToExtract : filesToExtractList) {

                        // SIMPLY REGEX TO TAKE THE INT PART IN A STRING
                        int numpacket = Integer.parseInt(fileToExtract.replaceAll("[^0-9]", ""));

                        System.out.println("NUMPACKET: " + numpacket);

                        // split takes a regular expression, where "." matches any character;
                        // "route12.zip" gives "route12" as the name.
                        THIPacketManagementUtils.installZipEmbeddedPacket(numpacket, "THIDataFiles/" + fileToExtract, fileToExtract.split(".zip")[0]);

                        // Cleared inside the loop, so the flag is off after the first installed
                        // archive.
                        THIUserDefaults.setCanInstallEmbedde2(false);

                    }

                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(Void v) {

            // dialog must already exist from CheckEmbeddedPackets.onPreExecute, or this line
            // throws.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (clickedOnRoutes) {

                // On Android 6.0 and above, the overlay alert comes first once installation has
                // cleared the flag. The routes screen opens here only while the flag is still set;
                // before 6.0 it opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!THIUserDefaults.canInstallEmbedded2()) {

                        showOverlayAlert();

                    } else {

                        Log.i(TAG, "Routes");

                        Intent intent = new Intent(THIInitialActivity.this, THITabBarRoutesActivity.class);
                        startActivityForResult(intent, 1);

                    }

                } else {

                    Log.i(TAG, "Routes");

                    Intent intent = new Intent(THIInitialActivity.this, THITabBarRoutesActivity.class);
                    startActivityForResult(intent, 1);

                }

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!THIUserDefaults.canInstallEmbedded2()) {

                        showOverlayAlert();

                    } else {

                        // Without a Routes tap, the voice check runs only for Portuguese users.
                        if (THIUserDefaults.getUserLanguage(getApplicationContext()) == THILanguage.PT) {

                            Intent checkIntent = new Intent();
                            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                            startActivityForResult(checkIntent, VOICE_DATA_CHECK);

                        }

                    }

                } else {

                    if (THIUserDefaults.getUserLanguage(getApplicationContext()) == THILanguage.PT) {

                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(checkIntent, VOICE_DATA_CHECK);

                    }

                }

            }

        }

    }

}
