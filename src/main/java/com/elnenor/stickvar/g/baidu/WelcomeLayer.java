/*
 * Covers the given group with a full-size view that shows the welcome text on a dark background. A
 * handler on the main looper then removes the view after ShowMillis and sets Destoryed.
 */
package com.elnenor.stickvar.g.baidu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** The first screen: the game's name over the given group for ShowMillis, then gone. */
public class WelcomeLayer {
	public static final int ShowMillis = 2000;
	/**
	 * Volatile, so a read from another thread sees the write made on the main thread.
	 */
	public volatile boolean Destoryed = false;

	public WelcomeLayer(Activity activity, final ViewGroup vg) {
		final TextView welcomeview = new TextView(activity);
		welcomeview.setText(R.string.ameng_welcome);
		welcomeview.setTextColor(Color.WHITE);
		welcomeview.setTextSize(32);
		welcomeview.setGravity(Gravity.CENTER);
		welcomeview.setBackgroundColor(0xFF263238);
		vg.addView(welcomeview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				vg.removeView(welcomeview);
				Destoryed = true;
			}
		}, ShowMillis);
	}
}
