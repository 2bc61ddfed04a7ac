package com.tormerix.thinclusivo;

import android.app.Activity;
import android.os.Looper;

import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the content server stand-in, a clean /sdcard, and waiting on the app's threads. */
public final class AppTestSupport {

    public static final File DATA = new File("/sdcard/THIDataFiles");
    private static ContentServer server;

    private AppTestSupport() {}

    /** Starts the stand-in server on the app's ports (80/443) once per JVM. */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = ContentServer.start(new File("stubs/contentserver/content"), 80, 443);
        }
    }

    /** Deletes the app's data folder (a fresh install's storage). */
    public static void clearData() {
        delete(DATA);
    }

    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Lets time pass on the main looper and on real threads. */
    public static void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Grants the six permissions that the home screen asks for. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE");
    }

    /** Puts the server's archive of a sample packet in THIDataFiles as Packet<id>.zip (a side-loaded packet). */
    public static File sideload(int id) throws Exception {
        startServer();
        DATA.mkdirs();
        File zip = new File(DATA, "Packet" + id + ".zip");
        try (InputStream in = new URL("http://packets.example/Download.ashx?pckD=androidSmartphone&v=2&pid=" + id).openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return zip;
    }

    /** Installs a sample packet through the app's side-load path (what the Installed tab does with Packet<id>.zip). */
    public static void install(int id) throws Exception {
        sideload(id);
        THIPacketManagementUtils.installZipPacket(id, "THIDataFiles/Packet" + id + ".zip");
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup();
    }
}
