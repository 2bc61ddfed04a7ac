package com.tormerix.thinclusivo.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the screens: fonts, sizes scaled to the screen density, network and
 * TalkBack state, text read aloud, date parsing and the order of additives.
 */
public class THIUtils {

	/**
	 * Fonts of the app, from the system font families. Null until initFonts runs.
	 */
	public static Typeface FONT_LIGHT;
	public static Typeface FONT_REGULAR;
	public static Typeface FONT_SEMIBOLD;

	/**
	 * Address the web list screen loads next (a scanned QR code page or the privacy policy).
	 */
	public static String urlToLoad;

	/**
	 * Scale factor of sizes for each screen density in dpi, filled by THIApplication.onCreate.
	 * 240 dpi is 1.0.
	 */
	public static HashMap<Integer, Double> hashPercentResolutiuonSizes = new HashMap<Integer, Double>();

	/**
	 * Density taken as 1.0 when no factor is registered yet.
	 */
	private static final double BASE_DENSITY = 240.0;

	/**
	 * Size of a map pin, in the units of getSizeToResolution.
	 */
	private static final int PIN_SIZE = 60;

	/**
	 * Formats accepted by stringToCalendar, tried in this order.
	 */
	private static final String[] CALENDAR_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

	private static TextToSpeech textToSpeech;
	private static boolean textToSpeechReady = false;
	/**
	 * Text asked for while the speech engine was still starting, spoken once it is ready.
	 */
	private static String pendingText;
	/**
	 * Accessibility manager of the last announcement, interrupted by stopReadingTextWithTalkBack.
	 */
	private static AccessibilityManager announcingManager;

	public static void initFonts(Context context) {
		FONT_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
		FONT_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
		FONT_SEMIBOLD = Typeface.create("sans-serif-medium", Typeface.NORMAL);
	}

	/**
	 * Scales a size by the factor registered for the density. A density with no factor of its own
	 * takes the factor of the nearest registered density (ties go to the lower one), and a density
	 * of 0 (not known yet) stands for the device's. With no factor registered at all, the factor is
	 * density / 240. Example: 43 at 320 dpi gives 65 (factor 1.5).
	 */
	public static int getSizeToResolution(int densityDpi, int size) {
		if (densityDpi <= 0) {
			densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		}
		double percent = densityDpi / BASE_DENSITY;
		int nearest = -1;
		for (Integer density : hashPercentResolutiuonSizes.keySet()) {
			int distance = Math.abs(density - densityDpi);
			if (nearest == -1 || distance < Math.abs(nearest - densityDpi)
					|| (distance == Math.abs(nearest - densityDpi) && density < nearest)) {
				nearest = density;
			}
		}
		if (nearest != -1) {
			percent = hashPercentResolutiuonSizes.get(nearest);
		}
		return (int) Math.round(size * percent);
	}

	/**
	 * Converts a size in dp to pixels for the density, the way Android does (160 dpi is 1.0),
	 * without the app's own factors. Example: 8 at 320 dpi gives 16.
	 */
	public static int getSizeToResolution2(int densityDpi, int size) {
		return (int) Math.round(size * densityDpi / 160.0);
	}

	/**
	 * Side, in pixels, of the square a map pin is drawn in on this device's screen.
	 */
	public static int getScreenSizeToDrawable() {
		return getSizeToResolution(Resources.getSystem().getDisplayMetrics().densityDpi, PIN_SIZE);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Whether a screen reader such as TalkBack is on, which is when touch exploration is.
	 */
	public static boolean isTalkBackActive(Context context) {
		AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
	}

	/**
	 * Reads a text aloud: through TalkBack as an announcement when it is on, otherwise with the
	 * text-to-speech engine in the app's language.
	 * @param flush true drops what is being read and reads this instead, false reads it after
	 */
	public static void readText(String text, Activity activity, boolean flush) {
		if (isTalkBackActive(activity)) {
			announcingManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
			if (flush) {
				announcingManager.interrupt();
			}
			activity.getWindow().getDecorView().announceForAccessibility(text);
			return;
		}

		final Context context = activity.getApplicationContext();
		if (textToSpeech == null) {
			pendingText = text;
			textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					textToSpeechReady = status == TextToSpeech.SUCCESS;
					if (textToSpeechReady && pendingText != null) {
						textToSpeech.setLanguage(THIUserDefaults.getActualLocale(context));
						textToSpeech.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null);
					}
					pendingText = null;
				}
			});
		} else if (textToSpeechReady) {
			textToSpeech.setLanguage(THIUserDefaults.getActualLocale(context));
			textToSpeech.speak(text, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
		} else {
			pendingText = text;
		}
	}

	/**
	 * Stops what readText is reading, whether spoken by the engine or announced through TalkBack.
	 */
	public static void stopReadingTextWithTalkBack() {
		pendingText = null;
		if (textToSpeech != null) {
			textToSpeech.stop();
		}
		if (announcingManager != null && announcingManager.isEnabled()) {
			announcingManager.interrupt();
		}
	}

	/**
	 * Parses the dates of the packet XML ("2024-01-15T10:00:00" or "2024-01-15"). Anything else,
	 * null included, gives null.
	 */
	public static Calendar stringToCalendar(String date) {
		if (date == null) {
			return null;
		}
		date = date.trim();
		for (String format : CALENDAR_FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			parser.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date parsed = parser.parse(date, position);
			if (parsed != null && position.getIndex() == date.length()) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(parsed);
				return calendar;
			}
		}
		return null;
	}

	/**
	 * Returns the additives sorted in the order of THIDownloadPacketItemType, so the route itself
	 * (THIPacketNormalType, code "0") comes first and is installed before the additives that go
	 * into its folder. Takes number codes ("0", "1", "2") or type names; the list is sorted in place.
	 */
	public static ArrayList<String> sortAdditives(ArrayList<String> additives) {
		Collections.sort(additives, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return additiveOrder(a) - additiveOrder(b);
			}
		});
		return additives;
	}

	private static int additiveOrder(String additive) {
		String type = THIDownloadPacketItemType.fromStringNumberToStringAditive(additive);
		return THIDownloadPacketItemType.fromStringToAditiveType(type != null ? type : additive).ordinal();
	}

	/**
	 * Distance in pixels between two points.
	 */
	public static double dist(Point p1, Point p2) {
		return Math.sqrt(Math.pow(p1.x - p2.x, 2.0) + Math.pow(p1.y - p2.y, 2.0));
	}

}
