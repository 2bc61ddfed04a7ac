package com.tormerix.thinclusivo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoiScreensTest {

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.clearData();
        AppTestSupport.DATA.mkdirs();
        Files.write(new File(AppTestSupport.DATA, "Packets.xml").toPath(), "<?xml version=\"1.0\"?>\n<Packets>\n</Packets>".getBytes());
        AppTestSupport.grantAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("canInstallEmbedded2", false).commit();
        AppTestSupport.install(900);
        AppTestSupport.install(901);
        THITabBarRoutesActivity routes = Robolectric.buildActivity(THITabBarRoutesActivity.class, new Intent(app, THITabBarRoutesActivity.class)).setup().get();
        AppTestSupport.pass(3000);
        routes.findViewById(R.id.bList).performClick();
        AppTestSupport.pass(1500);
        android.widget.ListView lv = routes.findViewById(android.R.id.list);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AppTestSupport.pass(1500);
        routes.findViewById(R.id.bStartOrDownload).performClick();
        AppTestSupport.pass(500);
        Intent next = shadowOf(routes).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next == null ? "" : next.getExtras()));
        THITabBarPOISActivity pois = Robolectric.buildActivity(THITabBarPOISActivity.class, next).setup().get();
        AppTestSupport.pass(3000);
        dump(pois.getWindow().getDecorView(), "");
    }
}
