/*
 * Detects which AR System Java API is on the classpath by probing for marker classes, and reports
 * it as one of four version labels or as a number.
 */
package com.kd.arsHelpers.utils;

public class VersionUtils {
	public static final String VERSION_50 = "VERSION_50";
	public static final String VERSION_60 = "VERSION_60";
	public static final String VERSION_63 = "VERSION_63";
	public static final String VERSION_70 = "VERSION_70";

	/**
	 * Class.forName also initializes a class it finds, and any error other than
	 * ClassNotFoundException propagates.
	 */
	public static boolean classExists(String classname) {
		try {
			Class.forName(classname);
			return true;
		} catch (ClassNotFoundException ce) {
		}
		return false;
	}

	/**
	 * Checks run newest first, so the 7.0 marker wins even when older markers are present. With
	 * Util but no marker the result is 5.0, and without Util the method throws.
	 */
	public static String getApiVersion() throws Exception {
		String currentVersion = VERSION_50;
		if (!classExists("com.remedy.arsys.api.Util")) {
			throw new Exception("Missing API Exception.");
		} else if (classExists("com.remedy.arsys.api.internal.Constants")) {
			currentVersion = VERSION_70;
		} else if (classExists("com.remedy.arsys.api.internal.InternalConstants")) {
			currentVersion = VERSION_63;
		} else if (classExists("com.remedy.arsys.api.ArchiveInfo")) {
			currentVersion = VERSION_60;
		}
		return currentVersion;
	}

	/**
	 * Takes the two digits after the underscore and puts a point between them, so VERSION_63 gives
	 * 6.3.
	 */
	public static double getApiVersionNumber() throws Exception {
		String curVers = getApiVersion();
		curVers = curVers.substring(curVers.indexOf("_") + 1,
				curVers.length());
		curVers = curVers.substring(0, 1) + "." + curVers.substring(1, 2);
		return Double.parseDouble(curVers);
	}

}
