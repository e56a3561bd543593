/*
 * Plays a video through a libVLC MediaPlayer whose picture is drawn by an MD360 VR library on a GL
 * view, with a transparent surface laid over it for subtitles. onCreateView builds the player
 * first and then the VR library. When the library hands over its Surface, the player's output is
 * attached and the item given earlier through setMediaData is loaded. loadMedia resolves the
 * source with HttpVideoUrlParser, and each of its callbacks builds a Media and starts it in
 * playMedia. Player events then drive the loading view, the duration and position sent to an
 * ExoActivity host, local history and favorite updates, a remote play count, a delayed error
 * dialog, and moving on to a sub item when the media ends.
 */
package com.pelrerel.vr.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDPinchConfig;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.pelrerel.vr.R;
import com.pelrerel.vr.analytics.FirebaseAnalyticsLog;
import com.pelrerel.vr.common.AndroidMediaUtils;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.data.VideoInfo;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.dialog.CustomAlertDialog;
import com.pelrerel.vr.firebases.FirebaseInstance;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.ExoActivity;
import com.pelrerel.vr.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mun.common.manager.LogManager;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IMediaList;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Use VLC  MD360
 */
public class VLCMDFragment extends Fragment implements View.OnClickListener, IVLCVout.OnNewVideoLayoutListener, IVLCVout.Callback {

    /**
     * Display mode codes handed to MDVRLibrary and compared with its getDisplayMode. GLASS also
     * turns anti-distortion on in setDisplayMode and halves the subtitle width in
     * updateVideoLayout.
     */
    private static final int DISPLAY_MODE_NORMAL = 101;
    private static final int DISPLAY_MODE_GLASS = 102;
    /**
     * Projection codes. PLANE is the flat mode: updateProjectionMode falls back to it when 360 is
     * off, and only plane with normal display sizes the GL view to the video aspect ratio.
     */
    private static final int PROJECTION_MODE_SPHERE = 201;
    private static final int PROJECTION_MODE_PLANE = 209;

    /**
     * Null until a parser callback in loadMedia has run; each later callback replaces it.
     */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Stored only on the first onCreateView, when inflated is still false.
     */
    protected Activity hostActivity;
    /**
     * Carries the deferred loadMedia posted from onSurfaceReady and the delayed retryRunnable that
     * the player listener schedules and cancels.
     */
    protected Handler handler = new Handler();
    /**
     * rootView is kept for the fragment's lifetime, so a recreated view reuses the tree that was
     * first inflated.
     */
    protected boolean inflated = false;
    protected View rootView;
    /**
     * Current item. Events change its seek and duration in place, and the surface-ready callback
     * loads it. It must be set before the view is created for anything to play.
     */
    private MakePictureChoiceData mediaData;
    private MediaPlayer mediaPlayer = null;
    private LibVLC libVlc;
    private SurfaceView subtitleView;
    private GLSurfaceView glView;

    /**
     * Kept so onResume can hand the same surface back to the player output after onPause detached
     * it.
     */
    private Surface videoSurface;
    /**
     * Last size stored by onNewVideoLayout or setVideoSize. releasePlayer resets both to 0, and
     * updateVideoLayout uses them in plane mode.
     */
    private int videoWidth;
    private int videoHeight;
    private MDVRLibrary vrLibrary;
    private FrameLayout frameContainer;

    /**
     * Requested projection. selectProjection and a parser response with a projection of 0 or more
     * replace it, and the library switches to it only when not forced to plane.
     */
    private int projectionMode = PROJECTION_MODE_SPHERE;
    private VideoInfo videoInfo;
    private HttpVideoUrlParser urlParser;

    /**
     * Player position as a fraction from 0 to 1, taken in onPause and applied in onResume when the
     * player is not already playing.
     */
    private float savedPosition = 0;

    /**
     * Set only by onPlaybackEnded. From then on isActive reports false and onPause stops storing a
     * resume point.
     */
    private boolean released = false;
    /**
     * Set from setMediaData through HttpVideoUrlParser.isHttpUrl. It gates the remote record,
     * history, the error dialog and sub item chaining, and it keeps onPause from storing a seek.
     */
    private boolean httpSource = false;

    public MDVRLibrary getVrLibrary() {
        return vrLibrary;
    }

    /**
     * False once playback has reached its end.
     */
    public boolean isActive() {
        return !released;
    }

    /**
     * Maps player events to UI, host and record updates. Almost every case first cancels a pending
     * retryRunnable, so the error dialog only appears if the player stays silent for the whole
     * delay. Stopped and ESDeleted leave it in place.
     */
    MediaPlayer.EventListener playerListener = new MediaPlayer.EventListener() {
        String logTag = "vrplayer";

        // Guarded and wrapped because events can arrive while the handler or runnable are being
        // torn down.
        private void removeRetryCallback() {
            try {
                if (handler != null && retryRunnable != null) {
                    handler.removeCallbacks(retryRunnable);
                }
            } catch (Exception e) {
            }
        }

        // Instance field of the listener, so initMediaOnce does its work once per fragment rather
        // than once per media.
        boolean firstEvent = true;
        // Set once this fragment's play is recorded, so a resume after a pause is not counted
        // again.
        boolean recorded = false;

        // On the first MediaChanged it takes the player length as the duration when positive,
        // reports it to the host, then seeks to the stored seek. For example, a seek of 30000 with
        // a duration of 120000 gives setPosition(0.25). It is synchronized on the listener object.
        private synchronized void initMediaOnce() {

            if (firstEvent) {
                if (mediaPlayer.getLength() > 0) {
                    mediaData.setDuration(mediaPlayer.getLength());
                }
                sendExoProgress((int) mediaData.getDuration());

                seekTo(mediaData.getSeek());
                updatePosition((int) mediaData.getSeek());
                firstEvent = false;
            }
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            // Lengths reported by getLength are in milliseconds, the same unit as mediaData's
            // duration and seek.
            switch (event.type) {
                // A new media was set, so the loading view shows until Vout, Playing or
                // PositionChanged hide it.
                case MediaPlayer.Event.MediaChanged:
                    LogManager.logEvent(logTag, "onEvent: MediaChanged " + mediaPlayer.getLength());
                    removeRetryCallback();
                    showLoading();
                    initMediaOnce();
                    break;
                case MediaPlayer.Event.Opening:
                    LogManager.logEvent(logTag, "onEvent: Opening " + mediaPlayer.getLength());
                    removeRetryCallback();
                    break;
                case MediaPlayer.Event.Buffering:
                    LogManager.logEvent(logTag, "onEvent: Buffering");
                    removeRetryCallback();
                    showLoading();
                    break;
                // A video output now exists, so the picture is visible and the loading view goes.
                case MediaPlayer.Event.Vout:
                    LogManager.logEvent(logTag, "onEvent: Vout");
                    removeRetryCallback();
                    hideLoading();

                    break;
                // Refreshes the duration and layout and tells the host that playback is running
                // before the records below are written.
                case MediaPlayer.Event.Playing:
                    LogManager.logEvent(logTag, "onEvent: Playing" + mediaPlayer.getLength());
                    removeRetryCallback();
                    hideLoading();
                    updateVideoLayout();

                    if (mediaPlayer.getLength() > 0) {
                        mediaData.setDuration(mediaPlayer.getLength());
                    }
                    pushPlayState(true);
                    sendExoProgress((int) mediaData.getDuration());

                    final long vduration = mediaPlayer.getLength();

                    try {
                        // The remote record is written once, when a length is known. Errors are
                        // swallowed so playback is not affected.
                        if (httpSource && videoInfo != null && mediaPlayer.getLength() > 0 && !recorded) {
                            recorded = true;
                            saveRemoteRecord(videoInfo, mediaData.getData());
                        }
                    } catch (Exception e) {
                    }

                    // Runs on every Playing event for an http source, including resumes, so
                    // history and analytics are not limited to one entry the way the remote record
                    // is.
                    if (httpSource && videoInfo != null) {
                        DBManager.getInstance(getActivity()).addHistory(mediaData.getData(), videoInfo.getName(), videoInfo.getThumbnail());
                        FirebaseAnalyticsLog.logVideoPlay(getActivity(), false);
                    }

                    break;
                case MediaPlayer.Event.Paused:
                    LogManager.logEvent(logTag, "onEvent: Paused");
                    removeRetryCallback();
                    break;
                // Only clears the loading view and the host's playing state. A retry scheduled
                // earlier is not cancelled here.
                case MediaPlayer.Event.Stopped:
                    LogManager.logEvent(logTag, "onEvent: Stopped " + mediaPlayer.getLength());
                    hideLoading();
                    pushPlayState(false);

                    break;
                // Once the length is known, a matching favorite gets the current name and
                // thumbnail through saveLocalRecord.
                case MediaPlayer.Event.SeekableChanged:
                    LogManager.logEvent(logTag, "onEvent: SeekableChanged " + mediaPlayer.getLength());
                    removeRetryCallback();
                    try {
                        if (httpSource && videoInfo != null && mediaPlayer.getLength() > 0) {
                            saveLocalRecord(videoInfo, mediaData.getData());
                        }
                    } catch (Exception e) {
                    }


                    break;
                case MediaPlayer.Event.ESAdded:
                    LogManager.logEvent(logTag, "onEvent: ESAdded");
                    removeRetryCallback();
                    break;
                case MediaPlayer.Event.ESDeleted:
                    LogManager.logEvent(logTag, "onEvent: ESDeleted");
                    break;
                // For an http source that never reported a length, the error dialog is scheduled
                // after retryDelayMillis (3000 ms). Any later event except Stopped or ESDeleted
                // cancels it.
                case MediaPlayer.Event.EncounteredError:
                    LogManager.logEvent(logTag, "onEvent: EncounteredError " + mediaPlayer.getLength());
                    removeRetryCallback();
                    // A positive length means the stream did open, so a mid-play error does not
                    // raise the dialog.
                    if (httpSource && mediaPlayer.getLength() <= 0) {
                        if (handler != null && retryRunnable != null) {
                            handler.postDelayed(retryRunnable, retryDelayMillis);
                        }
                    }

                    break;
                // Media that libVLC expanded into sub items (a playlist or a resolved page) is
                // followed into its first sub item before any end handling.
                case MediaPlayer.Event.EndReached:
                    LogManager.logEvent(logTag, "onEvent: EndReached " + mediaPlayer.getLength());
                    removeRetryCallback();

                    // Returns null for local sources or when there are no sub items. An item can
                    // also come back without data if reading its uri failed, hence the emptiness
                    // check below.
                    MakePictureChoiceData temp = parseSubItems();

                    if (httpSource && temp != null && !TextUtils.isEmpty(temp.getData())) {
                        loadMedia(temp);
                        return;
                    }

                    // Clears the resume point, both in memory and in DBManager, so the next
                    // opening starts from 0.
                    try {
                        if (mediaData != null && !TextUtils.isEmpty(mediaData.getData())) {
                            mediaData.setSeek(0);
                            DBManager.getInstance(getActivity()).removeSeek(mediaData.getData());
                        }
                    } catch (Exception e) {
                    }

                    // Marks the fragment released and, for local sources only, tells the host that
                    // playback completed.
                    onPlaybackEnded();

                    // An http media that ends without ever having a length is treated as a failed
                    // open and gets the same delayed dialog as an error.
                    if (httpSource && mediaPlayer.getLength() <= 0) {
                        if (handler != null && retryRunnable != null) {
                            handler.postDelayed(retryRunnable, retryDelayMillis);
                        }
                    }

                    break;
                case MediaPlayer.Event.TimeChanged:
                    LogManager.logEvent(logTag, "onEvent: TimeChanged");
                    removeRetryCallback();
                    break;
                // The event carries a fraction of the whole length.
                case MediaPlayer.Event.PositionChanged:

                    LogManager.logEvent(logTag, "onEvent: PositionChanged" + event.getPositionChanged() + "/" + mediaData.getDuration());
                    removeRetryCallback();
                    hideLoading();
                    try {
                        // Fraction times duration gives milliseconds. For example, 0.5 × 120000 =
                        // 60000, which is stored as the seek and sent to the host.
                        updatePosition((int) (event.getPositionChanged() * mediaData.getDuration()));

                        // A fraction of 1 or more means the end was reached, so the stored resume
                        // point is dropped.
                        if (event.getPositionChanged() >= 1 && mediaData != null && !TextUtils.isEmpty(mediaData.getData())) {
                            mediaData.setSeek(0);
                            DBManager.getInstance(getActivity()).removeSeek(mediaData.getData());
                        }
                    } catch (Exception e) {
                    }

                    break;
                case MediaPlayer.Event.PausableChanged:
                    LogManager.logEvent(logTag, "onEvent: PausableChanged" );
                    removeRetryCallback();
                    break;
                default:
                    removeRetryCallback();
                    break;
            }
        }
    };

    /**
     * Only an ExoActivity host is told; other hosts are ignored and exceptions are swallowed.
     */
    private void pushPlayState(boolean isPlaying) {
        try {
            if (getActivity() instanceof ExoActivity) {
                ExoActivity exo = (ExoActivity) getActivity();
                exo.setPlayingState(isPlaying);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from every onCreateView, so a player left over from an earlier view is released
     * first. If construction fails, the exception is swallowed; with libVlc null, loadMedia's
     * callbacks then do nothing.
     */
    private void initMediaPlayer() {

        // Returns at once when libVlc is null, so the first call costs nothing.
        releasePlayer();

        try {

            ArrayList<String> options = new ArrayList<>();
            // VLC options: a 60000 ms network cache, the Android display output, and verbose
            // logging.
            options.add("--network-caching=60000");
            options.add("--vout=android_display,none");
            options.add("-vvv");

            // The player shares this LibVLC instance, and releasePlayer frees both.
            libVlc = new LibVLC(getActivity(), options);
            mediaPlayer = new MediaPlayer(libVlc);

            mediaPlayer.setVolume(100);

            mediaPlayer.setEventListener(playerListener);
        } catch (Exception e) {
        }
    }

    /**
     * Fits the GL view inside the screen at the video's aspect ratio. For example, on a 1920×1080
     * screen a 1440×1080 video has a ratio of 1.333 against 1.778, so the width becomes 1080 ×
     * 1.333 = 1440 and the height stays 1080.
     */
    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // The size is stored even when this returns early; a product of 1 or less means no usable
        // size has been reported yet.
        if (videoWidth * videoHeight <= 1 || glView == null) {
            return;
        }

        // get screen size
        int w = getActivity().getWindow().getDecorView().getWidth();
        // Decor width and height are swapped below when they disagree with the configured
        // orientation, so w and h always follow that orientation.
        int h = getActivity().getWindow().getDecorView().getHeight();

        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) videoWidth / (float) videoHeight;
        float screenAR = (float) w / (float) h;

        // A screen narrower than the video keeps its width and shrinks the height; otherwise it
        // keeps its height and shrinks the width.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // set display size
        ViewGroup.LayoutParams lp = glView.getLayoutParams();
        // Only the GL view is resized; the subtitle view's layout belongs to updateVideoLayout.
        lp.width = w;
        lp.height = h;
        glView.setLayoutParams(lp);
        glView.invalidate();
        if (subtitleView != null)
            subtitleView.invalidate();
    }

    /**
     * Sphere and glass modes let the library shape the picture, so the GL view fills its parent.
     */
    private void resetVideoSize() {

        // set display size
        ViewGroup.LayoutParams lp = glView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        glView.setLayoutParams(lp);
        glView.invalidate();
        if (subtitleView != null)
            subtitleView.invalidate();

    }

    /**
     * Walks the current media's sub items like parseSubItems but without the http check and
     * without touching videoInfo; playMedia calls it on each media event. Returns null when there
     * is no player or no sub items.
     */
    private MakePictureChoiceData extractCurrentMedia() {

        MediaPlayer player = mediaPlayer;

        if (player == null) return null;

        MakePictureChoiceData temp = null;

        try {

            // media player
            final IMedia m = player.getMedia();
            if (m != null) {

                // The list is read after the parent media is released, and every sub item and the
                // list are released afterwards.
                IMediaList list = m.subItems();
                m.release();
                LogManager.log("vrmedia", "lololo check : " + list.getCount());

                if (list.getCount() > 0) {

                    // As in parseSubItems, index 0 wins, and each sub item and then the list are
                    // released.
                    for (int i = list.getCount() - 1; i >= 0; i--) {

                        try {

                            IMedia subItem = list.getMediaAt(i);
                            // Parsing fills in the uri and meta fields read just below.
                            subItem.parse();

                            try {

                                LogManager.log("vrmedia", "lololo check : " + subItem.getUri().toString());
                                LogManager.log("vrmedia", "lololo check : " + subItem.getMeta(10));
                                LogManager.log("vrmedia", "lololo check : " + subItem.getMeta(0));
                                LogManager.log("vrmedia", "lololo check : " + subItem.getMeta(15));

                                // Built anew on each pass, so the value that survives is the one
                                // from the last pass, index 0.
                                temp = new MakePictureChoiceData();
                                temp.setData(subItem.getUri().toString());
                                temp.setName(subItem.getMeta(0));
                                temp.setThumbnail(subItem.getMeta(15));


                                LogManager.log("vrmedia", "lololo check c: " + player.getChapter());
                                LogManager.log("vrmedia", "lololo check c: " + player.getVideoTrack());
                                LogManager.log("vrmedia", "lololo check c: " + subItem.getState());
                                LogManager.log("vrmedia", "lololo check c: " + subItem.getTrackCount());
                                LogManager.log("vrmedia", "lololo check c: " + subItem.getSlaves());
                            } catch (Exception e) {

                            }
                            subItem.release();

                        } catch (Exception e) {
                        }

                    }

                }
                list.release();


            }


        } catch (Exception e) {
        }

        return temp;

    }

    /**
     * Kept after build so setDistortionScale can change the scale of the config the library
     * already holds; it starts at 0.97.
     */
    BarrelDistortionConfig distortionConfig;

    /**
     * Builds the VR library on the GL view R.id.P, starting in normal display with the current
     * projectionMode. A tap toggles the host's controls, pinch zoom runs from 1 to 8, and every
     * eye's director starts at pitch 270. It needs rootView and a created player, which is why
     * initVrState runs after initMediaPlayer.
     */
    private MDVRLibrary createVrLibrary() {

        distortionConfig = new BarrelDistortionConfig().
                setDefaultEnabled(true).
                setScale(0.97f);
        return MDVRLibrary.with(getActivity())
                .displayMode(DISPLAY_MODE_NORMAL)
                .interactiveMode(5)
                .eyePickEnabled(true)
                .listenGesture(new MDVRLibrary.IGestureListener() {

                    @Override
                    public void onClick(MotionEvent
                                                motionEvent) {

                        try {
                            if (getActivity() instanceof ExoActivity) {
                                ExoActivity e = ((ExoActivity) getActivity());
                                e.toggleControlsVisibility();
                            }
                        } catch (Exception e) {
                        }
                    }

                })
                .projectionMode(projectionMode)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {

                    @Override
                    public void onSurfaceReady(Surface surface) {

                        // The surface is kept for onResume before anything that can throw.
                        videoSurface = surface;
                        try {
                            // Fails, and the exception is swallowed, if the player was not
                            // created. Then neither the views are attached nor any media is
                            // loaded.
                            IVLCVout vlcOut = mediaPlayer.getVLCVout();
                            vlcOut.setVideoSurface(surface, null);

                            if (subtitleView != null) {
                                vlcOut.setSubtitlesView(subtitleView);
                            }

                            vlcOut.addCallback(VLCMDFragment.this);
                            vlcOut.attachViews(VLCMDFragment.this);

                            // The load is posted so it runs after this callback returns and the
                            // output views are attached. It uses whatever mediaData holds at that
                            // moment.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaData != null) {
                                        try {
                                            loadMedia(mediaData);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                        }
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // Mode 1 gets its own label; any other mode shows its number.
                        String tip = mode == 1 ?
                                "onNotSupport:MOTION"
                                : "onNotSupport:" + String.valueOf(mode);

                        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .pinchConfig(new MDPinchConfig().setMin(1.0f).setMax(8.0f).setDefaultValue(0.1f))
                .pinchEnabled(true)
                .directorFactory(new MD360DirectorFactory() {
                    @Override
                    public MD360Director createDirector(int index) {
                        // Each director index gets the same start pitch.
                        return MD360Director.builder().setPitch(270).build();
                    }

                })
                .barrelDistortionConfig(
                        distortionConfig
                )
                .build((View) rootView.findViewById(R.id.P));
    }

    /**
     * Sets released, so later onPause calls stop writing a resume point.
     */
    private void onPlaybackEnded() {
        released = true;
        pushPlayState(false);
        try {
            // Http sources are not reported as completed, so the host stays open, for example
            // while the error dialog is pending.
            if (!httpSource && getActivity() instanceof ExoActivity) {
                ExoActivity exo = (ExoActivity) getActivity();
                exo.onPlaybackCompleted();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized so concurrent releases do not free the same native objects twice.
     */
    public synchronized void releasePlayer() {

        // A null libVlc means there is nothing left to release, so repeated calls return here.
        if (libVlc == null) {
            return;
        }

        // Each step has its own guard, so a failure in one does not skip the rest.
        try {
            mediaPlayer.stop();
        } catch (final Exception ignored) {
        }

        // Removes this fragment as output callback and detaches the surfaces before the native
        // objects go.
        try {
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
        } catch (final Exception ignored) {
        }

        // The field is cleared only when release returns normally.
        try {
            libVlc.release();
            libVlc = null;
        } catch (final Exception ignored) {
        }

        try {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (final Exception ignored) {
        }

        // Stops a stale size from being applied to the next media in plane mode.
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * A negative mode keeps the current projectionMode. Reapplying uses the library's present
     * mode: if it is plane it stays plane, otherwise it switches to projectionMode.
     */
    public void selectProjection(int mode) {

        if (mode > -1) {
            projectionMode = mode;
        }

        // Throws if the library has not been built yet; only updateProjectionMode itself guards
        // against null.
        updateProjectionMode(getVrLibrary().getProjectionMode() != PROJECTION_MODE_PLANE);

    }

    /**
     * Pinch, touch and eye pick are reset before the switch so the new projection starts from a
     * neutral view. true switches to projectionMode and false to plane.
     */
    public void updateProjectionMode(boolean use) {
        try {
            if (getVrLibrary() != null) {

                // Pinch is reset again after each switch below and then re-enabled.
                getVrLibrary().resetPinch();
                getVrLibrary().resetTouch();

                getVrLibrary().resetEyePick();
                if (use) {

                    getVrLibrary().switchProjectionMode(getActivity(), projectionMode);
                    getVrLibrary().resetPinch();
                    getVrLibrary().setPinchEnabled(true);

                } else {

                    getVrLibrary().switchProjectionMode(getActivity(), PROJECTION_MODE_PLANE); // plane
                    getVrLibrary().resetPinch();
                    getVrLibrary().setPinchEnabled(true);
                }
            }
            // Plane mode sizes the GL view by aspect ratio, so the layout has to be recomputed
            // after any switch.
            updateVideoLayout();
        } catch (Exception e) {
        }

    }

    /**
     * data must not be null. Call it before the view is created so that initVrState and the
     * surface-ready load see it.
     */
    public void setMediaData(MakePictureChoiceData data) {
        mediaData = data;

        // Decides once per item whether http-only behaviour such as records, retry and sub items
        // applies.
        httpSource = HttpVideoUrlParser.isHttpUrl(data.getData());
    }

    /**
     * true selects glass with anti-distortion on; false selects normal with it off. Interaction
     * state is reset first.
     */
    public void setDisplayMode(boolean mode) {
        try {
            if (getVrLibrary() != null) {

                int newDisplayMode = DISPLAY_MODE_NORMAL;
                if (mode) {
                    newDisplayMode = DISPLAY_MODE_GLASS;
                }

                if (vrLibrary != null) {
                    getVrLibrary().resetPinch();
                    getVrLibrary().resetTouch();
                    getVrLibrary().resetEyePick();
                    // Displays are switched before the anti-distortion flag, and the layout is
                    // redone because glass halves the subtitle width.
                    getVrLibrary().switchDisplayMode(getActivity(), newDisplayMode);
                    getVrLibrary().setAntiDistortionEnabled(mode);
                }
            }
            updateVideoLayout();
        } catch (Exception e) {
        }
    }

    /**
     * f is in milliseconds, like the duration. For example, 45000 with a duration of 90000 sets
     * position 0.5. The seek is stored even when there is no player.
     */
    public void seekTo(float f) {
        mediaData.setSeek((int) f);
        if (mediaPlayer != null) {
            // The player takes a fraction of the length, not a time.
            mediaPlayer.setPosition(f / mediaData.getDuration());
        }
    }

    /**
     * Mutates the config given to the library at build, so the next frame uses the new scale.
     */
    public void setDistortionScale(float val) {
        LogManager.log("xxx", "setScale : " + val);
        if (distortionConfig != null) {
            distortionConfig.setScale(val);
        }

    }

    /**
     * Shows text if it is non-empty, else the last path segment of url. For example,
     * "/sdcard/v/a.mp4" shows "a.mp4". The host gets the raw text and url.
     */
    protected void setTitle(String text, String url) {
        String show = "";
        if (!TextUtils.isEmpty(text)) {
            show = text;
        } else if (!TextUtils.isEmpty(url)) {
            // File.getName splits on '/', so a url's last segment is taken the same way.
            try {
                File f = new File(url);
                show = f.getName();
            } catch (Exception e) {
                show = "";
            }
        }
        ((TextView) rootView.findViewById(R.id.V1)).setText(show);

        // The host receives both values unchanged and picks its own title.
        try {
            if (getActivity() instanceof ExoActivity) {

                ExoActivity exo = ((ExoActivity) getActivity());
                exo.showTitle(text, url);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Ignores null items and items with empty data. It shows a provisional title, then resolves
     * the source asynchronously. Each parser callback builds a Media, plays it and updates
     * videoInfo, and each does nothing once libVlc has been released.
     */
    protected void loadMedia(final MakePictureChoiceData item) {

        if (item == null) return;
        if (TextUtils.isEmpty(item.getData())) {
            return;
        }

        // Shown at once from the item so a title is visible while the parser works.
        setTitle(item.getName(), item.getData());

        String source = item.getData();

        // Each call replaces urlParser, so onDestroy cancels only the most recent parse.
        urlParser = new HttpVideoUrlParser(source, new HttpVideoUrlParser.Callback() {
            @Override
            public void onResult(VideoInfo response, boolean isTimeSeekable, boolean isForce) {

                if (libVlc != null) {
                    try {

                        // The parsed stream url is played; a non-empty subtitle url is attached as
                        // a slave track.
                        Media d = new Media(libVlc, Uri.parse(response.getUrl()));

                        if (!TextUtils.isEmpty(response.getSubtitle())) {
                            d.addSlave(
                                    new IMedia.Slave(IMedia.Slave.Type.Subtitle, 0, response.getSubtitle())
                            );
                        }

                        // update projection mode if need
                        if (response.getProjectionMode() > -1) {
                            projectionMode = response.getProjectionMode();
                        }

                        // Reapplies the projection, possibly just changed from the response,
                        // keeping plane if the library is already in plane.
                        updateProjectionMode(getVrLibrary().getProjectionMode() != PROJECTION_MODE_PLANE);

                        playMedia(item, d, isTimeSeekable);

                        // A response without a name or thumbnail inherits the previous one. This
                        // keeps a title read by parseSubItems when EndReached chains to a sub
                        // item.
                        String prevTitle = null;
                        String prevThum = null;
                        if (videoInfo != null) {
                            prevTitle = videoInfo.getName();
                            prevThum = videoInfo.getThumbnail();
                        }

                        // Replaced after playMedia has already started the new media.
                        videoInfo = response;

                        if (TextUtils.isEmpty(videoInfo.getName()) && !TextUtils.isEmpty(prevTitle)) {
                            videoInfo.setName(prevTitle);
                        }

                        if (TextUtils.isEmpty(videoInfo.getThumbnail()) && !TextUtils.isEmpty(prevThum)) {
                            videoInfo.setThumbnail(prevThum);
                        }

                        // title update
                        setTitle(videoInfo.getName(), videoInfo.getUrl());
                    } catch (Exception e) {
                    }
                }
            }

            // Plays the raw url and builds a bare VideoInfo from it, copying any previous name and
            // thumbnail. The visible title is left as loadMedia set it.
            @Override
            public void onFallback(String u, boolean isTimeSeekable, boolean isForce) {

                if (libVlc != null) {
                    try {
                        Media d = new Media(libVlc, Uri.parse(u));
                        playMedia(item, d, isTimeSeekable);

                        String prevTitle = null;
                        String prevThum = null;
                        if (videoInfo != null) {
                            prevTitle = videoInfo.getName();
                            prevThum = videoInfo.getThumbnail();
                        }

                        // The new info carries only the url until the previous values are copied
                        // below.
                        videoInfo = new VideoInfo(u);

                        if (!TextUtils.isEmpty(prevTitle)) {
                            videoInfo.setName(prevTitle);
                        }

                        if (!TextUtils.isEmpty(prevThum)) {
                            videoInfo.setThumbnail(prevThum);
                        }

                    } catch (Exception e) {
                    }
                }

            }

            // Resolves the uri with AndroidMediaUtils.getIntentPath before building the Media. As
            // in onFallback, previous name and thumbnail carry over and the title is not
            // refreshed.
            @Override
            public void onUnsupported(String uiri, boolean isTimeSeekable, boolean isForce) {

                if (libVlc != null) {
                    try {

                        // A null result throws on the next line and is swallowed, so nothing
                        // plays.
                        String adjust = AndroidMediaUtils.getIntentPath(getActivity(), Uri.parse(uiri));

                        Media d;

                        // Plain filesystem paths use the path constructor; content, file and fd
                        // forms are parsed as a Uri.
                        if (!adjust.startsWith("content://") && !adjust.startsWith("file://")
                                && !adjust.startsWith("fd://")) {
                            // plain path
                            d = new Media(libVlc, adjust);

                        } else {
                            LogManager.log("vrplayer", "get intent path : " + adjust);
                            d = new Media(libVlc, Uri.parse(adjust));
                        }

                        // Starts the resolved media before videoInfo is updated.
                        playMedia(item, d, isTimeSeekable);

                        String prevTitle = null;
                        String prevThum = null;
                        if (videoInfo != null) {
                            prevTitle = videoInfo.getName();
                            prevThum = videoInfo.getThumbnail();
                        }

                        videoInfo = new VideoInfo(uiri);

                        if (!TextUtils.isEmpty(prevTitle)) {
                            videoInfo.setName(prevTitle);
                        }

                        if (!TextUtils.isEmpty(prevThum)) {
                            videoInfo.setThumbnail(prevThum);
                        }

                    } catch (Exception e) {
                    }
                }

            }
        });
        // Results arrive later through one of the three callbacks above.
        urlParser.startParsing();

    }

    /**
     * Does nothing once the player is released.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

    }

    /**
     * Does nothing once the player is released.
     */
    public void resumePlayback() {

        if (mediaPlayer != null) {
            mediaPlayer.play();
        }

    }

    /**
     * Only R.id.e2 is handled, and only an ExoActivity host reacts.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.e2) {

            try {
                if (getActivity() instanceof ExoActivity) {
                    ExoActivity e = ((ExoActivity) getActivity());
                    e.toggleControlsVisibility();
                }
            } catch (Exception ignore) {
            }

        }

    }

    /**
     * setVideoSize reads the current orientation, so rotation forces a layout pass after the
     * library has adjusted.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The library may be null if onCreateView has not built it yet.
        if (vrLibrary != null)
            vrLibrary.onOrientationChanged(getActivity());
        updateVideoLayout();
    }

    /**
     * Inflates once and then reuses rootView, but every call rebinds the views and builds a new
     * player and VR library. Creation order matters: subtitle view, then player, then library,
     * whose surface callback uses both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A repeat call skips inflation and keeps the first hostActivity.
        if (!inflated) {

            if (rootView == null) {
                rootView = inflater.inflate(com.pelrerel.vr.R.layout.n, container, false);
            }

            this.hostActivity = getActivity();
            this.inflated = true;
        }

        // Looked up on every call because onCreateView may run again after the view was destroyed.
        glView = (GLSurfaceView) rootView.findViewById(R.id.P);
        frameContainer = (FrameLayout) rootView.findViewById(R.id.s0);

        // The subtitle surface lies over the video, transparent, before the VR library hands the
        // player its surface.
        if (subtitleView == null) {
            subtitleView = new SurfaceView(getActivity());
            subtitleView.setZOrderMediaOverlay(true);
            subtitleView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            frameContainer.addView(subtitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The click listener is the fragment itself, handled in onClick.
        rootView.findViewById(R.id.e2).setOnClickListener(this);

        // Releases any earlier player before creating a new one.
        initMediaPlayer();

        initVrState();

        return rootView;
    }

    /**
     * Used only for http sources at the end of a media. Sub items are read from last to first, so
     * index 0 is returned, and videoInfo ends up with the name and thumbnail of the lowest index
     * that had them. Returns null when there are none.
     */
    private MakePictureChoiceData parseSubItems() {

        MakePictureChoiceData temp = null;

        // Local files never chain to sub items.
        if (httpSource && mediaPlayer != null) {

            IMedia m = mediaPlayer.getMedia();
            if (m != null) {
                try {
                    IMediaList list = m.subItems();
                    // Released before its list is read, as in extractCurrentMedia.
                    m.release();
                    LogManager.log("vrmedia", "lololo : " + list.getCount());
                    if (list.getCount() > 0) {

                        // Read from the highest index down, so later passes overwrite earlier
                        // ones.
                        for (int i = list.getCount() - 1; i >= 0; i--) {
                            try {
                                IMedia subItem = list.getMediaAt(i);
                                subItem.parse();

                                try {
                                    temp = new MakePictureChoiceData();
                                    temp.setData(subItem.getUri().toString());
                                    temp.setName(subItem.getMeta(0));
                                    temp.setThumbnail(subItem.getMeta(15));

                                    LogManager.log("vrmedia", "lololo : " + temp.getData());
                                    LogManager.log("vrmedia", "lololo : " + subItem.getMeta(10));

                                    LogManager.log("vrmedia", "lololo : " + temp.getName());
                                    LogManager.log("vrmedia", "lololo : " + temp.getThumbnail());

                                    // Only non-empty values overwrite, so an empty meta field
                                    // keeps what a higher index gave.
                                    if (videoInfo != null && !TextUtils.isEmpty(temp.getName())) {
                                        videoInfo.setName(temp.getName());

                                    }

                                    if (videoInfo != null && !TextUtils.isEmpty(temp.getThumbnail())) {
                                        videoInfo.setThumbnail(temp.getThumbnail());

                                    }
                                } catch (Exception e) {
                                }

                                try {
                                    subItem.release();
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    try {
                        list.release();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {

                }
            }
        }

        return temp;

    }

    /**
     * Builds the library and then applies the item's 360 and VR flags. Without mediaData the
     * builder defaults stay: normal display and the projectionMode field.
     */
    private void initVrState() {

        vrLibrary = createVrLibrary();

        // Each flag goes through the same reset-and-switch path used by later changes.
        if (mediaData != null) {
            updateProjectionMode(mediaData.isMode360());
            setDisplayMode(mediaData.isModeVr());
        }
    }

    /**
     * Milliseconds cast to int, sent only to an ExoActivity host.
     */
    private void sendExoProgress(int duration) {
        try {
            if (getActivity() instanceof ExoActivity) {
                ExoActivity exo = (ExoActivity) getActivity();
                exo.setDuration(duration);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the value as the resume point and forwards it to the host, so onPause saves the
     * latest position.
     */
    private void updatePosition(int position) {

        if (mediaData != null) {
            mediaData.setSeek(position);
        }

        try {
            if (getActivity() instanceof ExoActivity) {
                ExoActivity exo = (ExoActivity) getActivity();
                exo.setPlaybackPosition(position);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Two steps, each guarded. First the subtitle view is sized: half the measured container width
     * in glass mode, full otherwise. Then the GL view is sized by aspect ratio in normal plane
     * mode or made to fill its parent.
     */
    private void updateVideoLayout() {

        try {
            if (getVrLibrary() != null) {

                try {

                    // Skipped until the container has been measured, since a width of 0 would
                    // collapse the overlay.
                    if (frameContainer != null && subtitleView != null) {
                        if (frameContainer.getMeasuredWidth() > 0) {
                            if (getVrLibrary().getDisplayMode() == DISPLAY_MODE_GLASS) {
                                // One eye's half, for example 1200 of a 2400 wide container.
                                subtitleView.setLayoutParams(new FrameLayout.LayoutParams(frameContainer.getMeasuredWidth() / 2, ViewGroup.LayoutParams.MATCH_PARENT));
                            } else {
                                subtitleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }
                } catch (Exception e) {
                }


                // Only normal display with plane projection uses the video's own aspect ratio.
                if (getVrLibrary().getDisplayMode() == DISPLAY_MODE_NORMAL && getVrLibrary().getProjectionMode() == PROJECTION_MODE_PLANE) {
                    setVideoSize(videoWidth, videoHeight);
                } else {

                    resetVideoSize();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the parse so no late callback builds a media, destroys the library, then frees the
     * player. The retry dialog also calls this directly.
     */
    @Override
    public void onDestroy() {
        try {
            // A parser that is still running would otherwise call playMedia on a released player.
            if (urlParser != null) {
                urlParser.cancel();
            }
        } catch (Exception e) {
        }

        try {
            if (vrLibrary != null) {
                vrLibrary.onDestroy();
            }
        } catch (Exception ignore) {
        }

        // Runs after the library is destroyed, so nothing still draws into the player's surface.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Called by the player output when the decoded size changes. The visible size and aspect
     * fields are not used.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        // A zero width or height carries no usable size and would cancel the layout.
        if (width * height == 0)
            return;

        // store video size
        videoWidth = width;
        videoHeight = height;
        updateVideoLayout();

    }

    /**
     * Delay in milliseconds before the error dialog appears; any player event in between cancels
     * it.
     */
    private final int retryDelayMillis = 3000;

    // Shows an error dialog when an http source could not be played
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                if (httpSource) {

                    // Both buttons act the same way. An ExoActivity host gets a back press; any
                    // other host has the player released, this fragment destroyed and its activity
                    // finished.
                    new CustomAlertDialog(getActivity(), false, R.string.w, R.string.v, new CustomAlertDialog.onCustomAlertDialogItemClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Each step is guarded so the activity is still finished if teardown
                            // throws.
                            try {
                                if (getActivity() instanceof ExoActivity) {
                                    ExoActivity e = ((ExoActivity) getActivity());
                                    e.onBackPressed();
                                } else {
                                    try {
                                        releasePlayer();
                                    } catch (Throwable e) {
                                    }

                                    try {
                                        onDestroy();
                                    } catch (Throwable e) {
                                    }
                                    getActivity().finish();
                                }
                            } catch (Exception ignore) {
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            try {
                                if (getActivity() instanceof ExoActivity) {
                                    ExoActivity e = ((ExoActivity) getActivity());
                                    e.onBackPressed();
                                } else {
                                    try {
                                        releasePlayer();
                                    } catch (Throwable e) {
                                    }

                                    try {
                                        onDestroy();
                                    } catch (Throwable e) {
                                    }
                                    getActivity().finish();
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }).show();
                }
            } catch (Exception e) {
            }

        }
    };


    /**
     * Changes the favorite record only when the info has a name or a thumbnail and DBManager
     * already lists data as a favorite. That entry is then rewritten with the current values.
     */
    private void saveLocalRecord(VideoInfo videoInfo, String data) {

        HashMap<String, Object> map = new HashMap<>();

        if (!TextUtils.isEmpty(videoInfo.getName())) {
            map.put("name", videoInfo.getName());
        }
        if (!TextUtils.isEmpty(videoInfo.getThumbnail())) {
            map.put("thumbnail", videoInfo.getThumbnail());
        }

        map.put("data", data);
        map.put("count", 0);
        map.put("date", System.currentTimeMillis());

        // Without a name or thumbnail there is nothing new to write to a favorite.
        if (!TextUtils.isEmpty(videoInfo.getThumbnail()) || !TextUtils.isEmpty(videoInfo.getName())) {
            try {

                ArrayList<?> existReasult = DBManager.getInstance(getActivity()).getFavorites(data);

                // Only existing favorites are rewritten; new ones are never added here.
                if (existReasult != null && existReasult.size() > 0) {
                    DBManager.getInstance(getActivity()).addFavorite(data, videoInfo.getName(), videoInfo.getThumbnail());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies the same favorite update as saveLocalRecord, then queries the Firebase Realtime
     * Database under server/<language> for children whose data equals data. Without a match it
     * pushes a new child holding name, thumbnail, data, a count of 0 and the current time in
     * milliseconds. Each match gets its name and thumbnail refreshed and its count raised by one.
     */
    private void saveRemoteRecord(VideoInfo videoInfo, String data) {

        HashMap<String, Object> map = new HashMap<>();

        if (!TextUtils.isEmpty(videoInfo.getName())) {
            map.put("name", videoInfo.getName());
        }
        if (!TextUtils.isEmpty(videoInfo.getThumbnail())) {
            map.put("thumbnail", videoInfo.getThumbnail());
        }

        map.put("data", data);
        map.put("count", 0);
        map.put("date", System.currentTimeMillis());

        if (!TextUtils.isEmpty(videoInfo.getThumbnail()) || !TextUtils.isEmpty(videoInfo.getName())) {
            try {

                ArrayList<?> existReasult = DBManager.getInstance(getActivity()).getFavorites(data);

                if (existReasult != null && existReasult.size() > 0) {
                    DBManager.getInstance(getActivity()).addFavorite(data, videoInfo.getName(), videoInfo.getThumbnail());
                }
            } catch (Exception e) {
            }
        }

        // A single read; the listener is removed after one result.
        FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).orderByChild("data").equalTo(data).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // No matching child, so a new one is pushed with the map built above.
                if (snapshot == null || snapshot.getValue() == null) {

                    FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).push().setValue(map);

                } else {

                    try {
                        // The result is keyed by child key, each value being that child's fields.
                        HashMap<String, Object> m2 = (HashMap<String, Object>) snapshot.getValue(true);

                        if (m2 != null) {

                            // Every child with the same data is updated, not just the first.
                            for (String key : m2.keySet()) {

                                LogManager.log("vrplayer", key + " | " + m2.get(key));
                                HashMap<String, Object> children = (HashMap<String, Object>) m2.get(key);

                                try {
                                    Long count = (Long) children.get("count");
                                    count += 1;
                                } catch (Exception e) {
                                }

                                // Empty values are skipped so a stored name or thumbnail is not
                                // blanked.
                                if (!TextUtils.isEmpty(videoInfo.getName())) {
                                    FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).child(key).child("name").setValue(videoInfo.getName());
                                }

                                if (!TextUtils.isEmpty(videoInfo.getThumbnail())) {
                                    FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).child(key).child("thumbnail").setValue(videoInfo.getThumbnail());
                                }

                                // A transaction, so plays counted at the same time on several
                                // devices are not lost. Firebase may call doTransaction more than
                                // once with fresh data, so it computes only from mutableData.
                                FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).child(key).child("count").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        // A missing or negative count becomes 0; otherwise it
                                        // grows by one, for example 4 becomes 5.
                                        if (mutableData.getValue() == null) {
                                            LogManager.log("vrplayer", "vvvvvv => null");

                                            mutableData.setValue(0);
                                        } else {

                                            Long vData = (Long) mutableData.getValue();

                                            LogManager.log("vrplayer", "vvvvvv => " + vData);

                                            // Negative counts are reset to 0 rather than
                                            // incremented.
                                            if (vData < 0) {
                                                mutableData.setValue(0);
                                            } else {

                                                long check = vData + 1;
                                                mutableData.setValue(check);
                                            }

                                        }

                                        return Transaction.success(mutableData);
                                    }

                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError e) {
                // A failed query also pushes a new child, as if no match existed.
                FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).push().setValue(map);
            }
        });
    }

    /**
     * Sets R.id.e1 visible only when it is not already; a null rootView is swallowed.
     */
    public void showLoading() {

        try {
            if (rootView.findViewById(R.id.e1).getVisibility() != View.VISIBLE) {
                rootView.findViewById(R.id.e1).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sets R.id.e1 gone only when it is not already; a null rootView is swallowed.
     */
    public void hideLoading() {
        try {
            if (rootView.findViewById(R.id.e1).getVisibility() != View.GONE) {
                rootView.findViewById(R.id.e1).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Stores a resume point for local sources that have not ended and have a known duration, then
     * records the player's position. Outside picture-in-picture it pauses the player, detaches its
     * views and pauses the library.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            // Http sources and ended media are never stored, so they reopen from the start.
            if (!released && mediaData != null && !TextUtils.isEmpty(mediaData
                    .getData()) && mediaData.getDuration() > 0 && !httpSource) {
                DBManager.getInstance(getActivity()).addSeek(mediaData.getData(), mediaData.getDuration(), mediaData.getSeek());
            }
        } catch (Exception e) {
        }

        boolean signalStart = false;
        // In picture-in-picture the fragment is paused but still visible, so the player keeps
        // playing and the VR view keeps rendering.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean isInPIP = getActivity().isInPictureInPictureMode();
            if (isInPIP) {
                signalStart = true;
            }
        }

        // Taken in both cases, but onResume applies it only to a paused player.
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getPosition();
        }

        // Detaching here is why onResume must set the surfaces again and reattach.
        if (!signalStart) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.getVLCVout().detachViews();
            }

            if (vrLibrary != null) {
                vrLibrary.onPause(getActivity());
            }

        }

    }

    /**
     * Acts only on a player that has media. It re-registers the callback, hands over the kept
     * video surface and the subtitle view, reattaches, and then plays. Because play is
     * unconditional, resuming restarts a player the user had paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A player without media has nothing to reattach or play.
        if (mediaPlayer != null && mediaPlayer.getMedia() != null) {

            // Attaching twice is avoided by detaching first when views are still attached, as they
            // are after picture-in-picture.
            if (mediaPlayer.getVLCVout().areViewsAttached())
                mediaPlayer.getVLCVout().detachViews();

            // Registered again for onNewVideoLayout after the pause detached the output.
            mediaPlayer.getVLCVout().addCallback(this);

            if (videoSurface != null) {
                mediaPlayer.getVLCVout().setVideoSurface(videoSurface, null);
            }

            if (subtitleView != null) {
                mediaPlayer.getVLCVout().setSubtitlesView(subtitleView);
            }

            mediaPlayer.getVLCVout().attachViews(VLCMDFragment.this);
            // A player that played on in picture-in-picture keeps its place.
            if (!mediaPlayer.isPlaying())
                mediaPlayer.setPosition(savedPosition);
            // Runs after the views are attached so the first frames have a surface.
            mediaPlayer.play();
        }

        // The library resumes rendering even when the player had no media.
        if (vrLibrary != null) {
            vrLibrary.onResume(getActivity());
        }

    }

    /**
     * Required by IVLCVout.Callback; nothing needs doing when the surfaces are created or
     * destroyed.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Replaces the player's media and starts it; the item and the flag are not read here. A
     * released player throws, and the parser callbacks that call this catch it.
     */
    private void playMedia(MakePictureChoiceData item, Media media, boolean pTimeFlag) {
        LogManager.log("vrmedia", "Play : " + media.getUri().toString());
        // Each event of this media re-reads its sub items through extractCurrentMedia.
        media.setEventListener(new IMedia.EventListener() {
            @Override
            public void onEvent(IMedia.Event event) {
                extractCurrentMedia();
            }

        });
        // Setting new media fires MediaChanged, which shows the loading view and, the first time,
        // restores the seek.
        mediaPlayer.setMedia(media);
        mediaPlayer.play();
    }
}
