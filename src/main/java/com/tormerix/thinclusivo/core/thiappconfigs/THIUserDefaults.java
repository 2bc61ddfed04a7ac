/*
 * Reads and writes the app's user settings in the default SharedPreferences under fixed keys, and
 * keeps a few values only in static memory. Each setter writes through an editor and calls
 * commit(), so the value is stored before the setter returns. Some methods take a Context, while
 * others reach the preferences through THIApplication.getContext(). The radius and language
 * setters also push the choice elsewhere: into THIDataProvider's detection radius and into the
 * locale of the context's Resources. It also holds the server URLs used for packet lists,
 * downloads and the speech engine.
 */
package com.tormerix.thinclusivo.core.thiappconfigs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIProfile;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIAditivesManager;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.util.HashMap;
import java.util.Locale;

public class THIUserDefaults {

    /**
     * These are the keys in the default preferences file; renaming one leaves values already saved
     * under the old name unread.
     */
    private static final String BG_HOME_IMAGE_KEY = "actual_bg_image";
    private static final String LANG_KEY = "THIUserLanguage";
    private static final String FONT_SIZE_KEY = "THIFONT_SIZE";
    private static final String NOTIFICATION_MODE_KEY = "THINotificationsMode";
    private static final String AUTO_VOCALIZATION_KEY = "THIAutoVocalization";
    private static final String RADIUS_KEY = "THIRadius";
    private static final String ADDITIVES_MANAGER_KEY = "additives_manager";
    private static final String CAN_INSTALL_EBEDDED_KEY = "canInstallEmbedded";
    private static final String CAN_INSTALL_EBEDDED_KEY_2 = "canInstallEmbedded2";
    private static final String IS_OVERLAY_APPS_GRANTED_KEY =
            "isOverlayAppsGranted_key"; //Flag to control if the user has enabled the overlay permission

    private static final boolean DEBUG_MODE = false;


    /**
     * Held only in memory, so it starts null on each process start and is never written to
     * preferences.
     */
    private static String packetIDAtual;

    public final static String disp = "androidSmartphone";

    /**
     * Setters pick a size from this array by index: index 5 gives 12, which is also the default
     * that the getter returns.
     */
    public static final int[] availableFontSizes = {7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26};

    private static final THILanguage defaultLanguage = THILanguage.PT;
    private static final THIProfile defaultProfile = THIProfile.BASIC;

    /**
     * Not persisted: it is BASIC whenever the class loads, and only setUserProfile changes it.
     */
    private static THIProfile userProfile = defaultProfile;

    /**
     * Written by setUserLanguage but not read in this class; getUserLanguage reads the stored
     * abbreviation instead.
     */
    private static THILanguage userLanguage;

    /**
     * Resolved once, when the class first loads.
     */
    static final String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static THILanguage[] languages = {THILanguage.PT , THILanguage.EN, THILanguage.ES};

    public static final String kTNBKOAddress = "packets.example";

    public static String privacy_policy_url = "http://privacy.example/politica-privacidade.html";

    /**
     * A packet id is appended after the trailing pid= parameter.
     */
    public static final String kTNBKOPacketDownloadUrl = "https://"+ kTNBKOAddress +"/Download.ashx?pckD=" + disp + "&v=2&pid=";
    /**
     * Both list URLs carry the literal tokens (LANGUAGE) and (PROFILE); nothing in this class
     * replaces them.
     */
    public static final String kTNBKOPacketListUrl = "https://"+ kTNBKOAddress +"/packethandler.ashx?a=(LANGUAGE)&d="+disp+"&p=(PROFILE)&v=2&info=false&f=false";
    public static final String kTNBKOFeaturedPacketListUrl =  "https://"+ kTNBKOAddress +"/packethandler.ashx?v=2&a=(LANGUAGE)&p=(PROFILE)&d=ios&info=true&f=true";
    public static final String kTNBKOTTSEngineDownload = "https://" + kTNBKOAddress + "/vocalization/newtts.zip";


    public static THILanguage getDefaultLanguage(){
        return defaultLanguage;
    }

    public static THIProfile getDefaultProfile(){
        return defaultProfile;
    }

    public static THIProfile getUserProfile(){
        return userProfile;
    }

    public static void setUserProfile(THIProfile newProfile){
        userProfile = newProfile;
    }

    public static THILanguage getUserLanguage(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With nothing stored, the lookup uses "PT". Stored abbreviations are upper-cased before
        // matching, so "pt" and "PT" find the same language.
        String lang = prefs.getString(LANG_KEY, "pt").toUpperCase();

        return THILanguage.getLanguageByAbbr(lang);
    }

    public static void setUserLanguage(THILanguage language, Context context){


        userLanguage = language;
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Only "pt" maps to Portuguese (Portugal); every other language, ES included, switches the
        // resources to English.
        if (language.getAbbr().equals("pt")) {
            config.locale = new Locale("pt", "PT");
        } else
            config.locale = new Locale("en");

        // Changes the configuration of the given context's Resources before the choice is saved.
        resources.updateConfiguration(config, dm);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LANG_KEY,language.getAbbr());
        editor.commit();
    }

    public static int getDescriptionFontSize(Context context){
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


            // Returns the stored size value, not the index that setDescriptionFontSize took. Any
            // read error, such as a non-int stored under the key, falls back to 12.
            return prefs.getInt(FONT_SIZE_KEY, 12);
        } catch (Exception exx) {
            exx.printStackTrace();
            return 12;
        }
    }

    public static void setDescriptionFontSize(int fontSizeIndx, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        // An index outside 0..19 throws before anything is written.
        editor.putInt(FONT_SIZE_KEY, availableFontSizes[fontSizeIndx]);
        editor.commit();
    }

    public static int getNotificationMode(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns 0 when nothing is stored; the meaning of each mode is not defined here.
        return prefs.getInt(NOTIFICATION_MODE_KEY,0);
    }

    public static void setNotificationMode(int notificationMode, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NOTIFICATION_MODE_KEY, notificationMode);
        editor.commit();
    }

    public static boolean getAutoVocalization(Context context){
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Defaults to false, and also returns false when reading fails.
            return prefs.getBoolean(AUTO_VOCALIZATION_KEY, false);
        }catch (Throwable th){
            th.printStackTrace();
            return false;
        }
    }

    public static void setAutoVocalization(boolean autoVocalization, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AUTO_VOCALIZATION_KEY, autoVocalization);
        editor.commit();
    }

    public static int getRangeRadius(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns the stored index, not the radius; the default 1 matches the 10.0 radius. Reading
        // does not apply the radius to THIDataProvider.
        return prefs.getInt(RADIUS_KEY, 1);
    }

    public static void setRangeRadius(int index, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        // The raw index is saved before mapping, so getRangeRadius returns exactly what was
        // passed, even an unknown index.
        editor.putInt(RADIUS_KEY,index);
        editor.commit();

        // Maps the index to a radius; for example, 3 gives 50.0, and any index outside 0..4
        // applies 10.0.
        switch (index){
            case 0:
                THIDataProvider.setDetectionRadius(5.0);
                return;
            case 1:
                THIDataProvider.setDetectionRadius(10.0);
                return;
            case 2:
                THIDataProvider.setDetectionRadius(20.0);
                return;
            case 3:
                THIDataProvider.setDetectionRadius(50.0);
                return;
            case 4:
                THIDataProvider.setDetectionRadius(100.0);
                return;
            default:
                THIDataProvider.setDetectionRadius(10.0);
                break;
        }
    }

    public static Locale getActualLocale(Context context){
        // A null language, or Portuguese, gives pt_PT, and anything else gives English, matching
        // setUserLanguage; the stored value is read twice.
        return (getUserLanguage(context) == null || getUserLanguage(context).getAbbr().equals("pt")) ? new Locale("pt", "PT") : new Locale("en");
    }


    public static THIBackgroundImageElement getActualImageURL(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String bgImageString =  prefs.getString(BG_HOME_IMAGE_KEY, null);

        if(bgImageString == null){
            return null;
        }

        // Expects url;date;flag as written by toSplitedString; a stored string with fewer than
        // three parts makes the indexing below throw.
        String[] props = bgImageString.split(";");

        // The flag is stored as "true"/"false" by toSplitedString
        return new THIBackgroundImageElement(props[0], props[1], !props[2].equals("0") && !props[2].equals("false"));
    }

    public static void setActualImageURL(THIBackgroundImageElement bgImage, Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Replaces any previously saved image under the same key.
        editor.putString(BG_HOME_IMAGE_KEY, bgImage.toSplitedString());
        editor.commit();
    }

    public static void saveAditivesManager(THIAditivesManager manager, Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        System.out.println("SAVEADITIVEMANAGER: "+manager.toString());
        // Only the toString() form is stored; reloadAditivesManager hands back that raw string for
        // the caller to rebuild.
        editor.putString(ADDITIVES_MANAGER_KEY,manager.toString());
        editor.commit();
    }

    public static String reloadAditivesManager(Context context)
    {   String res="";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        try{
            // Returns an empty string when nothing has been saved or when reading fails, so
            // callers must handle "".
            res= prefs.getString(ADDITIVES_MANAGER_KEY, "");
            System.out.println("RELOAD ADITIVES: "+res);
        }catch (Throwable th){
            th.printStackTrace();

        }
        return res;
    }



    /**
     * Public, mutable maps from language to id; they start empty, and nothing in this class fills
     * them.
     */
    public static HashMap<THILanguage, Integer> defaultPacketsIds = new HashMap<>();
    public static HashMap<THILanguage, Integer> defaultPOIsIds = new HashMap<>();

    public static String getPacketIDAtual() {
        return packetIDAtual;
    }

    public static void setPacketIDAtual(String packetIDAtual) {
        THIUserDefaults.packetIDAtual = packetIDAtual;
    }

    public static boolean canInstallEmbedded() {
        // Uses the application context, so it can be called without a Context argument.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(THIApplication.getContext());
        // Defaults to true until setCanInstallEmbedded stores false.
        return settings.getBoolean(CAN_INSTALL_EBEDDED_KEY, true);
    }

    public static void setCanInstallEmbedded(boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(THIApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CAN_INSTALL_EBEDDED_KEY,value);

        editor.commit();
    }

    public static boolean canInstallEmbedded2() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(THIApplication.getContext());
        // A separate flag under its own key, also defaulting to true, and set through
        // setCanInstallEmbedde2.
        return settings.getBoolean(CAN_INSTALL_EBEDDED_KEY_2, true);
    }

    public static void setCanInstallEmbedde2(boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(THIApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CAN_INSTALL_EBEDDED_KEY_2,value);

        editor.commit();
    }


    public static boolean isOverlayAppsGranted(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(THIApplication.getContext());
        // False until setIsOverlayAppsGranted records otherwise; this reads the stored flag, not
        // the system permission itself.
        boolean isOverlayAppsGranted = settings.getBoolean(IS_OVERLAY_APPS_GRANTED_KEY,false);

        return  isOverlayAppsGranted;
    }

    public static void setIsOverlayAppsGranted(boolean isOverlayAppsGranted){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(THIApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_OVERLAY_APPS_GRANTED_KEY,isOverlayAppsGranted);

        editor.commit();
    }
}
