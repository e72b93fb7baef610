/*
 * Drives Main under Robolectric against an AppServer on a free port and checks paging, tab
 * switching, the seek bar, sharing, the banner, the offer wall, the update dialog, installing and
 * click reporting. Each test calls serve first, which points Config.SERVER at that port and clears
 * Main.hasAskUpdate, and then start, which waits through MainStart.start for the main screen and
 * the update thread. The expected labels follow from Config's counts: adult has 4 entries, so it
 * shows 1/4 to 4/4 and the seek bar runs from 0 to 3.
 */
package com.cyvonor.joke.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvonor.joke.common.Config;
import com.cyvonor.joke.common.Urls;
import com.cyvonor.joke.common.Utils;
import com.sun.net.httpserver.HttpServer;
import server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * /update answers with this address when the offered versionCode is newer, and the update
	 * dialog's button must open exactly this address.
	 */
	private static final String APK_URL = "http://localhost/joke-2.apk";
	private HttpServer server;
	private ActivityController<Main> controller;
	private Main main;

	/** Starts the server replacement, offering this versionCode, and points the app at it. */
	private void serve(int versionCode) throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		server = AppServer.start(0, versionCode, APK_URL);
		Config.SERVER = "http://localhost:" + server.getAddress().getPort();
		// The field is static, so it outlives a single Main instance; clearing it lets each test's
		// first start ask about updates again.
		Main.hasAskUpdate = false;
	}

	private void start() throws Exception {
		// setup runs create, start and resume, and MainStart.start then idles the looper until the
		// main screen replaces the waiting screen.
		controller = MainStart.start(Robolectric.buildActivity(Main.class).setup());
		main = controller.get();
	}

	@After
	public void stopServer() {
		// Runs after every test and stops whichever server serve made last.
		server.stop(0);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private String text(int id) {
		return MainStart.text(main, id).toString();
	}

	/** Asserts the "N/Max" label and a word of the joke shown. */
	private void assertShows(String label, String word) {
		assertEquals(label, text(R.id.seek_text));
		assertTrue(text(R.id.joke_content).contains(word));
	}

	private int color(int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	private SeekBar seekBar() {
		return (SeekBar) main.findViewById(R.id.seekbar);
	}

	private String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private Intent started() {
		// Each call takes the next started intent off the queue, so two calls see two different
		// starts, and null comes back once none is left.
		return shadowOf(main).getNextStartedActivity();
	}

	/** How many of this process's open files are the copied archive. */
	private int openArchives() throws Exception {
		int count = 0;
		// Relies on /proc/self/fd, as on Linux, where each entry resolves to the file that
		// descriptor has open.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().endsWith("joke.zz"))
				count++;
		return count;
	}

	@Test
	public void startKeepsAnExistingCopyElseCopiesTheArchiveAndShowsTheFirstJoke() throws Exception {
		serve(1);
		File copy = new File(Config.SAVE_ZIP_PATH, "joke.zz");
		copy.getParentFile().mkdirs();
		// An empty file stands in the copy's place; if start keeps it, its length stays 0.
		new FileOutputStream(copy).close();
		start();
		assertEquals(0, copy.length());
		controller.destroy();
		copy.delete();
		// With the copy gone, setup returns before the main screen exists, while the copy is made
		// again.
		controller = Robolectric.buildActivity(Main.class).setup();
		assertNull(controller.get().findViewById(R.id.seekbar));
		main = MainStart.start(controller).get();
		assertTrue(copy.length() > 0);
		assertShows("1/4", "红烧肉");
		// Four adult jokes give a max of 3, because progress counts from 0.
		assertEquals(3, seekBar().getMax());
	}

	@Test
	public void nextAndPreviousStopAtTheEndsWithAToast() throws Exception {
		serve(1);
		start();
		click(R.id.joke_pre);
		assertEquals("已经第一页了", toast());
		assertShows("1/4", "红烧肉");
		click(R.id.joke_next);
		assertShows("2/4", "加班");
		assertEquals(1, seekBar().getProgress());
		click(R.id.joke_pre);
		assertShows("1/4", "红烧肉");
		// From 1/4, three clicks reach 4/4 and the fourth is refused with the toast.
		for (int i = 0; i < 4; i++)
			click(R.id.joke_next);
		assertEquals("没有下一页了", toast());
		assertShows("4/4", "老板");
		// Paging must not leave the archive open.
		assertEquals(0, openArchives());
	}

	@Test
	public void draggingTheSeekBarJumpsWhenTheDragEnds() throws Exception {
		serve(1);
		start();
		SeekBar bar = seekBar();
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// During a drag the label follows the progress at once (2 shows 3/4), but the joke stays
		// the first until the drag ends.
		bar.setProgress(2);
		assertShows("3/4", "红烧肉");
		listener.onStopTrackingTouch(bar);
		assertTrue(text(R.id.joke_content).contains("纪念日"));
	}

	@Test
	public void eachCategoryResumesAtItsOwnPositionAlsoAfterARestart() throws Exception {
		serve(1);
		start();
		// Adult is left at 2/4; campus then starts at 1/5 and is moved to 5/5, to check that each
		// category keeps its own index.
		click(R.id.joke_next);
		click(R.id.campus);
		// The chosen tab is drawn in this colour and the others in white.
		assertEquals(0xfffbb20b, color(R.id.campus));
		assertEquals(Color.WHITE, color(R.id.adult));
		assertEquals("1/5", text(R.id.seek_text));
		for (int i = 0; i < 4; i++)
			click(R.id.joke_next);
		click(R.id.cold);
		assertEquals("1/3", text(R.id.seek_text));
		click(R.id.campus);
		assertEquals("5/5", text(R.id.seek_text));
		assertEquals(4, seekBar().getProgress());
		click(R.id.adult);
		assertEquals("2/4", text(R.id.seek_text));
		click(R.id.campus);
		controller.destroy();
		// Left on the waiting screen, once its copy thread has posted the main screen.
		ActivityController<Main> left = Robolectric.buildActivity(Main.class).setup();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getEnclosingClass() == Main.class)
				thread.join();
		// Destroyed before the looper runs that post, so this instance never gets its main screen,
		// as the null seekbar below confirms.
		left.destroy();
		start();
		assertNull(left.get().findViewById(R.id.seekbar));
		// After the restart, both the campus tab and its 5/5 position have survived destroy.
		assertShows("5/5", "薯片");
		assertEquals(0xfffbb20b, color(R.id.campus));
	}

	@Test
	public void shareOffersTheCurrentJoke() throws Exception {
		serve(1);
		start();
		click(R.id.joke_share);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT, and its text must equal the joke on
		// screen.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(R.id.joke_content), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void bannerIsSizedFromTheScreenAndOpensTheAddressInTheBrowser() throws Exception {
		serve(1);
		start();
		View ad = main.findViewById(R.id.adview);
		Display display = main.getWindowManager().getDefaultDisplay();
		// The banner's width is the shorter screen side and its height a fifth of it; for example,
		// a 320 by 470 display gives 320 by 64.
		int side = Math.min(display.getWidth(), display.getHeight());
		assertEquals(side, ad.getLayoutParams().width);
		assertEquals(side / 5, ad.getLayoutParams().height);
		ad.performClick();
		Intent intent = started();
		// The click adds mhgg=1 to the government address and targets the stock browser package.
		assertEquals(Urls.getGovermentUrl() + "&mhgg=1", intent.getDataString());
		assertEquals("com.android.browser", intent.getComponent().getPackageName());
		// Without the stock browser, another browser opens it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "other.browser";
		browser.activityInfo.name = "other.browser.Browser";
		// Only this other browser resolves the view intent, so the second start must carry no
		// explicit component.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, intent.getData()), browser);
		ad.performClick();
		assertNull(started().getComponent());
	}

	@Test
	public void offerSwitchShowsTheSelectorThatOpensTheOfferWall() throws Exception {
		serve(1);
		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.joke_selecter).getVisibility());
		click(R.id.joke_selecter);
		assertEquals(OfferWall.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsTheDialogOnceAndItsButtonOpensTheAddress() throws Exception {
		// serve(1) shows no dialog and serve(2) does, so the app's own versionCode is 1.
		serve(2);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the button click posted to the main looper before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(APK_URL, intent.getDataString());
		controller.destroy();
		start();
		// hasAskUpdate is still set from the first start, so no new dialog comes up, and the
		// latest dialog, from the first start, is no longer showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void noDialogWhenCurrentOrWhenTheCheckIsTurnedOff() throws Exception {
		serve(1);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		controller.destroy();
		// The first server is stopped here because stopServer only stops the one serve makes next.
		server.stop(0);
		serve(2);
		// With ischeckupdate true in the config preferences, version 2 is offered but no dialog
		// appears.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit().putBoolean("ischeckupdate", true).commit();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void setupHandsTheSetFileToTheInstaller() throws Exception {
		serve(1);
		start();
		main.doSetup();
		// With no file set, doSetup starts nothing.
		assertNull(started());
		File apk = new File(main.getCacheDir(), "joke.apk");
		// The file need not exist, because only its Uri goes into the install intent.
		main.setFile(apk);
		main.doSetup();
		Intent intent = started();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(apk), intent.getData());
	}

	@Test
	public void destroyBringsTheClickCountToTheServer() throws Exception {
		serve(1);
		start();
		click(R.id.joke_next);
		click(R.id.joke_next);
		click(R.id.cold);
		controller.destroy();
		// pv 0 adds nothing for today, so the reply is the total Main reported on destroy: three
		// clicks, from two nexts and one tab switch.
		URL total = new URL(Urls.getClickSumUrl(0));
		assertEquals("3", new String(Utils.getBytes(total.openStream()), "UTF-8"));
	}
}
