/*
 * Drives the app from a started route's POI screen into its 360-degree and flat room screens,
 * checking hotspot navigation, spoken announcements, camera pose, the intents that open POI
 * screens, and a room that closes when its hotspots reach no POI. Each test starts offline through
 * setUp, opens a route's map with RouteMapSupport, taps a marker or balloon, then builds the room
 * activity from the intent the POI screen recorded, because Robolectric only records started
 * activities. The helpers touch, announced and next turn gestures, sent accessibility events and
 * started intents into values the asserts compare. Leaving and returning to a room is simulated by
 * walking one ActivityController from pause through resume.
 */
package com.tormerix.thinclusivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormerix.thinclusivo.ui.THIMapFragment;
import com.tormerix.thinclusivo.core.vr.THISala360Activity;
import com.tormerix.thinclusivo.core.vr.THISalaPlanaActivity;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityEvent;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tormerix.thinclusivo.AppTestSupport.shows;
import static com.tormerix.thinclusivo.RouteMapSupport.offlineDevice;
import static com.tormerix.thinclusivo.RouteMapSupport.openMapOfRoute;
import static com.tormerix.thinclusivo.RouteMapSupport.tapMarker;
import static org.robolectric.Shadows.shadowOf;

/** The 360 and flat rooms. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Before
    public void setUp() throws Exception {
        // Clears the static map view, re-arms the packet-list reload and removes the network
        // before every test, so routes are opened from installed packets only.
        offlineDevice();
    }

    private static void touch(View v, float x, float y) {
        // Both events share the down time t, and the up comes 50 ms later at the same point, so
        // the pair forms one gesture without movement: a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The last text TalkBack was asked to announce. */
    private static String announced(AccessibilityManager am) {
        String last = null;
        // Events are walked in the order they were sent and last is overwritten each time, so the
        // newest announcement wins; only the first text item of each event is read, and null comes
        // back when nothing was announced.
        for (AccessibilityEvent e : shadowOf(am).getSentAccessibilityEvents()) {
            if (e.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
                last = e.getText().get(0).toString();
            }
        }
        return last;
    }

    /** Opens the 900 route's map, the 360 room POI through its balloon, then taps its preview. */
    private ActivityController<THISala360Activity> enter360Room() throws Exception {
        // Installs packet 900 on first use and leaves its Map tab showing.
        THITabBarPOISActivity pois = openMapOfRoute(900);
        tapMarker("Sala 360");
        // Clicks the balloon that the marker tap left open; pass(1000) lets the POI view appear
        // before its room prompt is checked.
        THIMapFragment.mapView.getCurrentTooltip().getView().performClick();
        AppTestSupport.pass(1000);
        assertTrue(shows(pois, pois.getString(R.string.TEXT_INTERACT_ROOM_360)));
        // A real down/up pair at (5,5) inside the view rather than performClick; the POI screen
        // then records the room's intent.
        touch(pois.findViewById(R.id.tClickEnterRoom), 5, 5);
        // The room is built from that recorded intent so it receives the same extras the POI
        // screen put in.
        ActivityController<THISala360Activity> c = Robolectric.buildActivity(THISala360Activity.class,
                shadowOf(pois).getNextStartedActivity());
        // started from the POI screen, the room is not the root of its task
        shadowOf(c.get()).setIsTaskRoot(false);
        // setup runs create through resume after the task-root flag is set, so the room sees the
        // flag from onCreate on.
        c.setup();
        AppTestSupport.pass(500);
        return c;
    }

    private static Intent next(Activity a) throws Exception {
        // Polls up to 3000 ms for delayed starts; peek leaves the intent in place, and the get
        // that follows removes it, so the next call sees only a later start.
        AppTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 3000);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void room360HotspotsNavigationAndPoseKept() throws Exception {
        ActivityController<THISala360Activity> c = enter360Room();
        THISala360Activity room = c.get();
        assertTrue(shows(room, "Sala 360"));
        assertTrue(!room.isFinishing());
        AccessibilityManager am = (AccessibilityManager) room.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Turned on so the hotspot buttons' announcements are recorded; it is turned off again
        // before the tap that opens a POI.
        shadowOf(am).setEnabled(true);
        shadowOf(am).setTouchExplorationEnabled(true);

        // the first hotspot (9001) is selected; there is none before it
        room.findViewById(R.id.bPrevious).performClick();
        // At the first hotspot, Previous leaves the selection as it is and only announces that
        // there is no other POI.
        assertEquals(room.getString(R.string.SPEECH_NO_MORE_POIS), announced(am));
        // next centres 9002 (face 1, x 700, y 450): yaw -(90 - atan(188/512)), pitch atan(62/hypot(188,512))
        room.findViewById(R.id.bNext).performClick();
        // Gives the room time to centre hotspot 9002 before the announcement and the pose are
        // read.
        AppTestSupport.pass(1200);
        assertEquals(room.getString(R.string.ALT_ROOM_ACTUAL_POI) + "Estátua", announced(am));
        // Worked numbers: atan(188/512) is about 20.18 degrees, so yaw is about -69.82;
        // hypot(188,512) is about 545.42 and atan(62/545.42) is about 6.49, the expected pitch.
        // Both are checked within 0.01 degrees.
        assertEquals(-(90 - Math.toDegrees(Math.atan(188.0 / 512))), room.getCamera().getYaw(), 0.01);
        assertEquals(Math.toDegrees(Math.atan(62.0 / Math.hypot(188, 512))), room.getCamera().getPitch(), 0.01);
        // The enter button appears only once a hotspot is centred.
        assertTrue(room.findViewById(R.id.bEnterPOI).isShown());
        room.findViewById(R.id.bNext).performClick();
        // 9002 is the last hotspot, so Next only announces again.
        assertEquals(room.getString(R.string.SPEECH_NO_MORE_POIS), announced(am));
        shadowOf(am).setEnabled(false);

        // a tap on the centred hotspot opens POI 9002 from the room
        float pitch = room.getCamera().getPitch(), yaw = room.getCamera().getYaw();
        View panoramaView = room.getWindow().getDecorView();
        // The screen centre is where the centred hotspot lies, so this tap hits 9002.
        touch(panoramaView, panoramaView.getWidth() / 2f, panoramaView.getHeight() / 2f);
        Intent open = next(room);
        assertEquals(THITabBarPOISActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9002, open.getIntExtra("poiID", 0));
        // fromRoom=1 tells the POI screen that a room opened it.
        assertEquals(1, open.getIntExtra("fromRoom", 0));

        // back in the room: it is rebuilt looking the same way
        c.pause().stop().restart().start().resume();
        AppTestSupport.pass(500);
        THISala360Activity back = c.get();
        assertEquals(pitch, back.getCamera().getPitch(), 0.01);
        assertEquals(yaw, back.getCamera().getYaw(), 0.01);

        // Info opens 9003, the POI whose data file lists the hotspots (the file edited in
        // roomWithoutMarkableRelatedPoiCloses), and flags the request with isRoomInfo.
        back.findViewById(R.id.i_b_ver_info).performClick();
        Intent info = next(back);
        assertEquals(9003, info.getIntExtra("poiID", 0));
        assertTrue(info.getBooleanExtra("isRoomInfo", false));
    }

    @Test
    public void room360EnterAndRelated() throws Exception {
        ActivityController<THISala360Activity> c = enter360Room();
        THISala360Activity room = c.get();
        // Enter opens the selected hotspot, still 9001 because nothing moved the selection, and
        // marks the request with fromQR=1.
        room.findViewById(R.id.bEnterPOI).performClick();
        Intent enter = next(room);
        assertEquals(9001, enter.getIntExtra("poiID", 0));
        assertEquals(1, enter.getIntExtra("fromQR", 0));

        c.pause().stop().restart().start().resume();
        AppTestSupport.pass(500);
        THISala360Activity back = c.get();
        // After the return, Related asks the POI screen to list the POIs related to the room's
        // POI, 9003.
        back.findViewById(R.id.i_related_pois).performClick();
        Intent related = next(back);
        assertTrue(related.getBooleanExtra("goToRelated", false));
        assertEquals(9003, related.getIntExtra("poiToGetRelatedPOIS", 0));
    }

    @Test
    public void roomWithoutMarkableRelatedPoiCloses() throws Exception {
        // a hand-made packet: the room's hotspots point at a POI that the packet doesn't hold
        AppTestSupport.install(900);
        // The room's POI file in the installed packet 900 is edited before the room opens.
        File f = new File(AppTestSupport.DATA, "Packet900/data/InfoObj9003.xml");
        String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        // Each pattern matches an Id only where XCoord follows it, so only hotspot entries change:
        // 9001 becomes 9099 and 9002 becomes 9098, ids that no POI in the packet has.
        Files.write(f.toPath(), xml.replace("<Id>9001</Id><XCoord>", "<Id>9099</Id><XCoord>")
                .replace("<Id>9002</Id><XCoord>", "<Id>9098</Id><XCoord>").getBytes("UTF-8"));
        THISala360Activity room = enter360Room().get();
        // With no hotspot resolving to a POI, the room finishes during setup.
        assertTrue(room.isFinishing());
    }

    @Test
    public void flatRoomTargetsPanTitleAndEnter() throws Exception {
        // Route 901 holds the flat room.
        THITabBarPOISActivity pois = openMapOfRoute(901);
        ((FrameLayout) pois.findViewById(R.id.Container)).findViewById(1).performClick();
        // Waits 800 ms after the click on the Container child with id 1, then clicks the balloon
        // that it showed.
        AppTestSupport.pass(800);
        pois.findViewById(R.id.balloon).performClick();
        AppTestSupport.pass(1000);
        assertTrue(shows(pois, pois.getString(R.string.TEXT_INTERACT_ROOM_FLAT)));
        touch(pois.findViewById(R.id.tClickEnterRoom), 5, 5);
        THISalaPlanaActivity room = Robolectric.buildActivity(THISalaPlanaActivity.class,
                shadowOf(pois).getNextStartedActivity()).setup().get();
        AppTestSupport.pass(800);
        assertTrue(shows(room, "Sala de exposição"));
        // Each target uses its POI id as its view id.
        View t9011 = room.findViewById(9011), t9013 = room.findViewById(9013);
        assertTrue(t9011.isShown() && t9013.isShown());
        // targets at the related POIs' room coordinates: 9011 (300,400), 9013 (700,300)
        FrameLayout.LayoutParams a = (FrameLayout.LayoutParams) ((View) t9011.getParent()).getLayoutParams();
        FrameLayout.LayoutParams b = (FrameLayout.LayoutParams) ((View) t9013.getParent()).getLayoutParams();
        // 9011 at (300,400) and 9013 at (700,300): the smaller x gives the smaller left margin and
        // the larger y gives the larger top margin, so the margins follow room coordinates.
        assertTrue(a.leftMargin < b.leftMargin && a.topMargin > b.topMargin);

        View container = room.findViewById(R.id.Container);
        int sx = container.getScrollX();
        // The finger moves from x 200 to 150, which is -50, and scrollX grows by exactly 50; the
        // 20 px vertical move is not checked here.
        long t = SystemClock.uptimeMillis();
        room.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 180, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 180, 0));
        assertEquals(sx + 50, container.getScrollX());

        View title = room.findViewById(R.id.layout_titulo);
        AppTestSupport.pass(500);
        // Two taps at one point 50 ms apart make a double tap, which hides the title bar.
        touch(room.getWindow().getDecorView(), 100, 300);
        SystemClock.sleep(50);
        touch(room.getWindow().getDecorView(), 100, 300);
        assertEquals(View.GONE, title.getVisibility());

        t9013.performClick();
        Intent open = next(room);
        assertEquals(9013, open.getIntExtra("poiID", 0));
        // After 9013 is opened, Next selects 9011, and Enter then opens that target.
        room.findViewById(R.id.bNext).performClick();
        AppTestSupport.pass(1000);
        room.findViewById(R.id.bEnterPOI).performClick();
        Intent enter = next(room);
        assertEquals(9011, enter.getIntExtra("poiID", 0));
    }
}
