/*
 * Robolectric tests download, install, extend, trim, remove and update routes from the routes
 * screen, against the server that AppTestSupport starts. They check the files under
 * AppTestSupport.DATA, Packets.xml and the "additives_manager" preference. setUp resets the static
 * packet lists, the download manager's packetId and the activity's animation flag, empties the
 * data folder and registers ample /sdcard space. Tests steer the screen with click, which waits
 * 1.2 s for animations, and answer dialogs only after checking their message. Downloads run off
 * the main thread, so each test waits until the expected file exists and packetId is back to "",
 * which the tests take as the sign that no download is running.
 */
package com.tormerix.thinclusivo;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIAditivesManager;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIFeaturedPacketsListFragment;
import com.tormerix.thinclusivo.ui.THIInstalledPacketsListFragment;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download, install, add, remove and update routes and their additives. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The folder that route 901 unpacks into. Tests check single files in it to tell which parts
     * are installed.
     */
    private static final File P901 = new File(AppTestSupport.DATA, "Packet901");
    /**
     * This video is present only while 901's sign-language additive is installed, so its presence
     * shows that the additive was added or removed.
     */
    private static final File SIGN_VIDEO = new File(P901, "media/video/museum_lgp.mp4");
    private final Application app = RuntimeEnvironment.getApplication();
    private THITabBarRoutesActivity routes;

    @Before
    public void setUp() throws Exception {
        // The test JVM keeps the app's static state between tests; a new app process starts without it.
        THIDataProvider.clearOnlinePackets();
        THIDataProvider.clearInstalledPackets();
        THIDataProvider.clearFeaturedPackets();
        THIDataProvider.allPackets.clear();
        THIFeaturedPacketsListFragment.firstRun = true;
        THIInstalledPacketsListFragment.firstRun = false;
        // An empty packetId is the state that the waits below treat as no download running.
        THIPacketDownloadsManager.packetId = "";
        // The flag is private and static, so it is reset through reflection.
        ReflectionHelpers.setStaticField(THITabBarRoutesActivity.class, "onAnimationTableAdds", false);
        AppTestSupport.clearData();
        AppTestSupport.DATA.mkdirs();
        THIFileUtils.createBaseFolder();
        AppTestSupport.startServer();
        AppTestSupport.grantAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("canInstallEmbedded2", false).commit();
        // 100000 blocks each for the total, free and available counts. The space test drops these
        // to 1000 to trigger the insufficient-space message.
        ShadowStatFs.registerStats("/sdcard", 100000, 100000, 100000);
    }

    @Test
    public void downloadsRouteWithSignLanguageFromAvailableTab() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.tormerix.thinclusivo");
        THIInitialActivity home = Robolectric.buildActivity(THIInitialActivity.class, launcher).setup().get();
        home.findViewById(R.id.bRoutes).performClick();
        routes = Robolectric.buildActivity(THITabBarRoutesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Row 1 of the two available routes is 901.
        openAvailable(1);
        assertEquals(str(R.string.ROUTES_DOWNLOAD), text(R.id.bStartOrDownload));
        click(R.id.bStartOrDownload);
        // Sign language is chosen along with the route, which is selected by default, and
        // bActionAdditives confirms the choice.
        click(R.id.bActionLangGest);
        click(R.id.bActionAdditives);
        answer(str(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION2), DialogInterface.BUTTON_POSITIVE);

        // Both conditions are needed: the video shows the additive has arrived, and an empty
        // packetId shows the whole job has ended.
        AppTestSupport.waitFor(() -> SIGN_VIDEO.exists() && THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        assertTrue(new File(P901, "media/maps/plan.png").exists());
        // The downloaded archive is deleted after extraction.
        assertFalse(new File(AppTestSupport.DATA, "Packet901.zip").exists());
        assertTrue(read(new File(AppTestSupport.DATA, "Packets.xml")).contains("<Id>901</Id>"));
        // The preference keeps one entry per packet: the id, its installed types separated by
        // commas, and a closing ";".
        assertEquals("901,THIPacketNormalType,THIPacketAditiveSignLanguageType;", additivesPref());
        // After the install the details stay on the downloaded route, which is now the only one in
        // its list.
        assertEquals("MUSEU EXEMPLO", text(R.id.routeName));
        assertEquals("1 de 1 percursos", text(R.id.tCountPOIS));
        assertEquals(str(R.string.ROUTES_START), text(R.id.bStartOrDownload));

        // back to Available, whose last row was the one downloaded: the new list's first route
        click(R.id.bMap);
        assertEquals("ROTA EXEMPLO", text(R.id.routeName));
        assertEquals("1 de 1 percursos", text(R.id.tCountPOIS));
    }

    @Test
    public void downloadBarShowsEachRunningDownload() throws Exception {
        routes = openRoutes();
        // Row 0 is 900 (Rota Exemplo).
        openAvailable(0);
        click(R.id.bStartOrDownload);
        click(R.id.bActionLangGest);
        // Sign language and audio description are both chosen, so three downloads start.
        click(R.id.bActionAudioDesc);
        click(R.id.bActionAdditives);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION2), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // only the answer runs: the downloads start, and their progress waits on the main thread
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();

        // The downloads window and its bar container are private statics of THIApplication, read
        // through reflection.
        ViewGroup bars = ReflectionHelpers.getStaticField(THIApplication.class, "scrollViewContainner");
        View window = ReflectionHelpers.getStaticField(THIApplication.class, "rlDownloads");
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals(3, bars.getChildCount());
        assertEquals("Rota Exemplo", barText(bars, 0, R.id.tPacketName));
        // Each additive's bar is labelled with the additive's name, " - ", and then the route's
        // name.
        assertEquals(str(R.string.text_add_lang_gest) + " - Rota Exemplo", barText(bars, 1, R.id.tPacketName));
        assertEquals(str(R.string.text_add_audio_desc) + " - Rota Exemplo", barText(bars, 2, R.id.tPacketName));
        assertEquals("0%", barText(bars, 0, R.id.tPercent));
        final List<String> percents = new ArrayList<>();
        ((TextView) bars.getChildAt(0).findViewById(R.id.tPercent)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { percents.add(s.toString()); }
        });

        View toggle = ReflectionHelpers.getStaticField(THIApplication.class, "buttonOpenCloseDownloads");
        // The first tap collapses the window to a width of 76, and the second tap restores the
        // full screen width.
        toggle.performClick();
        assertEquals(76, ((WindowManager.LayoutParams) window.getLayoutParams()).width);
        toggle.performClick();
        assertEquals(THIApplication.getScreenWidth(), ((WindowManager.LayoutParams) window.getLayoutParams()).width);

        AppTestSupport.waitFor(() -> THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        assertTrue(percents.contains("100%"));
        // More than two recorded values means the bar showed some progress between its start and
        // 100%.
        assertTrue(percents.size() > 2);
        assertTrue(new File(AppTestSupport.DATA, "Packet900/media/audio/poi2_cd.mp3").exists());
        assertTrue(new File(AppTestSupport.DATA, "Packet900/media/video/route_lgp.mp4").exists());
        // The statics are read again after the downloads have ended.
        bars = ReflectionHelpers.getStaticField(THIApplication.class, "scrollViewContainner");
        window = ReflectionHelpers.getStaticField(THIApplication.class, "rlDownloads");
        // When every download has finished, the bars are removed and the window is hidden.
        assertEquals(0, bars.getChildCount());
        assertEquals(View.GONE, window.getVisibility());

        // back to Available: its details fragment loads the next route's image while it is detached
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on any thread without a handler are collected here instead of ending
        // the run, and the list is asserted empty after the switch.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        click(R.id.bMap);
        assertEquals("MUSEU EXEMPLO", text(R.id.routeName));
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    @Config(shadows = ShadowOverlayRefused.class)
    public void downloadRunsWhenTheDownloadsWindowIsRefused() throws Exception {
        routes = openRoutes();
        openAvailable(1);
        click(R.id.bStartOrDownload);
        click(R.id.bActionAdditives);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs every task queued on the main looper, including the attempt to add the refused
        // window.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Packet.xml appearing shows that the download went ahead even though the downloads window
        // could not be shown.
        AppTestSupport.waitFor(() -> new File(P901, "Packet.xml").exists() && THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        assertTrue(read(new File(AppTestSupport.DATA, "Packets.xml")).contains("<Id>901</Id>"));
    }

    /** A device where the app may not draw over other apps: adding the overlay window fails. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class ShadowOverlayRefused extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only application-overlay windows are refused; other windows are passed to the normal
            // shadow.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                view.setLayoutParams(params); // as the window manager does before it asks for the window
                throw new WindowManager.BadTokenException("permission denied for window type 2038");
            }
            super.addView(view, params);
        }
    }

    @Test
    public void downloadRefusedWithoutSpaceOrRouteOrSelection() throws Exception {
        routes = openRoutes();
        openAvailable(1);
        // 1000 blocks is below what the route needs, so the download is refused before the actions
        // menu opens.
        ShadowStatFs.registerStats("/sdcard", 1000, 1000, 1000);
        click(R.id.bStartOrDownload);
        assertEquals(str(R.string.insuficient_space_text), message());
        // The actions menu stays hidden because the space check stops the flow before it.
        assertEquals(View.GONE, routes.findViewById(R.id.menuPacketActions).getVisibility());

        ShadowStatFs.registerStats("/sdcard", 100000, 100000, 100000);
        click(R.id.bStartOrDownload);
        // Tapping the route option deselects it, so confirming with nothing chosen gives
        // NO_ADDITIVES_INSTALL2.
        click(R.id.bActionPercurso);
        click(R.id.bActionAdditives);
        assertEquals(str(R.string.NO_ADDITIVES_INSTALL2), message());
        // Sign language alone is refused for a route that is not installed; the message asks for
        // the route to be chosen too.
        click(R.id.bActionLangGest);
        click(R.id.bActionAdditives);
        assertEquals(str(R.string.MUST_SELECT_PACKET) + str(R.string.text_add_packet), message());
        AppTestSupport.pass(500);
        // None of the refused attempts created the route folder or started a download.
        assertFalse(P901.exists());
        assertEquals("", THIPacketDownloadsManager.packetId);
    }

    @Test
    public void addsSignLanguageToInstalledRoute() throws Exception {
        AppTestSupport.install(901);
        routes = openRoutes();
        openInstalled();
        // The sign-language button stays hidden while the additive is not installed.
        assertEquals(View.GONE, routes.findViewById(R.id.bLingGest).getVisibility());
        click(R.id.bMenuAditivos2);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.bInstallAditives).getVisibility());
        // the open menu shows "Update" below "Remove", clear of "Cancel"; closed, it is out of sight
        View update = routes.findViewById(R.id.bUpdateRoute);
        int screenHeight = routes.findViewById(R.id.RootView).getHeight();
        assertTrue(update.getTop() > routes.findViewById(R.id.bRemoveRoute).getBottom() && update.getBottom() < screenHeight);
        assertTrue(routes.findViewById(R.id.bCancelMenu).getTop() >= update.getBottom());
        click(R.id.bInstallAditives);
        // After the tap the menu slides down until the Update button is below the screen.
        assertTrue(update.getTop() >= screenHeight);
        // The route itself is already installed, so its option is hidden in this flow.
        assertEquals(View.GONE, routes.findViewById(R.id.bActionPercurso).getVisibility());
        click(R.id.bActionLangGest);
        click(R.id.bActionAdditives);
        answer(str(R.string.ADDITIVE_INSTALL_DOWNLOAD_QUESTION), DialogInterface.BUTTON_POSITIVE);

        AppTestSupport.waitFor(() -> SIGN_VIDEO.exists() && THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        assertTrue(new File(P901, "media/video/painting_lgp.mp4").exists());
        // The additive is unpacked into the existing Packet901 folder, and no nested THIDataFiles
        // folder is created.
        assertFalse(new File(AppTestSupport.DATA, "THIDataFiles/Packet901").exists());
        assertEquals("901,THIPacketNormalType,THIPacketAditiveSignLanguageType;", additivesPref());
        // Once the additive is installed, the sign-language button appears in the details.
        assertEquals(View.VISIBLE, routes.findViewById(R.id.bLingGest).getVisibility());

        // everything installed: the menu offers no install
        click(R.id.bMenuAditivos2);
        assertEquals(View.GONE, routes.findViewById(R.id.bInstallAditives).getVisibility());
    }

    @Test
    public void removesWholeRoute() throws Exception {
        AppTestSupport.install(901);
        routes = openRoutes();
        openInstalled();
        click(R.id.bMenuAditivos2);
        click(R.id.bRemoveRoute);
        // In remove mode the route option is chosen by default, so confirming removes the whole
        // packet.
        click(R.id.bActionAdditives);
        answer(str(R.string.ROUTE_DELETE_DOWNLOAD_QUESTION), DialogInterface.BUTTON_POSITIVE);

        AppTestSupport.waitFor(() -> !P901.exists(), 20000);
        AppTestSupport.pass(1000);
        // Removing the packet clears its entry, which leaves the preference as an empty string.
        assertEquals("", additivesPref());
        assertFalse(read(new File(AppTestSupport.DATA, "Packets.xml")).contains("<Id>901</Id>"));
        assertEquals(str(R.string.ROUTE_DETAIL_DELETED_MESSAGE), message());
    }

    @Test
    public void removesOnlySignLanguageAndRestoresRoute() throws Exception {
        installWithSignLanguage();
        routes = openRoutes();
        openInstalled();
        click(R.id.bMenuAditivos2);
        click(R.id.bRemoveRoute);
        click(R.id.bActionAdditives);
        // In remove mode nothing is chosen at first, so confirming straight away gives
        // NO_ADDITIVES_REMOVE2.
        assertEquals(str(R.string.NO_ADDITIVES_REMOVE2), message());
        click(R.id.bActionLangGest);
        click(R.id.bActionAdditives);
        answer(str(R.string.ADDITIVE_DELETE_DOWNLOAD_QUESTION), DialogInterface.BUTTON_POSITIVE);
        // Removing an additive shows a progress dialog while the route is restored.
        assertEquals(str(R.string.ADITIVE_RESTORE_MESSAGE), shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        // The route must be back (Packet.xml present) and the sign video gone, with no download
        // still running.
        AppTestSupport.waitFor(() -> !SIGN_VIDEO.exists() && new File(P901, "Packet.xml").exists()
                && THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        assertTrue(new File(P901, "media/maps/plan.png").exists());
        // The sign-language type is dropped from 901's entry, and the route type stays.
        assertEquals("901,THIPacketNormalType;", additivesPref());
    }

    @Test
    public void updatesRouteOnlyThroughCustomDialog() throws Exception {
        installWithSignLanguage();
        routes = openRoutes();
        openInstalled();
        click(R.id.bMenuAditivos2);
        click(R.id.bUpdateRoute);
        click(R.id.bActionAdditives);
        // The update flow also starts with nothing chosen.
        assertEquals(str(R.string.NO_ADDITIVES_UPDATE2), message());
        click(R.id.bActionPercurso);
        // Choosing the route opens a custom dialog with two buttons, not an AlertDialog.
        click(R.id.bActionAdditives);

        Dialog custom = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION_3),
                ((TextView) custom.findViewById(R.id.update_dialog_message_textview)).getText().toString());
        assertEquals("Apenas o percurso", ((TextView) custom.findViewById(R.id.update_packet_only_button)).getText().toString());
        assertEquals("Percurso com todas as opções", ((TextView) custom.findViewById(R.id.update_all_packet_options)).getText().toString());
        // The cover is deleted so that its return shows the route was downloaded again.
        new File(P901, "media/images/cover.png").delete();
        custom.findViewById(R.id.update_packet_only_button).performClick();

        AppTestSupport.waitFor(() -> new File(P901, "media/images/cover.png").exists()
                && THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        // The route-only update leaves the packet without its sign language, and the preference
        // records this.
        assertFalse(SIGN_VIDEO.exists());
        assertEquals("901,THIPacketNormalType;", additivesPref());
    }

    @Test
    public void updatesRouteWithAllOptionsThroughCustomDialog() throws Exception {
        installWithSignLanguage();
        routes = openRoutes();
        openInstalled();
        click(R.id.bMenuAditivos2);
        click(R.id.bUpdateRoute);
        click(R.id.bActionPercurso);
        click(R.id.bActionAdditives);
        // Both files are deleted so that their return shows the route and its installed additive
        // were both downloaded.
        SIGN_VIDEO.delete();
        new File(P901, "media/images/cover.png").delete();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_all_packet_options).performClick();

        AppTestSupport.waitFor(() -> SIGN_VIDEO.exists() && THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        assertTrue(new File(P901, "media/images/cover.png").exists());
        assertEquals("901,THIPacketNormalType,THIPacketAditiveSignLanguageType;", additivesPref());
    }

    @Test
    public void updateOffersNothingForUnregisteredFeaturedRoute() throws Exception {
        AppTestSupport.install(900);
        // The stored additives list is emptied and a new static manager replaces the loaded one,
        // so route 900 is not registered with any type.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("additives_manager", "").commit();
        THIPacketDownloadsManager.aditivesManager = new THIAditivesManager();
        routes = openRoutes();
        // Featured tab, row 0: route 900.
        openRow(1, 0);
        click(R.id.bMenuAditivos2);
        click(R.id.bUpdateRoute);
        // An unregistered route gets NO_ADDITIVES_UPDATE as soon as Update is tapped, before any
        // option is chosen.
        assertEquals(str(R.string.NO_ADDITIVES_UPDATE), message());
    }

    /** Route 901 installed, then its sign language added through the app's download manager. */
    private void installWithSignLanguage() throws Exception {
        AppTestSupport.install(901);
        // The current manager is saved to the preferences before the screen reads them.
        THIUserDefaults.saveAditivesManager(THIPacketDownloadsManager.aditivesManager, app);
        routes = openRoutes();
        openInstalled();
        click(R.id.bMenuAditivos2);
        click(R.id.bInstallAditives);
        click(R.id.bActionLangGest);
        click(R.id.bActionAdditives);
        answer(str(R.string.ADDITIVE_INSTALL_DOWNLOAD_QUESTION), DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(() -> SIGN_VIDEO.exists() && THIPacketDownloadsManager.packetId.equals(""), 30000);
        AppTestSupport.pass(300);
        // The set-up screen is finished so that the calling test opens a routes activity of its
        // own.
        routes.finish();
    }

    private THITabBarRoutesActivity openRoutes() {
        return Robolectric.buildActivity(THITabBarRoutesActivity.class, new Intent(app, THITabBarRoutesActivity.class)).setup().get();
    }

    /** Waits for the Available list (the first screen when nothing featured is installed) and opens a row. */
    private void openAvailable(int row) throws Exception {
        openRow(2, row);
    }

    /** Installed tab, first row, details. */
    private void openInstalled() throws Exception {
        // The test waits until the first tab shows at least one row, so the Installed button is
        // pressed on a settled screen.
        AppTestSupport.waitFor(() -> list() != null && list().getCount() > 0, 20000);
        click(R.id.bList);
        openRow(1, 0);
    }

    /** Waits for the shown list to hold the given number of rows and opens one of them. */
    private void openRow(int rows, int row) throws Exception {
        AppTestSupport.waitFor(() -> list() != null && list().getCount() == rows, 20000);
        ListView list = list();
        // Position and id are both the row index. The row view is built new rather than taken from
        // the screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppTestSupport.pass(500);
    }

    private ListView list() {
        return routes.findViewById(android.R.id.list);
    }

    /** Taps a view and lets the screen's animations (about 1 s) run. */
    private void click(int id) throws Exception {
        routes.findViewById(id).performClick();
        // 1200 ms covers the screen's animations of about a second.
        AppTestSupport.pass(1200);
    }

    private void answer(String expectedMessage, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedMessage, shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        // The main looper is idled so that the work the answer queued runs before the test
        // continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String text(int id) {
        return ((TextView) routes.findViewById(id)).getText().toString();
    }

    private static String barText(ViewGroup bars, int i, int id) {
        return ((TextView) bars.getChildAt(i).findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private String additivesPref() {
        // Returns null when the preference was never written, and "" once every entry has been
        // removed.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("additives_manager", null);
    }

    private static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
