/*
 * Tests the QR reader, the in-app web list, the Info screen and the Settings choices of language,
 * text size, notification mode, detection radius, privacy policy and voice installer, driving each
 * screen from the home screen as a user would. setUp starts the local server, clears app data and
 * the static packet maps, fakes a back camera and presets two preferences, so every test begins
 * from the same state. Robolectric only records started activities: open and nextIntent tap a
 * control, drain the main looper and build the next screen from the recorded intent, while returns
 * are fed back with receiveResult. Scans skip the camera by calling the reader view's stored
 * listener directly.
 */
package com.tormerix.thinclusivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.thiqrcodes.THIWebListActivity;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIInfoActivity;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THISelectLangTableActivity;
import com.tormerix.thinclusivo.ui.THISelectNotificationTypeTableActivity;
import com.tormerix.thinclusivo.ui.THISettingsActivity;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import static com.tormerix.thinclusivo.AppTestSupport.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR codes, the web list, Info and Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsQrTest {

    /**
     * Scanned text is this page plus a code; the same page without code= gives the QR error in
     * textWithoutCodeGivesQrErrorAndCloses.
     */
    private static final String QR_PAGE = "http://talkingheritage3.example/qr.aspx?code=";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.startServer();
        AppTestSupport.grantAll();
        // Data is cleared first and the base folder made again after, so each test starts with an
        // empty app folder that exists.
        AppTestSupport.clearData();
        THIFileUtils.createBaseFolder();
        // The device has a back camera (the reader view checks for one).
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The provider's packet maps are static fields, so they are emptied here to keep one
        // test's packets out of the next.
        THIDataProvider.packets.clear();
        THIDataProvider.featuredPackets.clear();
        THIDataProvider.allPackets.clear();
        // commit writes both flags synchronously, before any screen reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("canInstallEmbedded2", false).putBoolean("isOverlayAppsGranted_key", true).commit();
    }

    @Test
    public void qrCodeOfALoadedRouteOffersAndOpensItsPoi() throws Exception {
        // Packets.xml is rewritten so that 900 is the only packet.
        installPackets(900);
        THIInitialActivity home = home();
        THITabBarRoutesActivity routes = open(home, home.findViewById(R.id.bRoutes), THITabBarRoutesActivity.class);
        // Routes loads packets in the background; the scan is only checked once packet 900 is in
        // the map, because the code is matched against loaded routes.
        AppTestSupport.waitFor(() -> THIDataProvider.packets.containsKey(900), 20000);
        THISearchQRCodeActivity qr = open(routes, routes.findViewById(R.id.bQR), THISearchQRCodeActivity.class);

        scan(qr, QR_PAGE + "QR9001");
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the POI in quotes at the start of its message.
        assertTrue(shadowOf(found).getMessage().toString().startsWith("POI \"Fonte\""));
        click(found, DialogInterface.BUTTON_NEGATIVE);
        // Close re-arms the scanner: the next read is handled again.
        scan(qr, QR_PAGE + "QR9001");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog that is showing proves the second read was handled rather than
        // ignored.
        assertTrue(again != found && again.isShowing());
        // The positive button closes the reader and starts the POI screen with packetID, poiID and
        // fromQR=1.
        click(again, DialogInterface.BUTTON_POSITIVE);

        assertTrue(qr.isFinishing());
        Intent poi = shadowOf(qr).getNextStartedActivity();
        assertEquals(THITabBarPOISActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals(900, poi.getIntExtra("packetID", 0));
        assertEquals(9001, poi.getIntExtra("poiID", 0));
        assertEquals(1, poi.getIntExtra("fromQR", 0));
        THITabBarPOISActivity poiScreen = Robolectric.buildActivity(THITabBarPOISActivity.class, poi).setup().get();
        assertFalse(poiScreen.isFinishing());
        // The POI screen offers the QR POI alone in its list (fragments come 100 ms in, on a timer).
        ListView[] list = new ListView[1];
        AppTestSupport.waitFor(() -> {
            ListFragment f = (ListFragment) poiScreen.getFragmentManager().findFragmentById(R.id.fragmentsContainner);
            return f != null && f.getListAdapter() != null && (list[0] = f.getListView()).getChildCount() > 0;
        }, 10000);
        assertEquals(1, list[0].getAdapter().getCount());
        View row = list[0].getChildAt(0);
        // The row shows the POI name in upper case, FONTE for Fonte.
        assertEquals("FONTE", ((TextView) row.findViewById(R.id.tName)).getText().toString());
        // Tapping it opens its details.
        list[0].performItemClick(row, 0, 0);
        // Runs the click's queued work before the poll waits for the details view.
        idle();
        AppTestSupport.waitFor(() -> {
            TextView name = poiScreen.findViewById(R.id.poiName);
            return name != null && name.isShown() && "FONTE".contentEquals(name.getText());
        }, 10000);
        assertEquals(9001, THIDataProvider.getActualPOIId());
    }

    @Test
    public void textWithoutCodeGivesQrErrorAndCloses() throws Exception {
        THISettingsActivity settings = settings(home());
        THISearchQRCodeActivity qr = open(settings, settings.findViewById(R.id.bQR), THISearchQRCodeActivity.class);
        // The page with no code= part.
        scan(qr, "http://talkingheritage3.example/qr.aspx");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.qrcode_error_title), shadowOf(error).getTitle().toString());
        assertEquals(app.getString(R.string.qrcode_error_text), shadowOf(error).getMessage().toString());
        // Neutral closes both the dialog and the reader, and no screen is started.
        click(error, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(qr.isFinishing());
        assertNull(shadowOf(qr).getNextStartedActivity());
    }

    @Test
    public void unknownCodeOpensItsPageWithLinksAndShare() throws Exception {
        THISettingsActivity settings = settings(home());
        THISearchQRCodeActivity qr = open(settings, settings.findViewById(R.id.bQR), THISearchQRCodeActivity.class);
        scan(qr, QR_PAGE + "NOPOI");
        // No control: the scan itself started the web list.
        THIWebListActivity web = open(qr, null, THIWebListActivity.class);
        WebView webView = web.findViewById(R.id.webView1);
        // The app appends &fromapp=t to every page it loads from this host.
        assertEquals(QR_PAGE + "NOPOI&fromapp=t", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // An internal link stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://talkingheritage3.example/list.aspx?p=2"));
        assertEquals("http://talkingheritage3.example/list.aspx?p=2&fromapp=t", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
        // Any other link goes to the browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.org/more"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/more", browser.getDataString());

        // The share link shares through the Facebook app the user has.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        String page = "http://talkingheritage3.example/poi.aspx?id=9001";
        // Link form: prefix, URL-encoded page, an underscore, then the URL-encoded title; the
        // share text becomes page, a newline and the title.
        assertTrue(client.shouldOverrideUrlLoading(webView, "cg://shareFacebook_" + URLEncoder.encode(page, "UTF-8")
                + "_" + URLEncoder.encode("Fonte antiga", "UTF-8")));
        // The share intent comes wrapped in a chooser under EXTRA_INTENT.
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(page + "\nFonte antiga", share.getStringExtra(Intent.EXTRA_TEXT));

        // A page that does not load gives NO_INTERNET_WEBVIEW, then back.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host", page);
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.NO_INTERNET_WEBVIEW), shadowOf(error).getMessage().toString());
        click(error, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(web.isFinishing());
    }

    @Test
    public void infoScreenShowsInfoTextWithTopBar() throws Exception {
        THIInitialActivity home = home();
        THIInfoActivity info = open(home, home.findViewById(R.id.bInfo), THIInfoActivity.class);
        TextView text = info.findViewById(R.id.infoTextView);
        String expected = Html.fromHtml(info.getString(R.string.info)).toString();
        // Guards against two empty texts matching by chance.
        assertFalse(expected.trim().isEmpty());
        assertEquals(expected, text.getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.topMenu).getVisibility());
        // open asserts the started class, so both top-bar buttons are checked to open the right
        // screen.
        open(info, info.findViewById(R.id.bSettings), THISettingsActivity.class);
        open(info, info.findViewById(R.id.bQR), THISearchQRCodeActivity.class);
        info.findViewById(R.id.bHome).performClick();
        assertEquals(THIInitialActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void englishFromSettingsSwitchesTextsAndLists() throws Exception {
        // Two packets are installed, so the featured list can switch between the two languages'
        // entries.
        installPackets(900, 902);
        THIInitialActivity home = home();
        THITabBarRoutesActivity routes = open(home, home.findViewById(R.id.bRoutes), THITabBarRoutesActivity.class);
        // Waits for the Portuguese featured list before the language is changed.
        AppTestSupport.waitFor(() -> Arrays.asList(featuredNames(routes)).contains("Rota Exemplo"), 20000);

        Intent toSettings = nextIntent(routes, routes.findViewById(R.id.bSettings));
        THISettingsActivity settings = Robolectric.buildActivity(THISettingsActivity.class, toSettings).setup().get();
        settle();
        Intent toLang = nextIntent(settings, settings.findViewById(R.id.viewIdiomas));
        THISelectLangTableActivity lang = Robolectric.buildActivity(THISelectLangTableActivity.class, toLang).setup().get();
        ListView languages = lang.findViewById(R.id.listViewLanguages);
        // Row 1 chooses English, as the texts asserted below show.
        languages.performItemClick(null, 1, 0);
        assertTrue(lang.isFinishing());
        // Robolectric delivers no results by itself; this return makes Settings refresh its labels
        // in English.
        shadowOf(settings).receiveResult(toLang, Activity.RESULT_CANCELED, null);
        assertEquals("English", ((TextView) settings.findViewById(R.id.tIdiomaValue)).getText().toString());
        assertEquals("Language", ((TextView) settings.findViewById(R.id.tIdiomaTitle)).getText().toString());

        settings.onBackPressed();
        // The same return to Routes makes it relabel its tabs and reload the featured list.
        shadowOf(routes).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        assertEquals("Featured", ((TextView) routes.findViewById(R.id.bDestaques)).getText().toString());
        AppTestSupport.waitFor(() -> Arrays.asList(featuredNames(routes)).contains("Sample Walk"), 20000);
        // Once reloaded, the list holds only the English entry.
        assertEquals(Arrays.asList("Sample Walk"), Arrays.asList(featuredNames(routes)));
    }

    @Test
    public void textSizeIsKeptAndResizesTheScreens() throws Exception {
        THIInitialActivity home = home();
        THISettingsActivity settings = settings(home);
        SeekBar slider = settings.findViewById(R.id.seekBarFontSize);
        // Progress 11 gives 18, which is both the sample label's size and the stored size once
        // Settings is left.
        slider.setProgress(11);
        assertEquals(18f, ((TextView) settings.findViewById(R.id.lTextFontSize)).getTextSize(), 0.01);
        settings.onBackPressed();
        assertEquals(18, THIUserDefaults.getDescriptionFontSize(app));

        settings = settings(home);
        assertEquals(11, ((SeekBar) settings.findViewById(R.id.seekBarFontSize)).getProgress());
        // Screens scale their base size by the stored size over 12 in integer arithmetic: 15*18/12
        // is 270/12, which is 22, not 22.5.
        assertEquals(15 * 18 / 12, ((TextView) settings.findViewById(R.id.tIdiomaTitle)).getTextSize(), 0.01);
        THISearchQRCodeActivity qr = open(settings, settings.findViewById(R.id.bQR), THISearchQRCodeActivity.class);
        // 14*18/12 is 252/12, which is 21; the Home icon scale 1.5 is 18/12.
        assertEquals(14 * 18 / 12, ((TextView) qr.findViewById(R.id.t_status)).getTextSize(), 0.01);
        assertEquals(1.5f, qr.findViewById(R.id.iHome).getScaleX(), 0.01);
    }

    @Test
    public void notificationTypeIsKeptForTheNearPoiAlert() throws Exception {
        THISettingsActivity settings = settings(home());
        Intent toTypes = nextIntent(settings, settings.findViewById(R.id.viewNotifications));
        THISelectNotificationTypeTableActivity types =
                Robolectric.buildActivity(THISelectNotificationTypeTableActivity.class, toTypes).setup().get();
        ((ListView) types.findViewById(R.id.listViewNotifications)).performItemClick(null, 2, 0);
        assertTrue(types.isFinishing());
        shadowOf(settings).receiveResult(toTypes, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.NOT_TYPE_2), ((TextView) settings.findViewById(R.id.tNotificationsValue)).getText().toString());
        settings.onBackPressed();
        // The mode the near-POI alert reads: 2 = vibration and sound.
        assertEquals(2, THIUserDefaults.getNotificationMode(THIApplication.getContext()));
    }

    @Test
    public void detectionRadiusIsKeptForThePoiSearch() throws Exception {
        THIInitialActivity home = home();
        THISettingsActivity settings = settings(home);
        ((ListView) settings.findViewById(R.id.listViewRadius)).performItemClick(null, 4, 0);
        settings.onBackPressed();
        assertEquals(100.0, THIDataProvider.getDetectionRadius(), 0.0);

        settings = settings(home);
        ListView radius = settings.findViewById(R.id.listViewRadius);
        // Every one of the five rows is built through the adapter, and only row 4 shows its check
        // image.
        for (int i = 0; i < 5; i++) {
            View row = radius.getAdapter().getView(i, null, radius);
            assertEquals(i == 4 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.imageView).getVisibility());
        }
    }

    @Test
    public void privacyPolicyInTheChosenLanguageOrNoInternet() throws Exception {
        // The stored language decides the lang parameter of the policy URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("THIUserLanguage", "en").commit();
        THISettingsActivity settings = settings(home());
        THIWebListActivity web = open(settings, settings.findViewById(R.id.tPrivacyPolicyValue), THIWebListActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("http://privacy.example/politica-privacidade.html?lang=en", url);

        // With no network, the same tap only shows the dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.tPrivacyPolicyValue).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.NO_INTERNET_WEBVIEW), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void portugueseVocalizerInstallsFromSettings() throws Exception {
        THISettingsActivity settings = settings(home());
        View row = settings.findViewById(R.id.viewinstallVocalization);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent[] installer = new Intent[1];
        // Waits up to 20000 ms for the download to end and the installer to start.
        AppTestSupport.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(installer[0].getData().getPath());
        // Compares the saved file with the same file read straight from the server.
        try (InputStream in = new URL("http://packets.example/vocalization/newtts/vocalizer.apk").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // fetched over TLS
        assertEquals("https", new URL(THIUserDefaults.kTNBKOTTSEngineDownload).getProtocol());
    }

    private static void installPackets(int... ids) throws Exception {
        AppTestSupport.DATA.mkdirs();
        // An empty Packets.xml first, then each packet is installed into it.
        Files.write(new File(AppTestSupport.DATA, "Packets.xml").toPath(), "<?xml version=\"1.0\"?>\n<Packets>\n</Packets>".getBytes());
        for (int id : ids) {
            AppTestSupport.install(id);
        }
    }

    /** Home, once its start is over (covers loaded, then its voice check started). */
    private THIInitialActivity home() throws Exception {
        // The launcher intent, as the system would start the app.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        THIInitialActivity home = Robolectric.buildActivity(THIInitialActivity.class, launcher).setup().get();
        // getNextStartedActivity removes each intent it returns, so polling drops earlier starts
        // until the voice-data check appears.
        AppTestSupport.waitFor(() -> {
            Intent started = shadowOf(home).getNextStartedActivity();
            return started != null && TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(started.getAction());
        }, 20000);
        return home;
    }

    private THISettingsActivity settings(THIInitialActivity home) throws Exception {
        THISettingsActivity settings = open(home, home.findViewById(R.id.bSettings), THISettingsActivity.class);
        settle();
        return settings;
    }

    /** Settings scrolls to its top 100 ms after it opens; a user sees the screen before leaving it. */
    private static void settle() throws Exception {
        // 200 ms covers the 100 ms scroll Settings posts after opening.
        AppTestSupport.pass(200);
    }

    /** Taps the control (when given) and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, View control, Class<T> screen) {
        Intent intent = nextIntent(from, control);
        // Checks the started class before building it, so a wrong screen fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent nextIntent(Activity from, View control) {
        if (control != null) {
            control.performClick();
        }
        // Runs posted work so that starts made from handlers are recorded.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** What the reader view does when the camera reads a code: calls the app's listener. */
    private static void scan(THISearchQRCodeActivity qr, String text) {
        QRCodeReaderView reader = qr.findViewById(R.id.qrdecoderview);
        // Reads the reader view's private listener field and calls it as a read would, with no
        // corner points.
        QRCodeReaderView.OnQRCodeReadListener listener = ReflectionHelpers.getField(reader, "mOnQRCodeReadListener");
        listener.onQRCodeRead(text, new PointF[0]);
        idle();
    }


    private static String[] featuredNames(THITabBarRoutesActivity routes) {
        ListFragment list = (ListFragment) routes.getFragmentManager().findFragmentById(R.id.fragmentsContainner);
        // Returns an empty array until the fragment and its adapter exist, so waitFor can keep
        // polling.
        if (list == null || list.getListAdapter() == null) {
            return new String[0];
        }
        Cursor c = ((android.widget.CursorAdapter) list.getListAdapter()).getCursor();
        String[] names = new String[c.getCount()];
        // Reads column 1 of each row; the loop ends when moveToPosition returns false past the
        // last row.
        for (int i = 0; c.moveToPosition(i); i++) {
            names[i] = c.getString(1);
        }
        return names;
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
