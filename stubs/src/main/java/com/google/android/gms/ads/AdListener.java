/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here in the
 * version the app is written against. No ad service is reached: every load answers "no fill".
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
