/*
 * Wraps a Context so that, on Android 8.0 and later, constructing it registers a notification
 * channel with id "com.pelrerel". The channel has lights, vibration and sound turned off and is
 * visible on the lock screen. The NotificationManager is fetched lazily and cached for reuse.
 */
package com.pelrerel.vr.common;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

public class ChannelNotificationUtils extends ContextWrapper {

    private NotificationManager notificationManager;

    public ChannelNotificationUtils(Context base) {
        super(base);

        // 8.0 이상이면
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
            // Channels exist only from API 26 onward, so older versions skip registration.
            createChannel();
		}
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(){
        NotificationChannel notificationChannel = new NotificationChannel(
                "com.pelrerel", "noti", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        // Clearing the vibration pattern and the sound keeps notifications on this channel silent,
        // matching the disabled vibration above.
        notificationChannel.setVibrationPattern(null);
        notificationChannel.setSound(null, null);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Registering a channel whose id already exists is accepted by NotificationManager, so
        // constructing the wrapper repeatedly is harmless.
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
