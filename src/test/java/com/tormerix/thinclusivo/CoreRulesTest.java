/*
 * Unit checks on helpers that the screen tests depend on, run directly without opening an
 * activity: GPX route parsing, packet date parsing, the packet list's language field, extraction
 * of a missing archive, and the countdown timer.
 */
package com.tormerix.thinclusivo;

import android.os.Looper;

import com.caltelin.gpx.beans.GPX;
import com.caltelin.gpx.beans.GPXParser;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIXMLParser;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDecompress;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules that the jobs rest on, in the classes that the first commit calls but did not hold. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void gpxRoutePointsAreReadAndAFileWithoutRoutesHasNone() throws Exception {
        // The file path is relative, so the test relies on running from the module's directory.
        GPX gpx = new GPXParser().parseGPX(new FileInputStream("stubs/contentserver/content/packets/900/media/maps/route.gpx"));
        assertEquals(1, gpx.getRoutes().size());
        assertEquals(3, gpx.getRoutes().get(0).getRoutePoints().size());
        assertEquals(-9.1394, gpx.getRoutes().get(0).getRoutePoints().get(0).getLongitude(), 1e-9);
        GPX noRoutes = new GPXParser().parseGPX(new ByteArrayInputStream(
                "<?xml version=\"1.0\"?>\n<gpx><wpt lat=\"1\" lon=\"2\"/></gpx>".getBytes()));
        // A file with only waypoints gives null routes, not an empty list, so callers must check
        // for null.
        assertNull(noRoutes.getRoutes());
    }

    @Test
    public void packetDatesReadInBothFormatsAndOthersGiveNone() {
        // The full form with a time and the date-only form are both accepted.
        Calendar withTime = THIUtils.stringToCalendar("2024-01-15T10:30:00");
        assertEquals(2024, withTime.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, withTime.get(Calendar.MONTH));
        assertEquals(10, withTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, THIUtils.stringToCalendar("2024-01-15").get(Calendar.DAY_OF_MONTH));
        // A day/month/year string and null both give null instead of throwing.
        assertNull(THIUtils.stringToCalendar("15/01/2024"));
        assertNull(THIUtils.stringToCalendar(null));
    }

    @Test
    public void featuredListTakesTheLanguageInEitherCase() throws Exception {
        // The language tag holds the lower-case "pt" and still maps to THILanguage.PT.
        THIPacket[] packets = THIXMLParser.parsePacketListXml2("<?xml version=\"1.0\"?>\n<Packets><Packet><Id>900</Id>"
                + "<Name>Rota</Name><Language>pt</Language></Packet></Packets>");
        assertEquals(THILanguage.PT, packets[0].getLanguage());
    }

    @Test(expected = IOException.class)
    public void extractionOfAMissingArchiveFails() throws Exception {
        // unzip throws IOException when the archive does not exist; the test expects exactly that.
        new THIDecompress("/sdcard/THIDataFiles/missing.zip", "/sdcard/THIDataFiles/missing/").unzip();
    }

    @Test
    public void countDownTicksThenFinishes() {
        final List<String> calls = new ArrayList<>();
        // The timer runs for 100 ms and ticks every 20 ms.
        THICountDownTimer timer = new THICountDownTimer(100, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                calls.add("tick");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        }.start();
        // Idling the main looper for 200 ms, twice the timer's length, runs every tick and the
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("finish", calls.get(calls.size() - 1));
        // More than two calls with "finish" last means at least two ticks came before it.
        assertEquals(true, calls.size() > 2);
    }
}
