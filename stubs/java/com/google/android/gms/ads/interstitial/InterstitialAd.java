/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served here): a full-screen interstitial
 * of the local ad service. load() delivers an ad on the main looper (or an error for a request
 * without an ad unit); show() opens it full screen in com.google.android.gms.ads.AdActivity,
 * which the player closes, and then the full-screen content callback is told. Each ad shows once.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd {

	/**
	 * Ads on screen, by the id their AdActivity is started with.
	 */
	private static final Map<Integer, InterstitialAd> SHOWING = new HashMap<>();
	private static int nextId = 1;

	private final String adUnitId;
	private FullScreenContentCallback fullScreenContentCallback;
	private boolean shown;

	private InterstitialAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		if (adUnitId == null || adUnitId.trim().length() == 0 || adRequest == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					loadCallback.onAdFailedToLoad(new LoadAdError("Invalid request: no ad unit id or no ad request."));
				}
			});
			return;
		}
		final InterstitialAd ad = new InterstitialAd(adUnitId);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loadCallback.onAdLoaded(ad);
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		fullScreenContentCallback = callback;
	}

	/**
	 * Opens the ad full screen over the activity, which is paused until the player closes it.
	 */
	public void show(Activity activity) {
		int id;
		synchronized (InterstitialAd.class) {
			if (shown) {
				Log.w("Ads", "This interstitial has already been shown.");
				return;
			}
			shown = true;
			id = nextId++;
			SHOWING.put(id, this);
		}
		Intent intent = new Intent(activity, AdActivity.class);
		intent.putExtra(AdActivity.EXTRA_AD_ID, id);
		activity.startActivity(intent);
	}

	/**
	 * Called by AdActivity when the player has closed the ad with the given id.
	 */
	public static void dismissed(int id) {
		InterstitialAd ad;
		synchronized (InterstitialAd.class) {
			ad = SHOWING.remove(id);
		}
		if (ad != null && ad.fullScreenContentCallback != null) {
			ad.fullScreenContentCallback.onAdDismissedFullScreenContent();
		}
	}

	/**
	 * The ad unit of the ad with the given id, or null when it is not on screen.
	 */
	public static String adUnitOf(int id) {
		synchronized (InterstitialAd.class) {
			InterstitialAd ad = SHOWING.get(id);
			return ad == null ? null : ad.adUnitId;
		}
	}
}
