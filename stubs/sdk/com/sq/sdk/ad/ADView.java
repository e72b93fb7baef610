// Stand-in for the ad SDK's banner, which no registry serves. It fetches no ads: the banner is the
// placeholder drawable that Utils.setAd gives the ad view.
package com.sq.sdk.ad;

import android.app.Activity;
import android.view.View;

public class ADView {
	private View adView;

	public ADView(Activity activity, int adViewId, int layoutId, int count, String url,
			String version, int position, Object[][] params) {
		adView = activity.findViewById(adViewId);
	}

	public boolean checkIsAdShown() {
		return adView.isShown();
	}
}
