/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served here): the full-screen screen an
 * interstitial of the local ad service shows in (declare it in the manifest, as the real SDK's
 * com.google.android.gms.ads.AdActivity is). A plain "Advertisement" page with a Close button;
 * closing it (or Back) ends the ad and tells its full-screen content callback.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdActivity extends Activity {

	public static final String EXTRA_AD_ID = "com.google.android.gms.ads.AD_ID";

	private int adId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adId = getIntent().getIntExtra(EXTRA_AD_ID, 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.rgb(30, 30, 30));

		TextView text = new TextView(this);
		String adUnit = InterstitialAd.adUnitOf(adId);
		text.setText(adUnit == null ? "Advertisement" : "Advertisement\n" + adUnit);
		text.setTextColor(Color.WHITE);
		text.setTextSize(24);
		text.setGravity(Gravity.CENTER);
		root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// only a real close ends the ad, not a re-creation (e.g. rotation)
		if (isFinishing()) {
			InterstitialAd.dismissed(adId);
		}
	}
}
