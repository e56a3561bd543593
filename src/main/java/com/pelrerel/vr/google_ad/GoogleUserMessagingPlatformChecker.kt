/*
 * Runs the Google User Messaging Platform consent flow for one activity. requestConsentInfo asks
 * for a consent info update, and on success, if a consent form is available, loads it and shows it
 * at once. Every error along the way, and the form's dismissal, is only logged, with no result
 * returned to the caller. The companion check reads consent info fresh from any context,
 * independent of an instance.
 */
package com.pelrerel.vr.google_ad

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import mun.common.manager.LogManager

class GoogleUserMessagingPlatformChecker(context: Activity) {

    private val activity = context
    /**
     * Fetched once at construction and reused by each request and availability check.
     */
    private var consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)
    private val tag = "ManagerUMP.GoogleUserMessagingPlatformChecker"

    private fun onConsentInfoUpdated() {
        val isConsentFormAvailable = consentInformation.isConsentFormAvailable
        LogManager.debug(tag, "requestConsentInfoUpdate > $isConsentFormAvailable || ")
        if (isConsentFormAvailable) {
            loadConsentForm()
        }
    }


    private fun loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(activity, { consentForm ->
            LogManager.debug(tag, "loadConsentForm load > ok")
            // Shown as soon as it loads; the dismissal callback only logs, whether or not
            // formError is set.
            consentForm.show(activity) { formError: FormError? ->
                LogManager.debug(tag, "loadConsentForm > dismiss")
            }
            LogManager.debug(tag, "loadConsentForm > show")
        }) { formError: FormError ->
            LogManager.debug(tag, "loadConsentForm load err > " + formError.message)
        }
    }

    private fun onConsentInfoUpdateError(formError: FormError) {
        LogManager.debug(tag, "requestConsentInfoUpdate error > " + formError.message)
    }

    fun requestConsentInfo() {
        val params = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(activity, params,
            { onConsentInfoUpdated() },
            { formError: FormError -> onConsentInfoUpdateError(formError) })


    }

    companion object {
        fun canRequestAds(context: Context): Boolean {
            return UserMessagingPlatform.getConsentInformation(context).canRequestAds()
        }
    }
}
