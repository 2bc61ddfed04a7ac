/*
 * Checks that launching the app through its launcher intent reaches a home screen whose cover
 * flipper fills in. The test starts the support server, grants runtime permissions, builds the
 * activity and polls until covers appear. It then gathers visible texts by walking the window's
 * view tree and prints them with the cover count before asserting.
 */
package com.tormerix.thinclusivo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tormerix.thinclusivo.ui.THIInitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start (README): Robolectric makes THIApplication from the manifest and starts the launcher
 * activity with the launcher intent; the home screen's visible texts and cover count are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithServerCovers() throws Exception {
        AppTestSupport.startServer();
        // Robolectric grants no runtime permissions by default, so every permission the app checks
        // must be granted here, before the activity is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tormerix.thinclusivo");
        // setup() runs create, start, post-create, resume and visible, so the layout is attached
        // before the views are looked up.
        THIInitialActivity home = Robolectric.buildActivity(THIInitialActivity.class, launcher).setup().get();
        final ViewFlipper covers = home.findViewById(R.id.cover_viewflipper);
        // The covers are not asserted at once; this polls until the flipper has a child or the
        // limit of 20000 passes.
        AppTestSupport.waitFor(() -> covers.getChildCount() > 0, 20000);
        List<String> texts = new ArrayList<>();
        visibleTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Home screen texts: " + texts + ", covers: " + covers.getChildCount());
        assertEquals(2, covers.getChildCount());
        assertTrue(texts.contains(home.getString(R.string.routes_b_text)));
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE ends that branch, so texts
     * under it are skipped even when the children themselves are VISIBLE, and empty TextViews add
     * nothing.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
