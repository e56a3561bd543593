/*
 * Static helpers that gate ad requests on UMP consent using the application context. Devices below
 * Lollipop are always treated as allowed to request ads and are never prompted for consent.
 */
package com.pelrerel.vr.google_ad

import android.app.Activity
import android.os.Build
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.pelrerel.vr.GlobalApplication
import mun.common.manager.LogManager

class ManagerUMP {

    companion object {

        fun canRequestAds(): Boolean { // whether UMP consent lets ads be requested
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val canRequest = GoogleUserMessagingPlatformChecker.canRequestAds(GlobalApplication.getAppContext())
                LogManager.debug("ManagerUMP", "isUmp > " + canRequest)
                return canRequest
            } else {
                LogManager.debug("ManagerUMP", "LOLLIPOP isUmp > true")
                return true
            }
        }

        /**
         * Personalised ads are allowed once consent was obtained or where none is required.
         */
        fun canShowPersonalizedAds(): Boolean {
            val status = UserMessagingPlatform.getConsentInformation(GlobalApplication.getAppContext()).consentStatus
            // Any other status, such as unknown or required, yields false.
            return status == ConsentInformation.CONSENT_STATUS_OBTAINED || status == ConsentInformation.CONSENT_STATUS_NOT_REQUIRED
        }

        fun requestConsentIfNeeded(context: Activity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
            // Consent is asked for only while it does not yet permit ad requests; each call builds
            // a new checker bound to the given activity.
            if (!canRequestAds()) {
                GoogleUserMessagingPlatformChecker(context).requestConsentInfo()
            }
        }
    }
}
