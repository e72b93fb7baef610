package com.cyvonor.joke.controller;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.cyvonor.joke.update.UpdateAppThread;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, run as the README says: it does the host's part, starting Main, letting the copy
 * thread, the one-second message and the update check run, printing the main screen and then
 * destroying Main.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStart {
	@Test
	public void start() throws Exception {
		ActivityController<Main> controller = start(Robolectric.buildActivity(Main.class).setup());
		Main main = controller.get();
		for (int id : new int[] { R.id.adult, R.id.cold, R.id.campus }) {
			TextView tab = (TextView) main.findViewById(id);
			System.out.println("tab " + tab.getText()
					+ (tab.getCurrentTextColor() == 0xfffbb20b ? " (chosen)" : ""));
		}
		System.out.println(text(main, R.id.joke_content));
		System.out.println(text(main, R.id.seek_text));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
		controller.destroy();
	}

	/** Waits until the started Main shows the main screen and its update check is done. */
	static ActivityController<Main> start(ActivityController<Main> controller) throws Exception {
		while (controller.get().findViewById(R.id.seekbar) == null) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof UpdateAppThread)
				thread.join();
		shadowOf(getMainLooper()).idle();
		return controller;
	}

	static CharSequence text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText();
	}
}
