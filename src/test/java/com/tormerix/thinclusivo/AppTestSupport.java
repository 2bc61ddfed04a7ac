package com.tormerix.thinclusivo;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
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

    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup();
    }
}
