package com.tormerix.thinclusivo;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Test host setting: the app mixes Environment.getExternalStorageDirectory() and the literal
 * "/sdcard", which are one folder on a device. Here both are the host's /sdcard, mounted.
 */
@Implements(Environment.class)
public class ShadowSdcardEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStorageDirectory() {
        return new File("/sdcard");
    }

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
