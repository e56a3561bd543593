/*
 * Loads and shows a full-screen app-open ad for one ad unit key in two steps. A showAd call with
 * no ad cached only starts a load, whose success fires onAdLoadListener, and a later showAd call
 * displays the cached ad. The inner manager is created on first use and then reused, so it holds
 * the cached ad and the loading and showing flags across calls. Load failure, dismissal and show
 * failure all fire onShowAdCompleteListener, and the latter two clear the cache so the next showAd
 * loads afresh.
 */
package com.pelrerel.vr.google_ad

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class AppOpenAd(private val adKey: String) {

    /**
     * Created lazily on the first showAd and kept, so its cached ad survives between calls.
     */
    private var adManager: AppOpenAdManager? = null

    fun showAd(activity: Activity, onAdLoadListener: () -> Unit, onShowAdCompleteListener: () -> Unit, onAdShowedListener: (() -> Unit)?) {
        if (adManager == null) {
            adManager = AppOpenAdManager()
        }
        adManager?.showAd(activity, onAdLoadListener, onShowAdCompleteListener, onAdShowedListener)
    }

    private inner class AppOpenAdManager {
        private var appOpenAd: com.google.android.gms.ads.appopen.AppOpenAd? = null
        private var isLoading = false
        var isShowing = false

        private val isAdAvailable: Boolean
            get() = appOpenAd != null


        fun loadAd(context: Context, onAdLoadListener: () -> Unit, onShowAdCompleteListener: () -> Unit) {
            // A load in flight or an ad already cached ends the call here, so the listeners passed
            // by that call never fire.
            if (isLoading || isAdAvailable) {
                return
            }
            isLoading = true
            val request: AdRequest = ADIniter.createAdRequestBuilder().build()
            com.google.android.gms.ads.appopen.AppOpenAd.load(
                context, adKey, request,
                2,
                object : com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: com.google.android.gms.ads.appopen.AppOpenAd) {
                        appOpenAd = ad
                        isLoading = false
                        onAdLoadListener.invoke()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoading = false
                        // Failure reports completion rather than load, letting the caller move on
                        // without an ad.
                        onShowAdCompleteListener.invoke()
                    }
                })
        }

        /** Shows the ad if one isn't already showing.  */
        fun showAd(activity: Activity, onAdLoadListener: () -> Unit, onShowAdCompleteListener: () -> Unit, onAdShowedListener: (() -> Unit)?) {
            if (isShowing) {
                return
            }
            if (!isAdAvailable) {
                loadAd(activity, onAdLoadListener, onShowAdCompleteListener)
                return
            }
            appOpenAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    isShowing = false
                    //Ad dismissed fullscreen content.
                    onShowAdCompleteListener.invoke()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    isShowing = false
                    //Ad failed to show.
                    onShowAdCompleteListener.invoke()
                }

                override fun onAdShowedFullScreenContent() {
                    onAdShowedListener?.invoke()
                }
            })
            // Set before show so that re-entrant showAd calls return early until a dismiss or
            // show-failure callback resets it.
            isShowing = true
            appOpenAd?.show(activity)
        }
    }
}
