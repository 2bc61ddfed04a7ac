package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.accellemometermanager.THIAccelerometerListener;
import com.tormerix.thinclusivo.core.accellemometermanager.THIAccelerometerManager;
import com.tormerix.thinclusivo.core.locationmanager.THILocationManager;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIAditivesManager;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIContextWrapper;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.core.vr.StackNavigationElement;
import com.tormerix.thinclusivo.ui.views.OnSwipeTouchListener;
import com.tormerix.thinclusivo.ui.views.THIImageListCache;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class that implements and manages the application life cycle. This class can also be
 * used to work with resources accessible throughout the application.
 * This class implements the interface THIAccelerometerListener to report the changes in
 * acceleration of the device in its 3 axes (x, y and z).
 */
public class THIApplication extends Application implements THIAccelerometerListener{

    private static final String TAG = "THIApplication";

    /** Key of the aditives manager */
    private static final String ADDITIVES_MANAGER_KEY = "additives_manager";


    /** Defines if the app is closed or not (or is in background) */
    public static boolean exitApp = true;


    /** Interval between shake detections */
    private static final long MIN_INTERVAL_SHAKE = 1000;


    /** Minimum time interval between notifications */
    private static final long MIN_TIME_NOTIFICATION = 15000;


    /** Minimum time interval between notifications of the same POI */
    private static final long MIN_TIME_NOTIFICATION_SAME_POI = 60000;


    /** Time value of the last notification */
    private static long lastTimeNotification = 999999;


    /** Static variable with the application context */
    private static Context context;


    /** Static variable with the current POI ID */
    public static int currentPOIId;


    /** Defines if the popup of notification is opened */
    public static boolean popupOpened;


    /** Static variable with the current packet ID */
    public static int currentPacketId;


    /** Latitude of the last location */
    private static double lastLat;


    /** Longitude of the last location */
    private static double lastLng;


    /** Global variable that defines if the application is in foreground */
    private static boolean isInForeground = true;


    /** Global variable with the activity currently in use */
    private static Activity currentActivity;


    /** Defines if a Portuguese (Portugal) voice is available */
    private static boolean hasPT_PT_Voice;

    /** Defines if the TTS not supported message was shown */
    private static boolean hasShownedTTSMessage;


    /** Global stack with the identifiers of the detected POIs in the stage order */
    public static Stack<Integer> stackPOIs = new Stack<Integer>();

    /**
     * Returns the top POI id as a decimal string without popping it, or an empty string when the
     * stack is empty.
     */
    public static String getStrLast() {
        if (stackPOIs.empty()) {
            return new String();
        }
        return new String(String.valueOf(stackPOIs.peek()));
    }

    /** Global stack with the room to navigate, defined by rooms and menus */
    public static Stack<StackNavigationElement> stackSalas = new Stack<StackNavigationElement>();


    /**  HashMap with the time of the last notification depending on the POI ID */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, Long> hashMapNotificationTimes = new HashMap<Integer, Long>();


    /** Global variable that indicates the first execution of the application */
    public boolean firstRun = true;


    /** Identifier of the current packet */
    int packetId = -1;


    /** Identifier of the current POI */
    int poiId = -1;


    /** Last time when Shake was detected */
    private long lastShake = 999999;


    /** Cache of images */
    public static THIImageListCache cacheListImages;

    /** The amount of numRefresh */
    public static int numRefresh = 1;

    /** The amount of interaction */
    public static int interaction;

    /** Global variable with the height of the scrollcontainer */
    private static int heightScrollView = 110;

    /** Global variable with the displayMetrics */
    private static DisplayMetrics displayMetrics;

    /** Global variable with the device screen height */
    private static int screenHeight;

    /** Global variable with the device screen width */
    private static int screenWidth;

    /** Background layout views */
    /** Global variable with the background view */
    private static RelativeLayout rlDownloads;

    /** Global variable with the background Scrollview */
    private static ScrollView scrollView;

    /** Global variable with the container of the scrollview elements */
    private static LinearLayout scrollViewContainner;

    /** Global variable with the button to open/close */
    private static ImageView buttonOpenCloseDownloads;

    /** Global variable with the window manager */
    private static WindowManager wm;

    /** Global variable with the layout inflater */
    private static LayoutInflater inflater;

    /** Global variable with the opened flag */
    private static boolean opened = true;

    /** Global variable with the number of downloads */
    private static int numOfDownloads;


    /** Window notification layouts */
    /** Global variable with the notification view */
    private static RelativeLayout viewNotification;

    /** Global variable with the layout params of the notification view */
    private static RelativeLayout.LayoutParams notificationViewParams;

    /** Global variable with the notification ImageView */
    private static ImageView imgViewNotification;

    /** Global variable with the button to close the notification popup */
    private static ImageView btnCloseNotification;

    /** Global variable with the "See More" button */
    private static RelativeLayout btnSeeMoreNotification;

    /** Global variable with the "See More" text view inside the button */
    private static TextView tSeeMoreNotification;

    /** Global variable with the Cancel button */
    private static RelativeLayout btnCancelNotification;

    /** Global variable with the Cancel text view inside the button */
    private static TextView tCancelNotification;

    /** Global variable with the notification popup title */
    private static TextView tTitleNotification;

    /** Global variable with the notification popup subtitle */
    private static TextView tSubtitleNotification;

    /** Global text size variable */
    private static int textSizeSubtitleNotification = 17;

    /** Global text size variable */
    private static int textSizeTitleNotification = 19;

    /** Global text size variable */
    private static int textSizeBCancelNotification = 15;

    /** Global text size variable */
    private static int textSizeBSeeMoreNotification = 15;

    /** Global variable with the margin of bclose */
    private static int marginBCLoseNotification = -35;

    /** Global variable with the size of bclose */
    private static int bCloseNotificationSize = 33;

    /** Global variable with the bitmap for the notification*/
    private static Bitmap bTmp;

    /** Global variable with the drawable for the notification*/
    private static Drawable drawableNotification;

    /** Global variable with the url of the image of the notification*/
    private static String urlImg;

    /** Global variable with the notification popup poi */
    private static THIInfoObject poiNotification;

    /** Auxiliary layout params for the resize of the activity views */
    private static ViewGroup.LayoutParams tmpRect;

    /** Auxiliary layout for the resize of the activity views */
    private static RelativeLayout.LayoutParams tmpViewsParams;

    /** Default notification popup text sizes */
    private static final int DEFAULT_TEXTSIZE_TITLE_NOTIFICATION = 19;
    private static final int DEFAULT_TEXTSIZE_SUBTITLE_NOTIFICATION = 17;
    private static final int DEFAULT_BSEEMORE_TEXTSIZE = 15;
    private static final int DEFAULT_BCANCEL_TEXTSIZE = 15;

    /** Bclose default values */
    private static final int DEFAULT_BCLOSE_SIZE = 50;
    private static final int DEFAULT_BCLOSE_MARGIN = -53;

    /** Default height of bseemore bottom button */
    private static final int DEFAULT_BSEEMORE_HEIGHT = THIUtils.getSizeToResolution(THIApplication.densityDpi, 61);

    /** Default height of bcancel bottom button */
    private static final int DEFAULT_BCANCEL_HEIGHT = THIUtils.getSizeToResolution(THIApplication.densityDpi, 61);

    /** Default marging top of bseemore bottom button */
    private static final int DEFAULT_BSEEMORE_MARGIN = THIUtils.getSizeToResolution(THIApplication.densityDpi, 50);

    /** Default marging top of bcancel bottom button */
    private static final int DEFAULT_BCANCEL_MARGIN = THIUtils.getSizeToResolution(THIApplication.densityDpi, 50);

    /** The margin when downloads popup is opened */
    private static final int MARGIN_LEFT_OPENED = 110;

    /** The left margin of the button of the downloads bar */
    private static final int MARGIN_BUTTON_DOWNLOADS_SIZE = 15;

    /** The size of the button of the downloads bar */
    private static final int DEFAULT_BUTTON_DOWNLOADS_SIZE = 60;

    /** The default font size (to resize this activity) */
    private static final int DEFAULT_FONT_SIZE = 12;

    /** Global variable with the device screen density (dpi) */
    private static int densityDpi;

    /** Number of rows that define the height of the downloads window */
    private static final int MAX_DOWNLOADS_HEIGHT = 3;

    /** Global variable for optimization of the memory uses */
    public static LruCache<String, Bitmap> mMemoryCache;

    /** Global list with all the keys of the hashmap cache */
    public static ArrayList<String> keys;

    /** Global variable with the location manager */
    public static THILocationManager thiLocationManager;

    /** Global variable with the number of additives restored */
    public static int numToRestore;

    /** Global variable with the total number of additives to be restored */
    public static int numToRestoreTotal;

    private static ProgressDialog progDailog;

    /**
     * Set once in onCreate, and null where the field does not exist.
     */
    public static Field fieldNativeHeap;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("THIApplication", "THIAPPLICATION START ON CREATE");
        // Must be set before anything below, because initFonts, initViewDownloads and
        // resizeActivityLayout all go through getContext().
        context = getApplicationContext();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // inNativeAlloc exists only on some platform versions. When the lookup fails, the
            // error is swallowed and fieldNativeHeap stays null.
            fieldNativeHeap = options.getClass().getDeclaredField("inNativeAlloc");
            fieldNativeHeap.setAccessible(true);
        } catch (Exception e) {}



        // Creates the image cache manager
        cacheListImages = new THIImageListCache();

        THIFileUtils.createBaseFolder();
        THIUserDefaults.setUserLanguage(THIUserDefaults.getUserLanguage(context), context);

        // Updates the packets list in the background
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    THIFileUtils.updatePacketList();
                } catch (Exception ex) {
                    // Fails silently
                }
            }
        };
        Thread threadToUpdatePacketlist = new Thread(updateRunnable);
        threadToUpdatePacketlist.start();


        THIUtils.initFonts(getContext());
        // Scale factors keyed by screen dpi. 240 dpi maps to 1.0, so 120 dpi halves sizes and 480
        // dpi triples them.
        THIUtils.hashPercentResolutiuonSizes.put(120, 0.5);
        THIUtils.hashPercentResolutiuonSizes.put(160, 0.75);
        THIUtils.hashPercentResolutiuonSizes.put(240, 1.0);
        THIUtils.hashPercentResolutiuonSizes.put(320, 1.5);
        THIUtils.hashPercentResolutiuonSizes.put(480, 3.0);

        // Screen size is read before initViewDownloads, which sizes the downloads window from
        // screenWidth.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        THIApplication.screenHeight = metrics.heightPixels;
        THIApplication.screenWidth = metrics.widthPixels;
        THIApplication.densityDpi = metrics.densityDpi;
        Log.i(TAG, "width=" + screenWidth);
        Log.i(TAG, "height=" + screenHeight);
        Log.i(TAG, "densityDpi=" + densityDpi);

        // Defines the keys of hashmap
        keys = new ArrayList<String>();

        // Get the Max available memory
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use an eighth of the available memory for this memory cache
        final int cacheSize = maxMemory / 8;
        // Capacity is an eighth of maxMemory in kilobytes. Example: a 256 MB limit gives 32768.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // entryRemoved runs on eviction, on remove() and when put() replaces a key. Any
                // bitmap leaving the cache is therefore recycled, and callers must not draw one
                // after its key is removed.
                oldValue.recycle();
                System.gc();
            }
        };

        // From API 23 onwards no location manager is created here. initLocation is the other path
        // that creates one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            thiLocationManager = new THILocationManager(this);
            THILocationManager.app = this;
        }

        try {
            // initViewDownloads keeps the bar, unattached, when drawing over other apps is not
            // allowed.
            initViewDownloads();
        } catch (Exception ex) {
            System.out.println("");
        }

        // Check for the availability
        if (THIAccelerometerManager.isSupported(this)) {
            // Start listening
            THIAccelerometerManager.startListening(this);

            Log.i(TAG, "AccelerometerManager started!");
        }

        resizeActivityLayout();


        // The saved string comes from receiveGoToBackground. When it exists, the manager returned
        // by initAditivesManagerFromString replaces the placeholder instance.
        String aditivesManagerString = THIUserDefaults.reloadAditivesManager(getContext());
        if (aditivesManagerString == null) {
            THIPacketDownloadsManager.aditivesManager = new THIAditivesManager();
        } else {
            if (THIPacketDownloadsManager.aditivesManager == null) {
                THIPacketDownloadsManager.aditivesManager = new THIAditivesManager();
            }
            THIPacketDownloadsManager.aditivesManager = THIPacketDownloadsManager.aditivesManager.initAditivesManagerFromString(aditivesManagerString);
        }

        // Allows file:// URIs to be exposed on API 24 and higher
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
            }
        }

        Log.i("THIApplication", "THIAPPLICATION END ON CREATE");
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Method that implements the onTerminate method, called when the application is closed. It cancels the
     * installation of all packets and stops listening to the accelerometer.
     */
    @Override
    public void onTerminate() {
        // Cancels the installation of all packets
        System.out.println("THIApplication ONTERMINATE");
        THIPacketDownloadsManager.cancellInstallationAllPackets();

        // Check if the application is listening the accelerometer
        if (THIAccelerometerManager.isListening()) {
            // Stop the listener
            THIAccelerometerManager.stopListening();

            Log.i(TAG, "AccelerometerManager stoped!");
        }

        System.out.println("THIApplication OnTerminate");
        super.onTerminate();
    }

    /**
     * Builds the location manager from the static application context. onCreate does this itself
     * only below API 23.
     */
    public static void initLocation() {
        thiLocationManager = new THILocationManager(getContext());
        THILocationManager.app = (THIApplication) getContext();
    }


    /**
     * Method that returns the current context of the application.
     * @return the current context of the application
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Method that sets the current activity of the application.
     * @param currentActivity the activity currently with focus
     */
    public static void setCurrentActivity(Activity currentActivity) {
        THIApplication.currentActivity = currentActivity;
    }

    /**
     * Method that returns the current activity of the application.
     * @return the activity currently with focus
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Method that call the methods when receive event to app go to background
     */
    public static void receiveGoToBackground() {
        System.out.println("RECEIVEIBACKTOBACKGROUND");
        isInForeground = false;

        // The floating bar is hidden only while downloads are running, and is shown again on
        // return to foreground.
        if (THIPacketDownloadsManager.getNumberOfCurrentDownloads() > 0) {
            rlDownloads.setVisibility(View.GONE);
        }

        // Persisted here so receiveBackToForeground, or a later onCreate, can rebuild the manager
        // from this string.
        THIUserDefaults.saveAditivesManager(THIPacketDownloadsManager.aditivesManager, getContext());
    }

    /**
     * Method that call the methods when receive event to app return to foreground
     */
    public static void receiveBackToForeground() {
        System.out.println("RECEIVEIBACKTOFOREGROUND");
        // isInForeground starts true, so a call with no preceding background event changes nothing
        // and reloads nothing.
        if (!isInForeground) {
            isInForeground = true;

            if (THIPacketDownloadsManager.getNumberOfCurrentDownloads() > 0) {
                rlDownloads.setVisibility(View.VISIBLE);
            }

            String aditivesManagerString = THIUserDefaults.reloadAditivesManager(getContext());
            if (aditivesManagerString == null) {
                THIPacketDownloadsManager.aditivesManager = new THIAditivesManager();
                System.out.println("O GESTOR DE ADITIVOS \u0083 NULO");
            } else {
                System.out.println("O GESTOR DE ADITIVOS NAO \u0083 NULO");
                if (THIPacketDownloadsManager.aditivesManager == null) {
                    THIPacketDownloadsManager.aditivesManager = new THIAditivesManager();
                }
                System.out.println("GESTOR DE ADITIVOS STRING: " + aditivesManagerString);
                THIPacketDownloadsManager.aditivesManager = THIPacketDownloadsManager.aditivesManager.initAditivesManagerFromString(aditivesManagerString);
            }
        }
    }


    /**
     * Method that adds a bitmap to the memory cache
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Only absent keys are added. A key evicted earlier stays in keys and, if added again,
        // appears twice. clearMemCache tolerates both cases.
        if (getBitmapFromMemCache(key) == null) {
            keys.add(key);
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Method that returns the a bitmap on memory cache based on its key
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Method that removes a bitmap from the memory cache
     */
    public static void removeBitmapFromMemCache(String key) {
        mMemoryCache.remove(key);
        Runtime.getRuntime().gc();
    }

    /**
     * Method that removes all elements of the memory cache
     */
    public static void clearMemCache() {
        // Iterates over all keys and removes the elements
        for (String key : keys.toArray(new String[0])) {
            // Removes the element from the cache
            Bitmap tempBitmap = getBitmapFromMemCache(key);
            // Keys whose entries were already evicted return null here and are skipped. Iterating
            // a copy of the list lets removal run while looping.
            if (tempBitmap != null) {
                tempBitmap.recycle();
                System.gc();
                removeBitmapFromMemCache(key);
            }
        }

        // Clear the keys list
        keys.clear();
    }

    /**
     * Method that removes all data of the application
     */
    public void clearApplicationData() {
        // The parent of the cache dir is the app's data directory. Every entry but "lib" is
        // deleted.
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Method that deletes a directory
     */
    public static boolean deleteDir(File dir) {
        // Children are deleted first because File.delete removes only empty directories. Returns
        // false at the first failure, leaving the remaining entries in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public void receivedLocationError() {
        // Locks the same object as locationChanged, so a pin is not removed while a fix is being
        // handled.
        synchronized (this) {
            Log.i("THIApplication", "Recebido erro na localiza\u008d\u008bo");

            // Remove the pin of the actual location on the map if needed
            if (THIApplication.getCurrentActivity() instanceof THITabBarPOISActivity) {

                THITabBarPOISActivity currentTabBar = (THITabBarPOISActivity) THIApplication.getCurrentActivity();
                currentTabBar.removePinActualLocationOnMap();
            }

        }
    }

    @SuppressLint("UseSparseArrays")
    public void locationChanged(Location location) {
        // Locks the application instance, so this serialises with receivedLocationError and
        // onShake, which lock the same object.
        synchronized (this) {
            try {
                THIUserDefaults.setRangeRadius(THIUserDefaults.getRangeRadius(getBaseContext()), getBaseContext());

                Log.i(TAG, "Recebida a localiza\u008d\u008bo : (" + location.getLatitude() + ", " + location.getLongitude() + ")");

                if (THIApplication.getCurrentActivity() instanceof THITabBarPOISActivity) {

                    THITabBarPOISActivity currentTabBar = (THITabBarPOISActivity) THIApplication.getCurrentActivity();
                    currentTabBar.updatePinActualLocationOnMap();
                }

                Log.i("THINotifications", "OK 0");


                // The gates run in this order: popup already open, no packet selected, less than
                // MIN_TIME_NOTIFICATION since any notification, then coordinates equal to the last
                // fix. The first two and every later early return also skip the lastLat/lastLng
                // update at the end.
                if (!popupOpened) {
                    Log.i("THINotifications", "OK 1");
                    int nearlyPOI = -1;

                    if (THIUserDefaults.getPacketIDAtual() == null) {
                        return;
                    }
                    // lastTimeNotification starts at 999999 ms, far in the past compared with
                    // currentTimeMillis, so the first fix always passes this check. After a
                    // notification at time t, nothing more is shown before t + 15000 ms.
                    Log.i("THINotifications", "OK 2");
                    // Check if elapsed time between current is on minimum allowed time span
                    if (System.currentTimeMillis() - lastTimeNotification < MIN_TIME_NOTIFICATION) {
                        return;
                    }
                    Log.i("THINotifications", "OK 3");

                    // Avoid to read same location
                    if (location.getLatitude() != lastLat || location.getLongitude() != lastLng) {
                        // Get the selected packet
                        Log.i("THINotifications", "OK 4");
                        Log.i("THINotifications", "new loc = (" + location.getLatitude() + ", " + location.getLongitude() + ")");
                        HashMap<Integer, Double> array = THIDataProvider.getPOISNearly(Integer.parseInt(THIUserDefaults.getPacketIDAtual()), location);

                        if (array != null) {

                            // nearlyPOI ends up as whichever key the HashMap iterates last.
                            // HashMap order is unspecified and not sorted by distance, so with
                            // several POIs in range the choice does not follow the distances.
                            for (Integer p : array.keySet()) {
                                Log.i("TNNotifications", "nearlyPOI = " + p);
                                Log.i("TNNotifications", "distance = " + array.get(p));

                                // Keeps the last POI found
                                nearlyPOI = p;
                            }

                            // Check if the POI belongs to the current POI
                            if (nearlyPOI == THIDataProvider.getActualPOIId()) {

                                Log.i("TNNotifications", "J\u0087 estamos no POI!!!");
                                // If the POI is the same, does not continue running (the handler can not present any popup)
                                return;
                            }

                            // Show alert
                            if (nearlyPOI != -1) {

                                // Per-POI throttle. If POI 5 was notified at t, a fix near POI 5
                                // at t + 30 s stops here (under 60000 ms). A fix near POI 7 at t +
                                // 20 s passes, because the global 15 s window has elapsed.
                                if (hashMapNotificationTimes == null) {
                                    hashMapNotificationTimes = new HashMap<Integer, Long>();
                                } else {
                                    if (hashMapNotificationTimes.containsKey(nearlyPOI)) {
                                        if (System.currentTimeMillis() - hashMapNotificationTimes.get(nearlyPOI) < MIN_TIME_NOTIFICATION_SAME_POI) {
                                            return;
                                        }
                                    }
                                }

                                Log.i("THINotifications", "System.currentTimeMillis()-lastTimeNotification = " + (System.currentTimeMillis() - lastTimeNotification));

                                // Logs the time elapsed since the last notification of this POI
                                if (hashMapNotificationTimes.containsKey(nearlyPOI)) {
                                    Log.i("THINotifications", "System.currentTimeMillis()-hashMapNotificationTimes.get(" + nearlyPOI + ") = " + (System.currentTimeMillis() - hashMapNotificationTimes.get(nearlyPOI)));
                                }


                                // Create and send the notification
                                notifyPOI(nearlyPOI);


                                Log.i("TNNotifications", "currentActivity = " + currentActivity);
                                // Show popup
                                if (currentActivity != null && isInForeground) {

                                    popupOpened = true;
                                    showNotificationPopup(Integer.parseInt(THIUserDefaults.getPacketIDAtual()), nearlyPOI);
                                }

                                // Both timestamps are recorded even when no popup was shown
                                // because the app is in background or has no activity, so the
                                // throttles also cover system notifications.
                                lastTimeNotification = System.currentTimeMillis();
                                hashMapNotificationTimes.put(nearlyPOI, System.currentTimeMillis());
                            }
                        }
                    }

                    // Stored only once the earlier gates have passed. An identical fix afterwards
                    // skips the POI lookup entirely.
                    lastLat = location.getLatitude();
                    lastLng = location.getLongitude();
                }
            } catch (Throwable e){
                // Any failure, including a packet id that does not parse as an int, drops this
                // fix. lastLat/lastLng then keep their previous values.
                e.printStackTrace();
            }
        }
    }

    public static void resetLastLocation()
    {
        lastLat = 0;
        lastLng = 0;
        // 9999999 ms is far in the past compared with currentTimeMillis, so the next fix passes
        // the global throttle. Clearing the map lifts the per-POI limit too.
        lastTimeNotification = 9999999;
        hashMapNotificationTimes.clear();
    }


    private void notifyPOI(int nearPOIId) {

        String text;
        // Needs a current activity, because the auto-vocalization flag and the user language are
        // read through its base context.
        boolean isPlayingVocalizationInBg = false;

        // Get the selected POI data to be used in the notifications
        THIInfoObject poi = THIDataProvider.getInfoObjectForPacket(Integer.parseInt(THIUserDefaults.getPacketIDAtual()), nearPOIId);
        THIPacket packet = THIDataProvider.getPacketForId(Integer.parseInt(THIUserDefaults.getPacketIDAtual()));

        // If auto vocalization is enabled, notifies the the POI data in voice mode when the application is in background
        if (THIUserDefaults.getAutoVocalization(getCurrentActivity().getBaseContext())) {
            // Vocalization while is playing, out audio the notifications
            if (THIVocalizationManager.isVocalizationPlaying()) {
                // While vocalization is playing, this returns before the system notification is
                // built, so no notification is posted at all.
                return;
            }

            // Verify if is in foreground
            if (isInForeground) {
                // With auto vocalization on and the app in foreground, no system notification is
                // posted. locationChanged shows the in-app popup in that case.
                return;
            }

            // Prefers the audio resume over the full audio. Null and empty paths count as absent.
            // With neither, no audio is played, but the notification is still posted.
            boolean canPlayVocalization = false;
            // Gets the audio location path
            String audioPath = null;
            // If has audio resume, plays it
            if ((poi.getAudioResumeLocation() != null) && !poi.getAudioResumeLocation().equals("")) {
                audioPath = poi.getAudioResumeLocation();
                canPlayVocalization = true;
                // If hasn't audio resume and has audio, plays it
            }
            if (audioPath == null) {
                if ((poi.getAudioLocation() != null) && !poi.getAudioLocation().equals("")) {
                    audioPath = poi.getAudioLocation();
                    canPlayVocalization = true;
                }
            }
            // Configures the media player
            if (canPlayVocalization) {
                THIVocalizationManager.setAudioVocName(audioPath, Integer.parseInt(THIUserDefaults.getPacketIDAtual()));
                // Resumes the POI vocalization
                THIVocalizationManager.preparePlayer();
                // The POI is then set as the actual one, so later fixes near it stop at the
                // "already at the POI" check in locationChanged.
                THIVocalizationManager.playPause();
                // Sets the actual POI audio as playing
                THIDataProvider.setActualPOIId(poi.getId());
                isPlayingVocalizationInBg = true;
            }
        }

        // Gets the string to notify
        if (THIUserDefaults.getUserLanguage(getCurrentActivity().getBaseContext()) == THILanguage.PT) {
            text = "Encontra-se na proximidade do POI " + poi.getTitle() + " do percurso " + packet.getName();
        } else {
            text = "You are near of the POI " + poi.getTitle() + " of the route " + packet.getName();

        }
        // Notify POI
        int icon = R.mipmap.app_icon;        // icon from resources
        CharSequence tickerText = text;              // ticker-text
        long when = System.currentTimeMillis();         // notification time

        Intent notificationIntent = null;


        Notification notification = new Notification(icon, tickerText, when);


        // True only when the current activity is the POI tab bar and its map fragment exists. It
        // is passed along so the reopened screen knows to clear the map.
        boolean clearMap = currentActivity instanceof THITabBarPOISActivity && ((THITabBarPOISActivity) currentActivity).mapFragment != null;
        notificationIntent = getPackageManager().getLaunchIntentForPackage("com.tormerix.thinclusivo");

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromNotificationToReopen", true);
        bundle.putInt("packetID", Integer.parseInt(THIUserDefaults.getPacketIDAtual()));
        bundle.putInt("poiID", poi.getId());
        bundle.putInt("fromQR", 1);
        bundle.putBoolean("isPlayingVocalizationInBg", isPlayingVocalizationInBg);
        bundle.putBoolean("clearMap", clearMap);

        notificationIntent.putExtras(bundle);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, so its extras always hold the last POI notified, whichever notification
        // is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (THIUserDefaults.getNotificationMode(THIApplication.getContext()) == 0) { // Vibration
            notification.defaults = Notification.DEFAULT_VIBRATE;
        } else if (THIUserDefaults.getNotificationMode(THIApplication.getContext()) == 1) { // Sound
            notification.defaults = Notification.DEFAULT_SOUND;
        } else if (THIUserDefaults.getNotificationMode(THIApplication.getContext()) == 2) { // Vibration and Sound
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }

        Notification.Builder mBuilder =
                new Notification.Builder(context);
        mBuilder.setContentTitle(text);
        mBuilder.setSmallIcon(R.mipmap.app_icon);
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(contentIntent);
        // Notification mode 0 means vibration, 1 means sound, 2 means both. Any other value leaves
        // the defaults unset, so the notification is silent.
        if (THIUserDefaults.getNotificationMode(THIApplication.getContext()) == 0) { // Vibration
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else if (THIUserDefaults.getNotificationMode(THIApplication.getContext()) == 1) { // Sound
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (THIUserDefaults.getNotificationMode(THIApplication.getContext()) == 2) { // Vibration and Sound
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        // The id is 8000 plus the instance field poiId, not nearPOIId. While poiId keeps its
        // initial -1, every POI notification gets id 7999 (8000 + -1), so a newer one replaces the
        // one still shown.
        int notId = 8000 + poiId;

        // Generate a notification
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mNotificationManager.notify(notId, mBuilder.build());
    }

    public static void openNotificationFromBundle(final Bundle bundle) {

        // Runs on the current activity's UI thread. Only poiID and isPlayingVocalizationInBg are read
        // from the bundle; the packet id comes from the stored user defaults.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (THIApplication.getCurrentActivity() instanceof THITabBarPOISActivity) {

                    ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).setBtnSeeMoreNotification(true);
                    // Clear map if needed
                    if (((THITabBarPOISActivity) THIApplication.getCurrentActivity()).mapFragment != null) {
                        ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).mapFragment.clearMap();
                        ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).mapFragment.setPoisAdded(false);
                        ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).backFromNotification = true;
                        ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).lastTab = (((THITabBarPOISActivity) THIApplication.getCurrentActivity()).getActualTab());
                    }


                } else {
                    // The map is not set yet
                    THIMapFragment.mapView = null;
                }

                // Same target, extras and request code 1 as the popup's See More button.
                Intent localIntent = new Intent().setClass(THIApplication.getCurrentActivity(), THITabBarPOISActivity.class);
                int requestCode = 1;

                Bundle tmpBundle = new Bundle();
                // Inserts the packet identifier
                tmpBundle.putInt("packetID", Integer.parseInt(THIUserDefaults.getPacketIDAtual()));
                // Inserts POI identifier
                tmpBundle.putInt("poiID", bundle.getInt("poiID"));
                // Inserts if is from QR
                tmpBundle.putInt("fromQR", 1);
                tmpBundle.putBoolean("isPlayingVocalizationInBg", bundle.getBoolean("isPlayingVocalizationInBg"));

                // Inserts the info object to support de make of a "popup" information screen
                // with only the image and the object description.
                tmpBundle.putBoolean("btnSeeMoreNotification", true);
                localIntent.putExtras(tmpBundle);

                THIApplication.getCurrentActivity().startActivityForResult(localIntent, requestCode);
            }
        });
    }


    /**
     * Method that creates the floating downloads bar
     */
    public static void initViewDownloads() {
        // Defines a constant with the context for use more easily in this class
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Layout background button
        scrollView = new ScrollView(getContext());
        scrollView.setBackgroundResource(R.drawable.round_corners_bg_black_translucent);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, heightScrollView);
        layoutParams.leftMargin = MARGIN_LEFT_OPENED;
        // With heightScrollView 110 and MAX_DOWNLOADS_HEIGHT 3, the window is 330 px high and the
        // list's top margin is (330 - 110) / 2 = 110, centring it.
        layoutParams.topMargin = ((MAX_DOWNLOADS_HEIGHT * heightScrollView) - heightScrollView) / 2;
        scrollView.setLayoutParams(layoutParams);

        // Layout container of the downloads
        scrollViewContainner = new LinearLayout(getContext());
        scrollViewContainner.setOrientation(LinearLayout.VERTICAL);
        scrollViewContainner.setBackgroundColor(Color.parseColor("#00000000"));
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollViewContainner.setLayoutParams(layoutParams2);
        scrollViewContainner.setPadding(10, 0, 0, 0);

        scrollView.addView(scrollViewContainner);

        // Layout buttonOpenCloseDownloads
        buttonOpenCloseDownloads = new ImageView(getContext());
        buttonOpenCloseDownloads.setBackgroundResource(R.mipmap.icone_fechar_downloads);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(DEFAULT_BUTTON_DOWNLOADS_SIZE, DEFAULT_BUTTON_DOWNLOADS_SIZE);
        layoutParams3.leftMargin = MARGIN_BUTTON_DOWNLOADS_SIZE;
        // Button centred in the same 330 px: (330 - 60) / 2 = 135.
        layoutParams3.topMargin = ((MAX_DOWNLOADS_HEIGHT * heightScrollView) - DEFAULT_BUTTON_DOWNLOADS_SIZE) / 2;
        buttonOpenCloseDownloads.setLayoutParams(layoutParams3);
        buttonOpenCloseDownloads.setClickable(true);
        buttonOpenCloseDownloads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View tmpView) {
                Log.d(TAG, "click");
                if (opened) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rlDownloads.getLayoutParams();
                    // Collapsed width 76 px still shows the button, which ends at 15 + 60 = 75 px.
                    lp.width = 76;
                    rlDownloads.setLayoutParams(lp);
                    wm.updateViewLayout(rlDownloads, lp);
                    buttonOpenCloseDownloads.setBackgroundResource(R.mipmap.icone_abrir_downloads);
                } else {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rlDownloads.getLayoutParams();
                    lp.width = screenWidth;
                    rlDownloads.setLayoutParams(lp);
                    wm.updateViewLayout(rlDownloads, lp);
                    buttonOpenCloseDownloads.setBackgroundResource(R.mipmap.icone_fechar_downloads);
                }
                opened = !opened;
            }

        });

        // Background view
        rlDownloads = new RelativeLayout(getContext());
        rlDownloads.setBackgroundColor(Color.parseColor("#00000000"));

        // From API 26, apps may only use TYPE_APPLICATION_OVERLAY for such windows. TYPE_PHONE is
        // used below that.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // int w
                WindowManager.LayoutParams.WRAP_CONTENT, // int h
                type, // int _type
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN), // int _flags
                PixelFormat.TRANSLUCENT);

        localLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        localLayoutParams.height = MAX_DOWNLOADS_HEIGHT * heightScrollView;
        localLayoutParams.width = screenWidth;
        localLayoutParams.setTitle("View downloads");

        rlDownloads.addView(scrollView);
        rlDownloads.addView(buttonOpenCloseDownloads);

        scrollView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

            public void onSwipeRight() {
                if (opened) {
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            buttonOpenCloseDownloads.performClick();
                        }
                    });
                }
            }

            public void onSwipeLeft() {
            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
            }
        });

        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(rlDownloads, localLayoutParams);
        } catch (RuntimeException ex) {
            // Without the overlay permission the window is not added; the bar is kept but not
            // shown, and the window updates below skip it.
            Log.e(TAG, "Downloads window not added", ex);
        }
        // Kept hidden until addBar adds the first download. Each call to this method replaces all
        // static view references and adds a new window.
        rlDownloads.setVisibility(View.GONE);
    }

    public static void addBar(String packetID, String packetName) {
        System.out.println("PACKETNAME: " + packetName);
        RelativeLayout oneBar = (RelativeLayout) inflater.inflate(R.layout.view_single_download, null);
        tmpViewsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 120);
        TextView tPacketName = (TextView) oneBar.findViewById(R.id.tPacketName);
        TextView tPercent = (TextView) oneBar.findViewById(R.id.tPercent);
        ProgressBar progressBar = (ProgressBar) oneBar.findViewById(R.id.progressBar);
        tPacketName.setText(packetName);
        tPercent.setText("0%");
        progressBar.setProgress(0);
        // The packet id tag is what updatePercentBar and removeBar use to find this row.
        oneBar.setTag(packetID);

        oneBar.setPadding(0, 0, 0, 0);
        oneBar.setLayoutParams(tmpViewsParams);
        scrollViewContainner.addView(oneBar);
        heightScrollView = tmpViewsParams.height;

        if (rlDownloads.getVisibility() == View.GONE) {
            rlDownloads.setVisibility(View.VISIBLE);
        }
        numOfDownloads++;
        if (numOfDownloads <= 3) {
            Log.i(TAG, "Add menor ou igual a 3");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            // The height makes room for one extra row: 1 download gives 120 × 2 = 240 px, 3 give
            // 480 px. From the fourth download on, the height stays and the list scrolls.
            params.height = heightScrollView * (numOfDownloads + 1);
            scrollView.setLayoutParams(params);

            // Downloads window
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rlDownloads.getLayoutParams();
            lp.height = heightScrollView * (numOfDownloads + 1);
            rlDownloads.setLayoutParams(lp);
            if (rlDownloads.getParent() != null)
                wm.updateViewLayout(rlDownloads, lp);

        } else {
            Log.i(TAG, "numOfDownloads = " + numOfDownloads);
        }

    }

    public static void updatePercentBar(String packetID, final int percent) {
        // Lookup runs on the caller's thread and only the view update is posted to the UI thread.
        // An unknown packet id is ignored.
        RelativeLayout barToUpdate = (RelativeLayout) scrollViewContainner.findViewWithTag(packetID);

        if (barToUpdate != null) {
            final TextView tPercent = (TextView) barToUpdate.findViewById(R.id.tPercent);
            final ProgressBar progressBar = (ProgressBar) barToUpdate.findViewById(R.id.progressBar);

            getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tPercent.setText(percent + "%");
                    progressBar.setProgress(percent);
                }
            });
        }
    }

    // ------------------------------------------------------------------------------------------------
    public static void hideDownloadBar() {
        // Hides the list and button only. The overlay window itself stays attached.
        System.out.println("HIDEDOWNLOADBAR 1");
        if (scrollView != null) {
            System.out.println("HIDEDOWNLOADBAR 2");
            scrollView.setVisibility(View.GONE);
        }
        if (buttonOpenCloseDownloads != null) {
            System.out.println("HIDEDOWNLOADBAR 3");
            buttonOpenCloseDownloads.setVisibility(View.GONE);
        }
    }

    public static void showDownloadBar() {
        System.out.println("SHOWDOWNLOADBAR 1");
        if (scrollView != null) {
            System.out.println("SHOWDOWNLOADBAR 2");
            scrollView.setVisibility(View.VISIBLE);
        }
        if (buttonOpenCloseDownloads != null) {
            System.out.println("SHOWDOWNLOADBAR 3");
            buttonOpenCloseDownloads.setVisibility(View.VISIBLE);
        }
    }

    // ------------------------------------------------------------------------------------------------

    public static void removeBar(final String packetID) {
        getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Removing the last bar rebuilds the whole downloads bar, leaving it empty and
                // hidden.
                if (numOfDownloads == 1) {
                    rlDownloads.setVisibility(View.GONE);
                    scrollViewContainner.removeAllViews();
                    if (rlDownloads.getParent() != null)
                        wm.removeView(rlDownloads);
                    initViewDownloads();
                } else if (numOfDownloads >= 1) {
                    boolean removed = false;
                    for (int i = 0; i < scrollViewContainner.getChildCount(); i++) {
                        // Only the first row with a matching tag is removed.
                        if (!removed && scrollViewContainner.getChildAt(i).getTag().equals(packetID)) {
                            scrollViewContainner.removeViewAt(i);
                            removed = true;
                        }
                    }
                }

                // After the last removal numOfDownloads is 0, so the rebuilt views get a single
                // row height (heightScrollView × 1).
                numOfDownloads--;
                if (numOfDownloads>=0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    params.height = heightScrollView * (numOfDownloads + 1);
                    scrollView.setLayoutParams(params);

                    // Downloads window
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rlDownloads.getLayoutParams();
                    lp.height = heightScrollView * (numOfDownloads + 1);
                    rlDownloads.setLayoutParams(lp);
                    if (rlDownloads.getParent() != null)
                        wm.updateViewLayout(rlDownloads, lp);
                }


                // An open routes screen is told directly. Otherwise the cached packet lists are
                // cleared and the installed list is flagged to reload on its next display.
                if (THIApplication.getCurrentActivity() instanceof THITabBarRoutesActivity) {
                    ((THITabBarRoutesActivity) THIApplication.getCurrentActivity()).onReceivePacketInstalled(Integer.parseInt(packetID));
                } else {
                    THIDataProvider.clearInstalledPackets();
                    THIDataProvider.clearOnlinePackets();
                    THIInstalledPacketsListFragment.firstRun = true;
                }


            }
        });
    }

    // ------------------------------------------------------------------------------------------------

    public static void removeBar2(final String packetID) {
        getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Drops every bar and resets the count regardless of how many downloads were
                // listed.
                rlDownloads.setVisibility(View.GONE);
                scrollViewContainner.removeAllViews();
                if (rlDownloads.getParent() != null)
                    wm.removeView(rlDownloads);
                initViewDownloads();
                numOfDownloads = 0;

                if (THIApplication.getCurrentActivity() instanceof THITabBarRoutesActivity) {
                    ((THITabBarRoutesActivity) THIApplication.getCurrentActivity()).onReceivePacketInstalled(Integer.parseInt(packetID));
                } else {
                    THIDataProvider.clearInstalledPackets();
                    THIDataProvider.clearOnlinePackets();
                    THIInstalledPacketsListFragment.firstRun = true;
                }
            }
        });
    }

    public static void showProgressDialogToRemove(){
        // Only one dialog reference is kept. A second call replaces it, and the earlier dialog can
        // then no longer be dismissed through these methods.
        progDailog = ProgressDialog.show(THIApplication.currentActivity,
                currentActivity.getString(R.string.GENERAL_ATTENTION_TITLE),
                currentActivity.getString(R.string.ADITIVE_RESTORE_MESSAGE));
        progDailog.setCancelable(true);
        progDailog.setCanceledOnTouchOutside(false);
        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling the dialog acts as a back press on the current activity.
                THIApplication.currentActivity.onBackPressed();
            }
        });
    }

    /**
     * Dismisses only once numToRestore has reached numToRestoreTotal, and then resets both
     * counters to 0.
     */
    public static void dismissProgressDialogToRemove() {
        // Close the progress dialog
        if (numToRestore == numToRestoreTotal) {
            if (progDailog != null) {
                if (progDailog.isShowing()) {
                    progDailog.dismiss();
                    progDailog = null;
                    numToRestore = 0;
                    numToRestoreTotal = 0;
                }
            }
        }
    }


    /**
     * Dismisses regardless of the restore counters.
     */
    public static void dismissProgessDialogToRemove2() {
        if (progDailog != null) {
            if (progDailog.isShowing()) {
                progDailog.dismiss();
                progDailog = null;
                numToRestore = 0;
                numToRestoreTotal = 0;
            }
        }
    }



    private static void closeNotificationPopup() {

        // Removes the upper window from the layout structure
        if (popupOpened) {
            // If removal fails, popupOpened stays true, which blocks further location popups.
            try {
                ((FrameLayout) currentActivity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(viewNotification);
                popupOpened = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Method that resizes the layout based on screen density and some user configs
     */
    public static void resizeActivityLayout() {

        int currentSize = THIUserDefaults.getDescriptionFontSize(getContext());
        displayMetrics = getContext().getResources().getDisplayMetrics();

        // Sizes scale linearly from a base font of 12. Example with font 14: title 19 × 14 / 12 =
        // 22, close button 50 × 14 / 12 = 58, margin -53 × 12 / 14 = -45 (integer division
        // truncates).
        if (currentSize >= DEFAULT_FONT_SIZE) {

            // Limit the font size to 16 on small screens
            if (displayMetrics.widthPixels <  540 && currentSize > 16) {
                currentSize = 16;
            }

            // Redefines default textSize
            textSizeTitleNotification = DEFAULT_TEXTSIZE_TITLE_NOTIFICATION * currentSize / DEFAULT_FONT_SIZE;
            textSizeSubtitleNotification = DEFAULT_TEXTSIZE_SUBTITLE_NOTIFICATION * currentSize / DEFAULT_FONT_SIZE;
            textSizeBSeeMoreNotification = DEFAULT_BSEEMORE_TEXTSIZE * currentSize / DEFAULT_FONT_SIZE;
            textSizeBCancelNotification = DEFAULT_BCANCEL_TEXTSIZE * currentSize / DEFAULT_FONT_SIZE;

            // Redefines default bClosePopup size and margin
            bCloseNotificationSize = DEFAULT_BCLOSE_SIZE * currentSize / DEFAULT_FONT_SIZE;
            marginBCLoseNotification = (DEFAULT_BCLOSE_MARGIN * DEFAULT_FONT_SIZE) / currentSize;

            // Sets the bCloseNotificationSize to a maximum value
            if (bCloseNotificationSize > THIUtils.getSizeToResolution(densityDpi, 90)) {
                bCloseNotificationSize = THIUtils.getSizeToResolution(densityDpi, 90);
            }

            // Defines the margin view of bClosePopup if small screen
            if (displayMetrics.widthPixels < 540 && currentSize >= 16) {
                marginBCLoseNotification = 240 / currentSize;
            }


        } else { // Redefines default sizes if currentSize < DEFAULT_FONT_SIZE
            textSizeTitleNotification = DEFAULT_TEXTSIZE_TITLE_NOTIFICATION;
            textSizeSubtitleNotification = DEFAULT_TEXTSIZE_SUBTITLE_NOTIFICATION;
            textSizeBSeeMoreNotification = DEFAULT_BSEEMORE_TEXTSIZE;
            textSizeBCancelNotification = DEFAULT_BCANCEL_TEXTSIZE;

            // Redefines default bClosePopup size and margin
            bCloseNotificationSize = DEFAULT_BCLOSE_SIZE;
            marginBCLoseNotification = DEFAULT_BCLOSE_MARGIN;
        }

        // Defines the margin view of bClosePopup if small screen - not affected by user config
        if (displayMetrics.widthPixels < 540) {
            // Added in both branches: the default -53 becomes -43 on narrow screens.
            marginBCLoseNotification += DEFAULT_BCLOSE_SIZE / 5;
        }

        // Set the new textView sizes
        if (tTitleNotification != null) {
            tTitleNotification.setTextSize(textSizeTitleNotification);
        }

        if (tSubtitleNotification != null) {
            tSubtitleNotification.setTextSize(textSizeSubtitleNotification);
        }

        if (tSeeMoreNotification != null) {
            tSeeMoreNotification.setTextSize(textSizeBSeeMoreNotification);
        }

        if (tCancelNotification != null) {
            tCancelNotification.setTextSize(textSizeBCancelNotification);
        }

        // Applies the new sizes only if the popup was built at least once. Otherwise
        // showNotificationPopup applies them when it builds the popup.
        if (btnCloseNotification != null) {
            tmpRect = (ViewGroup.LayoutParams) btnCloseNotification.getLayoutParams();
            tmpRect.width = bCloseNotificationSize;
            tmpRect.height = bCloseNotificationSize;
            ((RelativeLayout.LayoutParams) tmpRect).topMargin = marginBCLoseNotification;
            btnCloseNotification.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
        }

    }

    public void isDownloading() {
        int visibility = buttonOpenCloseDownloads.getVisibility();

    }

    /**
     * Returns the toggle button's View visibility constant, set by showDownloadBar and
     * hideDownloadBar.
     */
    public static int isDownloading2() {
        int visibility = buttonOpenCloseDownloads.getVisibility();
        return visibility;
    }

    /**
     * Needs a current activity. The OK button only closes the dialog.
     */
    public static void showDialog(String message) {
        AlertDialog alert;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(THIApplication.currentActivity);
        alertDialog.setTitle(THIApplication.currentActivity.getString(R.string.GENERAL_ATTENTION_TITLE));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(THIApplication.currentActivity.getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert = alertDialog.create();
        alert.show();
    }

    public static boolean isHasPT_PT_Voice() {
        return hasPT_PT_Voice;
    }

    public static void setHasPT_PT_Voice(boolean hasPT_PT_Voice) {
        THIApplication.hasPT_PT_Voice = hasPT_PT_Voice;
    }


    public static boolean isHasShownedTTSMessage() {
        return hasShownedTTSMessage;
    }

    public static void setHasShownedTTSMessage(boolean hasShownedTTSMessage) {
        THIApplication.hasShownedTTSMessage = hasShownedTTSMessage;
    }

    /**
     * Builds the in-app POI popup over the current activity's content view. Requires a current
     * activity and initViewDownloads to have set the inflater.
     */
    public static void showNotificationPopup(final int packetID, final int poiID) {
        // Define the sizes based on user config
        resizeActivityLayout();



        poiNotification = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
        // A POI not found in the packet returns before any view is added.
        if (poiNotification == null) {
            return;
        }

        // Sets the global variables
        viewNotification = (RelativeLayout) inflater.inflate(R.layout.notification_view, null);
        notificationViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Adds the popup to the content view of the current activity
        View someView = getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout currentView = (FrameLayout) getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        currentView.addView(viewNotification);

        // Disables superview touches
        viewNotification.setOnTouchListener(new View.OnTouchListener() {
            // Consumes every touch, so the activity underneath does not react while the popup is
            // shown.
            public boolean onTouch(View v, MotionEvent me) {
                return true;
            }
        });

        // Set the currentActivity not important for accessibility
        getCurrentActivity().findViewById(android.R.id.content).getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // The activity root is hidden from accessibility services while the popup is open. Close,
        // Cancel and See More all restore it.
        viewNotification.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // Sets the POI image
        imgViewNotification = (ImageView) viewNotification.findViewById(R.id.iPOIImage);
        imgViewNotification.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // No multimedia list uses the placeholder, and an empty list uses the placeholder bitmap.
        // Otherwise the first item's image is used.
        if (poiNotification.getRoomMap() == null) {
            if (poiNotification.getMultimediaItems() == null) {
                imgViewNotification.setImageResource(R.mipmap.no_img_content);
                setImageFromNotRoomWithoutImage(packetID);
            } else if (poiNotification.getMultimediaItems().length == 0) {
                setImageFromNotRoomWithoutImage(packetID);
            } else {
                urlImg = poiNotification.getMultimediaItems()[0].getUri();
                setImageFromNotRoom(packetID, urlImg);
                drawableNotification = null;
            }
        } else {
            // Room maps use the centre fragment when there are several and getFragCenter is
            // non-negative, otherwise fragment 0. A map with 0 fragments leaves the image unset.
            if (poiNotification.getRoomMap().getNumFragments() == 1) {
                setImageFromRoom(packetID, poiNotification.getRoomMap().getImgPath(0));
            } else if (poiNotification.getRoomMap().getNumFragments() > 1) {
                if (poiNotification.getRoomMap().getFragCenter() >= 0) {
                    setImageFromRoom(packetID, poiNotification.getRoomMap().getImgPath(poiNotification.getRoomMap().getFragCenter()));
                } else {
                    setImageFromRoom(packetID, poiNotification.getRoomMap().getImgPath(0));
                }
            }
        }

        // Sets the title text
        tTitleNotification = (TextView) viewNotification.findViewById(R.id.tPOITitle);
        tTitleNotification.setText(poiNotification.getTitle());
        tTitleNotification.setTextSize(textSizeTitleNotification);

        // Sets the subtitle text
        tSubtitleNotification = (TextView) viewNotification.findViewById(R.id.tPOISubtitle);
        if (poiNotification.getSecundaryName() != null) {
            tSubtitleNotification.setText(poiNotification.getSecundaryName());
        }
        tSubtitleNotification.setTextSize(textSizeSubtitleNotification);

        tSeeMoreNotification = (TextView) viewNotification.findViewById(R.id.tSeeMoreNotification);
        tSeeMoreNotification.setTextSize(textSizeBSeeMoreNotification);
        tCancelNotification = (TextView) viewNotification.findViewById(R.id.tCancelNotification);
        tCancelNotification.setTextSize(textSizeBCancelNotification);

        // Sets the closes popup button
        btnCloseNotification = (ImageView) viewNotification.findViewById(R.id.bCloseNotification);
        btnCloseNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i(TAG, "btnCloseNotification click");

                closeNotificationPopup();
                getCurrentActivity().findViewById(android.R.id.content).getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        });

        // Uses the values resizeActivityLayout computed at the start of this method.
        tmpRect = btnCloseNotification.getLayoutParams();
        tmpRect.width = bCloseNotificationSize;
        tmpRect.height = bCloseNotificationSize;
        ((RelativeLayout.LayoutParams) tmpRect).topMargin = marginBCLoseNotification;

        btnCloseNotification.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

        btnSeeMoreNotification = (RelativeLayout) viewNotification.findViewById(R.id.bSeeMoreNotification);


        btnSeeMoreNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i(TAG, "btnSeeMoreNotification click");

                ((FrameLayout) THIApplication.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(viewNotification);
                // Cleared here directly rather than through closeNotificationPopup, before opening
                // the POI screen.
                popupOpened = false;
                getCurrentActivity().findViewById(android.R.id.content).getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (THIApplication.getCurrentActivity() instanceof THITabBarPOISActivity) {
                            ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).setBtnSeeMoreNotification(true);
                            // Clear map if it is initialized
                            if (((THITabBarPOISActivity) THIApplication.getCurrentActivity()).mapFragment != null) {
                                ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).mapFragment.clearMap();
                                ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).mapFragment.setPoisAdded(false);
                                ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).backFromNotification = true;
                                ((THITabBarPOISActivity) THIApplication.getCurrentActivity()).lastTab = (((THITabBarPOISActivity) THIApplication.getCurrentActivity()).getActualTab());
                            }
                            // The map is not initialized yet
                            else{
                                THIMapFragment.mapView=null;
                            }
                        }

                        Intent localIntent = new Intent().setClass(THIApplication.currentActivity, THITabBarPOISActivity.class);
                        int requestCode = 1;

                        Bundle bundle = new Bundle();
                        // Inserts the packet identifier
                        bundle.putInt("packetID", Integer.parseInt(THIUserDefaults.getPacketIDAtual()));
                        // Inserts the POI identifier
                        bundle.putInt("poiID", poiNotification.getId());
                        // Inserts if is from QR
                        bundle.putInt("fromQR", 1);

                        bundle.putBoolean("btnSeeMoreNotification", true);

                        localIntent.putExtras(bundle);

                        THIApplication.currentActivity.startActivityForResult(localIntent, requestCode);
                    }
                });

            }
        });

        btnCancelNotification = (RelativeLayout) viewNotification.findViewById(R.id.bCancelNotification);
        btnCancelNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i(TAG, "btnCancelNotification click");

                closeNotificationPopup();
                getCurrentActivity().findViewById(android.R.id.content).getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        });

        // Defines the correct application fonts
        tTitleNotification.setTypeface(THIUtils.FONT_SEMIBOLD);
        tSubtitleNotification.setTypeface(THIUtils.FONT_REGULAR);
        tSeeMoreNotification.setTypeface(THIUtils.FONT_SEMIBOLD);
        tCancelNotification.setTypeface(THIUtils.FONT_SEMIBOLD);

        // Set the notification popup as  the currently key
        popupOpened = true;

        // Only with accessibility enabled, focus moves to the close button 6 s after the popup
        // opens. The timer thread hands the work to the UI thread.
        AccessibilityManager am = (AccessibilityManager) getCurrentActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            currentActivity.runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Improves accessibility when the system is using the accessibility system
                                    btnCloseNotification.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                    btnCloseNotification.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                }
                            }));
                        }
                    });

                }

            };
            timer.schedule(task, 6 * 1000);
        }
    }


    /**
     * Loads within 1200 × 1200, scales to 1024 × 1024 and crops. The static references are cleared
     * afterwards, so the ImageView holds the drawable.
     */
    private static void setImageFromRoom(int packetID, String path) {
        bTmp = THIFileUtils.getBitmapMapFromLocalFolder(packetID, currentActivity.getBaseContext(), path, 1200, 1200);
        bTmp = THIFileUtils.getScaledBitmap(bTmp, 1024, 1024);
        bTmp = THIFileUtils.getCroppedBitmap(bTmp, false);
        drawableNotification = new BitmapDrawable(currentActivity.getResources(), bTmp);
        imgViewNotification.setImageDrawable(drawableNotification);

        drawableNotification = null;
        bTmp = null;
    }

    private static void setImageFromNotRoom(int packetID, String uri) {
        bTmp = THIFileUtils.getBitmapFromLocalFolder(packetID, currentActivity.getBaseContext(), uri, 1200, 1200);
        bTmp = THIFileUtils.getScaledBitmap(bTmp, 1024, 1024);
        bTmp = THIFileUtils.getCroppedBitmap(bTmp, false);
        drawableNotification = new BitmapDrawable(currentActivity.getResources(), bTmp);
        imgViewNotification.setImageDrawable(drawableNotification);

        drawableNotification = null;
        bTmp = null;
    }

    private static void setImageFromNotRoomWithoutImage(int packetID) {
        bTmp = THIFileUtils.getBitmapFromResources(currentActivity.getBaseContext(), R.mipmap.no_img_content, 1200, 1200);
        // The placeholder is scaled to 1024 × 640, unlike the POI images.
        bTmp = THIFileUtils.getScaledBitmap(bTmp, 1024, 640);
        bTmp = THIFileUtils.getCroppedBitmap(bTmp, true);
        drawableNotification = new BitmapDrawable(currentActivity.getResources(), bTmp);
        imgViewNotification.setImageDrawable(drawableNotification);
        drawableNotification = null;
        bTmp = null;
    }


    public void onAccelerationChanged(float x, float y, float z) {

    }

    /**
     * Shakes less than MIN_INTERVAL_SHAKE (1000 ms) apart are ignored. lastShake starts at 999999,
     * so the first shake always counts. With the popup open, a shake acts as a tap on See More.
     */
    public void onShake(float force) {
        synchronized (this) {

            // Avoid consecutive shakes
            if ((System.currentTimeMillis() - lastShake) > MIN_INTERVAL_SHAKE) {
                Log.i(TAG, "Shake!!!");
                if (THIApplication.popupOpened ) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSeeMoreNotification.performClick();
                        }
                    });
                }
                // Avoid consecutive operations
                lastShake = System.currentTimeMillis();
            }
        }


    }


    /**
     * Wraps the application context with the locale chosen by the user
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The base context carries the stored locale. onCreate later replaces the static context
        // with getApplicationContext().
        context = THIContextWrapper.wrap(base, THIUserDefaults.getActualLocale(base));
        super.attachBaseContext(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    
        Context localContext = THIContextWrapper.wrap(context, THIUserDefaults.getActualLocale(context));

    }

}
