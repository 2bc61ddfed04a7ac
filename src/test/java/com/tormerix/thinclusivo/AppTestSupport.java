package com.tormerix.thinclusivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;

import org.robolectric.RuntimeEnvironment;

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

    /** A device past the first-use install, with the permissions granted and no packet: an empty Packets.xml. */
    public static void freshDevice() throws Exception {
        startServer();
        clearData();
        DATA.mkdirs();
        Files.write(new File(DATA, "Packets.xml").toPath(), "<?xml version=\"1.0\"?>\n<Packets>\n</Packets>".getBytes());
        grantAll();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("canInstallEmbedded2", false).commit();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view with that text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }
}
