/*
 * Drives the home activity under Robolectric through a first start. It covers the covers fetched
 * from a local content server or taken from the bundled copy, the language chooser, refused
 * storage permission, the overlay prompt and its restart, installing the bundled packet, and the
 * voice check that offers to fetch a speech engine. Each test starts from data cleared by
 * AppTestSupport and a faked free-space figure, and may start its own ContentServer through
 * serve(), which tearDown stops. Delayed work runs only when the test idles the main looper
 * through later, waitFor or pass. The helpers started() and nextStarted() drain the application's
 * queue of started intents, so whatever one call consumes is gone for the next.
 */
package com.tormerix.thinclusivo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ViewFlipper;

import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import contentserver.ContentServer;

import static com.tormerix.thinclusivo.AppTestSupport.text;
import static com.tormerix.thinclusivo.AppTestSupport.click;
import static com.tormerix.thinclusivo.AppTestSupport.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and covers, first-run language, permissions and overlay prompt, bundled packet, Portuguese voice. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Both storage permissions the home activity asks for together; the permission tests compare
     * requests against this pair and deny it as a whole before a relaunch.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Root of the app's files as AppTestSupport defines it; every file assertion below resolves
     * under it.
     */
    private static final File DATA = AppTestSupport.DATA;

    /** Own server instance, so a test can run with the server down. */
    private ContentServer server;
    /**
     * Fetched again in each setUp; used for preferences, string resources and the shadow queue of
     * started activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.clearData();
        // Starts empty, so with no server the bundled cover is the only file it ends up holding,
        // which withoutServerTheBundledCoverShows checks by listing it.
        new File(DATA, "cover").mkdirs();
        // the device has room for the bundled packet (copyAssets checks the free space)
        ShadowStatFs.registerStats("/sdcard", 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // Stays null in tests that never call serve(), which is how those tests run with nothing
        // answering.
        if (server != null) {
            server.stop();
        }
        // Clearing again keeps files written here from changing the next test's first-run path.
        AppTestSupport.clearData();
    }


    @Test
    public void homeCoversFromServerRotate() throws Exception {
        serve();
        AppTestSupport.grantAll();
        THIInitialActivity home = launch();
        ViewFlipper covers = home.findViewById(R.id.cover_viewflipper);
        assertEquals(View.VISIBLE, home.findViewById(R.id.splash).getVisibility());

        // Two children mean the server delivered two covers; the splash stays visible until then,
        // and the wait allows 20000 ms.
        AppTestSupport.waitFor(() -> covers.getChildCount() == 2, 20000);
        assertEquals(View.GONE, home.findViewById(R.id.splash).getVisibility());
        assertEquals(0, covers.getDisplayedChild());
        // Each 5000 ms of looper time advances one cover and wraps after the last, so the shown
        // index goes 0, 1, 0.
        later(5000);
        assertEquals(1, covers.getDisplayedChild());
        later(5000);
        assertEquals(0, covers.getDisplayedChild());
    }

    @Test
    public void withoutServerTheBundledCoverShows() throws Exception {
        AppTestSupport.grantAll();
        THIInitialActivity home = launch();
        ViewFlipper covers = home.findViewById(R.id.cover_viewflipper);

        // With no server the flipper only gets the bundled cover, which is copied into DATA/cover
        // as img_home.jpg.
        AppTestSupport.waitFor(() -> covers.getChildCount() > 0, 20000);
        assertTrue(new File(DATA, "cover/img_home.jpg").isFile());
        assertEquals(Arrays.asList("img_home.jpg"), Arrays.asList(new File(DATA, "cover").list()));
        // Advancing 10000 ms shows that no second cover arrives later and that the single child
        // keeps a decoded bitmap as its background.
        later(10000);
        assertEquals(1, covers.getChildCount());
        assertNotNull(((BitmapDrawable) covers.getChildAt(0).getBackground()).getBitmap());
        assertEquals(View.GONE, home.findViewById(R.id.splash).getVisibility());
    }


    @Test
    public void unknownStoredLanguageShowsChooserAndEnglishSticks() throws Exception {
        // "xx" is a code the app does not recognise, so the chooser still appears even though a
        // language is stored.
        prefs().putString("THIUserLanguage", "xx").commit();
        THIInitialActivity home = launch();
        View chooser = home.findViewById(R.id.rlLanguage);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        // The Spanish choice is hidden while the chooser is open.
        assertEquals(View.GONE, home.findViewById(R.id.rlLangES).getVisibility());

        // Picking English hides the chooser and relabels the home buttons straight away.
        home.findViewById(R.id.rlLangEN).performClick();
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals("Settings", text(home, R.id.textSettings));
        assertEquals("Routes", text(home, R.id.textRoutes));

        // A fresh activity reads the stored choice, so the chooser stays hidden and the English
        // labels remain.
        THIInitialActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.rlLanguage).getVisibility());
        assertEquals("Settings", text(again, R.id.textSettings));
        assertEquals("Routes", text(again, R.id.textRoutes));
    }


    @Test
    public void storageRefusedThenRoutesAsksAgainAndAlerts() throws Exception {
        // No permissions are granted here, so the launch itself raises the storage request.
        THIInitialActivity home = launch();
        ShadowActivity shadow = shadowOf(home);
        AppTestSupport.waitFor(() -> shadow.getLastRequestedPermission() != null, 10000);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // 7000 is the request code the activity uses; refuse() hands it back unchanged.
        assertEquals(7000, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        refuse(home, asked);
        // The refusal at launch is silent: no alert appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Tapping Routes raises a new request object with the same permission list.
        home.findViewById(R.id.bRoutes).performClick();
        ShadowActivity.PermissionsRequest askedAgain = shadow.getLastRequestedPermission();
        assertNotSame(asked, askedAgain);
        assertArrayEquals(asked.requestedPermissions, askedAgain.requestedPermissions);
        refuse(home, askedAgain);

        // Only the second refusal brings up the alert. started() drains every intent since launch
        // to show the routes screen never opened.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.storage_permission_not_granted), shadowOf(alert).getMessage().toString());
        assertTrue(started().stream().noneMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(THITabBarRoutesActivity.class.getName())));
    }

    @Test
    public void overlayPromptShowsOnceAndItsAnswerIsKept() throws Exception {
        // With all grants but no stored overlay answer, the overlay prompt appears after launch.
        AppTestSupport.grantAll();
        THIInitialActivity home = launch();
        AppTestSupport.waitFor(() -> showing(R.string.overlay_alert_message), 20000);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);

        // The neutral button opens the overlay settings screen for this package, with request code
        // 7001.
        ShadowActivity.IntentForResult overlay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        assertEquals("package:com.tormerix.thinclusivo", overlay.intent.getDataString());
        assertEquals(7001, overlay.requestCode);
        // A cancelled result leads to the restart notice.
        shadowOf(home).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(showing(R.string.restart_app));

        // OK restarts the app: it relaunches itself, then ends the process (kept from ending the test JVM)
        SecurityManager before = System.getSecurityManager();
        // NoExit turns the System.exit in the restart path into a SecurityException, which the
        // empty catch swallows.
        System.setSecurityManager(new NoExit());
        try {
            click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        } catch (SecurityException exit) {
            // System.exit(0)
        } finally {
            // Restored in finally, so the JVM-wide manager is back even if the click throws
            // something else.
            System.setSecurityManager(before);
        }
        // Before exiting, the app starts a MAIN intent with NEW_TASK | CLEAR_TASK; the relaunch
        // below is built from that same intent.
        Intent relaunch = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());

        // after the restart, the paths that lead to the prompt no longer show it
        Dialog last = ShadowDialog.getLatestDialog();
        // The latest dialog is taken before this line. Storage is then denied, so the relaunched
        // activity asks again, and refusing it at launch shows no alert. assertSame then proves
        // the overlay prompt did not come back.
        shadowOf(app).denyPermissions(STORAGE);
        THIInitialActivity again = Robolectric.buildActivity(THIInitialActivity.class, relaunch).setup().get();
        AppTestSupport.waitFor(() -> shadowOf(again).getLastRequestedPermission() != null, 10000);
        refuse(again, shadowOf(again).getLastRequestedPermission());
        assertSame(last, ShadowDialog.getLatestDialog());
    }


    @Test
    public void firstUseInstallsBundledPacketUnderInstalled() throws Exception {
        // The stored overlay answer keeps the overlay prompt away, so the first-use ProgressDialog
        // becomes the latest dialog.
        serve();
        AppTestSupport.grantAll();
        prefs().putBoolean("isOverlayAppsGranted_key", true).commit();
        THIInitialActivity home = launch();

        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 10000);
        ProgressDialog firstUse = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.first_use), shadowOf(firstUse).getTitle().toString());
        // first use ends when the dialog has closed and all four old ids are reported removed
        AppTestSupport.waitFor(() -> !firstUse.isShowing() && Stream.of("105", "1108", "1111", "1112").allMatch(id ->
                ShadowLog.getLogsForTag(THIPacketDownloadsManager.TAG).stream()
                        .anyMatch(log -> log.msg.equals("PACKET " + id + " UNINSTALLED"))), 20000);
        // The bundled packet ends up unpacked under Packet903 with its descriptor, data and media,
        // and its zip is removed.
        assertTrue(new File(DATA, "Packet903/Packet.xml").isFile());
        assertTrue(new File(DATA, "Packet903/data/InfoObj9031.xml").isFile());
        assertTrue(new File(DATA, "Packet903/media/maps/plan.png").isFile());
        assertFalse(new File(DATA, "Packet903.zip").exists());

        // Robolectric only records the started intent, so the routes activity is built from it by
        // hand.
        home.findViewById(R.id.bRoutes).performClick();
        THITabBarRoutesActivity routes = Robolectric.buildActivity(THITabBarRoutesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppTestSupport.pass(2000);
        routes.findViewById(R.id.bList).performClick();
        View screen = routes.getWindow().getDecorView();
        // The list shows the installed packet's route heading, and the counter reads "1 percurso".
        AppTestSupport.waitFor(() -> find(screen, "VISITA INCLUÍDA") != null, 10000);
        assertEquals("1 percurso", text(routes, R.id.tCountPOIS));
    }


    @Test
    public void missingPortugueseVoiceInstallsVocalizerFromServer() throws Exception {
        serve();
        // Launches with all grants and canInstallEmbedded2 set to false, then answers the voice
        // check without a pt-PT voice.
        THIInitialActivity home = afterFirstUse();
        answerVoiceCheck(home);
        // The missing voice leads to the install question; the positive button starts the
        // download.
        assertTrue(showing(R.string.INSTALL_VOCALIZER_INFORMATION_QUESTION));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // Waits up to 20000 ms for the installer intent, skipping and consuming any others started
        // before it.
        Intent installer = nextStarted(Intent.ACTION_VIEW, 20000);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        // The apk sits under DATA/NewTTS, byte-identical to the file the stub server serves, and
        // the downloaded zip is gone.
        assertEquals(new File(DATA, "NewTTS/vocalizer.apk").getAbsolutePath(), apk.getAbsolutePath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/contentserver/content/vocalization/newtts/vocalizer.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        assertFalse(new File(DATA, "NewTTS.zip").exists());
    }

    @Test
    public void vocalizerWithoutNetworkAlerts() throws Exception {
        // No server is started, and the active network is removed before answering, so the
        // download is never tried.
        THIInitialActivity home = afterFirstUse();
        answerVoiceCheck(home);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(showing(R.string.NO_INTERNET_WEBVIEW));
        // Gives delayed work 1000 ms to run; even then no installer is started and no NewTTS
        // folder appears.
        AppTestSupport.pass(1000);
        assertTrue(started().stream().noneMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        assertFalse(new File(DATA, "NewTTS").exists());
    }

    // helpers

    private void serve() throws Exception {
        // Serves the stub content folder on ports 80 and 443; the field lets tearDown stop it.
        server = ContentServer.start(new File("stubs/contentserver/content"), 80, 443);
    }

    private SharedPreferences.Editor prefs() {
        // Returns an editor only; each caller commits its own change.
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private THIInitialActivity launch() {
        // The package's launcher intent makes the activity start as it would from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.tormerix.thinclusivo");
        return Robolectric.buildActivity(THIInitialActivity.class, launcher).setup().get();
    }

    /** A start with the first use done and all permissions: the app checks the voices after the splash. */
    private THIInitialActivity afterFirstUse() throws Exception {
        AppTestSupport.grantAll();
        prefs().putBoolean("canInstallEmbedded2", false).commit();
        return launch();
    }

    /** The voice check returns, listing no pt-PT voice. */
    private void answerVoiceCheck(THIInitialActivity home) throws Exception {
        // The voice-check intent must be taken from the queue before its result can be delivered
        // against it.
        Intent check = nextStarted(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, 10000);
        // Lists English and Spanish voices only, so the app finds no Portuguese voice.
        Intent voices = new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES,
                new ArrayList<>(Arrays.asList("eng-GBR", "spa-ESP")));
        shadowOf(home).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, voices);
        // Runs the result handling so the install question is showing when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity with this action, skipping others. */
    private Intent nextStarted(String action, long ms) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        AppTestSupport.waitFor(() -> {
            Intent i;
            // Each non-matching intent is taken off the queue and dropped, so later checks no
            // longer see it.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    /** The activities started since the last look. */
    private List<Intent> started() {
        // Empties the queue, so a second call returns only intents started after the first.
        List<Intent> intents = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(i);
        }
        return intents;
    }

    private void refuse(Activity activity, ShadowActivity.PermissionsRequest request) {
        // Denied in the shadow before the callback, so any permission check the activity makes
        // while handling the result also sees a refusal.
        shadowOf(app).denyPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED, filled in for every requested permission.
        Arrays.fill(results, -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean showing(int message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", which no resource string matches, so
        // the check just returns false.
        return alert != null && alert.isShowing()
                && app.getString(message).equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    private static void later(long ms) {
        // Runs every main-looper task that falls due within the next ms milliseconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets everything through but System.exit. */
    private static class NoExit extends SecurityManager {
        /**
         * Allows every other permission, including replacing this manager afterwards.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Any System.exit becomes an exception carrying the status, instead of ending the test
            // JVM.
            throw new SecurityException("exit " + status);
        }
    }
}
