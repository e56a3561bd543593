/*
 * Acts as a blank landscape entry screen: it asks for storage permission, waits until at least 700
 * ms have passed since the request, then either shows an app-open ad or goes straight to
 * MainActivity, forwarding the launching intent and finishing itself shortly after. adShownCount
 * lives in the companion object, so every instance shares it for the life of the process, and it
 * decides whether the ad path runs.
 */
package com.pelrerel.vr.ui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.pelrerel.vr.common.PermissionOk
import com.pelrerel.vr.google_ad.ADIniter
import com.pelrerel.vr.google_ad.AppOpenAd
import mun.common.manager.LogManager

class VideoPlayLandingActivity : AbstractBaseActivity() {
    private val settingsRequestCode = 123234
    var startTime: Long = 0L
        private set

    override fun onPreCreate(savedInstanceState: Bundle?) = Unit

    override fun setUpContent(savedInstanceState: Bundle?) {
        setContentView(View(this))
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        LogManager.debug("VideoPlayLandingActivity", "onCreate")
        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        // Each call restarts the 700 ms window, so a repeated request after code 4214 is timed
        // from the new request.
        startTime = System.currentTimeMillis()
        PermissionOk.requestPermissionWithCallback(
            this,
            true,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            1112,
            object : PermissionOk.permissionCallback {
                override fun onGranted() = proceedNoSoonerThan700ms()

                // The runnable is run right away rather than deferred.
                override fun onRequestNeeded(runnable: Runnable) = runnable.run()
            },
        )
    }

    private fun proceedNoSoonerThan700ms() {
        val currentTime = System.currentTimeMillis()
        // Keep the landing screen up for at least 700 ms after the request started
        if (startTime > currentTime - 700L) {
            Handler().postDelayed(
                { proceed(this) },
                700L - (currentTime - startTime),
            )
        } else {
            proceed(this)
        }
    }

    private fun proceed(activity: VideoPlayLandingActivity) {
        activity.showAd()
    }

    private fun finishSafely(activity: VideoPlayLandingActivity) {
        try {
            activity.finish()
        } catch (e: Exception) {
        }
    }

    private fun showNextAd(adManager: AppOpenAd, activity: VideoPlayLandingActivity) {
        adManager.showAd(
            activity,
            { onShown() },
            { onAdDismissed(activity) },
            { onDismissWithoutShow() },
        )
    }

    private fun onShown() = Unit

    private fun onAdDismissed(activity: VideoPlayLandingActivity) {
        // This is reached through showNextAd, which is set up only when adShownCount is 0, so
        // after the first dismissal the count is non-zero and later showAd calls in this process
        // go straight to launchMain.
        adShownCount++
        if (adShownCount > 20) {
            adShownCount = 0
        }
        activity.launchMain()
    }

    private fun onDismissWithoutShow() = Unit

    private fun onAdFailed(activity: VideoPlayLandingActivity) {
        activity.launchMain()
    }

    private fun onFailWithoutHandling() = Unit

    private fun launchMain() {
        getIntent()?.let { intent ->
            val launchIntent = Intent(intent)
            launchIntent.setClass(this, MainActivity::class.java)
            launchIntent.putExtra("isLanding", true)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(launchIntent)
        }
        finishDelayed()
    }

    private fun finishDelayed() {
        // Finishing is posted 100 ms later rather than run at once, and finishSafely swallows any
        // exception from finish().
        handler.postDelayed({ finishSafely(this) }, 100L)
    }

    private fun showAd() {
        // The ad is tried only while adShownCount is 0: of the three callbacks, the first shows a
        // second ad through showNextAd, the second launches MainActivity, and the third does
        // nothing.
        if (adShownCount == 0) {
            val adManager = ADIniter.getInstance(this).createAppOpenAd()
            adManager.showAd(
                this,
                { showNextAd(adManager, this) },
                { onAdFailed(this) },
                { onFailWithoutHandling() },
            )
        } else {
            launchMain()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 1112) {
            // Request code 1112 matches the permission request above; only on API 30 and later
            // does it lead to the ad, and without the 700 ms wait.
            if (Build.VERSION.SDK_INT >= 30) {
                showAd()
            }
        } else if (requestCode == settingsRequestCode && intent != null) {
            // A URI returned for settingsRequestCode keeps its read and write access across restarts.
            intent.data?.let { uri ->
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 4214 repeats the storage request, and every other code goes on to the ad, no sooner
        // than 700 ms after the request started.
        if (requestCode == 4214) {
            requestStoragePermission()
        } else {
            proceedNoSoonerThan700ms()
        }
    }

    companion object {
        private var adShownCount = 0
    }
}
