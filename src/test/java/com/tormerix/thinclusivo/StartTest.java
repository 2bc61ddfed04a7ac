package com.tormerix.thinclusivo;

import android.content.Intent;
import android.widget.ViewFlipper;

import com.tormerix.thinclusivo.ui.THIInitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithServerCovers() throws Exception {
        AppTestSupport.startServer();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tormerix.thinclusivo");
        THIInitialActivity home = Robolectric.buildActivity(THIInitialActivity.class, launcher).setup().get();
        final ViewFlipper covers = home.findViewById(R.id.cover_viewflipper);
        AppTestSupport.waitFor(() -> covers.getChildCount() > 0, 20000);
        assertEquals(2, covers.getChildCount());
    }
}
