/*
 * Holds integer constants in a nested class, so other code can refer to each fixed identifier by
 * name instead of by its value.
 */
package com.milanor.library;

public final class ResourceIds {
	public static final class StringIds {
		public static final int app_name = 2131296570;
		public static final int chooseActivity = 2131296371;
		public static final int copy = 2131296374;
		public static final int share = 2131296413;
		public static final int share_action_provider_share_with = 2131296414;
		public static final int text_copied = 2131296487;
	}
}
