/*
 * Builds a one-line, locale-independent description of the device from Build fields and the
 * display density, through one shared instance.
 */
package com.cyrilin.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * <pre>
 * DeviceInfo class.
 * Describes this device in one line: maker, model, Android version and SDK level, screen density.
 * The update check sends it with its request.
 */
public class DeviceInfo {

    private static DeviceInfo instance = null;

    private final Context context;

    private DeviceInfo(Context ctx) {
        context = ctx;
    }

    /**
     * Keeps the application context, so the shared instance never holds an Activity; only the
     * first call's context is used and later ones are ignored.
     */
    public static synchronized DeviceInfo getInstance(Context ctx) {
        if (instance == null) {
            instance = new DeviceInfo(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the device profile, e.g. "Google Pixel 8; Android 15 (SDK 35); 420dpi"
     */
    public final String getDeviceProfile() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Locale.US keeps the numbers in ASCII digits whatever the user's locale.
        return String.format(Locale.US, "%s %s; Android %s (SDK %d); %ddpi", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, metrics.densityDpi);
    }
}
