/*
 * Looks up the Play services package and reports whether it is present and enabled.
 */
package com.cyrilin.library.uikit.google;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether Google Play services can serve this app's ads.
 */
public class PlayServicesHelper {
	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * True when the Google Play services package is installed and enabled on this device.
	 */
	public static final boolean checkPlayServices(Activity activity) {
		try {
			// Flags 0: only the basic ApplicationInfo is needed.
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
			return info.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			// Not installed counts the same as disabled.
			return false;
		}
	}
}
