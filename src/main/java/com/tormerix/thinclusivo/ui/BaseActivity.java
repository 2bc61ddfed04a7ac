/*
 * Base activity whose attachBaseContext hands the system context through THIContextWrapper.wrap,
 * together with the locale THIUserDefaults.getActualLocale reads from that context, before
 * Activity sees it.
 */
package com.tormerix.thinclusivo.ui;

import android.app.Activity;
import android.content.Context;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIContextWrapper;

/**
 * Wraps the base context to apply correct locale settings.
 */
public class BaseActivity extends Activity {
    @Override
    protected void attachBaseContext(Context base) {
        // This must happen in attachBaseContext, before onCreate, so that resources loaded by
        // subclasses come from the wrapped context.
        super.attachBaseContext(THIContextWrapper.wrap(base, THIUserDefaults.getActualLocale(base)));
    }
}
