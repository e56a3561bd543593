/*
 * Keeps a foreground media notification in step with the VLC player service. start registers this
 * object as a service callback and posts the notification. Each Playing or Paused event reposts
 * it, so the first button shows pause or play to match the player, and a Stopped event asks the
 * service to drop it. The notification's buttons send broadcasts with the service's action
 * strings, which the service's receiver turns into play, pause or stop. stop unregisters the
 * callback and takes the service out of the foreground.
 */
package com.pelrerel.vr.ui.vlc_service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.ChannelNotificationUtils;

import java.io.File;

import mun.common.manager.LogManager;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

public class NotiMusicManager implements VlcPlayerService.Callback {
    private float volume = 0;
    private VlcPlayerService service;

    public NotiMusicManager(VlcPlayerService service) {
        this.service = service;
    }

    /**
     * stopForeground(true) also removes the notification posted under id 42.
     */
    private void hideNotification() {
        service.stopForeground(true);
    }

    private void showNotification() {
        new ChannelNotificationUtils(GlobalApplication.getInstance()).getNotificationManager();
        // The title prefers the URI string set on the service. When that is null or empty, the
        // name of a local file is tried, then the media's Title metadata.
        String title = service.getMediaUri();
        if (TextUtils.isEmpty(title)) {
            try {
                String mediaName = service.getMedia().getUri().toString();
                if (mediaName.startsWith("file://")) {
                    mediaName = mediaName.substring(7, mediaName.length());
                }
                LogManager.debug("munx", "showNotification : " + mediaName);
                File mediaFile = new File(mediaName);
                if (mediaFile.exists()) {
                    LogManager.debug("munx", "showNotification is File : " + mediaName);
                    title = mediaFile.getName();
                }
            } catch (Exception e) {
                //empty
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = service.getMedia().getMeta(IMedia.Meta.Title);
        }
        // Android 12 and later require a mutability flag on every PendingIntent, so immutable is
        // chosen there.
        int pendingFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        Intent stopIntent = new Intent(VlcPlayerService.STOP_ACTION);
        // All three broadcasts use request code 0 but differ in action, so the system keeps them
        // as separate PendingIntents.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(service, 0, stopIntent, pendingFlag);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(GlobalApplication.getInstance())
                .setSmallIcon(R.mipmap.a)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(GlobalApplication.getInstance().getResources().getString(R.string.a))
                .setContentText(title)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDeleteIntent(stopPendingIntent);
        // From Android 8 on, a notification needs a channel id to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("com.pelrerel");
        }
        Intent ivIntent = new Intent(VlcPlayerService.SWITCH_VIDEO_ACTION);
        PendingIntent ivPendingIntent = PendingIntent.getBroadcast(service, 0, ivIntent, pendingFlag);
        Intent ppIntent = new Intent(VlcPlayerService.PLAY_PAUSE_ACTION);
        PendingIntent ppPendingIntent = PendingIntent.getBroadcast(service, 0, ppIntent, pendingFlag);
        boolean isPlaying = service.isPlaying();
        // Action 0 is play/pause, and its icon and label flip with the player state each time the
        // notification is reposted.
        if (isPlaying) {
            builder.addAction(R.drawable.w, service.getString(R.string.l), ppPendingIntent);
        } else {
            builder.addAction(R.drawable.x, service.getString(R.string.m), ppPendingIntent);
        }
        builder.addAction(R.drawable.u, service.getString(R.string.f), stopPendingIntent);
        // The compact view shows action 0 (play/pause) and action 1 (stop).
        builder.setStyle(new MediaStyle()
                .setShowActionsInCompactView(0, 1)
                .setShowCancelButton(true)
                .setCancelButtonIntent(stopPendingIntent));
        // startForeground is called only while the app process is at least started; otherwise
        // nothing is posted.
        boolean isAppStarted = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if (isAppStarted) {
            // Reusing id 42 makes each call replace the previous notification rather than add a
            // second one.
            service.startForeground(42, builder.build());
        }
    }

    @Override
    public void onPlayerEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                showNotification();
                break;
            case MediaPlayer.Event.Paused:
                showNotification();
                break;
            // stopNotification calls stop on this manager and clears the service's reference to
            // it, so a later Playing event creates a new manager.
            case MediaPlayer.Event.Stopped:
                service.stopNotification();
                break;
        }
    }

    public void stop() {
        service.removeCallback(this);
        hideNotification();
    }

    /**
     * The volume is only stored. Registering before posting means every following Playing or
     * Paused event reposts the notification.
     */
    public void start(float volume) {
        this.volume = volume;
        service.addCallback(this);
        showNotification();
    }
}
