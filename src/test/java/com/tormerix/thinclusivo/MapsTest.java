package com.tormerix.thinclusivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.MapTile;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.ui.THIInstalledPacketsListFragment;
import com.tormerix.thinclusivo.ui.THIMapFragment;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: the route maps (MBTiles with own position, take me there, image map). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        // The map fragment keeps its MapView in a static field; a fresh app process starts without one.
        THIMapFragment.mapView = null;
        // THIApplication sets this once it has rebuilt Packets.xml at start; the list then reloads the packets
        THIInstalledPacketsListFragment.firstRun = true;
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        AppTestSupport.clearData();
        AppTestSupport.DATA.mkdirs();
        Files.write(new File(AppTestSupport.DATA, "Packets.xml").toPath(), "<?xml version=\"1.0\"?>\n<Packets>\n</Packets>".getBytes());
        AppTestSupport.grantAll();
        // offline (a visit without network): the Routes screen fetches no online list
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("canInstallEmbedded2", false).commit();
    }

    /** Installed tab of the Routes screen → the packet's row → Start → POI screen, then its Map tab. */
    private THITabBarPOISActivity openMapOfRoute(int id) throws Exception {
        AppTestSupport.install(id);
        THITabBarRoutesActivity routes = Robolectric.buildActivity(THITabBarRoutesActivity.class).setup().get();
        AppTestSupport.pass(1500);
        routes.findViewById(R.id.bList).performClick();
        AppTestSupport.pass(500);
        AppTestSupport.waitFor(() -> THIDataProvider.getPackets().length > 0 && THIDataProvider.getPackets()[0] != null, 10000);
        routes.findViewById(R.id.bMode).performClick();
        AppTestSupport.pass(500);
        routes.findViewById(R.id.bStartOrDownload).performClick();
        THITabBarPOISActivity pois = Robolectric.buildActivity(THITabBarPOISActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup().get();
        AppTestSupport.pass(1500);
        pois.findViewById(R.id.bMap).performClick();
        AppTestSupport.pass(1500);
        return pois;
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Five fixes: the location manager reports the average once it holds four. */
    private void walkTo(double lat, double lng) throws Exception {
        for (int k = 0; k < 5; k++) {
            AppTestSupport.pass(300);
            shadowOf(lm).simulateLocation(fix(lat, lng));
        }
        AppTestSupport.pass(500);
    }

    private static List<Marker> markers() {
        List<Marker> list = new ArrayList<>();
        for (ItemizedIconOverlay o : THIMapFragment.mapView.getItemizedOverlays()) {
            for (int k = 0; k < o.size(); k++) {
                list.add(o.getItem(k));
            }
        }
        return list;
    }

    private static Marker marker(String title) {
        for (Marker m : markers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    /** Draws the map once (as the screen does) and taps the pin of the marker. */
    private static void tapMarker(String title) throws Exception {
        MapView mv = THIMapFragment.mapView;
        mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
        PointF p = mv.getProjection().toPixels(marker(title).getPoint(), null);
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 6, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 6, 0));
        AppTestSupport.pass(600);
    }

    private static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v) && v.isShown()) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T t = find(((ViewGroup) v).getChildAt(k), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (shows(((ViewGroup) v).getChildAt(k), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    @Test
    public void mbtilesMapShowsPoisAndMovingOwnPosition() throws Exception {
        shadowOf(lm).simulateLocation(fix(38.7170, -9.1385));
        THITabBarPOISActivity pois = openMapOfRoute(900);

        MapView mv = THIMapFragment.mapView;
        assertTrue(mv.isShown());
        MBTilesLayer layer = (MBTilesLayer) mv.getTileProvider().getTileSource();
        assertEquals("Rota Exemplo", layer.getName());
        // the tile under POI 9002 at zoom 18 comes out of the sample .mbtiles
        final MapTile tile = new MapTile(18, 124416, 100452);
        mv.getTileProvider().getMapTile(tile, true);
        AppTestSupport.waitFor(() -> mv.getTileProvider().getMapTileFromMemory(tile) != null, 5000);

        assertEquals(4, markers().size());
        assertEquals(38.7145, marker("Estátua").getPoint().getLatitude(), 1e-9);
        assertEquals(38.7150, marker("Sala 360").getPoint().getLatitude(), 1e-9);
        assertNotNull(marker("Fonte"));
        assertEquals(38.7170, marker("Current Location").getPoint().getLatitude(), 1e-9);

        walkTo(38.71705, -9.1385);
        assertEquals(38.71705, marker("Current Location").getPoint().getLatitude(), 1e-9);
        assertEquals(4, markers().size());

        tapMarker("Sala 360");
        assertEquals("Sala 360", mv.getCurrentTooltip().getBoundMarker().getTitle());
        mv.getCurrentTooltip().getView().performClick();
        AppTestSupport.pass(1000);
        // the details of POI 3 of 3, a room, show its invitation to enter
        assertTrue(shows(pois, pois.getString(R.string.TEXT_INTERACT_ROOM_360)));
        assertEquals("3 de  3 pontos de interesse", ((TextView) pois.findViewById(R.id.tCountPOIS)).getText().toString());
    }

    @Test
    public void takeMeThereHandsWalkingDirectionsToTheSystem() throws Exception {
        shadowOf(lm).simulateLocation(fix(38.7170, -9.1385));
        THITabBarPOISActivity pois = openMapOfRoute(900);
        tapMarker("Estátua");
        TextView option = pois.findViewById(R.id.bStartOrDownload);
        assertTrue(option.isShown());
        assertEquals("Levar-me lá", option.getText().toString());
        option.performClick();
        AppTestSupport.pass(800);
        assertTrue(pois.findViewById(R.id.bWalking).isShown());
        pois.findViewById(R.id.bWalking).performClick();
        Intent nav = shadowOf(pois).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("google.navigation:ll=38.7145,-9.14&mode=w", nav.getData().toString());
    }

    @Test
    public void takeMeThereWithoutUsableLocationShowsErrorLocation() throws Exception {
        THITabBarPOISActivity pois = openMapOfRoute(900);
        assertNull(marker("Current Location"));
        tapMarker("Estátua");
        pois.findViewById(R.id.bStartOrDownload).performClick();
        AppTestSupport.pass(800);
        pois.findViewById(R.id.bWalking).performClick();
        AppTestSupport.pass(300);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pois.getString(R.string.ERROR_LOCATION), shadowOf(first).getMessage().toString());
        assertNull(shadowOf(pois).getNextStartedActivity());
        first.dismiss();

        // a fix east of Greenwich (longitude >= 0) is not accepted for directions either
        walkTo(38.7170, 9.1385);
        pois.findViewById(R.id.bStartOrDownload).performClick();
        AppTestSupport.pass(800);
        pois.findViewById(R.id.bWalking).performClick();
        AppTestSupport.pass(300);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertEquals(pois.getString(R.string.ERROR_LOCATION), shadowOf(second).getMessage().toString());
        assertNull(shadowOf(pois).getNextStartedActivity());
    }

    @Test
    public void imageMapPinsOpenTheirPois() throws Exception {
        THITabBarPOISActivity pois = openMapOfRoute(901);
        assertEquals("Entrar", ((TextView) pois.findViewById(R.id.bStartOrDownload)).getText().toString());
        View image = pois.findViewById(R.id.i_map_img);
        assertTrue(image.isShown());
        assertNotNull(image.getBackground());
        FrameLayout container = pois.findViewById(R.id.Container);
        // pins carry the POI's list index as id: 9011 (250,300), 9012 (600,350), 9013 (850,500)
        FrameLayout.LayoutParams p0 = (FrameLayout.LayoutParams) container.findViewById(0).getLayoutParams();
        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) container.findViewById(1).getLayoutParams();
        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) container.findViewById(2).getLayoutParams();
        assertTrue(p0.leftMargin < p1.leftMargin && p1.leftMargin < p2.leftMargin);
        assertTrue(p0.topMargin < p1.topMargin && p1.topMargin < p2.topMargin);

        container.findViewById(2).performClick();
        AppTestSupport.pass(800);
        assertTrue(pois.findViewById(R.id.balloon).isShown());
        assertEquals("Escultura", ((TextView) pois.findViewById(R.id.t_titulo_balloon)).getText().toString());
        pois.findViewById(R.id.balloon).performClick();
        AppTestSupport.pass(1000);
        assertTrue(shows(pois, "ESCULTURA"));

        pois.findViewById(R.id.bMap).performClick();
        AppTestSupport.pass(1500);
        ((FrameLayout) pois.findViewById(R.id.Container)).findViewById(0).performClick();
        AppTestSupport.pass(800);
        assertEquals("Quadro", ((TextView) pois.findViewById(R.id.t_titulo_balloon)).getText().toString());
        pois.findViewById(R.id.bStartOrDownload).performClick();
        AppTestSupport.pass(1000);
        assertTrue(shows(pois, "QUADRO"));
    }
}
