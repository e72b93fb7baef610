package com.cyvonor.joke.update;

import com.cyvonor.joke.beans.AppUpdateInfo;
import com.cyvonor.joke.common.Urls;
import com.cyvonor.joke.common.Utils;
import com.cyvonor.joke.controller.Main;

import java.net.URL;

/**
 * Sends the app's versionCode to the update server. The server answers the address of a newer
 * version, or nothing when the app is current.
 */
public class UpdateAppThread extends Thread {
	private Main main;

	public UpdateAppThread(Main main) {
		this.main = main;
	}

	@Override
	public void run() {
		try {
			int versionCode = main.getPackageManager().getPackageInfo(
					main.getPackageName(), 0).versionCode;
			URL url = new URL(Urls.getUpdateUrl(versionCode));
			// getBytes gives null for an empty answer.
			byte[] bytes = Utils.getBytes(Utils.getHttpURLConnectionFromURL(url)
					.getInputStream());
			if (bytes != null) {
				AppUpdateInfo info = new AppUpdateInfo();
				info.setUpdate_url(new String(bytes, "UTF-8"));
				main.getUpdateAppHandler().obtainMessage(0, info).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
