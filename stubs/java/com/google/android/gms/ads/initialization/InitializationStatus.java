/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served here): the state MobileAds
 * reports once initialized.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
