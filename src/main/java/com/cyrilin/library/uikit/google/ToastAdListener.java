/*
 * Turns two ad events into short toasts; the other AdListener callbacks keep their default
 * behaviour.
 */
package com.cyrilin.library.uikit.google;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * An ad listener that shows each ad event as a toast, for debug builds.
 */
public class ToastAdListener extends AdListener {
	private final Context context;

	public ToastAdListener(Context context) {
		this.context = context;
	}

	@Override
	public void onAdClosed() {
		Toast.makeText(context, "Ad closed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Shows the numeric code as given, with digits formatted in the default locale.
		Toast.makeText(context, String.format("Ad failed to load (error %d)", errorCode), Toast.LENGTH_SHORT).show();
	}
}
