/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served here): why an ad did not load.
 */
package com.google.android.gms.ads;

public class LoadAdError {

	private final String message;

	public LoadAdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
