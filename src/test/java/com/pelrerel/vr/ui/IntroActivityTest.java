/*
 * Robolectric tests of IntroActivity's permission handling. One test grants every permission,
 * answers the storage request 300 ms after creation and checks that the intro finishes exactly 700
 * ms after creation. The other sets Build.VERSION.SDK_INT to 32 and checks that
 * WRITE_EXTERNAL_STORAGE is asked for through the system prompt. idleUntil turns an absolute
 * uptime into a looper advance, so each step is timed from the moment the intro was created.
 */
package com.pelrerel.vr.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// the intro's own clock (System.currentTimeMillis) then runs with the looper's
@Config(instrumentedPackages = "com.pelrerel.vr.ui")
public class IntroActivityTest {

    @Test
    public void grantedIntroClosesNoSoonerThan700msAfterItWasCreated() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // Times are taken from before the build, so the 700 ms bound includes the time setup
        // spends.
        long created = SystemClock.uptimeMillis();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // the user answers the storage prompt 300 ms after the intro appeared
        idleUntil(created + 300);
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // At 699 ms the intro must still be open, and at 700 ms it must be finishing, which pins
        // down the exact bound.
        idleUntil(created + 699);
        assertFalse(intro.isFinishing());
        idleUntil(created + 700);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void belowAndroid13TheFirstStartAsksForStorageInTheSystemPrompt() {
        // SDK_INT is a static field; the finally block sets it back to 35 so later tests in the
        // same JVM do not stay on 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // the system prompt, not the settings page
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(intro).getNextStartedActivity().getAction());
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    static void idleUntil(long uptime) {
        // For example, if the intro was created at uptime 1000 and the clock now reads 1300,
        // idleUntil(1699) advances the looper by 399 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }
}
