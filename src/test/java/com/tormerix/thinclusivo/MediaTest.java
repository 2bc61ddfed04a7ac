/*
 * Robolectric tests of the app's media features: recorded audio bars on the route, POI and author
 * screens, reading a POI aloud, the sign-language video player and automatic vocalization. Each
 * test starts from a fresh device with packet 900 installed and fake media info for its audio
 * files. It reaches a screen by building activities and clicking their buttons as a user would,
 * then asserts on Robolectric shadows of the app-wide media player, the text-to-speech engine and
 * the video view. THIVocalizationManager and THISignLanguageManager hold those players statically
 * across screens, so every test closes them afterwards.
 */
package com.tormerix.thinclusivo;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.ui.THIAuthorDetail;
import com.tormerix.thinclusivo.ui.THISettingsActivity;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.tormerix.thinclusivo.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recorded audio, reading aloud, sign-language video, auto vocalization. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Media folder of packet 900 on the device; helpers append "audio/" plus a file name, or a
     * video path, below it.
     */
    private static final String PACKET = "/sdcard/THIDataFiles/Packet900/media/";

    @Before
    public void installRoute() throws Exception {
        AppTestSupport.freshDevice();
        AppTestSupport.install(900);
        for (String audio : new String[]{"route.mp3", "poi1.mp3", "poi1_resume.mp3", "author.mp3", "poi2_cd.mp3"}) {
            // Robolectric's media player only prepares data sources that have registered media
            // info. Each file here gets a 20000 ms duration and no preparation delay, which is why
            // the route bar later shows a total of 00:20.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PACKET + "audio/" + audio),
                    new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
    }

    /** The players are app-wide; close them as leaving a screen does, so the next test starts without one. */
    @After
    public void closePlayers() {
        THIVocalizationManager.resetViewsAndFile();
        THISignLanguageManager.resetViewsAndFile(true);
    }

    /** Routes screen on the installed route's details. */
    private THITabBarRoutesActivity routeDetails() throws Exception {
        // setup() takes the screen through create, start and resume. A click on bList and then on
        // bMode follows, each with a pause, and the same screen is returned for further clicks.
        THITabBarRoutesActivity routes = Robolectric.buildActivity(THITabBarRoutesActivity.class).setup().get();
        AppTestSupport.pass(1500);
        routes.findViewById(R.id.bList).performClick();
        AppTestSupport.pass(1500);
        routes.findViewById(R.id.bMode).performClick();
        AppTestSupport.pass(1500);
        return routes;
    }

    /** POI screen opened as a scanned QR code opens it (packets loaded by the Routes screen), on the POI's details. */
    private THITabBarPOISActivity poiDetails(int poiId) throws Exception {
        // Packet 900 is the one installed by every test's setup.
        return poiDetails(900, poiId);
    }

    private THITabBarPOISActivity poiDetails(int packetId, int poiId) throws Exception {
        // The extras mirror those a scanned QR code passes: the packet, the POI to open and fromQR
        // set to 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), THITabBarPOISActivity.class)
                .putExtra("packetID", packetId).putExtra("poiID", poiId).putExtra("fromQR", 1);
        THITabBarPOISActivity pois = Robolectric.buildActivity(THITabBarPOISActivity.class, intent).setup().get();
        AppTestSupport.pass(1500);
        // Clicking row 0 of the list opens the details of the first listed POI, which the later
        // assertions read.
        shadowOf((ListView) pois.findViewById(android.R.id.list)).performItemClick(0);
        AppTestSupport.pass(1500);
        return pois;
    }

    /** Installs an additive of packet 900 through the download manager, as the Routes screen's additives menu does. */
    private void installAdditive(Activity activity, String type, String file) throws Exception {
        ShadowStatFs.registerStats("/sdcard", 100000, 50000, 50000); // a device with free space
        // The type list holds a single additive type, and the activity passed in is the screen the
        // finished download reports to.
        THIPacketDownloadsManager.requestDownloadAditives("900", "Rota Exemplo", 1, null, activity,
                new ArrayList<>(Arrays.asList(type)), true);
        // Polls for up to 20000 ms until the additive's file exists under the packet folder and
        // the manager's packetId check also holds, so the next screen load sees a finished
        // install.
        AppTestSupport.waitFor(() -> new File(PACKET + file).exists() && THIPacketDownloadsManager.packetId.equals(""), 20000);
        AppTestSupport.pass(300); // the finished download reports to the screen that started it
    }


    /** The player bars start visible but transparent. */
    private static boolean shown(View v) {
        // Both conditions are needed, because a bar that is visible but has alpha below 1 still
        // counts as hidden here, as it does at screen start.
        return v.getVisibility() == View.VISIBLE && v.getAlpha() == 1f;
    }

    private static ShadowMediaPlayer player() {
        // Wraps whichever player the vocalization manager currently holds, so each call sees the
        // player for the latest click.
        return shadowOf(THIVocalizationManager.getCurrentPlayer());
    }

    private static void assertPlaying(String file) {
        // The expected source is built from the same path, so the check fails if another screen's
        // file was loaded; the STARTED check also rules out a prepared but idle player.
        assertEquals(DataSource.toDataSource(PACKET + "audio/" + file), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void recordedAudioBarOfRoutePoiAndAuthor() throws Exception {
        THITabBarRoutesActivity routes = routeDetails();
        View bar = routes.findViewById(R.id.viewVocalization);
        // bVoc on the route details opens the recorded audio bar and starts route.mp3.
        routes.findViewById(R.id.bVoc).performClick();
        assertTrue(shown(bar));
        assertPlaying("route.mp3");
        // The 20000 ms registered duration formats as 00:20.
        assertEquals("00:20", text(routes, R.id.t_total_time));
        assertEquals(View.VISIBLE, routes.findViewById(R.id.b_play_pause).getVisibility());
        routes.findViewById(R.id.b_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        // From the paused start at 0 ms, two skips forward and one back must land at exactly 5000
        // ms.
        routes.findViewById(R.id.b_forward).performClick();
        AppTestSupport.pass(100);
        routes.findViewById(R.id.b_forward).performClick();
        AppTestSupport.pass(100);
        routes.findViewById(R.id.b_backward).performClick();
        AppTestSupport.pass(100);
        assertEquals(5000, THIVocalizationManager.getCurrentPlayer().getCurrentPosition());
        routes.findViewById(R.id.b_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        AppTestSupport.pass(1200);
        // The times are zero-padded mm:ss strings, so comparing them as text orders them as times,
        // e.g. "00:06" sorts after "00:05".
        assertTrue(text(routes, R.id.t_current_time).compareTo("00:05") >= 0);
        routes.findViewById(R.id.b_close_player).performClick();
        // Closing the bar hides it fully (GONE), not just by transparency.
        assertEquals(View.GONE, bar.getVisibility());

        // Featured POI 9002: its audio comes with the creative-description additive.
        THITabBarPOISActivity pois = poiDetails(9002);
        // Before the creative-description additive is installed, POI 9002 offers no audio button.
        assertEquals(View.GONE, pois.findViewById(R.id.bVoc).getVisibility());
        installAdditive(routes, "THIPacketAditiveCreativeDescriptionType", "audio/poi2_cd.mp3");
        // The Routes screen is built again so that the packets, now with the additive, are loaded
        // before the POI screen opens from them.
        routeDetails();
        pois = poiDetails(9002);
        pois.findViewById(R.id.bVoc).performClick();
        assertEquals(View.VISIBLE, pois.findViewById(R.id.viewVocalization).getVisibility());
        assertPlaying("poi2_cd.mp3");

        // The author of 9002: See biography, then the author's own audio.
        pois.findViewById(R.id.bio_button).performClick();
        AppTestSupport.pass(500);
        // The author screen is built from the intent that the biography button started.
        THIAuthorDetail author = Robolectric.buildActivity(THIAuthorDetail.class,
                shadowOf(pois).getNextStartedActivity()).setup().get();
        AppTestSupport.pass(1000);
        author.findViewById(R.id.bVoc).performClick();
        assertPlaying("author.mp3");
        assertEquals(View.VISIBLE, author.findViewById(R.id.b_play_pause).getVisibility());
    }

    @Test
    public void featuredTabPlaysTheShownRoutesAudio() throws Exception {
        AppTestSupport.install(901);
        THITabBarRoutesActivity routes = routeDetails();
        // Steps through the installed routes with bNext until packet 901 is shown; the loop itself
        // has no limit.
        while (routes.getActualInstalledPacketId() != 901) {
            routes.findViewById(R.id.bNext).performClick();
            AppTestSupport.pass(500);
        }
        routes.findViewById(R.id.bDestaques).performClick();
        AppTestSupport.pass(1500);
        // The featured tab shows packet 900 although the installed tab was on 901, so the audio
        // that follows must be 900's route.mp3.
        assertEquals(900, routes.getActualFeaturedPacketId());
        routes.findViewById(R.id.bVoc).performClick();
        assertPlaying("route.mp3");
    }

    @Test
    public void readingAloudStartsAndStops() throws Exception {
        AppTestSupport.install(901);
        routeDetails();
        THITabBarPOISActivity pois = poiDetails(901, 9013);
        View bVoc = pois.findViewById(R.id.bVoc);
        assertEquals(View.VISIBLE, bVoc.getVisibility());
        bVoc.performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine has started
        String spoken = tts.getLastSpokenText();
        // The spoken text must start with the POI's name and carry its place and description, with
        // the HTML paragraph tags removed.
        assertTrue(spoken, spoken.startsWith("Escultura") && spoken.contains("Sala de exposição")
                && spoken.contains("Escultura em pedra") && !spoken.contains("<p>"));
        // Reading aloud uses only the speech engine, so the recorded-audio bar stays hidden.
        assertFalse(shown(pois.findViewById(R.id.viewVocalization)));
        // A second click on the same button stops the speech.
        bVoc.performClick();
        assertTrue(tts.isStopped());
    }

    @Test
    public void signLanguageVideoPlayer() throws Exception {
        THITabBarRoutesActivity routes = routeDetails();
        // The sign-language button appears only once the sign-language additive is installed.
        assertEquals(View.GONE, routes.findViewById(R.id.bLingGest).getVisibility());
        installAdditive(routes, "THIPacketAditiveSignLanguageType", "video/route_lgp.mp4");
        routes = routeDetails();
        routes.findViewById(R.id.bLingGest).performClick();
        View container = routes.findViewById(R.id.videoView);
        VideoView video = container.findViewById(R.id.containnerVideoView);
        assertEquals(View.VISIBLE, container.getVisibility());
        ShadowVideoView shadowVideo = shadowOf(video);
        // The video comes from the packet's media folder, and state START means playback began as
        // soon as the player opened.
        assertTrue(shadowVideo.getVideoURIString().endsWith("/Packet900/media/video/route_lgp.mp4"));
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        // The shadow reports no duration of its own; 60000 ms gives the controls a length to show
        // times against.
        shadowVideo.setDuration(60000);

        container.findViewById(R.id.bOpenFull).performClick();
        assertTrue(THISignLanguageManager.isFullScreen);
        assertEquals(View.VISIBLE, container.findViewById(R.id.viewVideoControls).getVisibility());
        container.findViewById(R.id.b_forward).performClick();
        AppTestSupport.pass(700);
        // One forward skip from the start shows 00:15.
        assertEquals("00:15", ((TextView) container.findViewById(R.id.t_current_time)).getText().toString());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        container.findViewById(R.id.b_play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());

        // In full screen, back only leaves full screen: the screen itself stays open and the
        // open-full button returns.
        routes.onBackPressed();
        assertFalse(THISignLanguageManager.isFullScreen);
        assertFalse(routes.isFinishing());
        assertEquals(View.VISIBLE, container.findViewById(R.id.bOpenFull).getVisibility());
        container.findViewById(R.id.bCloseVideo).performClick();
        assertEquals(View.GONE, container.getVisibility());
        // Closing the video removes the player's views from the container as well as hiding it.
        assertEquals(0, ((android.view.ViewGroup) container).getChildCount());
    }

    @Test
    public void autoVocalizationStartsRouteAudio() throws Exception {
        THITabBarRoutesActivity routes = routeDetails();
        assertFalse(shown(routes.findViewById(R.id.viewVocalization)));
        routes.findViewById(R.id.bSettings).performClick();
        THISettingsActivity settings = Robolectric.buildActivity(THISettingsActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup().get();
        AppTestSupport.pass(300); // the screen scrolls itself to the top after 100 ms
        CheckBox check = settings.findViewById(R.id.checkAutoVocalization);
        // Clicking the checkbox turns auto vocalization on, and leaving settings with back keeps
        // that choice.
        check.performClick();
        assertTrue(check.isChecked());
        settings.onBackPressed();

        // With the setting on, opening the route details again shows the bar and plays route.mp3
        // without any click on bVoc.
        routes = routeDetails();
        assertTrue(shown(routes.findViewById(R.id.viewVocalization)));
        assertPlaying("route.mp3");
    }
}
