/*
 * Robolectric tests of the POI screens, from starting an installed route on the Routes screen to
 * the POI list, details, related POIs, author biography and image gallery. Setup installs packets
 * 900 and 901 and gives every media file a 60000 ms duration, so any audio path can prepare.
 * Robolectric records started activities instead of launching them, so each test builds the next
 * screen from the intent the previous one started. Results returning to a screen are delivered by
 * hand. Page scripts in web views do not run, so their effect is replayed by passing the app links
 * they would open to the web view client.
 */
package com.tormerix.thinclusivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.ui.THIAuthorDetail;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import info.androidhive.imageslider.FullScreenViewActivity;
import info.androidhive.imageslider.GridViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.tormerix.thinclusivo.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** POI screens: starting a route, POI list and details, See more, related POIs, author, gallery. */
@RunWith(RobolectricTestRunner.class)
public class PoiScreensTest {

    /**
     * Application context, used to build intents and to read the string resources that the
     * expected texts are made from.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.freshDevice();
        AppTestSupport.install(900);
        AppTestSupport.install(901);
        // Called once after both installs, before any screen is built.
        THIDataProvider.getRoutes();
        // This provider answers for every data source rather than for registered files only, so
        // each audio path prepares with a 60000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void startInstalledRouteOpensItsPois() throws Exception {
        THITabBarRoutesActivity routes = openInstalledRoute();
        // Clearing the log first leaves only the start click's messages for the check below.
        ShadowLog.clear();
        routes.findViewById(R.id.bStartOrDownload).performClick();

        Intent started = shadowOf(routes).getNextStartedActivity();
        assertEquals(THITabBarPOISActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(900, started.getIntExtra("packetID", -1));
        // Starting from the route passes map type 0, the same value the other tests use to open a
        // packet's POI list.
        assertEquals(0, started.getIntExtra("mapType", -1));
        // The route's waypoint count is read from the location manager's log, and the test expects
        // this exact message text.
        assertTrue(ShadowLog.getLogsForTag("THILocationManager").stream()
                .anyMatch(l -> l.msg.equals("numero de Waypoints na route: 0: 3")));

        THITabBarPOISActivity pois = startPois(started);
        // Packet 900 has three POIs, and the first two rows are FONTE and then ESTÁTUA.
        assertEquals("3 " + app.getString(R.string.POIS_AVAILABLE_COUNT), text(pois, R.id.tCountPOIS));
        ListView list = pois.findViewById(android.R.id.list);
        assertEquals("FONTE", ((TextView) list.getChildAt(0).findViewById(R.id.tName)).getText().toString());
        assertEquals("ESTÁTUA", ((TextView) list.getChildAt(1).findViewById(R.id.tName)).getText().toString());
    }

    @Test
    public void refusedLocationStillStartsTheRoute() throws Exception {
        // With location denied, the start click asks for permission before it opens anything.
        shadowOf(app).denyPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        THITabBarRoutesActivity routes = openInstalledRoute();
        routes.findViewById(R.id.bStartOrDownload).performClick();

        assertEquals(7000, shadowOf(routes).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with this action; no
        // POI screen follows it yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(routes).getNextStartedActivity().getAction());
        assertNull(shadowOf(routes).getNextStartedActivity());
        // Each -1 is PERMISSION_DENIED for the permission in the same position.
        routes.onRequestPermissionsResult(7000, new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"}, new int[]{-1, -1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_permission_not_granted), shadowOf(dialog).getMessage().toString());
        // The dialog's neutral button carries on without location, after which the POI screen for
        // packet 900 is started.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.pass(200);
        assertEquals(900, shadowOf(routes).getNextStartedActivity().getIntExtra("packetID", -1));
    }

    @Test
    public void poiDetailsWithPreviousNextAndSwipes() throws Exception {
        THITabBarPOISActivity pois = openPois(900, 0);
        tapRow(pois, 0);
        assertEquals("FONTE", text(pois, R.id.poiName));
        assertEquals("LARGO PRINCIPAL", text(pois, R.id.poiTitle));
        // The multimedia label counts the POI's four media items, the same four the gallery test
        // pages through.
        assertEquals("4", text(pois, R.id.multimediaNumberLabel));
        assertNotNull(((ImageView) pois.findViewById(R.id.poiImage)).getDrawable());
        // The details page may not be loaded right after the tap, so this waits up to 5000 ms for
        // loadDataWithBaseURL before reading the page.
        AppTestSupport.waitFor(() -> shadowOf(webView(pois)).getLastLoadDataWithBaseURL() != null, 5000);
        String html = shadowOf(webView(pois)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Resumo curto.") && html.contains("Descrição longa."));
        // the page's scripts and stylesheet open from the app's assets
        for (String asset : new String[]{"jquery-1.11.1.min.js", "jquery.mobile-1.4.5.min.js", "styles.css"}) {
            // open throws if an asset is missing, so this only proves that each file exists.
            pois.getAssets().open(asset).close();
        }
        // counter(1, 3) means the first of three POIs.
        assertEquals(counter(1, 3), text(pois, R.id.tCountPOIS));

        pois.findViewById(R.id.bNext).performClick();
        AppTestSupport.pass(300);
        // After bNext, the second POI's name shows in poiName_textview rather than in poiName.
        assertEquals("Estátua", text(pois, R.id.poiName_textview));
        assertEquals(counter(2, 3), text(pois, R.id.tCountPOIS));

        // A rightward drag (100 to 300) goes back from the second POI to the first; the two
        // leftward drags after it step from 1 to 2 to 3.
        swipe(pois, 100, 300);
        assertEquals("FONTE", text(pois, R.id.poiName));
        assertEquals(counter(1, 3), text(pois, R.id.tCountPOIS));
        swipe(pois, 300, 100);
        swipe(pois, 300, 100);
        assertEquals(counter(3, 3), text(pois, R.id.tCountPOIS));
        // bPrevious from the third POI shows the second one again.
        pois.findViewById(R.id.bPrevious).performClick();
        AppTestSupport.pass(300);
        assertEquals("Estátua", text(pois, R.id.poiName_textview));
    }

    @Test
    public void screenWithoutPacketCloses() {
        // There is no packetID extra, and create() alone is enough for the screen to finish
        // itself.
        Activity pois = Robolectric.buildActivity(THITabBarPOISActivity.class,
                new Intent(app, THITabBarPOISActivity.class)).create().get();
        assertTrue(pois.isFinishing());
    }

    @Test
    public void seeMoreSwitchesToFullAudioAndSignVideo() throws Exception {
        THITabBarPOISActivity pois = openPois(900, 0);
        tapRow(pois, 0);
        String audio = "/sdcard/THIDataFiles/Packet900/media/audio/";
        // The short view plays the POI's resume audio.
        pois.findViewById(R.id.bVoc).performClick();
        assertEquals(DataSource.toDataSource(audio + "poi1_resume.mp3"), playing());
        // Pausing here shows that opening See more starts the full audio playing again.
        pois.findViewById(R.id.b_play_pause).performClick();

        WebView web = webView(pois);
        // No sign-language file is queued before See more is opened.
        assertNull(THISignLanguageManager.getNextFileToPlay());
        pois.findViewById(R.id.bSeeMore).performClick();
        // Robolectric's web view does not run scripts, so the call is only recorded as the last
        // loaded URL.
        assertEquals("javascript:openDesc()", shadowOf(web).getLastLoadedUrl());
        // Sending checkVisibility_true to the client switches the audio to the full poi1.mp3 and
        // queues the POI's sign-language video.
        runPageScript(web, "thi://recalculateSize", "thi://checkVisibility_true");
        assertEquals(DataSource.toDataSource(audio + "poi1.mp3"), playing());
        assertTrue(THIVocalizationManager.isVocalizationPlaying());
        assertEquals("poi1_lgp.mp4", THISignLanguageManager.getNextFileToPlay());

        pois.findViewById(R.id.bSeeMore).performClick();
        assertEquals("javascript:closeDesc()", shadowOf(web).getLastLoadedUrl());
        // checkVisibility_false returns the audio to the resume file.
        runPageScript(web, "thi://recalculateSize", "thi://checkVisibility_false");
        assertEquals(DataSource.toDataSource(audio + "poi1_resume.mp3"), playing());
    }

    @Test
    public void relatedPoisListAndBack() throws Exception {
        // Packet 901 is opened with map type 1; its first row, QUADRO, has related POIs.
        THITabBarPOISActivity pois = openPois(901, 1);
        tapRow(pois, 0);
        assertEquals("QUADRO", text(pois, R.id.poiName));
        // On this details screen the start-or-download button serves as the related POIs button.
        TextView related = pois.findViewById(R.id.bStartOrDownload);
        assertEquals(View.VISIBLE, related.getVisibility());
        assertEquals(app.getString(R.string.RELATED_POIS), related.getText().toString());
        related.performClick();
        AppTestSupport.pass(1000);
        ListView list = pois.findViewById(android.R.id.list);
        assertEquals(1, list.getChildCount());
        assertEquals("ESCULTURA", ((TextView) list.getChildAt(0).findViewById(R.id.tName)).getText().toString());
        // The related list uses its own count wording, POIS_AVAILABLE_COUNT3.
        assertEquals("1 " + app.getString(R.string.POIS_AVAILABLE_COUNT3), text(pois, R.id.tCountPOIS));

        // Back from the related list returns to the POI's details and the normal counter instead
        // of closing the screen.
        pois.onBackPressed();
        AppTestSupport.pass(1000);
        assertEquals("QUADRO", text(pois, R.id.poiName));
        assertEquals(counter(1, 3), text(pois, R.id.tCountPOIS));
        assertFalse(pois.isFinishing());
    }

    @Test
    public void poiListThatCannotBeBuiltStillEndsLoading() throws Exception {
        // The screen is asked to open POI 9999 of packet 900.
        Intent i = new Intent(app, THITabBarPOISActivity.class).putExtra("packetID", 900).putExtra("poiID", 9999).putExtra("fromQR", 1);
        THITabBarPOISActivity pois = Robolectric.buildActivity(THITabBarPOISActivity.class, i).setup().get();
        AppTestSupport.pass(1500);
        // Even when the list cannot be built, the loading dialog is dismissed and the fragment
        // container is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, pois.findViewById(R.id.fragmentsContainner).getVisibility());
    }

    @Test
    public void authorBiographyFromFeaturedPoi() throws Exception {
        // the author's sign-language video, where the installed sign-language additive puts it
        File video = new File(AppTestSupport.DATA, "Packet900/media/video/author_lgp.mp4");
        // Fetches the video into the sign-language additive's place in packet 900, replacing any
        // copy left by an earlier run.
        try (InputStream in = new URL("http://packets.example/packets/900/signlanguage/media/video/author_lgp.mp4").openStream()) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        THITabBarPOISActivity pois = openPois(900, 0);
        // Row 1 is the featured POI whose author has a biography.
        tapRow(pois, 1);
        pois.findViewById(R.id.bio_button).performClick();
        Intent started = shadowOf(pois).getNextStartedActivity();
        assertEquals(THIAuthorDetail.class.getName(), started.getComponent().getClassName());

        THIAuthorDetail author = Robolectric.buildActivity(THIAuthorDetail.class, started).setup().get();
        AppTestSupport.pass(500);
        assertEquals("Autor Exemplo", text(author, R.id.authorName));
        assertNotNull(((ImageView) author.findViewById(R.id.authorImage)).getDrawable());
        // The biography text must reach the author page's web view.
        assertTrue(shadowOf((WebView) author.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("Biografia."));
        author.findViewById(R.id.bVoc).performClick();
        assertEquals(DataSource.toDataSource("/sdcard/THIDataFiles/Packet900/media/audio/author.mp3"), playing());
        assertEquals(View.VISIBLE, author.findViewById(R.id.bLingGest).getVisibility());
        author.findViewById(R.id.bLingGest).performClick();
        AppTestSupport.pass(300);
        // The video view may sit at any depth inside the container, so find searches for it
        // depth-first.
        VideoView player = find(author.findViewById(R.id.videoView), VideoView.class);
        // The player is given the plain file path of the copied video.
        assertEquals(video.getPath(), shadowOf(player).getVideoURIString());
    }

    @Test
    public void galleryFullScreenGridAndMediaItems() throws Exception {
        THITabBarPOISActivity pois = openPois(900, 0);
        tapRow(pois, 0);
        pois.findViewById(R.id.bGallery).performClick();
        Intent started = shadowOf(pois).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), started.getComponent().getClassName());

        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, started).setup().get();
        ViewPager pager = full.findViewById(R.id.pager);
        // The pager starts at the first of four items.
        assertEquals("1/4", text(full, R.id.layout_fullscreen_count));
        assertNotNull(((ImageView) page(pager, "Vista").findViewById(R.id.imgDisplay)).getDrawable());
        // Page index 1 shows as 2/4, because the counter is one-based.
        pager.setCurrentItem(1);
        assertEquals("2/4", text(full, R.id.layout_fullscreen_count));
        assertNotNull(page(pager, "Pormenor"));

        // Closing full screen opens the grid, which is expected to return a result.
        full.findViewById(R.id.btnClose).performClick();
        Intent gridIntent = shadowOf(full).getNextStartedActivity();
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class, gridIntent).setup().get();
        GridView cells = grid.findViewById(R.id.grid_view);
        assertEquals(4, cells.getAdapter().getCount());
        // Tapping cell 3 finishes the grid with a result. Robolectric does not return it by
        // itself, so receiveResult hands it to the full-screen screen, which moves to index 3,
        // shown as 4/4.
        cells.getAdapter().getView(3, null, cells).performClick();
        assertTrue(grid.isFinishing());
        shadowOf(full).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        assertEquals("4/4", text(full, R.id.layout_fullscreen_count));

        // Video and audio items open an outside player with a VIEW intent that carries a file URI
        // and a wildcard MIME type for their kind.
        page(pager, "Filme").findViewById(R.id.bPlayItemFull).performClick();
        Intent video = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("file:///sdcard/THIDataFiles/Packet900/media/video/clip.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
        page(pager, "Som").findViewById(R.id.bPlayItemFull).performClick();
        Intent audio = shadowOf(full).getNextStartedActivity();
        assertEquals("file:///sdcard/THIDataFiles/Packet900/media/audio/clip.mp3", audio.getDataString());
        assertEquals("audio/*", audio.getType());
    }

    // --- helpers ---

    /** Routes screen, Installed tab, first route's details (packet 900). */
    private THITabBarRoutesActivity openInstalledRoute() throws Exception {
        THITabBarRoutesActivity routes = Robolectric.buildActivity(THITabBarRoutesActivity.class,
                new Intent(app, THITabBarRoutesActivity.class)).setup().get();
        // Waits up to 10000 ms for rows in the routes list before switching to the list view.
        AppTestSupport.waitFor(() -> routes.findViewById(android.R.id.list) != null
                && ((ListView) routes.findViewById(android.R.id.list)).getChildCount() > 0, 10000);
        routes.findViewById(R.id.bList).performClick();
        AppTestSupport.pass(1000);
        ListView list = routes.findViewById(android.R.id.list);
        // Clicks the first row, passing its view, position 0 and id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTestSupport.pass(1000);
        // Fails early if the route that opened is not packet 900's.
        assertEquals("ROTA EXEMPLO", text(routes, R.id.routeName));
        return routes;
    }

    /**
     * Opens the POI screen for a packet without a POI id, so it shows the list for the given map
     * type.
     */
    private THITabBarPOISActivity openPois(int packet, int mapType) throws Exception {
        Intent i = new Intent(app, THITabBarPOISActivity.class);
        i.putExtra("packetID", packet);
        i.putExtra("mapType", mapType);
        return startPois(i);
    }

    /**
     * Shared by openPois and by tests that reuse an intent the Routes screen started; it returns
     * once the list has at least one row, waiting up to 10000 ms.
     */
    private static THITabBarPOISActivity startPois(Intent i) throws Exception {
        THITabBarPOISActivity pois = Robolectric.buildActivity(THITabBarPOISActivity.class, i).setup().get();
        AppTestSupport.waitFor(() -> pois.findViewById(android.R.id.list) != null
                && ((ListView) pois.findViewById(android.R.id.list)).getChildCount() > 0, 10000);
        return pois;
    }

    private static void tapRow(THITabBarPOISActivity pois, int row) throws Exception {
        ListView list = pois.findViewById(android.R.id.list);
        // The id argument is the row number, the same value as the position.
        list.performItemClick(list.getChildAt(row), row, row);
        AppTestSupport.pass(500);
    }

    /** A horizontal drag over the screen. */
    private static void swipe(Activity a, float fromX, float toX) throws Exception {
        // All four events share down time t, are 10 ms apart and stay at y 400. The first move
        // goes one pixel toward toX before jumping to it, e.g. swipe(a, 300, 100) sends down at
        // 300, moves to 299 and then to 100, and lifts at 100.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX + Math.signum(toX - fromX), 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 400, 0));
        AppTestSupport.pass(300);
    }

    /** What the page's script does after openDesc/closeDesc: it navigates to these app links. */
    private static void runPageScript(WebView web, String... urls) throws Exception {
        // Each URL goes to the web view client's shouldOverrideUrlLoading in order, as if the page
        // had navigated to it.
        for (String url : urls) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        }
        AppTestSupport.pass(200);
    }

    private static DataSource playing() {
        // Data source of the app-wide player that the vocalization manager currently holds.
        return shadowOf(THIVocalizationManager.getCurrentPlayer()).getDataSource();
    }

    private String counter(int n, int total) {
        // e.g. counter(2, 3) gives "2 ", the COUNT2 string, " 3 " and then the COUNT string,
        // matching the details counter.
        return n + " " + app.getString(R.string.POIS_AVAILABLE_COUNT2) + " " + total + " " + app.getString(R.string.POIS_AVAILABLE_COUNT);
    }

    private static WebView webView(Activity a) {
        // Both the POI details and the author screen put their page in webView1.
        return a.findViewById(R.id.webView1);
    }

    /** The pager's page whose caption is label. */
    private static View page(ViewPager pager, String label) {
        // Only the pager's current child views are searched. It returns null when no caption
        // equals label, so a missing page fails later at the call site.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView caption = pager.getChildAt(i).findViewById(R.id.layout_fullscreen_label);
            if (caption.getText().toString().equals(label)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search: it returns v itself when v matches, otherwise the first match among
        // its children in order, or null when there is none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
