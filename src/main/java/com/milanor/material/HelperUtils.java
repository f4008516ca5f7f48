package com.milanor.material;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.milanor.material.activities.VASActivity;

/**
 * Useful utilities that might make your life easier.
 */
public class HelperUtils {
	/**
	 * Converts a hex string like FF0000 to an RGB string like "255, 0, 0".
	 * Returns an empty string if the input can't be parsed.
	 */
	public static final String hexToRgb(String hexString) {
		String toReturn = "";
		
		// Null input, input shorter than four characters, and non-hex input, including a leading
		// #, are all caught and give "".
		try {
			int r = Integer.parseInt(hexString.substring(0,2),16);
			int g = Integer.parseInt(hexString.substring(2,4),16);
			// Blue takes the rest of the string, so "1A2B3C4" gives blue 0x3C4 = 964.
			int b = Integer.parseInt(hexString.substring(4),16);
			toReturn = String.format("%d, %d, %d", r, g, b);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return toReturn;
	}
	
	/**
	 * Shows the premium dialog. The OK button opens VASActivity,
	 * the cancel button closes the dialog.
	 */
	public static final void showPremiumDialog(final Context c) {
		// c becomes the dialog's context, so it must be able to show a window, as an Activity can.
		AlertDialog.Builder b = new AlertDialog.Builder(c);

		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Launch failures are only printed, never rethrown to the caller.
					c.startActivity(new Intent(c, VASActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		b.setTitle(R.string.menuPremiumUserTitle);
		b.setMessage(R.string.menuPremiumUserDesc);

		AlertDialog dialog = b.create();
		dialog.show();
	}
}
