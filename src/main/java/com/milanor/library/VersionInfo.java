package com.milanor.library;

public class VersionInfo {
	// this is the current version of the Library.
	private static String version = "1.0.41";

	/**
	 * Returns the version string fixed in this class; nothing is read at runtime.
	 */
	public static final String getVersion() {
		return version;
	}
}
