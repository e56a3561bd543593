/*
 * Android service that owns one LibVLC instance and one MediaPlayer, hands the player's events to
 * registered callbacks, and drives a media notification and a popup window around playback.
 * onCreate builds the first player. After releasing media, releasePlayer and stopPlayback both end
 * in resetPlayer, which installs a fresh default player in place of the old one. Broadcasts from
 * the notification buttons reach a receiver registered in onCreate, which turns them into stop,
 * play/pause or switch-to-video calls. The nested Client starts and binds the service, then hands
 * the service, its chosen data and its option choice to its own callback once connected.
 */
package com.pelrerel.vr.ui.vlc_service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.MainThread;

import com.fenlerio.vlc.LibVlcInstance;
import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.ui.VideoPlayActivity;
import com.pelrerel.vr.ui.view.PopupManager;

import java.util.ArrayList;

import mun.common.manager.LogManager;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VlcPlayerService extends Service implements IVLCVout.OnNewVideoLayoutListener, IVLCVout.Callback {

    /**
     * Every access locks on the list itself, so adds and removes do not interleave with dispatch.
     */
    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private final IBinder binder = new LocalBinder();
    /**
     * The LibVLC that created the current player. Each createMediaPlayer call replaces it and
     * releases the old one.
     */
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;
    private String mediaUri, mediaPath;
    private int videoWidth, videoHeight;
    private float lastPosition = 0;
    /**
     * setCurrentData shifts the old value into previousData, which isSameData compares against.
     */
    private MakePictureChoiceData currentData;
    private MakePictureChoiceData previousData;
    /**
     * Set by Client from its autoStart flag. When true, the next player created uses
     * LibVlcInstance's debug options instead of options built from a subtitle encoding.
     */
    private boolean useCachedOptions = false;
    private PopupManager popupManager;
    private NotiMusicManager notiMusicManager;
    /**
     * These actions are shared by NotiMusicManager's button intents and this service's receiver
     * filter. The intents name no component, so the action string alone routes them.
     */
    public static String SWITCH_VIDEO_ACTION = "ACTION_REMOTE_SWITCH_VIDEO";
    public static String PLAY_PAUSE_ACTION = "ACTION_REMOTE_PLAYPAUSE";
    public static String STOP_ACTION = "ACTION_REMOTE_STOP";

    /**
     * resetPlayer and initPlayer install this on the player. setEventListener replaces it, and
     * from then on callbacks and the automatic notification get no events until one of those
     * methods runs again.
     */
    MediaPlayer.EventListener eventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            if (event.type == MediaPlayer.Event.Playing && notiMusicManager == null) {
                // One notification manager is kept; it reposts the notification on later events.
                startNotification(-1);
            }
            synchronized (callbacks) {
                // A copy, so a callback may remove itself while the event is handed out.
                for (Callback callback : new ArrayList<>(callbacks))
                    callback.onPlayerEvent(event);
            }
        }
    };

    /**
     * Works only with the binder this service's onBind returns within the same process; any other
     * IBinder fails the cast.
     */
    public static VlcPlayerService fromBinder(IBinder binder) {
        return ((LocalBinder) binder).getService();
    }

    // create a default player
    private MediaPlayer createDefaultPlayer() {
        return createMediaPlayer("");
    }

    // create a player whose subtitle decoder takes the given encoding
    private MediaPlayer createMediaPlayer(String subtitleEncoding) {
        // A null encoding is treated as an empty one.
        if (null == subtitleEncoding) {
            subtitleEncoding = "";
        }
        LogManager.debug("munxx", "newMediaPlayer " + subtitleEncoding);

        // Uses the cached debug options when set, otherwise options with that encoding. Every
        // call creates a new LibVLC and replaces libVlc; the replaced one is released (a player
        // still on it keeps its own native reference until it is released).
        ArrayList options = useCachedOptions ? LibVlcInstance.getDebugOptions() : LibVlcInstance.getOptions(GlobalApplication.getInstance(), subtitleEncoding);
        LibVLC previousLibVlc = libVlc;
        libVlc = new LibVLC(GlobalApplication.getInstance(), options);
        if (previousLibVlc != null) previousLibVlc.release();

        MediaPlayer player = new MediaPlayer(libVlc);
        IVLCVout vlcVout = player.getVLCVout();
        vlcVout.addCallback(this);
        return player;
    }

    /**
     * A null aspect ratio and a scale of 0 return libVLC to its default of fitting the video to
     * the surface, and the video track is enabled again.
     */
    public void resetVideoDisplay() {
        mediaPlayer.setAspectRatio(null);
        mediaPlayer.setScale(0);
        mediaPlayer.setVideoTrackEnabled(true);
    }

    /**
     * Does nothing when there is no player or the player has no media. Each teardown step is
     * wrapped on its own, so a failure in one does not skip the rest.
     */
    public synchronized void releasePlayer() {
        if (mediaPlayer == null || mediaPlayer.getMedia() == null) {
            return;
        }
        try {
            mediaPlayer.stop();
        } catch (Exception e) { /*empty*/ }
        try {
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.removeCallback(VlcPlayerService.this);
            vlcVout.detachViews();
        } catch (Exception e) { /*empty*/ }
        try {
            mediaPlayer.getMedia().setEventListener(null);
            mediaPlayer.getMedia().release();
        } catch (Exception e) { /*empty*/ }
        try {
            mediaPlayer.release();
            // With the field nulled here, resetPlayer below sees no previous player and schedules
            // no release; it only builds a new default player.
            mediaPlayer = null;
        } catch (Exception e) { /*empty*/ }
        videoWidth = 0;
        videoHeight = 0;
        resetPlayer();
    }

    public void removeCallback(Callback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Clears the URI and path, silences the old player's listener and video, then swaps in a new
     * default player.
     */
    public void resetPlayer() {
        mediaUri = null;
        mediaPath = null;
        if (this.mediaPlayer != null) {
            // Removing the listener first keeps events from the outgoing player away from the
            // callbacks.
            mediaPlayer.setEventListener(null);
            mediaPlayer.setVideoTrackEnabled(false);
            try {
                mediaPlayer.getVLCVout().detachViews();
            } catch (Exception e) { /*empty*/ }
        }
        final MediaPlayer previousPlayer = this.mediaPlayer;
        mediaPlayer = createDefaultPlayer();
        mediaPlayer.setVolume(100);
        mediaPlayer.getVLCVout().addCallback(this);
        mediaPlayer.setEventListener(eventListener);
        if (previousPlayer != null) {
            // The release runs later on the main thread, after the swap, so mediaPlayer already
            // points to the new player by then.
            GlobalApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    previousPlayer.release();
                }
            });
        }
    }

    public void clearPendingState() {
    }

    public void setEventListener(MediaPlayer.EventListener listener) {
        mediaPlayer.setEventListener(listener);
    }

    /**
     * Example: setCurrentData(A) followed by setCurrentData(B) leaves previousData as A and
     * currentData as B.
     */
    public void setCurrentData(MakePictureChoiceData currentData) {
        this.previousData = this.currentData;
        this.currentData = currentData;
    }

    public void setMedia(IMedia media) {
        mediaPlayer.setMedia(media);
    }

    public void setUseCachedOptions(boolean useCachedOptions) {
        this.useCachedOptions = useCachedOptions;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * With recreate false, the current player is kept and only its volume, vout callback and event
     * listener are set again. With recreate true, the player releasePlayer leaves (the default one
     * it installs, or one without media) is released before the new one replaces it. Any failure
     * is swallowed.
     */
    public void initPlayer(boolean recreate, String subtitleEncoding) {
        if (recreate) {
            releasePlayer();
        }
        try {
            if (recreate) {
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = createMediaPlayer(subtitleEncoding);
            }
            mediaPlayer.setVolume(100);
            mediaPlayer.getVLCVout().addCallback(this);
            mediaPlayer.setEventListener(eventListener);
        } catch (Exception e) { /*empty*/ }
    }

    public void setPosition(float position) {
        mediaPlayer.setPosition(position);
    }

    public void attachVoutCallback() {
        mediaPlayer.getVLCVout().addCallback(this);
    }

    /**
     * Sets the subtitle track only when trackId is among the listed tracks. For example, trackId 5
     * with tracks -1 and 2 returns false without calling setSpuTrack. Any exception also yields
     * false.
     */
    public boolean selectSpuTrack(int trackId) {
        try {
            MediaPlayer.TrackDescription subTs[] = mediaPlayer.getSpuTracks();
            for (MediaPlayer.TrackDescription t : subTs) {
                if (t.id == trackId) {
                    return mediaPlayer.setSpuTrack(trackId);
                }
            }
        } catch (Exception e) { /*empty*/ }
        return false;
    }

    public void seekTo(long time) {
        mediaPlayer.setTime(time);
    }

    public void setVolume(int volume) {
        mediaPlayer.setVolume(volume);
    }

    /**
     * The old manager is stopped first, so at most one notification manager is ever registered as
     * a callback. No manager is created when there is no player.
     */
    public void startNotification(float volume) {
        stopNotification();
        if (mediaPlayer != null) {
            notiMusicManager = new NotiMusicManager(this);
            notiMusicManager.start(volume);
        }
    }

    /**
     * The popup follows the same replace-then-show pattern, and nothing is shown when there is no
     * player.
     */
    public void startPopup(float volume) {
        stopPopup();
        if (mediaPlayer != null) {
            popupManager = new PopupManager(this);
            popupManager.show(volume);
        }
    }

    public void stop() {
        stopPlayback(false);
    }

    /**
     * Releases the current media, removes the notification, then resetPlayer swaps in a fresh
     * default player. Returns early when there is no player.
     */
    public void stopPlayback(boolean detachVout) {
        if (mediaPlayer == null) {
            return;
        }
        IMedia media = mediaPlayer.getMedia();
        if (media != null) {
            media.setEventListener(null);
            media.release();
        }
        stopNotification();
        resetPlayer();
    }

    /**
     * This is the path the notification's stop action takes: playback ends first, then any popup
     * is dismissed.
     */
    public void stopAndReset() {
        clearPendingState();
        getTime();
        stopPlayback(true);
        stopPopup();
    }

    /**
     * Saves the current playback time into currentData as its seek point before the data is passed
     * to the activity in the "ids" list. popupMode marks the launch as coming from this service.
     */
    public void openVideoActivity() {
        Intent intent = new Intent(VlcPlayerService.this, VideoPlayActivity.class);
        if (currentData != null) {
            currentData.setSeek(mediaPlayer.getTime());
            intent.setData(Uri.parse(currentData.getData()));
        }

        if (currentData != null) {
            ArrayList data = new ArrayList();
            data.add(currentData);
            intent.putParcelableArrayListExtra("ids", data);
        }
        intent.putExtra("popupMode", true);
        // FLAG_ACTIVITY_NEW_TASK is required because a service context, not an activity, starts
        // the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VlcPlayerService.this.startActivity(intent);
    }

    /**
     * Duplicate registrations are ignored, so each callback receives each event at most once.
     */
    public void addCallback(Callback callback) {
        synchronized (callbacks) {
            if (callbacks.contains(callback)) {
                return;
            }
            callbacks.add(callback);
        }
    }

    public void addSlave(int type, Uri uri, boolean select) {
        mediaPlayer.addSlave(type, uri, select);
    }

    /**
     * Returns 0 when the player throws.
     */
    public int getAudioTracksCount() {
        try {
            return mediaPlayer.getAudioTracksCount();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getLength() {
        return mediaPlayer.getLength();
    }

    public LibVLC getLibVlc() {
        return libVlc;
    }

    /**
     * Returns null when there is no player or when the player has no media set.
     */
    public IMedia getMedia() {
        if (mediaPlayer == null) {
            return null;
        }
        return mediaPlayer.getMedia();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public float getPosition() {
        return mediaPlayer.getPosition();
    }

    public int getSpuTrack() {
        return mediaPlayer.getSpuTrack();
    }

    public MediaPlayer.TrackDescription[] getSpuTracks() {
        return mediaPlayer.getSpuTracks();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the first LibVLC and player with an empty subtitle encoding.
        initPlayer(true, "");
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(STOP_ACTION);
            filter.addAction(SWITCH_VIDEO_ACTION);
            filter.addAction(PLAY_PAUSE_ACTION);
            // From Android 8 on, the receiver is registered with an explicit exported flag;
            // earlier versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                VlcPlayerService.this.registerReceiver(actionReceiver, filter, Context.RECEIVER_EXPORTED);
            }else{
                VlcPlayerService.this.registerReceiver(actionReceiver, filter);
            }
        } catch (Exception e) { /*empty*/ }
    }

    /**
     * Handles the three notification broadcasts. Any exception, such as a null action failing
     * equals, is swallowed.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent != null){
                try {
                    if (intent.getAction().equals(STOP_ACTION)) {
                        stopAndReset();
                    }else if(intent.getAction().equals(SWITCH_VIDEO_ACTION)){
                        if(popupManager != null){
                            popupManager.switchToVideo();
                        }
                    }else if(intent.getAction().equals(PLAY_PAUSE_ACTION)){
                        // Toggling here triggers a Playing or Paused event, which NotiMusicManager
                        // uses to repost the notification with the opposite button.
                        if(mediaPlayer.isPlaying()){
                            pause();
                        }else{
                            play();
                        }
                    }
                }catch (Exception e){

                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        VlcPlayerService.this.unregisterReceiver(actionReceiver);
        releasePlayer();
        // The player releasePlayer leaves (a fresh default one, or one without media) and its
        // LibVLC go with the service.
        if (mediaPlayer != null) mediaPlayer.release();
        if (libVlc != null) libVlc.release();
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    public long getTime() {
        return mediaPlayer.getTime();
    }

    public interface Callback {
        void onPlayerEvent(MediaPlayer.Event event);
    }

    public IVLCVout getVLCVout() {
        return mediaPlayer.getVLCVout();
    }

    public int getVideoTracksCount() {
        return mediaPlayer.getVideoTracksCount();
    }

    /**
     * With no manager present, this only leaves the field null, so repeated calls have no further
     * effect.
     */
    public void stopNotification() {
        if (null != notiMusicManager) {
            notiMusicManager.stop();
        }
        notiMusicManager = null;
    }

    public void stopPopup() {
        if (null != popupManager) {
            popupManager.dismiss();
        }
        popupManager = null;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * True only when a previous item exists and its data string equals the current one, for
     * example after setCurrentData has been called twice with the same URI.
     */
    public boolean isSameData() {
        return previousData != null && previousData.getData() != null && previousData.getData().equals(currentData.getData());
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void play() {
        mediaPlayer.play();
    }

    /**
     * Lets a client in the same process reach the service object directly through the binder.
     */
    private class LocalBinder extends Binder {
        VlcPlayerService getService() {
            return VlcPlayerService.this;
        }
    }

    /**
     * Wraps one start-and-bind of the service for a context. The callback gets the service only
     * while this client counts itself connected.
     */
    public static class Client {

        private final Callback callback;
        private final MakePictureChoiceData data;
        private final Context context;
        private boolean autoStart;
        private boolean connected = false;

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after disconnect has cleared the flag is ignored. The
                // data and option choice are pushed to the service before the callback runs, so
                // onConnected sees them already set.
                if (connected) {
                    VlcPlayerService serviceVlc = VlcPlayerService.fromBinder(service);
                    if (null != serviceVlc) {
                        serviceVlc.setCurrentData(data);
                        serviceVlc.setUseCachedOptions(autoStart);
                        callback.onConnected(serviceVlc);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Resetting the flag lets connect be called again.
                connected = false;
                callback.onDisconnected();
            }
        };

        /**
         * Context and callback are required. data may be null, in which case the service's
         * currentData becomes null on connect.
         */
        public Client(Context context, MakePictureChoiceData data, boolean autoStart, Callback callback) {
            if (context == null || callback == null) {
                throw new IllegalArgumentException("Context and callback can't be null");
            }
            this.context = context;
            this.callback = callback;
            this.data = data;
            this.autoStart = autoStart;
        }

        private static Intent createServiceIntent(Context context) {
            return new Intent(context, VlcPlayerService.class);
        }

        private static void stopService(Context context) {
            context.stopService(createServiceIntent(context));
        }

        /**
         * Public entry point for stopping the service without a Client instance.
         */
        public static void stopService2(Context context) {
            stopService(context);
        }

        // Starts the service and binds to it.
        public void connect() {
            // connect throws while bound. If a bind fails, connected stays false, so connect may
            // be tried again.
            if (connected) {
                throw new IllegalStateException("already connected");
            }
            Intent intent = createServiceIntent(context);
            // Because the service is started as well as bound, it keeps running after unbinding
            // until stopService is called.
            Utils.startServiceCompat(context, intent);
            connected = context.bindService(intent, connection, BIND_AUTO_CREATE);
        }

        /**
         * Unbinds only once; later calls do nothing.
         */
        public void disconnect() {
            if (connected) {
                connected = false;
                context.unbindService(connection);
            }
        }

        /**
         * Both methods are marked for the main thread, which is where ServiceConnection callbacks
         * arrive.
         */
        @MainThread
        public interface Callback {
            void onConnected(VlcPlayerService service);
            void onDisconnected();
        }
    }
}
