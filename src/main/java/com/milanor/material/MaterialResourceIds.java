/*
 * Re-exports the CustomTextView styleable attribute array under this class.
 */
package com.milanor.material;

/**
 * Aliases of the generated resource ids the app's own views read.
 */
public final class MaterialResourceIds {
	public static final class Styleable {
		public static final int[] CustomTextView = R.styleable.CustomTextView;
	}
}
