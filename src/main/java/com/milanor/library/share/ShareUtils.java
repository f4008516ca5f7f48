/*
 * Builds a text/plain ACTION_SEND intent with subject and body extras, and starts it through a
 * system chooser titled from the library's string resources.
 */
package com.milanor.library.share;

import android.app.Activity;
import android.content.Intent;

import com.milanor.library.ResourceIds;

/**
 * Builds and starts plain-text shares.
 */
public class ShareUtils {
	/**
	 * An ACTION_SEND intent carrying text, with the subject set.
	 */
	public static final Intent createTextShareIntent(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Lets the user pick an app to share the text with.
	 */
	public static final void shareText(Activity activity, String subject, String text) {
		// The chooser asks the user for a target on every share, and its title is looked up on the
		// given activity.
		activity.startActivity(Intent.createChooser(createTextShareIntent(subject, text),
				activity.getString(ResourceIds.StringIds.chooseActivity)));
	}
}
