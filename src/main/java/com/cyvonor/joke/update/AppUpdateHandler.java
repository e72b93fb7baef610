package com.cyvonor.joke.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvonor.joke.beans.AppUpdateInfo;
import com.cyvonor.joke.controller.Main;

/** Hands the info that UpdateAppThread found to Main, on the main thread. */
public class AppUpdateHandler extends Handler {
	private Main main;

	public AppUpdateHandler(Main main) {
		super(Looper.getMainLooper());
		this.main = main;
	}

	@Override
	public void handleMessage(Message msg) {
		main.setAppUpdateInfo((AppUpdateInfo) msg.obj);
		main.doUpdateApp();
	}
}
