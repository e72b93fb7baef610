/*
 * Static helpers for the activities. They cover a reusable custom-layout toast, a one-time copy of
 * the bundled joke archive from assets to storage, sizing and click handling for a banner view,
 * HTTP connections that go through a fixed address on some network types, an eight-digit date
 * string, and reading a whole stream into a byte array. The only shared state is the cached Toast,
 * which every showMsg call reuses.
 */
package com.cyvonor.joke.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonor.joke.controller.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Utils {
	/**
	 * Created on the first showMsg call and kept for the life of the process, bound to the context
	 * passed in that first call. Because one instance is reused, a new message replaces the one on
	 * screen instead of queuing behind it.
	 */
	private static Toast toast;

	public static void showMsg(Context context, String msg) {
		if (toast == null) {
			toast = new Toast(context);
		}
		// A new view is inflated and set on each call, so the cached toast keeps no text from
		// earlier messages.
		View view = LayoutInflater.from(context).inflate(
				R.layout.toastlayout, null);
		TextView tv = (TextView) view.findViewById(R.id.toasttext);
		tv.setText(msg);

		toast.setView(view);

		toast.setDuration(Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
			// Cancelling before show hides any message still visible, so the new one appears at
			// once for its full short duration.
			toast.cancel();
			toast.show();
		}
	}

	/**
	 * Copies only the asset "joke.zz" into Config.SAVE_ZIP_PATH and skips every other asset. An
	 * existing copy is never overwritten, and a failed copy is printed and its partial file deleted.
	 */
	public static void assets2Sdcard(Context context) {
		try {
			AssetManager assetsMgr = context.getAssets();
			// list("") returns only the top-level names in the assets folder, not files in
			// subfolders.
			String[] assetNames = assetsMgr.list("");

			for (String fileName : assetNames) {
				Log.e("z", "s------------" + fileName);
				if (!fileName.equals("joke.zz")) {
					System.out
							.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
					continue;
				}
				System.out
						.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				boolean readZipOpen = false;
				boolean writeZipOpen = false;
				InputStream is = null;
				FileOutputStream fos = null;

				try {
					File file = new File(Config.SAVE_ZIP_PATH);
					if (!file.exists()) {
						file.mkdirs();
					}
					File filename = new File(Config.SAVE_ZIP_PATH + "/"
							+ fileName);
					// The return ends the whole method, not just this loop pass. A copy left by an
					// earlier launch is kept as it is.
					if (filename.exists()) {
						System.out
								.println("######################################");
						if (readZipOpen) {
							try {
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (writeZipOpen) {
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return;
					} else {
						Log.e("z", "z------------" + fileName);
						is = assetsMgr.open("joke.zz");
						fos = new FileOutputStream(Config.SAVE_ZIP_PATH + "/"
								+ fileName);
						byte[] buffer = new byte[1024]; // 缓冲区
						int length = 0;
						while (true) {
							length = is.read(buffer);
							if (length == -1) {
								break;
							}
							fos.write(buffer, 0, length);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The partial file must be removed because the exists check above would
					// otherwise treat a truncated copy as complete on every later launch.
					new File(Config.SAVE_ZIP_PATH + "/" + fileName).delete();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
							fos = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAd(final Activity context, View mAdView,
			final int lacid) {
		Display display = context.getWindowManager().getDefaultDisplay();
		// Width is the shorter screen side and height is one fifth of it, the same in both
		// orientations. Example: on a 480x800 display the view is 480 wide and 96 high.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				display.getHeight() > display.getWidth() ? display.getWidth()
						: display.getHeight(), (display.getHeight() > display
						.getWidth() ? display.getWidth() : display.getHeight()) / 5);
		mAdView.setLayoutParams(layoutParams);

		mAdView.setBackgroundResource(R.drawable.ad);
		mAdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad id is appended with "&", so the base URL already carries a query string.
				// The intent names the stock browser activity, and any browser opens it where that is
				// missing.
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(Urls.getGovermentUrl() + "&mhgg=" + lacid));
				i.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				try {
					context.startActivityForResult(i, 1);
				} catch (ActivityNotFoundException e) {
					i.setComponent(null);
					context.startActivityForResult(i, 1);
				}

			}
		});

	}

	public static HttpURLConnection getHttpURLConnectionFromURL(URL url)
			throws IOException, MalformedURLException {
		HttpURLConnection conn;
		if (Config.NET_TYPE != null
				&& ("cmwap".equals(Config.NET_TYPE) || "3gwap"
						.equals(Config.NET_TYPE))) {
			String host = url.getHost();
			String url2 = "http://10.0.0.172:80" + url.getFile();
			URL url3 = new URL(url2);
			Log.e("z", "ip---------------" + url3);
			conn = (HttpURLConnection) url3.openConnection();
			conn.setRequestProperty("X-Online-Host", host);
			conn.setDoInput(true);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		if (conn != null)
			conn.setRequestProperty("IP-SRC", "shuqi_" + Config.NET_TYPE);
		return conn;
	}

	// 8位日期
	public static String getDate() {
		Date date = new Date();
		// The pattern gives four-digit year, two-digit month and two-digit day, formatted in the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

	// Reads the whole stream; returns null if it was empty
	public static byte[] getBytes(InputStream is) throws IOException {
		ArrayList<byte[]> chunks = new ArrayList<byte[]>();
		int size = 1024;
		byte[] buf = new byte[size];
		int bytesRead = 0;
		int len = 0;
		byte[] bytes = null;
		// read can return fewer than 1024 bytes, so only the bytes actually read are copied into a
		// chunk of exactly that size; the shared buffer is overwritten by the next read. Example:
		// a 2500-byte stream may give chunks of 1024, 1024 and 452.
		while ((len = is.read(buf)) != -1) {
			if (len > 0) {
				byte[] tmpBuf = new byte[len];
				System.arraycopy(buf, 0, tmpBuf, 0, len);
				chunks.add(tmpBuf);
				bytesRead += tmpBuf.length;
			}
		}

		if (bytesRead > 0) {
			ByteArrayOutputStream bos = null;
			try {
				// The output stream is sized to the exact total, so joining the chunks never grows
				// its internal array.
				bos = new ByteArrayOutputStream(bytesRead);
				Iterator<byte[]> itr = chunks.iterator();
				while (itr.hasNext()) {
					byte[] chunk = itr.next();
					bos.write(chunk);
				}
				bytes = bos.toByteArray();
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
		}
		return bytes;
	}
}
