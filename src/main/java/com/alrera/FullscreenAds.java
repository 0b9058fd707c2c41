package com.alrera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alrera.maze.Properties;
import com.alrera.maze.Tools;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Random;

/**
 * AdMob interstitials for one activity, shown to free players only (never once Tools.isPro).
 * An ad is loaded ahead so that it can show at once. While an ad is on screen its activity is
 * paused; the activity reports its return through resumed.
 */
public class FullscreenAds {

	/**
	 * Preferences key of the time an ad was last opened, kept across starts.
	 */
	private static final String KEY_LAST_AD_OPENED = "last_ad_opened";

	private final Activity activity;
	private final SharedPreferences prefs;
	private final Random random = new Random();

	private InterstitialAd interstitialAd;
	private boolean loading;
	private boolean showWhenLoaded;
	private boolean showingAd;

	public FullscreenAds(Activity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	/**
	 * Sets up the ad service and loads the first ad, for free players.
	 */
	public void init() {
		if (Tools.isPro(activity)) {
			return;
		}
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				load();
			}
		});
	}

	/**
	 * Shows an ad with the given chance in percent (0..100). When none is loaded yet, one is loaded
	 * for a later call instead.
	 */
	public void showAd(int percent) {
		if (Tools.isPro(activity)) {
			return;
		}
		if (random.nextInt(100) >= percent) {
			return;
		}
		if (interstitialAd != null) {
			show();
		} else {
			load();
		}
	}

	/**
	 * Shows an ad now, or as soon as one has loaded.
	 */
	public void showAdForced() {
		if (Tools.isPro(activity)) {
			return;
		}
		if (interstitialAd != null) {
			show();
		} else {
			showWhenLoaded = true;
			load();
		}
	}

	/**
	 * True from showing an ad until the activity reports its return through resumed.
	 */
	public boolean isShowingAd() {
		return showingAd;
	}

	/**
	 * The activity is back in front, so any ad shown is over. With loadNext, the next ad is loaded
	 * ahead when none is.
	 */
	public void resumed(boolean loadNext) {
		showingAd = false;
		if (loadNext && interstitialAd == null && !Tools.isPro(activity)) {
			load();
		}
	}

	/**
	 * True once an ad opening is on record.
	 */
	public boolean hasTimeAdOpenedData() {
		return prefs.contains(KEY_LAST_AD_OPENED);
	}

	/**
	 * Epoch milliseconds at which an ad was last opened in the app, 0 when never.
	 */
	public long getLastTimeAdOpened() {
		return prefs.getLong(KEY_LAST_AD_OPENED, 0L);
	}

	private void show() {
		InterstitialAd ad = interstitialAd;
		// an interstitial shows only once
		interstitialAd = null;
		showingAd = true;
		prefs.edit().putLong(KEY_LAST_AD_OPENED, System.currentTimeMillis()).apply();
		ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				// the next one is loaded ahead
				if (!Tools.isPro(activity)) {
					load();
				}
			}
		});
		ad.show(activity);
	}

	private void load() {
		if (loading || interstitialAd != null) {
			return;
		}
		loading = true;
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(activity, Properties.AD_ID, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				loading = false;
				interstitialAd = ad;
				Log.i("Ads", "onAdLoaded");
				if (showWhenLoaded) {
					showWhenLoaded = false;
					show();
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				loading = false;
				showWhenLoaded = false;
				Log.i("Ads", loadAdError.getMessage());
			}
		});
	}
}
