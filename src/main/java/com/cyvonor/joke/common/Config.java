package com.cyvonor.joke.common;

import android.os.Environment;

/**
 * Settings: the server every address in Urls is built on, where joke.zz is copied to, and the
 * names and counts of the archive's entries.
 */
public class Config {
	/** The app's server. It points at this machine. */
	public static String SERVER = "http://localhost:8080";

	public static final String SAVE_ZIP_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/joke";

	/** The network type. Null means a direct connection with no proxy. */
	public static String NET_TYPE = null;

	// An entry of joke.zz is named prefix + index + jokeLastName, with index 1 to the max.
	public static final String jokeLastName = ".txt";
	public static final String adult = "adult";
	public static final String cold = "cold";
	public static final String campus = "campus";
	public static final int adultMax = 4;
	public static final int coldMax = 3;
	public static final int campusMax = 5;
}
