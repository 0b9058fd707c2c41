/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served here): told when the player has
 * closed a full-screen ad.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

	public void onAdDismissedFullScreenContent() {
	}
}
