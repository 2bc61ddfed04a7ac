/*
 * Robolectric tests drive the routes screen (THITabBarRoutesActivity) against the server that
 * AppTestSupport.startServer starts. Each test installs sample packets by id, opens the screen and
 * reads its lists, details views and dialogs. setUp waits for the application's start-up thread to
 * end, then clears the static packet lists and the fragments' firstRun flags. All tests share one
 * JVM, so without this reset rows and first-use state from one test would carry into the next.
 * Tests poll with waitForRows or waitForDialog, which let the main looper run through
 * AppTestSupport.pass, and then assert on texts, tab indexes and dialog messages.
 */
package com.tormerix.thinclusivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIFeaturedPacketsListFragment;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THIInstalledPacketsListFragment;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;
import com.tormerix.thinclusivo.ui.tablecells.THIOnlineRouteCellCustomAdapter;
import com.tormerix.thinclusivo.ui.tablecells.THIRouteCellCustomAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The routes catalogue (Featured, Installed, Available tabs, route details, side-loaded packets). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private Application app;
    /**
     * The activity under test. Every helper below reads its views from here, so each test must
     * assign it through open() or Robolectric.buildActivity before calling them.
     */
    private THITabBarRoutesActivity routes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.startServer();
        // the app's start rebuilds Packets.xml on a thread; let it end before the data is cleared
        AppTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith("com.tormerix.thinclusivo.ui.THIApplication"))), 10000);
        // the tests share a JVM: static state starts as in a new process
        THIDataProvider.clearInstalledPackets();
        // The featured and online lists are cleared as well as the installed one. A test that
        // finds the Available tab would otherwise see packets that an earlier test fetched.
        THIDataProvider.clearFeaturedPackets();
        THIDataProvider.clearOnlinePackets();
        THIDataProvider.allPackets.clear();
        // Both list fragments start as on first use. The tests that expect an empty Featured tab
        // to move on to the Available tab depend on this state.
        THIFeaturedPacketsListFragment.firstRun = true;
        THIInstalledPacketsListFragment.firstRun = true;
        AppTestSupport.freshDevice();
        new File(AppTestSupport.DATA, "cover").mkdirs();
    }

    @Test
    public void featuredTabListsFeaturedRoutesAndOpensDetails() throws Exception {
        // Sample packets: 900 is PT and featured, 901 is PT and not featured, and 902 is English.
        AppTestSupport.install(900);
        AppTestSupport.install(901);
        AppTestSupport.install(902);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.tormerix.thinclusivo");
        // The home screen is started from the launcher intent so that the test checks the intent
        // its Routes button really builds.
        THIInitialActivity home = Robolectric.buildActivity(THIInitialActivity.class, launcher).setup().get();
        home.findViewById(R.id.bRoutes).performClick();
        // getNextStartedActivity returns the intent that home asked to start without running it,
        // so the next step builds the activity from that intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(THITabBarRoutesActivity.class.getName(), intent.getComponent().getClassName());
        routes = Robolectric.buildActivity(THITabBarRoutesActivity.class, intent).setup().get();
        // One row is expected because only packet 900 passes both the featured filter and the
        // language filter.
        waitForRows(1);

        assertEquals("Destaques", text(R.id.bDestaques));
        // only the PT featured packet (900): 901 is not featured, 902 is English
        assertEquals(Arrays.asList("ROTA EXEMPLO"), rowTexts(R.id.routeName));
        // the featured cell sets the dates and keeps them hidden
        assertEquals(Arrays.asList(), rowTexts(R.id.routeDate));
        // With a count of 1 the label uses the singular form, "1 percurso". With 2 it reads "2
        // percursos", as in the Installed test below.
        assertEquals("1 percurso", text(R.id.tCountPOIS));
        // no route chosen in list mode: no start / download bar
        assertEquals(View.GONE, view(R.id.bottomBar).getVisibility());

        // A row click switches the tab from list mode to details mode. The bottom bar appears, and
        // the count becomes the position over the total, here "1 de 1 percursos".
        clickRow(0);
        assertEquals(View.VISIBLE, view(R.id.bottomBar).getVisibility());
        assertEquals("ROTA EXEMPLO", text(R.id.routeName));
        assertEquals("1 de 1 percursos", text(R.id.tCountPOIS));
        // The route is already installed, so the action button offers to start the route rather
        // than to download it.
        assertEquals(routes.getString(R.string.ROUTES_START), text(R.id.bStartOrDownload));
    }

    @Test
    public void installedTabListsInstalledRoutesOfTheLanguage() throws Exception {
        AppTestSupport.install(900);
        AppTestSupport.install(901);
        AppTestSupport.install(902);
        open();
        // The first wait is for the Featured tab's single row, so the Installed button is pressed
        // only after the screen has settled.
        waitForRows(1);
        routes.findViewById(R.id.bList).performClick();
        waitForRows(2);

        // Installed cells show the name in tName, where featured cells use routeName. 902 is left
        // out because its language is English.
        assertEquals(Arrays.asList("ROTA EXEMPLO", "MUSEU EXEMPLO"), rowTexts(R.id.tName));
        assertEquals("2 percursos", text(R.id.tCountPOIS));
    }

    @Test
    public void installedTabWithNothingInstalledShowsNoInstalledPackets() throws Exception {
        open();
        // first use with no featured route: the screen moves to the Available tab
        waitForRows(2);
        // Lets 600 ms of looper time pass so the move to the Available tab finishes before the
        // Installed button is pressed.
        AppTestSupport.pass(600);
        routes.findViewById(R.id.bList).performClick();
        // With no installed packet the tab shows a dialog instead of an empty list.
        waitForDialog(R.string.NO_INSTALLED_PACKETS);
    }

    @Test
    public void availableTabListsServerRoutes() throws Exception {
        open();
        // nothing installed: the first use moves from the empty Featured tab to the Available tab
        waitForRows(2);

        // Tab index 3 is Available. The no-network test shows that index 1 is Featured.
        assertEquals(3, routes.getActualTab());
        // Names are shown upper-cased: the server's "Rota Exemplo" (checked on the packet below)
        // is shown as "ROTA EXEMPLO".
        assertEquals(Arrays.asList("ROTA EXEMPLO", "MUSEU EXEMPLO"), rowTexts(R.id.tName));
        assertEquals(Arrays.asList("PERCURSO DE TESTE", "VISITA COM PLANTA"), rowTexts(R.id.tSubtitle));
        // THIDataProvider.getRoutesByXML on the server's list
        THIPacket[] online = THIDataProvider.getOnlinePackets();
        assertEquals(2, online.length);
        assertEquals(900, online[0].getId());
        assertEquals("Rota Exemplo", online[0].getName());
        assertEquals(THILanguage.PT, online[0].getLanguage());
        assertEquals(901, online[1].getId());
        assertEquals("Museu Exemplo", online[1].getName());
        assertEquals(THILanguage.PT, online[1].getLanguage());
    }

    @Test
    public void availableTabLeavesOutInstalledRoutes() throws Exception {
        AppTestSupport.install(901);
        open();
        // 901 is installed but not featured, so the Featured tab is empty and first use moves on
        // to Available. Only 900 is still available there.
        waitForRows(1);

        assertEquals(3, routes.getActualTab());
        assertEquals(Arrays.asList("ROTA EXEMPLO"), rowTexts(R.id.tName));
    }

    @Test
    public void availableTabWithoutNetworkKeepsTheTab() throws Exception {
        AppTestSupport.install(900);
        open();
        waitForRows(1);
        // Clearing the active network makes the connectivity check fail before the Available tab
        // loads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // bMap switches to the Available tab.
        routes.findViewById(R.id.bMap).performClick();
        AppTestSupport.pass(300);

        // The dialog is checked once, without polling, because pass(300) has already let the
        // click's work run.
        assertDialog(R.string.NO_INTERNET_WEBVIEW);
        // The screen stays on the Featured tab (1) and keeps its row in place of the list it could
        // not fetch.
        assertEquals(1, routes.getActualTab());
        assertEquals(Arrays.asList("ROTA EXEMPLO"), rowTexts(R.id.routeName));
    }

    @Test
    public void availableTabWithEmptyServerListSaysNoneAvailable() throws Exception {
        // the server has no Spanish packets
        THIUserDefaults.setUserLanguage(THILanguage.ES, app);
        open();
        waitForDialog(R.string.LIST_ONLINE_ROUTES_NO_AVAILABLE_MESSAGE);
        // The tab still switches to Available (3); only the empty server list produces the
        // message.
        assertEquals(3, routes.getActualTab());
    }

    @Test
    public void detailsStepThroughTheTabsRoutesAndStopAtItsEnds() throws Exception {
        AppTestSupport.install(900);
        AppTestSupport.install(901);
        // 902 is relabelled PT, so three PT routes are installed. 900 and 902 are the featured
        // ones.
        installAsPortuguese(902);
        open();
        // Two featured rows are shown first, and then the Installed tab lists three.
        waitForRows(2);
        routes.findViewById(R.id.bList).performClick();
        waitForRows(3);

        clickRow(0);
        assertEquals("ROTA EXEMPLO", text(R.id.routeName));
        assertEquals("Percurso de teste", text(R.id.routeTitle));
        // The date label joins the packet's start and end dates with " a ".
        assertEquals("2024-01-01 a 2030-12-31", text(R.id.routeDate));
        assertNotNull(((ImageView) view(R.id.routeImage)).getDrawable());
        // the description is loaded into the WebView by a 100 ms timer
        waitUntil(() -> shadowOf((WebView) view(R.id.webView1)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) view(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("Descrição do percurso."));
        assertEquals("1 de 3 percursos", text(R.id.tCountPOIS));

        // A leftward swipe moves the details to the next route in the tab's own list order.
        swipeLeft();
        assertEquals("MUSEU EXEMPLO", text(R.id.routeName));
        swipeLeft();
        assertEquals("SAMPLE WALK", text(R.id.routeName));
        assertEquals("3 de 3 percursos", text(R.id.tCountPOIS));
        // A swipe past the last route leaves the details and the count unchanged.
        swipeLeft();
        assertEquals("SAMPLE WALK", text(R.id.routeName));
        assertEquals("3 de 3 percursos", text(R.id.tCountPOIS));

        routes.findViewById(R.id.bPrevious).performClick();
        AppTestSupport.pass(300);
        assertEquals("MUSEU EXEMPLO", text(R.id.routeName));

        // the Featured tab steps through its own list: 900, then 902
        routes.findViewById(R.id.bDestaques).performClick();
        AppTestSupport.pass(300);
        assertEquals("ROTA EXEMPLO", text(R.id.routeName));
        // Previous on the first featured route stays put, just as the swipe does at the other end.
        routes.findViewById(R.id.bPrevious).performClick();
        AppTestSupport.pass(300);
        assertEquals("ROTA EXEMPLO", text(R.id.routeName));
        assertEquals("1 de 2 percursos", text(R.id.tCountPOIS));
        routes.findViewById(R.id.bNext).performClick();
        AppTestSupport.pass(300);
        assertEquals("SAMPLE WALK", text(R.id.routeName));
        assertEquals("2 de 2 percursos", text(R.id.tCountPOIS));
        // The content description puts the ALT_COUTING_FEATURED string before the visible count,
        // so a screen reader announces which list is being counted.
        assertEquals(routes.getString(R.string.ALT_COUTING_FEATURED) + " 2 de 2 percursos", view(R.id.tCountPOIS).getContentDescription().toString());
    }

    @Test
    public void autoVocalizationReadsTheRoutesNameTitleAndDescription() throws Exception {
        installAsPortuguese(902);
        // commit writes the preference synchronously, so the activity reads it when it opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("THIAutoVocalization", true).commit();
        // Clearing the static engine in THIUtils makes the app create a new TextToSpeech in this
        // test. getLastTextToSpeechInstance then refers to that instance.
        ReflectionHelpers.setStaticField(THIUtils.class, "textToSpeech", null);
        open();
        waitForRows(1);
        clickRow(0);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test calls the init listener with SUCCESS itself, and the spoken text is read after
        // this call.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = tts.getLastSpokenText();
        // The spoken text is the name, ". ", the title, ". ", and then the description.
        assertTrue(spoken, spoken.startsWith("Sample Walk. Test route. ") && spoken.contains("A short walk with two stops."));
    }

    @Test
    public void installedTabShowsTheChosenFeaturedRouteSizedToTheFont() throws Exception {
        AppTestSupport.install(900);
        installAsPortuguese(902);
        // Font size 11 maps to 18 points, as the trailing note says, and the assertion below
        // scales by this value.
        THIUserDefaults.setDescriptionFontSize(11, app); // 18 points
        open();
        // Two featured rows, 900 and 902, so row 1 is 902 (SAMPLE WALK).
        waitForRows(2);
        clickRow(1);
        assertEquals("SAMPLE WALK", text(R.id.routeName));
        // the Installed tab opens on its first route, in a details screen of its own
        routes.findViewById(R.id.bList).performClick();
        AppTestSupport.pass(1000);
        assertEquals("ROTA EXEMPLO", text(R.id.routeName));
        // The vocalization button's width scales from 71 at 12 points: 71 × 18 / 12 = 1278 / 12,
        // which is 106 in integer division.
        assertEquals(71 * 18 / 12, view(R.id.bVoc).getLayoutParams().width);
    }

    @Test
    public void recycledRouteCellsShowOnlyTheirOwnRowsImage() throws Exception {
        AppTestSupport.install(900);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        // Row 0 has a server image URL, row 1 has no image, and row 2 has a local file name. All
        // three rows belong to packet 900.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "routeName", "routeDesc", "img", "id"});
        rows.addRow(new Object[]{"0", "Rota", null, "http://packets.example/packets/900/media/images/cover.png", 900});
        rows.addRow(new Object[]{"0", "Rota", null, null, 900});
        rows.addRow(new Object[]{"0", "Rota", null, "list.png", 900});

        // Available list: a row without an image after one whose image has loaded
        THIOnlineRouteCellCustomAdapter online = new THIOnlineRouteCellCustomAdapter(activity, rows);
        View cell = online.getView(0, null, parent);
        ImageView image = cell.findViewById(R.id.bgCellImage);
        // The server image has finished loading once the drawable is a BitmapDrawable.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // Rebinding the same cell to a row with no image must show the no_img_list placeholder,
        // not the bitmap left from row 0.
        online.getView(1, cell, parent);
        assertEquals(R.mipmap.no_img_list, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Installed list: a local image bound while the server image is still loading
        THIRouteCellCustomAdapter installed = new THIRouteCellCustomAdapter(activity, rows);
        cell = installed.getView(0, null, parent);
        // The cell is recycled to the local-image row while row 0's server load may still be
        // running.
        installed.getView(2, cell, parent);
        ImageView local = cell.findViewById(R.id.bgCellImage);
        Drawable shown = local.getDrawable();
        AppTestSupport.pass(1500);
        // After 1.5 s the drawable must be the same object as before, which shows that the late
        // server load did not replace the local image.
        assertSame(shown, local.getDrawable());
    }

    @Test
    public void sideloadedPacketIsInstalledWhenTheInstalledTabOpens() throws Exception {
        File zip = AppTestSupport.sideload(901);
        // a second zip cut short: it is neither installed nor deleted
        File cut = AppTestSupport.sideload(902);
        byte[] bytes = Files.readAllBytes(cut.toPath());
        // Only the first half of the bytes is kept, so the archive ends partway through.
        Files.write(cut.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        open();
        // Nothing is installed yet, so the screen first lands on Available with the server's two
        // rows. The side-loaded zips are picked up only when the Installed tab opens.
        waitForRows(2);
        routes.findViewById(R.id.bList).performClick();
        waitForRows(1);

        assertEquals(Arrays.asList("MUSEU EXEMPLO"), rowTexts(R.id.tName));
        // The complete zip is removed once it has been unpacked into Packet901.
        assertFalse(zip.exists());
        assertTrue(new File(AppTestSupport.DATA, "Packet901/Packet.xml").exists());
        String packets = new String(Files.readAllBytes(new File(AppTestSupport.DATA, "Packets.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(packets.contains("<Id>901</Id>"));
        assertFalse(packets.contains("<Id>902</Id>"));
        assertTrue(cut.exists());
    }

    // ---- helpers

    /** Opens the routes screen with the intent home's bRoutes builds. */
    private void open() {
        // setup() runs create, start and resume, so the first tab starts loading before this
        // returns.
        routes = Robolectric.buildActivity(THITabBarRoutesActivity.class, new Intent(app, THITabBarRoutesActivity.class)).setup().get();
    }

    /** Installs a sample packet re-labelled as Portuguese (a third PT route). */
    private void installAsPortuguese(int id) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The download URL is built from the packet id. The archive is read entry by entry and
        // copied into a new archive in memory.
        try (InputStream in = new URL("http://packets.example/Download.ashx?pckD=androidSmartphone&v=2&pid=" + id).openStream();
             ZipInputStream zin = new ZipInputStream(in); ZipOutputStream zout = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // readAllBytes on a ZipInputStream reads only the current entry.
                byte[] b = zin.readAllBytes();
                if (e.getName().equals("Packet.xml"))
                    b = new String(b, StandardCharsets.UTF_8).replace("<Language>EN</Language>", "<Language>PT</Language>").getBytes(StandardCharsets.UTF_8);
                // Each copy carries only the entry name; the other entries' bytes are written
                // unchanged.
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(b);
            }
        }
        try (FileOutputStream f = new FileOutputStream(new File(AppTestSupport.DATA, "Packet" + id + ".zip"))) {
            f.write(out.toByteArray());
        }
        // The rewritten archive goes through the app's own zip install, as a downloaded packet
        // would.
        THIPacketManagementUtils.installZipPacket(id, "THIDataFiles/Packet" + id + ".zip");
    }

    private View view(int id) {
        return routes.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ListView list() {
        return (ListView) routes.findViewById(android.R.id.list);
    }

    /** Waits, letting frames run so that the list lays out its rows. */
    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of wall-clock time. Each pass(100) advances the looper while the
        // loop waits.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting " + (list() == null ? "nolist" : list().getAdapter() + " " + (list().getAdapter() == null ? -1 : list().getAdapter().getCount()) + " " + list().getChildCount()));
            AppTestSupport.pass(100);
        }
    }

    private void waitForRows(int n) throws Exception {
        // The count must be exactly n. At least one child must also be laid out, because the
        // adapter can report its count before the list has drawn any rows.
        waitUntil(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == n && list().getChildCount() > 0);
    }

    private View row(int pos) {
        // Each call builds a new row view with no view to reuse, so reading a row does not depend
        // on what is scrolled on screen.
        return list().getAdapter().getView(pos, null, list());
    }

    /** The texts of one view in each row, as shown (scrolled into view). */
    private List<String> rowTexts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            TextView t = row(i).findViewById(id);
            // Rows whose view is hidden are skipped. This is why the featured cells' hidden dates
            // give an empty list.
            if (t.getVisibility() == View.VISIBLE)
                texts.add(t.getText().toString());
        }
        return texts;
    }

    private void clickRow(int pos) throws Exception {
        // The item id passed is 0; the click is told apart only by its position.
        list().performItemClick(row(pos), pos, 0);
        AppTestSupport.pass(300);
    }

    private void swipeLeft() throws Exception {
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp. The finger moves 150 px to the left (300 to 150)
        // with 5 px of vertical drift.
        routes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        routes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 290, 400, 0));
        routes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 405, 0));
        routes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 405, 0));
        AppTestSupport.pass(300);
    }

    private void assertDialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog must be showing, not only created.
        assertTrue(dialog.isShowing());
        assertEquals(routes.getString(message), shadowOf(dialog).getMessage().toString());
    }

    private void waitForDialog(int message) throws Exception {
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null", so a dialog without a message fails
            // the check instead of throwing while the loop polls.
            return d != null && d.isShowing() && routes.getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }
}
