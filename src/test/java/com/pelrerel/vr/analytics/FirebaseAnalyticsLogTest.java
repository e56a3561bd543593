/*
 * Checks under Robolectric that starting MainActivity makes the Firebase Analytics library log a
 * startActivity event with content_type MainActivity. The test first sets up what a device
 * provides. It grants the network permissions, creates the measurement service and registers its
 * binder so the library's bindService call reaches it in-process, and makes tag FA loggable at
 * verbose so ShadowLog keeps the event lines. It then polls the captured log up to 50 times,
 * idling the main looper and sleeping 100 ms each round, about 5 s at most.
 */
package com.pelrerel.vr.analytics;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;
import com.pelrerel.vr.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsLogTest {

    @Test
    public void screenStartEventReachesTheAnalyticsLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the device gives an installed app: its normal permissions and the analytics
        // service bound in-process
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent bind = new Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService.class);
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class), service.onBind(bind));
        ShadowLog.setLoggable("FA", Log.VERBOSE);

        Robolectric.buildActivity(MainActivity.class).setup();

        // The loop only waits. If the event never appears it just runs out, and the assertion
        // below reports the failure.
        for (int i = 0; i < 50 && !logged("name=startActivity"); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Each logged call scans the log on its own, so the event name and the content type may
        // match on different event lines.
        assertTrue(logged("name=startActivity") && logged("content_type=MainActivity"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            // Only lines the library prints for app-origin events count, and both conditions must
            // hold on the same line.
            if (item.msg.startsWith("Logging event: origin=app") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
