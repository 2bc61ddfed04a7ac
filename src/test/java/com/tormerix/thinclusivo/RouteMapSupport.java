package com.tormerix.thinclusivo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.ui.THIInstalledPacketsListFragment;
import com.tormerix.thinclusivo.ui.THIMapFragment;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers of the map and room tests: a started route's Map tab, location fixes and map markers. */
public final class RouteMapSupport {

    private RouteMapSupport() {}

    /** A fresh device without network (the Routes screen fetches no online list). */
    public static void offlineDevice() throws Exception {
        // The map fragment keeps its MapView in a static field; a fresh app process starts without one.
        THIMapFragment.mapView = null;
        // THIApplication sets this once it has rebuilt Packets.xml at start; the list then reloads the packets
        THIInstalledPacketsListFragment.firstRun = true;
        AppTestSupport.freshDevice();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Installed tab of the Routes screen → the packet's row → Start → POI screen, then its Map tab. */
    public static THITabBarPOISActivity openMapOfRoute(int id) throws Exception {
        if (!new File(AppTestSupport.DATA, "Packet" + id).exists()) {
            AppTestSupport.install(id);
        }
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

    /** One GPS fix, as the system's location manager reports it. */
    public static void fixAt(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
    }

    /** Five fixes: the location manager reports the average once it holds four. */
    public static void walkTo(double lat, double lng) throws Exception {
        for (int k = 0; k < 5; k++) {
            AppTestSupport.pass(300);
            fixAt(lat, lng);
        }
        AppTestSupport.pass(500);
    }

    public static List<Marker> markers() {
        List<Marker> list = new ArrayList<>();
        for (ItemizedIconOverlay o : THIMapFragment.mapView.getItemizedOverlays()) {
            for (int k = 0; k < o.size(); k++) {
                list.add(o.getItem(k));
            }
        }
        return list;
    }

    public static Marker marker(String title) {
        for (Marker m : markers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    /** Draws the map once (as the screen does) and taps the pin of the marker. */
    public static void tapMarker(String title) throws Exception {
        MapView mv = THIMapFragment.mapView;
        mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
        PointF p = mv.getProjection().toPixels(marker(title).getPoint(), null);
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 6, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 6, 0));
        AppTestSupport.pass(600);
    }
}
