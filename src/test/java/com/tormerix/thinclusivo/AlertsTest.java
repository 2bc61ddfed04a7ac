/*
 * Robolectric tests that install sample packet 900, start its route through the real screens and
 * feed simulated GPS fixes near its POIs, then check the alert notification, the in-app popup, the
 * radius preference, repeat suppression, dropping of stale fixes, shake-to-open and background POI
 * audio. Before each test the device is reset with packet 900 installed, both audio files get a 20
 * s duration and the last location is cleared. After each test the static vocalization and
 * sign-language managers are reset so no player carries over. routeDetails and startRoute
 * navigate, and fixes moves the device.
 */
package com.tormerix.thinclusivo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THISelectNotificationTypeTableActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Near-POI alerts and background POI audio. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * The tests expect POI 9001 to be titled "Fonte" and POI 9002 "Estátua"; fixes are placed
     * relative to these coordinates.
     */
    private static final double[] POI_9001 = {38.7139, -9.1394};
    private static final double[] POI_9002 = {38.7145, -9.1400};
    /**
     * The installed packet's audio folder. The media info registered below lets ShadowMediaPlayer
     * prepare these files, and its 20000 ms length is why the player later shows "00:20".
     */
    private static final String AUDIO = "/sdcard/THIDataFiles/Packet900/media/audio/";

    /** A device with an accelerometer, present when the application starts. */
    public static class AccelerometerApp extends THIApplication {
        @Override
        public void onCreate() {
            // The sensor is added before super.onCreate so that it already exists while
            // THIApplication starts.
            shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            super.onCreate();
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Counts every fix issued in a test; fixTime % 7 moves each fix north by 0 to 6 mm so that
     * consecutive fixes are not identical.
     */
    private long fixTime;

    @Before
    public void installRoute() throws Exception {
        AppTestSupport.freshDevice();
        AppTestSupport.install(900);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "route.mp3"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "poi2_cd.mp3"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Each test starts with no known position, so fixes from an earlier test play no part.
        THIApplication.resetLastLocation();
    }

    @After
    public void closePlayers() {
        THIVocalizationManager.resetViewsAndFile();
        THISignLanguageManager.resetViewsAndFile(true);
    }

    /**
     * The 1.5 s pauses let the app's delayed and background work finish between the clicks.
     */
    private THITabBarRoutesActivity routeDetails() throws Exception {
        THITabBarRoutesActivity routes = Robolectric.buildActivity(THITabBarRoutesActivity.class).setup().get();
        AppTestSupport.pass(1500);
        routes.findViewById(R.id.bList).performClick();
        AppTestSupport.pass(1500);
        routes.findViewById(R.id.bMode).performClick();
        AppTestSupport.pass(1500);
        return routes;
    }

    /** Routes → installed route → Start: the POI screen of the started route. */
    private THITabBarPOISActivity startRoute() throws Exception {
        THITabBarRoutesActivity routes = routeDetails();
        routes.findViewById(R.id.bStartOrDownload).performClick();
        // Robolectric only records the started intent, so the POI screen is built from it by hand.
        THITabBarPOISActivity pois = Robolectric.buildActivity(THITabBarPOISActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup().get();
        AppTestSupport.pass(1500);
        return pois;
    }

    /** Location fixes as the GPS reports them, just over a second apart; age in minutes. */
    private void fixes(int count, double[] at, double northMetres, int ageMinutes) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < count; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            // One degree of latitude is taken as 111200 m; e.g. northMetres -15 gives an offset of
            // -0.000135°, which is 15 m south.
            l.setLatitude(at[0] + (northMetres + 0.001 * (fixTime++ % 7)) / 111200.0);
            l.setLongitude(at[1]);
            l.setAccuracy(5);
            // Back-dating the fix by ageMinutes makes it stale; the tests use 45 for fixes that
            // must be dropped.
            l.setTime(System.currentTimeMillis() - ageMinutes * 60000L);
            shadowOf(lm).simulateLocation(l);
            // 1.1 s of both looper time and real time passes after each fix, so n fixes span about
            // 1.1·n seconds.
            AppTestSupport.pass(1100);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String notificationText() {
        // Only the first notification is read, since a later alert replaces the earlier one
        // instead of adding a second.
        return notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static View popup(Activity a) {
        return a.findViewById(R.id.bSeeMoreNotification);
    }

    /**
     * A POI opened from an alert is started with its poiID and fromQR set to 1.
     */
    private static void assertOpensPoi(Intent intent, int poiId) {
        assertEquals(THITabBarPOISActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(poiId, intent.getIntExtra("poiID", -1));
        assertEquals(1, intent.getIntExtra("fromQR", 0));
    }

    @Test
    public void nearPoiAlertWithTypeRadiusSeeMoreAndNotificationTap() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("THINotificationsMode", 2).commit();
        THITabBarPOISActivity pois = startRoute();
        fixes(8, POI_9001, -15, 0); // 15 m south, off the route: outside the default 10 m
        assertTrue(notifications().isEmpty());
        assertNull(popup(pois));

        // Only the radius changes here, so one more fix at the same 15 m spot is enough to raise
        // the alert.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("THIRadius", 2).commit(); // 20 m
        fixes(1, POI_9001, -15, 0);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Encontra-se na proximidade do POI Fonte do percurso Rota Exemplo", notificationText());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        assertEquals("Fonte", ((TextView) pois.findViewById(R.id.tPOITitle)).getText().toString());

        popup(pois).performClick();
        AppTestSupport.pass(200);
        assertOpensPoi(shadowOf(pois).getNextStartedActivity(), 9001);
        assertNull(popup(pois));

        // Tapping the system notification reopens the app on the POI.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Started activities are recorded for the whole application, so the intent started by
        // THIInitialActivity is read back through pois.
        Robolectric.buildActivity(THIInitialActivity.class, tap).create();
        AppTestSupport.pass(200);
        assertOpensPoi(shadowOf(pois).getNextStartedActivity(), 9001);
    }

    @Test
    public void alertsTooSoonAreNotRepeatedAndStaleFixesAreDropped() throws Exception {
        THITabBarPOISActivity pois = startRoute();
        // Four stale fixes and one fresh one raise nothing; the next four fresh ones do, so five
        // fresh fixes near a POI make an alert.
        fixes(4, POI_9001, 0, 45); // stale: reported as location errors, not buffered
        fixes(1, POI_9001, 0, 0);
        assertTrue(notifications().isEmpty());
        fixes(4, POI_9001, 0, 0);
        assertTrue(notificationText().contains("POI Fonte"));
        pois.findViewById(R.id.bCancelNotification).performClick();
        assertNull(popup(pois));

        // Eleven fixes take about 12 s, still inside the 15 s after the first alert, so POI 9002
        // raises nothing.
        fixes(11, POI_9002, 0, 0); // another POI within 15 s
        assertNull(popup(pois));
        AppTestSupport.pass(15500);
        // 12.1 s plus 15.5 s plus 17.6 s is about 45 s after the first alert, under 60 s, so POI
        // 9001 is not alerted again.
        fixes(16, POI_9001, 0, 0); // the same POI within 60 s
        assertNull(popup(pois));
        fixes(16, POI_9002, 0, 0);
        assertEquals("Estátua", ((TextView) pois.findViewById(R.id.tPOITitle)).getText().toString());
        assertTrue(notificationText().contains("POI Estátua")); // it replaces the first one
        pois.findViewById(R.id.bCancelNotification).performClick();
        assertNull(popup(pois));
    }

    @Test
    @Config(application = AccelerometerApp.class)
    public void shakeOpensTheAlertedPoi() throws Exception {
        THITabBarPOISActivity pois = startRoute();
        fixes(5, POI_9001, 0, 0);
        assertNotNull(popup(pois));
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The large X and Y accelerations count as a shake, which opens the alerted POI and
        // removes its popup.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 20f, 9.8f}).build());
        AppTestSupport.pass(200);
        assertOpensPoi(shadowOf(pois).getNextStartedActivity(), 9001);
        assertNull(popup(pois));
    }

    @Test
    public void backgroundAlertPlaysPoiAudioAndReopeningAttachesThePlayer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("THIAutoVocalization", true).commit();
        ShadowStatFs.registerStats("/sdcard", 100000, 50000, 50000); // a device with free space
        // The download adds the creative-description audio that the background alert plays.
        THIPacketDownloadsManager.requestDownloadAditives("900", "Rota Exemplo", 1, null, routeDetails(),
                new ArrayList<>(Arrays.asList("THIPacketAditiveCreativeDescriptionType")), true);
        // The download is finished once poi2_cd.mp3 exists and packetId is empty again.
        AppTestSupport.waitFor(() -> new File(AUDIO + "poi2_cd.mp3").exists() && THIPacketDownloadsManager.packetId.equals(""), 20000);
        AppTestSupport.pass(300); // the finished download reports to the screen that started it
        THITabBarPOISActivity pois = startRoute();

        // Settings → notification type, then the Home key: the app goes to the background.
        pois.findViewById(R.id.bSettings).performClick();
        THISettingsActivity settings = Robolectric.buildActivity(THISettingsActivity.class,
                shadowOf(pois).getNextStartedActivity()).setup().get();
        AppTestSupport.pass(300); // the screen scrolls itself to the top after 100 ms
        settings.findViewById(R.id.viewNotifications).performClick();
        ActivityController<THISelectNotificationTypeTableActivity> types = Robolectric.buildActivity(
                THISelectNotificationTypeTableActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Pausing the last screen puts the whole app in the background before the POI is
        // approached.
        types.pause();

        // With auto vocalization on, the alert plays the POI's audio at once; the paused screen
        // shows no popup.
        fixes(5, POI_9002, 0, 0);
        MediaPlayer playing = THIVocalizationManager.getCurrentPlayer();
        assertEquals(DataSource.toDataSource(AUDIO + "poi2_cd.mp3"), shadowOf(playing).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
        assertTrue(notificationText().contains("POI Estátua"));
        assertNull(popup(types.get()));

        Robolectric.buildActivity(THIInitialActivity.class, shadowOf(notifications().get(0).contentIntent).getSavedIntent()).create();
        AppTestSupport.pass(200);
        // The reopened POI screen is started from the screen that was paused.
        Intent reopen = shadowOf(types.get()).getNextStartedActivity();
        assertOpensPoi(reopen, 9002);
        THITabBarPOISActivity reopened = Robolectric.buildActivity(THITabBarPOISActivity.class, reopen).setup().get();
        AppTestSupport.pass(1500);
        // Tapping the first list row brings up the vocalization bar attached to the player that
        // already exists.
        shadowOf((ListView) reopened.findViewById(android.R.id.list)).performItemClick(0);
        AppTestSupport.pass(1500);
        View bar = reopened.findViewById(R.id.viewVocalization);
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getAlpha() == 1f);
        assertEquals(playing, THIVocalizationManager.getCurrentPlayer());
        assertEquals("00:20", ((TextView) reopened.findViewById(R.id.t_total_time)).getText().toString());
        // Opening on the list closed the players (bMode), which paused it; the attached bar resumes the same audio.
        reopened.findViewById(R.id.b_play_pause).performClick();
        assertEquals(playing, THIVocalizationManager.getCurrentPlayer());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
    }
}
