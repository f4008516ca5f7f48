/*
 * Static helpers that read display, OS, hardware and locale facts from the Android framework and
 * hand them back as plain values. No state is kept between calls, and each method does one lookup
 * from the Activity or Context it is given, or from static Build, Locale or Environment values.
 */
package com.cyrilin.library.unifiedabout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.util.Locale;

public class DeviceUtils {

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static ScreenSize getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width;
        int height;
        // On API 13 (Honeycomb MR2) and later, the display fills a Point through getSize. Older
        // devices fall back to the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth(); //getheight is deprecated
            height = display.getHeight();
        }
        return new ScreenSize(width, height);
    }

    public static int getDisplayRotation(Activity activity) {
        // Returns one of the Surface.ROTATION_* constants, where 0, 1, 2 and 3 stand for 0, 90,
        // 180 and 270 degrees.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Reads the OpenGL ES version the device reports in its configuration, as a "major.minor"
     * string.
     */
    public static String getGlEsVersion(Activity activity) {
        //variables
        ConfigurationInfo oglVersionConfig;

        //get activity manager
        ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        //get configuration info
        oglVersionConfig = activityManager.getDeviceConfigurationInfo();

        //return version
        return oglVersionConfig.getGlEsVersion();
    }

    /**
     * Gives the density bucket as an integer dpi, for example 480, while getScreenDensity gives
     * the scale factor.
     */
    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The scale factor is densityDpi / 160, so 480 dpi gives 3.0.
     */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenLayoutSize(Context context) {
        // Masks screenLayout down to its size bits. The result matches one of
        // SCREENLAYOUT_SIZE_SMALL to XLARGE, or UNDEFINED (0).
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Manufacturer "Acme" with model "Acme X1" gives "Acme
        // X1", and model "X1" also gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return String.format("%s %s", manufacturer, model);
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLocale() {
        // Locale.toString joins language and country, for example "en_US".
        return Locale.getDefault().toString();
    }

    public static String getExternalStorageState() {
        // Returns one of the Environment.MEDIA_* state strings, such as MEDIA_MOUNTED.
        return Environment.getExternalStorageState();
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no SIM. Any state other than SIM_STATE_ABSENT,
        // including SIM_STATE_UNKNOWN, counts as a SIM being present.
        return telephonyManager != null && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean hasGpsFeature(Context context) {
        // Reports whether the device declares GPS hardware, not whether location is turned on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

}
