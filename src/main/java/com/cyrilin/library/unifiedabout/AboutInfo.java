/*
 * Formats the Android release, API level, device maker and model into one client tag.
 */
package com.cyrilin.library.unifiedabout;

import android.os.Build;

/**
 * Describes this client for the servers it talks to.
 */
public class AboutInfo {
	/**
	 * The client tag, such as "Android 15 (API 35); Google Pixel".
	 */
	public static final String getBuildTag() {
		// Uses the default locale, unlike DeviceInfo, so digits follow the user's locale.
		return String.format("Android %s (API %d); %s %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
				Build.MANUFACTURER, Build.MODEL);
	}
}
