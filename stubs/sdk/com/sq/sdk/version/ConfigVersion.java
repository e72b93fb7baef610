// Stand-in for the ad SDK's version settings, which no registry serves. It serves no ads and keeps
// nothing: it lets the app's calls run.
package com.sq.sdk.version;

import android.content.Context;

public class ConfigVersion {
	public static final String VERSION = "1.0";

	public static void setTelInfos(Context context, int placeId, int fr, int klink,
			String savePath, String appId, String channel, String type, long time) {
	}
}
