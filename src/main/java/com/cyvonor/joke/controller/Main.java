/*
 * Activity that shows jokes stored as entries in the joke.zz zip archive, one page at a time, in
 * three categories. onCreate shows a waiting layout and copies the archive on a background thread;
 * a second after the copy, its Handler switches to the main layout and calls initPage and then
 * bindListener, which needs the seek bar that initPage looks up. The category prefix, the
 * one-based index and the page count together form the entry name prefix + index +
 * Config.jokeLastName. The "config" preferences keep the last category under "which" and each
 * category's page under its own prefix. The public update methods hold the update info and file
 * used by the dialog and the install intent.
 */
package com.cyvonor.joke.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvonor.joke.beans.AppUpdateInfo;
import com.cyvonor.joke.common.Config;
import com.cyvonor.joke.common.Urls;
import com.cyvonor.joke.common.Utils;
import com.cyvonor.joke.update.AppUpdateHandler;
import com.cyvonor.joke.update.UpdateAppThread;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.offerwallswitch.OfferSwitch;
import com.sq.sdk.version.ConfigVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Main extends Activity implements View.OnClickListener {
	/**
	 * One-based page number within the current category, kept between 1 and seekBarMax by the
	 * previous and next buttons.
	 */
	private int index = 1;
	/**
	 * Counts every click handled by onClick and is sent in the click-sum URL when the activity is
	 * destroyed.
	 */
	private int pv;
	private SeekBar seekBar;
	/**
	 * True only while the user drags the seek bar, so setProgress calls made by code do not change
	 * index.
	 */
	private boolean isStartTrackingTouch;
	private TextView jokeText;
	private TextView seekText;
	/**
	 * Page count of the current category. The seek bar max is one less because progress starts at
	 * 0.
	 */
	private int seekBarMax;
	private URL url;
	private SharedPreferences sp;
	private TextView campus;
	private TextView cold;
	private TextView adult;
	private String whichJoke;
	private String jokePrefix;
	private Handler handler;
	private ADView adView;
	public boolean isCheckingUpdate;
	public boolean isCheckedUpdate;

	private File file;
	private UpdateAppThread update_app_thread;

	private AppUpdateHandler updateAppHandler;
	private AppUpdateInfo update_info;
	/**
	 * Static, so it lasts for the whole process. Once it is set, later checkAppUpdate calls start
	 * no new check.
	 */
	public static boolean hasAskUpdate;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting);
		updateAppHandler = new AppUpdateHandler(this);

		// Built on the main thread, so message 0 sent from the copy thread is handled on the UI
		// thread, where the layout may be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					setContentView(R.layout.main);
					Utils.setAd(Main.this, findViewById(R.id.adview), 1);
					initPage();
					bindListener();
					break;
				}

			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Utils.assets2Sdcard(Main.this);
				// Sent after the copy returns, whether or not it succeeded. The delay keeps the
				// waiting screen up for at least one second.
				handler.sendEmptyMessageDelayed(0, 1000);
			}

		};
		thread.start();
	}

	public void bindListener() {
		if (findViewById(R.id.joke_next) != null)
			findViewById(R.id.joke_next).setOnClickListener(this);
		if (findViewById(R.id.joke_pre) != null)
			findViewById(R.id.joke_pre).setOnClickListener(this);
		if (findViewById(R.id.joke_share) != null)
			findViewById(R.id.joke_share).setOnClickListener(this);
		if (findViewById(R.id.joke_selecter) != null)
			findViewById(R.id.joke_selecter).setOnClickListener(this);
		if (findViewById(R.id.adult) != null)
			findViewById(R.id.adult).setOnClickListener(this);
		if (findViewById(R.id.cold) != null)
			findViewById(R.id.cold).setOnClickListener(this);
		if (findViewById(R.id.campus) != null)
			findViewById(R.id.campus).setOnClickListener(this);

		seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The joke is loaded only when the drag ends, not on every progress step.
						whichJoke = jokePrefix + index + Config.jokeLastName;
						Log.e("this", "whichJoke--------------" + whichJoke);
						jokeText.setText(readJoke(whichJoke));
						isStartTrackingTouch = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						isStartTrackingTouch = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Also called for setProgress from code, which keeps the label in step
						// with button presses and category switches.
						seekText.setText((progress + 1) + "/" + seekBarMax);
						if (isStartTrackingTouch)
							index = progress + 1;
					}
				});
	}

	public void initPage() {
		jokeText = (TextView) findViewById(R.id.joke_content);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekText = (TextView) findViewById(R.id.seek_text);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		campus = (TextView) findViewById(R.id.campus);
		cold = (TextView) findViewById(R.id.cold);
		adult = (TextView) findViewById(R.id.adult);

		// On first start this falls back to the adult category at page 1.
		jokePrefix = sp.getString("which", Config.adult);
		index = sp.getInt(jokePrefix, 1);
		Log.e("z", "index---init----------" + index);
		// If the stored prefix matches none of the three categories, the seek bar max is left
		// unchanged and seekBarMax keeps its earlier value.
		if (jokePrefix.equals(Config.adult)) {
			seekBar.setMax(Config.adultMax - 1);
			seekBarMax = Config.adultMax;
			setTextViewsColor(2);
		} else if (jokePrefix.equals(Config.campus)) {
			seekBar.setMax(Config.campusMax - 1);
			seekBarMax = Config.campusMax;
			setTextViewsColor(0);
		} else if (jokePrefix.equals(Config.cold)) {
			setTextViewsColor(1);
			seekBarMax = Config.coldMax;
			seekBar.setMax(Config.coldMax - 1);
		}
		// progress is zero-based, index is one-based
		seekBar.setProgress(index - 1);
		seekText.setText(index + "/" + seekBarMax);
		Log.e("z", "jokePrefix-------------" + jokePrefix);
		Log.e("z", "index---------------" + index);
		whichJoke = jokePrefix + index + Config.jokeLastName;
		jokeText.setText(readJoke(whichJoke));

		ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink,
				Config.SAVE_ZIP_PATH, "111202", "6", "3", 0L);
		adView = new ADView(this, R.id.adview, R.id.layout,
				1, Urls.getAdvertisingURL(new String[] { "1" }),
				ConfigVersion.VERSION, -1, new Object[][] { { 0 },
						new Object[] {}, new Object[] {}, new Object[] {},
						new Object[] {}, new Object[] {}, { "10020", "10084" },
						new Object[] {}, new Object[] {}, new Object[] {} });
		adView.checkIsAdShown();

		OfferSwitch offerSwitch = new OfferSwitch();
		// The visibility change is posted with runOnUiThread, so it runs on the UI thread
		// whichever thread calls onCallback.
		offerSwitch.setListener(new OfferSwitch.Listener() {
			@Override
			public void onCallback() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Main.this.findViewById(R.id.joke_selecter).setVisibility(View.VISIBLE);
					}
				};
				Main.this.runOnUiThread(runnable);
			}
		});
		offerSwitch.checkOWSwitch(this, Urls.getStatus(), ConfigVersion.VERSION);
		checkAppUpdate();
	}

	@Override
	public void onClick(View v) {
		pv++;
		switch (v.getId()) {
		case R.id.joke_selecter:
			startActivity(new Intent(this, OfferWall.class));
			break;
		case R.id.adult:
			setTextViewsColor(2);
			// savePosition runs before setJoke so that the old category's prefix and index are
			// stored before both are replaced.
			savePosition();
			setJoke(1);
			break;
		case R.id.cold:
			setTextViewsColor(1);
			savePosition();
			setJoke(2);
			break;
		case R.id.campus:
			setTextViewsColor(0);
			savePosition();
			setJoke(3);
			break;
		case R.id.joke_pre:
			// Example: at page 1 the decrement gives 0, which is set back to 1 with a message and
			// no reload.
			index--;
			if (index <= 0) {
				index = 1;
				Utils.showMsg(this, "已经第一页了");
				return;
			}
			seekBar.setProgress(index - 1);
			Log.e("z", "pre-----------------------" + index);
			whichJoke = jokePrefix + index + Config.jokeLastName;
			seekText.setText(index + "/" + seekBarMax);
			jokeText.setText(readJoke(whichJoke));
			// Scrolls to the top so the new joke is shown from its beginning.
			findViewById(R.id.scrollivew).scrollTo(0, 0);
			break;
		case R.id.joke_next:
			Log.e("z", "next-----------------------" + index);
			index++;
			// Example: with seekBarMax 100 and index 100, the increment gives 101, which is
			// stepped back to 100 with a message.
			if (index > seekBarMax) {
				index--;
				Utils.showMsg(this, "没有下一页了");
				return;
			}
			seekBar.setProgress(index - 1);
			whichJoke = jokePrefix + index + Config.jokeLastName;
			seekText.setText(index + "/" + seekBarMax);
			jokeText.setText(readJoke(whichJoke));
			findViewById(R.id.scrollivew).scrollTo(0, 0);
			break;
		case R.id.joke_share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, jokeText.getText());
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, "分享"));
			break;
		}
	}

	/**
	 * which is 0 for campus, 1 for cold and 2 for adult. The chosen tab gets the highlight colour
	 * and the other two turn white.
	 */
	public void setTextViewsColor(int which) {
		switch (which) {
		case 0:
			campus.setTextColor(0xfffbb20b);
			cold.setTextColor(Color.WHITE);
			adult.setTextColor(Color.WHITE);
			break;
		case 1:
			campus.setTextColor(Color.WHITE);
			cold.setTextColor(0xfffbb20b);
			adult.setTextColor(Color.WHITE);
			break;
		case 2:
			campus.setTextColor(Color.WHITE);
			cold.setTextColor(Color.WHITE);
			adult.setTextColor(0xfffbb20b);
			break;
		}
	}

	/**
	 * which is 1 for adult, 2 for cold and 3 for campus, a different numbering from
	 * setTextViewsColor. Each case restores that category's saved page. setMax comes before
	 * setProgress because a seek bar clamps progress to its current max.
	 */
	public void setJoke(int which) {
		switch (which) {
		case 1:
			jokePrefix = Config.adult;
			index = sp.getInt(Config.adult, 1);
			Log.e("zz", "index1------------" + index);
			whichJoke = jokePrefix + index + Config.jokeLastName;
			seekBar.setMax(Config.adultMax - 1);
			seekBar.setProgress(index - 1);
			seekBarMax = Config.adultMax;
			seekText.setText(index + "/" + Config.adultMax);
			jokeText.setText(readJoke(whichJoke));
			break;
		case 2:
			jokePrefix = Config.cold;
			index = sp.getInt(Config.cold, 1);
			Log.e("zz", "index2------------" + index);
			whichJoke = jokePrefix + index + Config.jokeLastName;
			Log.e("z", whichJoke);
			seekBar.setMax(Config.coldMax - 1);
			seekBar.setProgress(index - 1);
			seekBarMax = Config.coldMax;
			seekText.setText(index + "/" + Config.coldMax);
			jokeText.setText(readJoke(whichJoke));
			break;
		case 3:
			jokePrefix = Config.campus;
			index = sp.getInt(Config.campus, 1);
			Log.e("zz", "index3------------" + index);
			whichJoke = jokePrefix + index + Config.jokeLastName;
			seekBar.setMax(Config.campusMax - 1);
			seekBar.setProgress(index - 1);
			seekBarMax = Config.campusMax;
			seekText.setText(index + "/" + Config.campusMax);
			jokeText.setText(readJoke(whichJoke));
			break;
		}
	}

	/**
	 * Opens the archive on each call and reads the named entry as GBK text. Lines are joined with
	 * no separators after a run of leading spaces, then "[/group]" markers and any literal "null"
	 * text are removed. Any failure, such as a missing archive or entry, prints the stack trace
	 * and returns null.
	 */
	public String readJoke(String whichJoke) {
		try {
			File file = new File(Config.SAVE_ZIP_PATH + "/" + "joke.zz");
			ZipFile zipFile = new ZipFile(file);
			ZipEntry zipEntry = zipFile.getEntry(whichJoke);
			InputStream is = zipFile.getInputStream(zipEntry);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is,
					"GBK"));
			String html = "      ";
			String temp;
			while (true) {
				temp = bufferedReader.readLine();
				if (temp == null) {
					break;
				}
				html += temp;
			}
			zipFile.close();
			return (new String(html.getBytes("UTF-8")).replaceAll("\\[/group\\]", "")
					.replaceAll("null", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks the system to install the stored package file through ACTION_VIEW with the
	 * package-archive MIME type. It does nothing until setFile has been called.
	 */
	public void doSetup() {
		if (file != null) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			i.setDataAndType(Uri.fromFile(file), type);
			startActivity(i);
		}
	}

	public void setFile(File file) {
		this.file = file;
		Log.w("main file", this.file.getAbsolutePath());
	}

	public void setAppUpdateInfo(AppUpdateInfo update_info) {
		this.update_info = update_info;
	}

	public void doUpdateApp() {
		if (update_info != null) {
			// Set before the dialog is shown so that checkAppUpdate starts no further check in
			// this process.
			hasAskUpdate = true;
			showDialog(1);
		}
	}

	public AppUpdateHandler getUpdateAppHandler() {
		return updateAppHandler;
	}

	public void checkAppUpdate() {
		if (!isCheckingUpdate && !hasAskUpdate) {// 正在更新或者已经提示过更新，就不需要重新更新
			isCheckingUpdate = true;
			// A true "ischeckupdate" preference skips the thread. isCheckingUpdate still stays
			// true, so this activity instance will not check again.
			boolean ischeckupdate = (getSharedPreferences("config", MODE_PRIVATE)).getBoolean("ischeckupdate", false);
			if(!ischeckupdate){
				update_app_thread = new UpdateAppThread(this);
				update_app_thread.start();
			}

		}
	}

	/**
	 * With managed dialogs the activity calls this only the first time an id is shown and reuses
	 * the result afterwards. If update_info is null, null is returned and nothing is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			if (update_info != null) {

				dialog = new AlertDialog.Builder(Main.this)
						.setTitle("发现新版本！")
						.setMessage("内含更多精彩新内容,是否下载?")
						.setPositiveButton("立即下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The download URL is opened by whichever app handles
										// ACTION_VIEW for it.
										Uri uri = Uri
												.parse(update_info
														.getUpdate_url());
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												uri);
										startActivity(intent);
									}
								})
						.setNegativeButton("稍后再说", null).create();
			}
			break;
		}
		return dialog;
	}
	
	/**
	 * Stores the category under "which" and its page under the category's own key, so each
	 * category keeps its own place. commit writes the values before returning.
	 */
	public void savePosition(){
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("which", jokePrefix);
		Log.e("z", "index---destroy----------" + index);
		edit.putInt(jokePrefix, index);
		edit.commit();
	}

	@Override
	protected void onDestroy() {

		// Left on the waiting screen: the main screen is not shown, and there is nothing to store.
		handler.removeMessages(0);
		// sp is set only in initPage, so it is null when the activity is destroyed before the main
		// screen appears.
		if (sp != null)
			savePosition();
		try {
			url = new URL(Urls.getClickSumUrl(pv));
			Log.e("zz", "url---" + "  ::" + url);
			// Opening the input stream sends the request; the response is not read. Every failure
			// is ignored so that destruction continues.
			Utils.getHttpURLConnectionFromURL(url).getInputStream().close();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
