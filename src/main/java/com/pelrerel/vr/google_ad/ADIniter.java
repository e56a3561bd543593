/*
 * Sets up the Mobile Ads SDK once per process and loads interstitial ads on whichever activity
 * last called getInstance. Every ad request goes through createAdRequestBuilder, which adds the
 * non-personalized flag when consent does not allow personalized ads. A loaded interstitial is
 * either passed to the caller's callback or shown at once.
 */
package com.pelrerel.vr.google_ad;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class ADIniter {

    public interface Callback {

        void onAdReady(InterstitialAd interstitialAd);
    }

    /**
     * Public static and mutable, so each is read when its ad is created or loaded rather than
     * fixed at construction.
     */
    public static String bannerAdUnitId = "YOUR_AD_UNIT_ID_1";
    public static String interstitialAdUnitId = "YOUR_AD_UNIT_ID_2";
    public static String appOpenAdUnitId = "YOUR_AD_UNIT_ID_3";
    public static String rewardAdUnitId = "YOUR_AD_UNIT_ID_4";
    public static String nativeAdUnitId = "YOUR_AD_UNIT_ID_4";

    private Activity activity;
    private InterstitialAd interstitialAd;
    private static ADIniter instance;
    /**
     * MobileAds.initialize runs on each construction; getInstance limits that to its first call.
     */
    public ADIniter(Activity activity){
        this.activity = activity;
        MobileAds.initialize(activity);
    }

    /**
     * One instance for the life of the process; each call hands it the calling activity, on which
     * its ads load and show.
     */
    public static ADIniter getInstance(Activity activity){
        if(instance == null){
            instance = new ADIniter(activity);
        }
        instance.activity = activity;
        return instance;
    }

    public static AdRequest.Builder createAdRequestBuilder() {
        var extras = new Bundle();
        // Request non-personalized ads when personalized ads are not allowed
        if (!ManagerUMP.Companion.canShowPersonalizedAds()) {
            // The value "1" under "npa" in the AdMob adapter's extras marks the request as
            // non-personalized.
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }

    public AppOpenAd createAppOpenAd() {
        return new AppOpenAd(appOpenAdUnitId);
    }

    public void loadInterstitialAd(Callback callback) {
        // Dropping the old ad first means a failed load leaves no ad held.
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
        AdRequest adRequest = createAdRequestBuilder().build();

        InterstitialAd.load(activity, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        // A null callback shows the ad at once on the activity held when the load
                        // finishes, which a later getInstance call may have changed.
                        if(callback != null){
                            callback.onAdReady(interstitialAd);
                        }else {
                            interstitialAd.show(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        // Failure is not reported: the callback is never called and interstitialAd
                        // stays null.
                        super.onAdFailedToLoad(e);
                    }
                });
    }
}
