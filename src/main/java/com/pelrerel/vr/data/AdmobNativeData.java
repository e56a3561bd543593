/*
 * Holds an AdMob AdLoader together with two native ads, a pending one and a current one, and
 * builds such loaders. loadNativeAd sets up a muted-start native request on the application
 * context with ADIniter's ad unit and starts loading at once. The loader it returns is what the
 * constructor takes. isReady reports true once the loader has finished and either ad is held.
 * swapAds destroys both held ads before storing the new one as pending.
 */
package com.pelrerel.vr.data;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.google_ad.ADIniter;

public class AdmobNativeData {
    /**
     * Package-private fields, so other classes in this package can read or set them directly.
     */
    AdLoader loader;
    NativeAd pendingAd;
    NativeAd ad;

    public AdmobNativeData(AdLoader loader) {
        this.loader = loader;
    }

    public static AdLoader loadNativeAd(NativeAd.OnNativeAdLoadedListener listener, AdListener adListener) {
        VideoOptions.Builder startMuted = new VideoOptions.Builder().setStartMuted(true);
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setImageOrientation(1)
                .setVideoOptions(startMuted.build())
                .build();

        AdLoader adLoader = new AdLoader.Builder(GlobalApplication.getInstance(), ADIniter.nativeAdUnitId)
                .forNativeAd(listener)
                .withAdListener(adListener)
                .withNativeAdOptions(adOptions)
                .build();
        // Loading starts before the loader is returned, so load callbacks may arrive before the
        // caller has wrapped it in an AdmobNativeData.
        adLoader.loadAd(ADIniter.createAdRequestBuilder().build());
        return adLoader;
    }

    public static boolean isReady(AdmobNativeData adData) {
        if (adData == null) return false;
        if (adData.getLoader() == null) return false;
        // A loader that is still loading counts as not ready, even when an ad from an earlier load
        // is held.
        if (adData.getLoader().isLoading()) return false;

        return adData.getPendingAd() != null || adData.getAd() != null;
    }

    public AdLoader getLoader() {
        return loader;
    }

    public NativeAd getAd() {
        return ad;
    }

    public NativeAd getPendingAd() {
        return pendingAd;
    }

    public void swapAds(NativeAd pendingAd) {
        // Each destroy has its own try block, so a failure on the current ad still lets the
        // pending ad be destroyed; exceptions are dropped. After the call, ad is null and only the
        // argument, which may be null, is kept.
        try {
            if (ad != null) {
                ad.destroy();
            }
            ad = null;
        } catch (Exception e) {
        }

        try {
            if (this.pendingAd != null) {
                this.pendingAd.destroy();
            }
            this.pendingAd = null;
        } catch (Exception e) {
        }

        this.pendingAd = pendingAd;
    }
}
