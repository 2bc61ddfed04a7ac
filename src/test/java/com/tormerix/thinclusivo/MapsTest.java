/*
 * Exercises the map screens of routes 900 and 901 on a device that RouteMapSupport has set
 * offline. The tests cover a tile map with POI markers and a moving own-position marker, walking
 * directions handed to the system, the location error path, and an image map whose pins open POI
 * details. The RouteMapSupport helpers set location fixes, open a route's map, and reach markers
 * through THIMapFragment's static mapView. AppTestSupport.pass advances time after taps so panels
 * and details can appear before they are checked.
 */
package com.tormerix.thinclusivo;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.tileprovider.MapTile;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.tormerix.thinclusivo.ui.THIMapFragment;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tormerix.thinclusivo.AppTestSupport.shows;
import static com.tormerix.thinclusivo.RouteMapSupport.fixAt;
import static com.tormerix.thinclusivo.RouteMapSupport.markers;
import static com.tormerix.thinclusivo.RouteMapSupport.marker;
import static com.tormerix.thinclusivo.RouteMapSupport.offlineDevice;
import static com.tormerix.thinclusivo.RouteMapSupport.openMapOfRoute;
import static com.tormerix.thinclusivo.RouteMapSupport.tapMarker;
import static com.tormerix.thinclusivo.RouteMapSupport.walkTo;
import static org.robolectric.Shadows.shadowOf;

/** The route maps (MBTiles with own position, take me there, image map). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs offline; route 900's tiles still load, because they come from the sample
        // .mbtiles.
        offlineDevice();
    }

    @Test
    public void mbtilesMapShowsPoisAndMovingOwnPosition() throws Exception {
        // The fix is set before the map opens, so the own-position marker is there from the start.
        fixAt(38.7170, -9.1385);
        THITabBarPOISActivity pois = openMapOfRoute(900);

        // A static field, so it refers to the map of whichever fragment set it last.
        MapView mv = THIMapFragment.mapView;
        assertTrue(mv.isShown());
        MBTilesLayer layer = (MBTilesLayer) mv.getTileProvider().getTileSource();
        assertEquals("Rota Exemplo", layer.getName());
        // the tile under POI 9002 at zoom 18 comes out of the sample .mbtiles
        final MapTile tile = new MapTile(18, 124416, 100452);
        // Asks for the tile, then waits up to 5000 ms for it to land in the memory cache.
        mv.getTileProvider().getMapTile(tile, true);
        AppTestSupport.waitFor(() -> mv.getTileProvider().getMapTileFromMemory(tile) != null, 5000);

        // Four markers: the three POIs plus Current Location.
        assertEquals(4, markers().size());
        assertEquals(38.7145, marker("Estátua").getPoint().getLatitude(), 1e-9);
        assertEquals(38.7150, marker("Sala 360").getPoint().getLatitude(), 1e-9);
        assertNotNull(marker("Fonte"));
        assertEquals(38.7170, marker("Current Location").getPoint().getLatitude(), 1e-9);

        // Moving the fix shifts the Current Location marker; the count stays 4, so the marker is
        // moved rather than added again.
        walkTo(38.71705, -9.1385);
        assertEquals(38.71705, marker("Current Location").getPoint().getLatitude(), 1e-9);
        assertEquals(4, markers().size());

        tapMarker("Sala 360");
        assertEquals("Sala 360", mv.getCurrentTooltip().getBoundMarker().getTitle());
        // Clicking the tooltip opens that POI's details, checked after 1000 ms.
        mv.getCurrentTooltip().getView().performClick();
        AppTestSupport.pass(1000);
        // the details of POI 3 of 3, a room, show its invitation to enter
        assertTrue(shows(pois, pois.getString(R.string.TEXT_INTERACT_ROOM_360)));
        // The expected text keeps the double space exactly as the screen renders it.
        assertEquals("3 de  3 pontos de interesse", ((TextView) pois.findViewById(R.id.tCountPOIS)).getText().toString());
    }

    @Test
    public void takeMeThereHandsWalkingDirectionsToTheSystem() throws Exception {
        fixAt(38.7170, -9.1385);
        THITabBarPOISActivity pois = openMapOfRoute(900);
        tapMarker("Estátua");
        // On a tile map the main button offers "Levar-me lá" for the selected POI.
        TextView option = pois.findViewById(R.id.bStartOrDownload);
        assertTrue(option.isShown());
        assertEquals("Levar-me lá", option.getText().toString());
        option.performClick();
        AppTestSupport.pass(800);
        // The walking option is shown only after the panel has had 800 ms to open.
        assertTrue(pois.findViewById(R.id.bWalking).isShown());
        pois.findViewById(R.id.bWalking).performClick();
        Intent nav = shadowOf(pois).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The destination is Estátua's point, 38.7145,-9.14, and mode=w asks for walking.
        assertEquals("google.navigation:ll=38.7145,-9.14&mode=w", nav.getData().toString());
    }

    @Test
    public void takeMeThereWithoutUsableLocationShowsErrorLocation() throws Exception {
        THITabBarPOISActivity pois = openMapOfRoute(900);
        // No fixAt here, so there is no own-position marker and directions cannot start.
        assertNull(marker("Current Location"));
        tapMarker("Estátua");
        pois.findViewById(R.id.bStartOrDownload).performClick();
        AppTestSupport.pass(800);
        pois.findViewById(R.id.bWalking).performClick();
        AppTestSupport.pass(300);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Instead of navigation the ERROR_LOCATION alert appears and no activity starts.
        assertEquals(pois.getString(R.string.ERROR_LOCATION), shadowOf(first).getMessage().toString());
        assertNull(shadowOf(pois).getNextStartedActivity());
        // Dismissed, so the second attempt has to raise a new alert, which assertNotSame checks.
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
        // On an image map the same button reads "Entrar" instead of offering directions.
        assertEquals("Entrar", ((TextView) pois.findViewById(R.id.bStartOrDownload)).getText().toString());
        View image = pois.findViewById(R.id.i_map_img);
        assertTrue(image.isShown());
        assertNotNull(image.getBackground());
        FrameLayout container = pois.findViewById(R.id.Container);
        // pins carry the POI's list index as id: 9011 (250,300), 9012 (600,350), 9013 (850,500)
        FrameLayout.LayoutParams p0 = (FrameLayout.LayoutParams) container.findViewById(0).getLayoutParams();
        // The increasing margins show each pin is placed by its own POI's coordinates.
        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) container.findViewById(1).getLayoutParams();
        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) container.findViewById(2).getLayoutParams();
        assertTrue(p0.leftMargin < p1.leftMargin && p1.leftMargin < p2.leftMargin);
        assertTrue(p0.topMargin < p1.topMargin && p1.topMargin < p2.topMargin);

        // Pin 2 is POI 9013; tapping it opens its balloon titled "Escultura", and tapping the
        // balloon opens the details.
        container.findViewById(2).performClick();
        AppTestSupport.pass(800);
        assertTrue(pois.findViewById(R.id.balloon).isShown());
        assertEquals("Escultura", ((TextView) pois.findViewById(R.id.t_titulo_balloon)).getText().toString());
        pois.findViewById(R.id.balloon).performClick();
        AppTestSupport.pass(1000);
        assertTrue(shows(pois, "ESCULTURA"));

        // Back on the map, pin 0 selects "Quadro", and the main button opens that POI's details.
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
