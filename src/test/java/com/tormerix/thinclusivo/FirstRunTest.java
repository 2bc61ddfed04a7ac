package com.tormerix.thinclusivo;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import contentserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private static ContentServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.clearData();
        THIFileUtils.createBaseFolder();
        THIFileUtils.updatePacketList();
        org.robolectric.shadows.ShadowStatFs.registerStats("/sdcard", 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            server = null;
        }
        AppTestSupport.clearData();
    }

    public void fd() throws Exception {
        try { System.out.println("FD " + app.getAssets().openFd("Packet903.zip").getLength()); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("LIST " + java.util.Arrays.toString(app.getAssets().list("")));
    }

    @Test
    public void explore() throws Exception {
        serve();
        AppTestSupport.grantAll();
        prefs().putBoolean("isOverlayAppsGranted_key", true).commit();
        THIInitialActivity home = launch();
        AppTestSupport.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("canInstallEmbedded2", true), 20000);
        AppTestSupport.pass(1000);
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing());
        System.out.println("FILES " + java.util.Arrays.toString(new File("/sdcard/THIDataFiles").list()));
        System.out.println("PREF " + PreferenceManager.getDefaultSharedPreferences(app).getAll());
        home.findViewById(R.id.bRoutes).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("NEXT " + next);
        THITabBarRoutesActivity routes = Robolectric.buildActivity(THITabBarRoutesActivity.class, next).setup().get();
        AppTestSupport.pass(3000);
        dump(routes.getWindow().getDecorView(), "");
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        routes.findViewById(R.id.bList).performClick();
        AppTestSupport.pass(3000);
        dump(routes.getWindow().getDecorView(), "");
    }

    private void serve() throws Exception {
        server = ContentServer.start(new File("stubs/contentserver/content"), 80, 443);
    }

    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private THIInitialActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.tormerix.thinclusivo");
        return Robolectric.buildActivity(THIInitialActivity.class, launcher).setup().get();
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v.getVisibility() == View.VISIBLE) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
