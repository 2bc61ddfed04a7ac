package com.tormerix.thinclusivo.core.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Context whose resources use a given locale, so strings follow the language chosen in the app
 * rather than the system one.
 */
public class THIContextWrapper extends ContextWrapper {

	public THIContextWrapper(Context base) {
		super(base);
	}

	/**
	 * Returns a context like the given one but with its configuration set to the locale, which
	 * also becomes the default locale of the process.
	 */
	public static ContextWrapper wrap(Context context, Locale locale) {
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
			context = context.createConfigurationContext(config);
		} else {
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
		return new THIContextWrapper(context);
	}
}
