// Stand-in for the ad SDK's offer-wall switch, which no registry serves. It asks no server: the
// offer wall is always on, so the listener is called back at once.
package com.sq.sdk.offerwallswitch;

import android.app.Activity;

public class OfferSwitch {
	public interface Listener {
		void onCallback();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void checkOWSwitch(Activity activity, String url, String version) {
		if (listener != null)
			listener.onCallback();
	}
}
