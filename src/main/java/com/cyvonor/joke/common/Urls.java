/*
 * Builds each server address by appending a path and query to Config.SERVER at call time, so a
 * SERVER changed while running is used by later calls.
 */
package com.cyvonor.joke.common;

import android.text.TextUtils;

/** The addresses of the app's server, all built on Config.SERVER. */
public class Urls {
	public static String getGovermentUrl() {
		return Config.SERVER + "/gov?from=joke";
	}

	/**
	 * The ids are joined with commas and not escaped; an empty array leaves ids with no value.
	 */
	public static String getAdvertisingURL(String[] ids) {
		return Config.SERVER + "/ad?ids=" + TextUtils.join(",", ids);
	}

	public static String getStatus() {
		return Config.SERVER + "/status";
	}

	public static String getUpdateUrl(int versionCode) {
		return Config.SERVER + "/update?version=" + versionCode;
	}

	public static String getClickSumUrl(int pv) {
		return Config.SERVER + "/click?pv=" + pv + "&date=" + Utils.getDate();
	}
}
