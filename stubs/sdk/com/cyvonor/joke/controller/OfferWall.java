// Stand-in for the ad SDK's offer-wall screen, which no registry serves: a plain screen that says
// what it is.
package com.cyvonor.joke.controller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferWall extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("积分墙（广告SDK的替身）");
		setContentView(text);
	}
}
