/*
 * Exposes a fixed UI kit version string.
 */
package com.cyrilin.library.uikit;

public class VersionInfo {
	// this is the current version of the UI Kit.
	private static String version = "1.0.12";

	/**
	 * Returns the version string fixed in this class; nothing is read at runtime.
	 */
	public static final String getVersion() {
		return version;
	}
}
