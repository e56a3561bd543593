/*
 * Plays one media item through a shared VlcPlayerService, drawing the video on an MDVRLibrary
 * surface in flat, 360 or split-screen glass mode. onCreateView builds the renderer, its
 * surface-ready callback connects to the service, and onConnected prepares the player and wires
 * video and subtitle outputs. It then either resumes media the service already holds or calls
 * loadMediaAsync, which resolves the URL on a background thread and hands a Media to playMedia on
 * the main thread. Player events update the host VideoPlayActivity, the shared mediaData (seek and
 * duration in milliseconds, chosen subtitle track), local history, favourites and, for http
 * sources, a Firebase play counter.
 */
package com.pelrerel.vr.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenlerio.vlc.LibVlcInstance;
import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.AndroidMediaUtils;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.data.VideoInfo;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.db.MyPreferences;
import com.pelrerel.vr.firebases.FirebaseInstance;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.MainActivity;
import com.pelrerel.vr.ui.VideoPlayActivity;
import com.pelrerel.vr.ui.adapter.CheckBoxListReAdapter;
import com.pelrerel.vr.ui.vlc_service.VlcPlayerService;
import com.pelrerel.vr.youtube.DLParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mun.common.manager.LogManager;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IMediaList;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.Extensions;
import org.videolan.medialibrary.media.MediaWrapper;

import utils.org.mozilla.universalchardet.FileEncoder;

public class VLCServicePlayerFragment extends VLCBaseFragment implements View.OnClickListener, IVLCVout.OnNewVideoLayoutListener, IVLCVout.Callback {

    /**
     * Last video size from onNewVideoLayout or setVideoSize. stopPlayer sets both to 0, and
     * setVideoSize then returns early until a real size arrives, because their product is 1 or
     * less.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Surface handed over by the renderer in onSurfaceReady. onConnected, setSubtitleEncoding and
     * onResume give it to the player's video output again whenever the outputs are rewired.
     */
    private Surface videoSurface;

    /**
     * Renderer created by createVrLibrary from onCreateView. Its display mode and projection mode
     * decide how updateVideoLayout sizes the video and subtitle views.
     */
    private MDVRLibrary vrLibrary;
    /**
     * The renderer's host view, looked up from the layout. setVideoSize and resetVideoSize change
     * its layout size, and updateRotation mirrors it around the Y axis.
     */
    private View videoView;
    private ProgressDialog progressDialog;
    /**
     * Parent to which addSubtitleFile adds the subtitle SurfaceView. In glass mode
     * updateVideoLayout uses its measured width to size the subtitle view.
     */
    private FrameLayout surfaceContainer;
    private HttpVideoUrlParser urlParser;
    /**
     * Created by addSubtitleFile only when a subtitle file is added. While it is null, no subtitle
     * view is handed to libVLC and the layout code skips it.
     */
    private SurfaceView subtitleView;

    /**
     * Main-thread handler that runs the delayed work: the exit dialog, finishRunnable, the
     * deferred play after reconnecting, and posted loads.
     */
    protected Handler uiHandler = new Handler();

    /**
     * The inflated layout is kept here across onCreateView calls. viewInflated makes the inflate
     * and the capture of hostActivity happen once.
     */
    protected View rootView;
    protected Activity hostActivity;
    protected boolean viewInflated = false;

    /**
     * Projection applied when 360 mode is on. selectProjection replaces it with any value above
     * -1.
     */
    private int projectionMode = MDVRLibrary.PROJECTION_MODE_SPHERE;

    /**
     * Connection to the player service, opened in onSurfaceReady and closed in onDestroy. Its
     * presence also decides whether onDestroy stops the service.
     */
    private VlcPlayerService.Client serviceClient;
    /**
     * Set in onConnected, so it stays null until the service binds. Most methods here check for
     * null before using it.
     */
    VlcPlayerService playerService;
    /**
     * Subtitle tracks read on each Playing event. Before the first Playing it is null, which tells
     * the callback that this is the first Playing and makes showSubtitleTracks do nothing.
     */
    private MediaPlayer.TrackDescription[] trackDescriptions;

    /**
     * The item being played, shared by all paths. seek holds the play time in milliseconds,
     * duration the length, currentTrack the chosen subtitle id and subEncode the subtitle
     * encoding.
     */
    private MakePictureChoiceData mediaData;

    /**
     * Barrel distortion settings passed to the renderer. They stay in this field so that
     * setDistortionScale can change the scale on the same object.
     */
    BarrelDistortionConfig barrelConfig;
    /**
     * Playback position as a fraction from 0 to 1, taken from the service in onPause and restored
     * in onResume.
     */
    private float savedPosition = 0;
    /**
     * Set by markPlaybackEnded once playback ends. After that, onPause stops saving the play time
     * and isResumable reports false. Nothing in this class clears it.
     */
    private boolean skipHistory = false;
    /**
     * Derived from the data URL in setPictureChoice. It selects http behaviour: the play counter,
     * the exit dialog, following sub-items at EndReached, and skipping the local seek save.
     */
    private boolean httpSource = false;
    /**
     * External subtitle file set by addSubtitleFile. playMedia and setSubtitleFile add it to the
     * player as a subtitle slave.
     */
    private Uri subtitleUri = null;

    /**
     * Title, thumbnail and URL used for history, favourites and the counter. loadMediaAsync
     * replaces it with a new VideoInfo keyed by the original URL each time it resolves media.
     */
    private VideoInfo videoInfo;
    /**
     * Mirror state. onCreateView reads it from preferences and setMirrored changes it, and
     * updateRotation applies it and writes it back to preferences.
     */
    private boolean flipped = false;

    /**
     * Set just before the activity is finished for popup playback or for audio-only content. It
     * keeps onPause from pausing and detaching, and onDestroy from stopping the player and the
     * service.
     */
    boolean finishing = false;

    @Override
    public MakePictureChoiceData getPictureChoice() {
        return mediaData;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Reports false until the service has connected.
     */
    @Override
    public boolean isPlaying() {
        if (playerService != null)
            return playerService.isPlaying();
        else
            return false;
    }

    /**
     * Stops playback in the service and forgets the video size. Until onNewVideoLayout reports a
     * size again, the setVideoSize call in updateVideoLayout returns early.
     */
    public synchronized void stopPlayer() {
        if (playerService != null) {
            playerService.stop();
        }
        videoWidth = 0;
        videoHeight = 0;

    }

    /**
     * Registered with the service by startPlayer and setSubtitleEncoding. It keeps the per-load
     * flags pending and counted. Most events cancel a pending exit dialog, so the dialog appears
     * only when no other event arrives within 3000 ms after EndReached or an error on an http
     * source with no length.
     */
    VlcPlayerService.Callback playerCallback = new VlcPlayerService.Callback() {
        String tag = "event";
        // True until syncInitialState has run for the current load. EndReached sets it back to
        // true when it moves on to a sub-item.
        boolean pending = true;
        // Set once this load's play is counted, so a resume after a pause is not counted again.
        boolean counted = false;

        // Drops any exit dialog that EndReached or EncounteredError has posted. Exceptions are
        // swallowed because this runs on every event.
        private void cancelExitDialog() {
            try {
                if (uiHandler != null && exitDialogRunnable != null) {
                    uiHandler.removeCallbacks(exitDialogRunnable);
                }
            } catch (Exception e) {
            }
        }

        // This runs once per load, guarded by pending. Duration must be stored before
        // seekToTime, because that call seeks by play time divided by duration. For example,
        // a saved play time of 30000 ms on a 120000 ms media seeks to 0.25.
        private synchronized void syncInitialState() {
            if (!pending) return;

            // A length of 0 or less, as before the stream is parsed, leaves the duration already
            // in mediaData in place so a saved seek can still be mapped.
            if (playerService.getLength() > 0) {
                mediaData.setDuration(playerService.getLength());
            }
            updateActivityProgress((int) mediaData.getDuration());
            // setCurrentPosition runs after the seek so the host's progress bar shows the restored
            // time and not 0.
            seekToTime(mediaData.getSeek());
            setCurrentPosition((int) mediaData.getSeek());

            pending = false;
        }

        @Override
        public void onPlayerEvent(MediaPlayer.Event event) {
            switch (event.type) {
                // Each Playing hides the loading view, sizes the video with the known dimensions,
                // copies the player's length into mediaData and shows the playing state on the
                // host.
                case MediaPlayer.Event.Playing:
                    LogManager.info(tag, "onEvent: Playing" + playerService.getLength());
                    cancelExitDialog();
                    hideLoading();
                    updateVideoLayout();

                    if (playerService.getLength() > 0) {
                        mediaData.setDuration(playerService.getLength());
                    }

                    setActivityControlsShown(true);
                    updateActivityProgress((int) mediaData.getDuration());
                    try {
                        // Only an http source is counted in the shared feed, once per load; a
                        // local file is saved locally.
                        if (httpSource && videoInfo != null) {
                            // counted is false for the first Playing of a load and after
                            // EndReached loads a sub-item. This keeps a resume from adding another
                            // count to the shared feed.
                            if (playerService.getLength() > 0 && !counted) {
                                counted = true;
                                recordPlayCount(videoInfo, mediaData.getData());
                            }
                        } else if (videoInfo != null) {
                            // For a non-http source saveVideoHistory only refreshes an existing
                            // favourite entry. It waits until the player reports a length.
                            if (playerService.getLength() > 0) {
                                saveVideoHistory(videoInfo, mediaData.getData());
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Every Playing writes a history row. An http source stores videoInfo's URL as
                    // the web address, or an empty one when there is none, and a local file always
                    // stores an empty web address.
                    if (httpSource && videoInfo != null)
                        DBManager.getInstance(getActivity()).addHistoryWithWeb(mediaData.getData(), videoInfo.getTitle(),
                                videoInfo.getThumbnail(), !TextUtils.isEmpty(videoInfo.getUrl()) ? videoInfo.getUrl() : "");
                    else if (videoInfo != null)
                        DBManager.getInstance(getActivity()).addHistoryWithWeb(mediaData.getData(), videoInfo.getTitle(),
                                videoInfo.getThumbnail(), "");

                    try {
                        LogManager.debug("munx", "getSlaves size 2 ======== " + playerService.getMedia().getSlaves().length);
                    } catch (Exception e) {

                    }

                    try {
                        LogManager.debug("munx", "Track list get =================== " + playerService.getSpuTrack());

                        // Starts from the subtitle id the player has selected now, which may be
                        // -1.
                        int track = playerService.getSpuTrack();
                        // A stored -1 is filled in only at the first Playing; after that it is the
                        // "Disable" the user chose.
                        boolean firstPlaying = trackDescriptions == null;
                        boolean storedListed = false;

                        // The loop leaves track as the smallest id among the current one and the
                        // listed ids other than -1. For example, current 5 with listed ids -1, 3
                        // and 7 gives 3.
                        trackDescriptions = playerService.getSpuTracks();
                        for (MediaPlayer.TrackDescription td : trackDescriptions) {
                            LogManager.debug("munx", "Track : " + td.id + " , " + td.name);

                            if (td.id != -1 && (track == -1 || track > td.id)) {
                                track = td.id;
                            }
                            // Marks whether the id stored in mediaData is still offered by the
                            // player.
                            if (td.id == mediaData.getCurrentTrack()) storedListed = true;
                        }

                        // A stored id that is listed is reapplied as it is; one that is not, or -1
                        // at the first Playing, is replaced by the track picked in the loop and
                        // saved back into mediaData.
                        if (track != -1 && (firstPlaying && mediaData.getCurrentTrack() == -1
                                || !storedListed)) {
                            // Inside the parentheses && binds before ||. So this branch runs when
                            // the stored id is not listed, or on the first Playing with a stored
                            // -1. For example, stored 4 with listed ids -1, 2 and 4 skips this
                            // branch and reapplies 4 below.
                            LogManager.debug("munx", "Track seleted : " + track);
                            boolean result = playerService.selectSpuTrack(track);
                            mediaData.setCurrentTrack(track);
                            LogManager.debug("munx", "Track seleted : " + result + " =================== ");
                        } else if (mediaData.getCurrentTrack() != -1 && storedListed) {
                            // A stored id that is still listed is selected again, which keeps a
                            // user's choice across reloads of the same media.
                            playerService.selectSpuTrack(mediaData.getCurrentTrack());
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // When the media carries slaves, such as an added subtitle file, the
                        // host's loading view is turned on through setLoadingVisible(true).
                        if (playerService.getMedia().getSlaves().length > 0) {
                            if (getActivity() instanceof VideoPlayActivity)
                                ((VideoPlayActivity) getActivity()).setLoadingVisible(true);
                        }
                    } catch (Exception e) {

                    }

                    break;
                // Opening only cancels the exit dialog. The loading view is shown later by
                // Buffering or MediaChanged.
                case MediaPlayer.Event.Opening:
                    LogManager.info(tag, "onEvent: Opening " + playerService.getLength());
                    cancelExitDialog();
                    break;
                // For an http source whose media has a parsable sub-item, that item is loaded
                // instead of ending. pending is reset so its duration and saved position sync
                // again on MediaChanged, and counted so its play is counted.
                case MediaPlayer.Event.EndReached:
                    LogManager.info(tag, "onEvent: EndReached " + playerService.getLength());
                    cancelExitDialog();
                    {
                        // readHttpMediaData returns null for non-http sources. Otherwise it
                        // returns the lowest-index sub-item that parsed, and it may already have
                        // copied that item's name and thumbnail into videoInfo.
                        MakePictureChoiceData d = readHttpMediaData();
                        if (httpSource && d != null && !TextUtils.isEmpty(d.getData())) {
                            pending = true;
                            counted = false;
                            loadMediaAsync(d);
                            // Leaving here skips clearing the seek and ending playback, because a
                            // new item is being loaded in place of this one.
                            break;
                        }
                    }
                    try {
                        // Clears the saved play time in memory and in the database, so the
                        // finished item starts from 0 next time.
                        if (mediaData != null && !TextUtils.isEmpty(mediaData.getData())) {
                            mediaData.setSeek(0);
                            DBManager.getInstance(getActivity()).removeSeek(mediaData.getData());
                        }
                    } catch (Exception e) {
                    }
                    markPlaybackEnded();
                    // An http source that never reported a length counts as unplayable. The exit
                    // dialog runs 3000 ms later unless another event cancels it first.
                    if (httpSource && playerService.getLength() <= 0) {
                        if (uiHandler != null && exitDialogRunnable != null) {
                            uiHandler.postDelayed(exitDialogRunnable, 3000);
                        }
                    }
                    break;
                // Buffering shows the loading view. PositionChanged, Vout or Playing hide it
                // again.
                case MediaPlayer.Event.Buffering:
                    LogManager.info(tag, "onEvent: Buffering");
                    cancelExitDialog();
                    showLoading();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    LogManager.info(tag, "onEvent: EncounteredError " + playerService.getLength());
                    cancelExitDialog();
                    // An error on an http source without a length gets the same delayed exit
                    // dialog as EndReached. Other errors are only logged.
                    if (httpSource && playerService.getLength() <= 0) {
                        if (uiHandler != null && exitDialogRunnable != null) {
                            uiHandler.postDelayed(exitDialogRunnable, 3000);
                        }
                    }
                    break;
                case MediaPlayer.Event.TimeChanged:
                    LogManager.info(tag, "onEvent: TimeChanged");
                    cancelExitDialog();
                    break;
                // The event carries a fraction that is turned into milliseconds. For example, 0.5
                // of a 120000 ms duration stores and shows 60000. A fraction of 1.0 or more
                // removes the saved seek, as at EndReached.
                case MediaPlayer.Event.PositionChanged:
                    LogManager.info(tag, "onEvent: PositionChanged" + event.getPositionChanged() + "/" + mediaData.getDuration());
                    cancelExitDialog();
                    hideLoading();

                    try {
                        setCurrentPosition((int) (event.getPositionChanged() * mediaData.getDuration()));
                        if (event.getPositionChanged() >= 1.0F) {
                            if (mediaData != null && !TextUtils.isEmpty(mediaData.getData())) {
                                mediaData.setSeek(0);
                                DBManager.getInstance(getActivity()).removeSeek(mediaData.getData());
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // MediaChanged shows the loading view and runs syncInitialState, which acts once
                // per load because of pending.
                case MediaPlayer.Event.MediaChanged:
                    LogManager.info(tag, "onEvent: MediaChanged " + playerService.getLength());
                    cancelExitDialog();
                    showLoading();
                    syncInitialState();
                    break;
                // Stopped hides the loading view and the playing state but leaves any posted exit
                // dialog in place.
                case MediaPlayer.Event.Stopped:
                    LogManager.info(tag, "onEvent: Stopped " + playerService.getLength());
                    hideLoading();
                    setActivityControlsShown(false);
                    break;
                case MediaPlayer.Event.SeekableChanged:
                    LogManager.info(tag, "onEvent: SeekableChanged " + playerService.getLength());
                    cancelExitDialog();
                    try {
                        // Both branches call saveVideoHistory once the player has a length, so an
                        // existing favourite gets the current title and thumbnail whatever the
                        // source.
                        if (httpSource && videoInfo != null) {
                            if (playerService.getLength() > 0) {
                                saveVideoHistory(videoInfo, mediaData.getData());
                            }
                        } else if (videoInfo != null) {
                            if (playerService.getLength() > 0) {
                                saveVideoHistory(videoInfo, mediaData.getData());
                            }
                        }
                    } catch (Exception e) {
                    }

                    break;
                // Paused, PausableChanged, ESAdded and Vout only cancel the exit dialog, and Vout
                // also hides the loading view.
                case MediaPlayer.Event.Paused:
                    LogManager.info(tag, "onEvent: Paused");
                    cancelExitDialog();
                    break;
                case MediaPlayer.Event.PausableChanged:
                    LogManager.info(tag, "onEvent: PausableChanged");
                    cancelExitDialog();
                    break;
                case MediaPlayer.Event.Vout:
                    LogManager.info(tag, "onEvent: Vout");
                    cancelExitDialog();
                    hideLoading();
                    break;
                case MediaPlayer.Event.ESAdded:
                    LogManager.info(tag, "onEvent: ESAdded");
                    cancelExitDialog();
                    break;
                case MediaPlayer.Event.ESDeleted:
                    LogManager.info(tag, "onEvent: ESDeleted");
                    // When a video stream is removed, finishRunnable is rescheduled 500 ms ahead.
                    // Removing it first keeps only one pending, however many removals arrive.
                    if (event.getEsChangedType() == IMedia.Track.Type.Video && uiHandler != null) {
                        uiHandler.removeCallbacks(finishRunnable);
                        uiHandler.postDelayed(finishRunnable, 500);
                    }
                    break;
                // Any other event type only cancels a pending exit dialog.
                default:
                    cancelExitDialog();
                    break;
            }
        }
    };

    // closes the player when only audio is left
    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            // The track counts are checked again when the task runs, so if a video track has come
            // back within the delay nothing happens.
            if (playerService.getVideoTracksCount() < 1 && playerService.getAudioTracksCount() > 0)
                try {
                    // finishing is set before finish() so that onPause and onDestroy leave the
                    // service playing the audio.
                    finishing = true;
                    getActivity().finish();
                } catch (Exception e) {
                    LogManager.debug("munz", "switchPopup " + e.toString());
                }
        }
    };

    /**
     * After this, onPause stops saving play time and isResumable reports false. Auto-advance
     * happens only for non-http sources.
     */
    private void markPlaybackEnded() {
        skipHistory = true;
        setActivityControlsShown(false);
        try {
            if (!httpSource && getActivity() instanceof VideoPlayActivity) {
                ((VideoPlayActivity) getActivity()).autoAdvance();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for non-http sources, before the service connects, or when no sub-item parses.
     * The walk runs from the last index down and overwrites data each time, so the lowest-index
     * parsable item is returned.
     */
    private MakePictureChoiceData readHttpMediaData() {
        MakePictureChoiceData data = null;
        if (httpSource && playerService != null) {
            IMedia playlist = playerService.getMedia();

            if (playlist != null) {
                try {
                    IMediaList subItems = playlist.subItems();
                    playlist.release();
                    LogManager.debug("munxx", "lololo : " + subItems.getCount());
                    if (subItems.getCount() > 0) {
                        for (int i = subItems.getCount() - 1; i >= 0; i--) {
                            IMedia m = null;
                            try {
                                m = subItems.getMediaAt(i);
                                // An item whose fetch or parse throws is skipped, and the data
                                // from an earlier iteration stays.
                                m.parse();
                            } catch (Exception e) {
                                continue;
                            }
                            try {
                                data = new MakePictureChoiceData();
                                // The name and thumbnail come from meta entries 0 and 15.
                                // Non-empty values are also copied into videoInfo so that history
                                // and the counter use them.
                                data.setData(m.getUri().toString());
                                data.setName(m.getMeta(0));
                                data.setThumbnail(m.getMeta(15));

                                LogManager.debug("munxx", "lololo : " + data.getData());
                                LogManager.debug("munxx", "lololo : " + m.getMeta(10));
                                LogManager.debug("munxx", "lololo : " + data.getName());
                                LogManager.debug("munxx", "lololo : " + data.getThumbnail());

                                if (videoInfo != null && !TextUtils.isEmpty(data.getName())) {
                                    videoInfo.setTitle(data.getName());
                                }

                                if (videoInfo != null && !TextUtils.isEmpty(data.getThumbnail())) {
                                    videoInfo.setThumbnail(data.getThumbnail());
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // Each sub-item is released after it is read, whether or not
                                // reading its fields succeeded.
                                m.release();
                            } catch (Exception e) {
                            }
                        }
                    }

                    try {
                        subItems.release();
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                }
            }
        }

        return data;
    }

    /**
     * This uses the same walk as readHttpMediaData and likewise releases the media, the sub-item
     * list and each sub-item it takes, but it works for any source and leaves videoInfo untouched.
     */
    private MakePictureChoiceData readPlayingMedia() {
        // Returns null until the service has connected.
        if (playerService == null)
            return null;

        MakePictureChoiceData data = null;
        IMedia playlist = playerService.getMedia();

        if (playlist != null) {
            try {
                IMediaList subItems = playlist.subItems();
                playlist.release();
                LogManager.debug("munxx", "lololo check : " + subItems.getCount());
                if (subItems.getCount() > 0) {
                    for (int i = subItems.getCount() - 1; i >= 0; i--) {
                        IMedia m = null;
                        try {
                            m = subItems.getMediaAt(i);
                            m.parse();
                        } catch (Exception e) {
                            continue;
                        }
                        try {
                            LogManager.debug("munxx", "lololo check : " + m.getUri().toString());
                            LogManager.debug("munxx", "lololo check : " + m.getMeta(10));
                            LogManager.debug("munxx", "lololo check : " + m.getMeta(0));
                            LogManager.debug("munxx", "lololo check : " + m.getMeta(15));
                            // As in readHttpMediaData, later iterations overwrite data, so the
                            // lowest-index sub-item that parsed is returned. The media's event
                            // listener in playMedia uses a non-null URL here as its signal to load
                            // that item.
                            data = new MakePictureChoiceData();
                            data.setData(m.getUri().toString());
                            data.setName(m.getMeta(0));
                            data.setThumbnail(m.getMeta(15));
                        } catch (Exception e) {
                        }
                        m.release();
                    }
                }
                subItems.release();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Service connection starts only inside the surface-ready callback, so the player never gets a
     * video surface before one exists. barrelConfig is kept in a field so that setDistortionScale can
     * change its scale later.
     */
    private MDVRLibrary createVrLibrary() {
        // Assigned before the builder chain, so barrelDistortionConfig below receives this same
        // object, starting at scale 0.97.
        barrelConfig = new BarrelDistortionConfig().setDefaultEnabled(true)
                .setScale(0.97f);

        // The renderer starts in the normal display mode. initMediaView then applies the glass and
        // 360 settings from mediaData.
        return MDVRLibrary.with(getActivity())
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                // cardboard motion with touch
                .interactiveMode(5)
                .eyePickEnabled(false)
                .listenGesture(new MDVRLibrary.IGestureListener() {
                    @Override
                    public void onClick(MotionEvent e) {
                        // A tap on the renderer shows or hides the host's controls, the same as
                        // the overlay view in onClick.
                        try {
                            if (getActivity() instanceof VideoPlayActivity) {
                                ((VideoPlayActivity) getActivity()).toggleControls();
                            }
                        } catch (Exception e2) {
                        }
                    }
                })
                .projectionMode(projectionMode)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        // The surface is kept so that later rewiring in setSubtitleEncoding and
                        // onResume can hand it to the player again.
                        videoSurface = surface;

                        // The client is given mediaData, so the service has the item to be played
                        // when it connects.
                        serviceClient = new VlcPlayerService.Client(getActivity(),
                                mediaData, false, new VlcPlayerService.Client.Callback() {
                            @Override
                            public void onConnected(VlcPlayerService playbackService) {
                                VLCServicePlayerFragment.this.playerService = playbackService;

                                // stopPopup is called before this fragment takes over the outputs.
                                // switchToPopup makes the matching startPopup call.
                                playbackService.stopPopup();

                                // Runs first, so a matching subtitle file has set subtitleView and
                                // subtitleUri before the outputs are wired below and before
                                // playMedia adds the slave.
                                findSubtitleFile();


                                // Prepares the player and registers playerCallback before any
                                // media is played or loaded.
                                startPlayer();

                                try {
                                    IVLCVout vout = playerService.getVLCVout();
                                    // Outputs from any earlier attach are detached first. An
                                    // exception is ignored because there may be nothing attached.
                                    try {
                                        vout.detachViews();
                                    } catch (Exception e) {

                                    }
                                    // The video surface and subtitle view must be set before
                                    // attachViews. Passing this fragment as the layout listener
                                    // routes video sizes to onNewVideoLayout.
                                    vout.setVideoSurface(videoSurface, null);

                                    if (subtitleView != null)
                                        vout.setSubtitlesView(subtitleView);

                                    playerService.attachVoutCallback();

                                    vout.attachViews(VLCServicePlayerFragment.this);

                                    // When the service already holds this item, it is paused, its
                                    // duration and saved seek are synced, and play resumes 100 ms
                                    // later. Otherwise the item is loaded from scratch.
                                    if (playerService.getMedia() != null && playerService.isSameData()) {
                                        playerService.pause();
                                        LogManager.debug("munz", "re Load start " + playerService.getLength() + "/" + playerService.getTime() + "/" + playerService.getPosition());

                                        if (playerService.getLength() > 0) {
                                            mediaData.setDuration(playerService.getLength());
                                        }
                                        updateActivityProgress((int) mediaData.getDuration());
                                        // The duration set just above is needed here. For example,
                                        // a seek of 30000 on a 120000 ms duration moves to 0.25.
                                        seekToTime(mediaData.getSeek());

                                        if (uiHandler != null) {
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The fragment may have been removed during the 100
                                                        // ms delay, so nothing runs unless it is still
                                                        // added.
                                                        if (isAdded()) {
                                                            playerService.play();
                                                            updateVideoLayout();
                                                            videoView.invalidate();
                                                            if (subtitleView != null)
                                                                subtitleView.invalidate();

                                                            if (getActivity() instanceof VideoPlayActivity) {
                                                                ((VideoPlayActivity) getActivity()).setMirrorState(
                                                                        MyPreferences.Pref.getMirrorMode(getActivity()) == 1
                                                                );
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        LogManager.debug("munz", " Load start delay exception " + e.toString());
                                                    }
                                                }
                                            }, 100);
                                        }
                                    } else {
                                        LogManager.debug("munz", "new Load start");
                                        if (uiHandler != null) {
                                            // The load is posted to the main handler, so it starts
                                            // after onConnected has finished wiring the outputs.
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mediaData != null) {
                                                        try {
                                                            loadMediaAsync(mediaData);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    LogManager.debug("munz", " Load start exception " + e.toString());
                                }
                            }

                            // Nothing is done on disconnect, so playerService keeps its last
                            // value.
                            @Override
                            public void onDisconnected() {

                            }
                        });

                        // Binding starts only here, inside the surface callback, so the service
                        // never connects before a video surface exists.
                        serviceClient.connect();

                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // Reports an unsupported interactive mode with a short toast that names
                        // the mode.
                        String tip = mode == MDVRLibrary.INTERACTIVE_MODE_MOTION
                                ? "onNotSupport:MOTION" : "onNotSupport:" + String.valueOf(mode);
                        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .pinchConfig(new MDPinchConfig().setMin(1.0f).setMax(8.0f).setDefaultValue(0.1f))
                .pinchEnabled(true)
                .directorFactory(new MD360DirectorFactory() {
                    @Override
                    public MD360Director createDirector(int index) {
                        return MD360Director.builder().setPitch(270).build();
                    }
                })
                .barrelDistortionConfig(barrelConfig)
                .build((View) rootView.findViewById(R.id.P));
    }

    /**
     * Resolves the item's URL on a background thread, then plays it on the main thread. An http
     * URL first goes through DLParser, and if that gives a video URL its stream plays directly.
     * Otherwise, or on failure, parseMediaItems lists the entries, and the first one, or failing
     * that the raw URL, is played. Null or empty data does nothing.
     */
    protected void loadMediaAsync(final MakePictureChoiceData data) {
        if (data == null || TextUtils.isEmpty(data.getData())) {
            return;
        }

        final String url = data.getData();


        GlobalApplication.runAsync(new Runnable() {
            @Override
            public void run() {
                // Only http URLs try the DLParser route. Other schemes go straight to
                // parseMediaItems below.
                if (HttpVideoUrlParser.isHttpUrl(url)) {
                    try {
                        DLParser dlParser = new DLParser();
                        DLParser.YResultData av = dlParser.fetchVideoInfo(url);

                        String videoUrl = av.getVideoUrl();
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            // Built on the background thread from the service's libVLC instance,
                            // so this path needs playerService to be connected.
                            final Media media = new Media(playerService.getLibVlc(), Uri.parse(videoUrl.trim()));
                            String audioUrl = av.getAudioUrl();
                            if (audioUrl != null && !audioUrl.isEmpty()) {
                                // A separate audio URL is attached as an input slave, so libVLC
                                // plays the two streams together.
                                media.addOption(":input-slave=" + audioUrl);
                            }

                            String title = av.getTitle();

                            // A thumbnail already in videoInfo is preferred, and the parser's
                            // thumbnail is used only when that one is empty.
                            String thumbnail = null;
                            if (videoInfo != null) {
                                thumbnail = videoInfo.getThumbnail();
                            }

                            if (thumbnail == null || thumbnail.isEmpty()) {
                                thumbnail = av.getThumbnail();
                            }

                            // The new VideoInfo is keyed by the original URL and not the stream
                            // URL, so history and the counter match the item the user opened.
                            videoInfo = new VideoInfo(url);

                            if (!TextUtils.isEmpty(title)) {
                                videoInfo.setTitle(title);
                            }

                            if (!TextUtils.isEmpty(thumbnail)) {
                                videoInfo.setThumbnail(thumbnail);
                            }

                            // The title update and playMedia touch views and the service, so they
                            // run on the main thread.
                            GlobalApplication.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    setPlaybackTitle(videoInfo.getTitle(), videoInfo.getUrl());
                                    playMedia(data, media, true);
                                }
                            });
                            // Returning here skips the parseMediaItems fallback below.
                            return;
                        }
                    } catch (Exception e) {
                        // Any parser failure is logged and falls through to the generic parse.
                        LogManager.debug("YoutubeDLRequest", e.toString());
                    }
                }

                // parseMediaItems blocks while libVLC parses, which is why it runs on this thread.
                // It returns null only when the fragment is no longer added.
                final ArrayList<MediaWrapper> list = parseMediaItems(url, data.getName());

                if (list == null)
                    return;

                GlobalApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have detached or the service may be gone while parsing,
                        // and then nothing is played.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            if (playerService == null || playerService.getLibVlc() == null) {
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }

                        try {

                            Media media = null;
                            String title = null;
                            String thumbnail = null;

                            // The current title and thumbnail are kept as a fallback for the case
                            // where the first entry gives no URI.
                            if (videoInfo != null) {
                                title = videoInfo.getTitle();
                                thumbnail = videoInfo.getThumbnail();
                            }

                            // Only the first entry is used. For example, a folder URL that lists
                            // several videos plays the first one.
                            if (list != null && list.size() > 0) {
                                MediaWrapper w = list.get(0);

                                if (w != null && w.getUri() != null) {
                                    String mediaUrl = w.getUri().toString();

                                    // Http entries are opened as URIs. Others are resolved through
                                    // getFilePath, and a result that still has a content, file or
                                    // fd scheme is parsed as a URI, while anything else is opened
                                    // as a plain path.
                                    if (HttpVideoUrlParser.isHttpUrl(mediaUrl)) {
                                        media = new Media(playerService.getLibVlc(), w.getUri());
                                    } else {
                                        String path = AndroidMediaUtils.getFilePath(getActivity(), Uri.parse(mediaUrl));

                                        if (path.startsWith("content://") || path.startsWith("file://") || path.startsWith("fd://")) {
                                            LogManager.debug("mun", "get intent path : " + path);
                                            media = new Media(playerService.getLibVlc(), Uri.parse(path));
                                        } else {
                                            media = new Media(playerService.getLibVlc(), path);
                                        }
                                    }

                                    title = w.getTitle();

                                    videoInfo = new VideoInfo(url);

                                    if (!TextUtils.isEmpty(title)) {
                                        videoInfo.setTitle(title);
                                    }

                                    // The new VideoInfo takes mediaData's thumbnail when it has
                                    // none of its own.
                                    if (TextUtils.isEmpty(videoInfo.getThumbnail()) && !TextUtils.isEmpty(mediaData.getThumbnail())) {
                                        videoInfo.setThumbnail(mediaData.getThumbnail());
                                    }

                                    setPlaybackTitle(videoInfo.getTitle(), videoInfo.getUrl());
                                }
                            }

                            // Used when the first entry has no URI. The raw URL is opened the same
                            // way, and the earlier title and thumbnail carry over.
                            if (media == null) {
                                if (HttpVideoUrlParser.isHttpUrl(url)) {
                                    media = new Media(playerService.getLibVlc(), Uri.parse(url));
                                } else {
                                    String path = AndroidMediaUtils.getFilePath(getActivity(), Uri.parse(url));

                                    if (path.startsWith("content://") || path.startsWith("file://") || path.startsWith("fd://")) {
                                        LogManager.debug("mun", "get intent path : " + path);
                                        media = new Media(playerService.getLibVlc(), Uri.parse(path));
                                    } else {
                                        media = new Media(playerService.getLibVlc(), path);
                                    }
                                }


                                videoInfo = new VideoInfo(url);

                                if (!TextUtils.isEmpty(title)) {
                                    videoInfo.setTitle(title);
                                }

                                if (!TextUtils.isEmpty(thumbnail)) {
                                    videoInfo.setThumbnail(thumbnail);
                                }

                                setPlaybackTitle(videoInfo.getTitle(), videoInfo.getUrl());

                            }

                            // The resolved media replaces whatever the service was playing.
                            playMedia(data, media, true);

                        } catch (Throwable e) {
                        }
                    }
                });

            }
        });

    }

    /**
     * Parses the URL with a blocking libVLC parse, network allowed, and returns a raw list of
     * MediaWrapper. Folders, video files, audio files and files whose extension is neither
     * subtitle nor known media are listed, the last with type -1. Unknown types and subtitles are
     * dropped. With no usable child, one entry for the URL itself is returned. The result is null
     * only when the fragment is not added.
     */
    public ArrayList parseMediaItems(final String url, String newName) {
        if (!isAdded())
            return null;

        Uri uri = Uri.parse(url);

        LogManager.debug("munx", "setClickItem : " + url);
        ArrayList<MediaWrapper> result = new ArrayList<>();

        // Uses the LibVlcInstance singleton and not the service's instance, so the parse does not
        // depend on the service being connected.
        Media media = new Media(LibVlcInstance.getInstance(getActivity()), uri);
        media.retain();
        // Image files named in imageExtensions are left out of the listing, and subtitle
        // auto-detection is turned off for this parse.
        media.addOption(":ignore-filetypes=" + imageExtensions);
        media.addOption(":no-sub-autodetect-file");

        // network parse
        if (media.parse(1)) {
            MediaList medialist = media.subItems();
            if (medialist.getCount() > 0) {
                int count = medialist.getCount();
                LogManager.debug("munx", "parsing count : " + count);
                for (int i = 0; i < count; ++i) {
                    try {
                        IMedia mediaItem = medialist.getMediaAt(i);
                        try {
                            Uri playUri = mediaItem.getUri();
                            try {
                                LogManager.debug("munx", "parsing1 : " + playUri.toString());
                                if (TextUtils.isEmpty(mediaItem.getUri().getUserInfo())
                                        && !TextUtils.isEmpty(uri.getUserInfo())
                                        && !mediaItem.getUri().toString().startsWith("http://")
                                        && !mediaItem.getUri().toString().startsWith("https://")) {
                                    playUri = Uri.parse(mediaItem.getUri().toString().replaceFirst(mediaItem.getUri().getAuthority(),
                                            uri.getAuthority()));
                                }
                            } catch (Exception e) {
                            }

                            LogManager.debug("munx", "parsing2 : " + playUri.toString());

                            // Children whose type libVLC cannot tell are skipped.
                            if (mediaItem.getType() != IMedia.Type.Unknown) {
                                if (IMedia.Type.Directory == mediaItem.getType()) {
                                    MediaWrapper child = new MediaWrapper(playUri);
                                    child.setType(MediaWrapper.TYPE_DIR);
                                    // The folder's sub-item count is stored in the spu track
                                    // field, not a track id.
                                    child.setSpuTrack(mediaItem.subItems().getCount());
                                    try {
                                        child.setDisplayTitle(mediaItem.getMeta(0));
                                    } catch (Throwable t) {
                                    }

                                    result.add(child);
                                } else if (IMedia.Type.File == mediaItem.getType()) {
                                    // The extension is taken from the last dot of the lower-cased
                                    // URI, dot included, such as ".mkv", and matched against
                                    // libVLC's Extensions sets. A URI with no dot is dropped.
                                    String name = playUri.toString().toLowerCase(Locale.ENGLISH);
                                    int lastDot = name.lastIndexOf(".");
                                    if (lastDot != -1) {
                                        String ext = name.substring(lastDot);

                                        boolean isVideo = Extensions.VIDEO.contains(ext);
                                        boolean isAudio = Extensions.AUDIO.contains(ext);
                                        boolean isSubTitle = Extensions.SUBTITLES.contains(ext);

                                        MediaWrapper child = new MediaWrapper(playUri);
                                        if (isVideo) {
                                            child.setType(MediaWrapper.TYPE_VIDEO);
                                            child.setDisplayTitle(mediaItem.getMeta(0));
                                            result.add(child);
                                        } else if (isAudio) {
                                            child.setType(MediaWrapper.TYPE_AUDIO);
                                            child.setDisplayTitle(mediaItem.getMeta(0));
                                            result.add(child);
                                        } else if (!isSubTitle) {
                                            child.setType(-1);
                                            try {
                                                child.setDisplayTitle(mediaItem.getMeta(0));
                                            } catch (Exception e) {
                                            }
                                            result.add(child);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Each child is released after it is read, even when reading it failed.
                        mediaItem.release();
                    } catch (Exception e) {
                    }
                }
            }
            medialist.release();
        }

        // The fallback entry has type -1. Its title is the lower-cased display name only when no
        // newName was given, and otherwise it is left unset.
        if (result.size() <= 0) {
            MediaWrapper w = new MediaWrapper(uri);
            w.setType(-1);
            if (TextUtils.isEmpty(newName)) {
                w.setDisplayTitle(getDisplayName(uri).toLowerCase(Locale.ENGLISH));
            }
            result.add(w);
        }

        media.release();

        return result;
    }

    private String getLastPathSegment(Uri uri) {
        return uri.getLastPathSegment();
    }

    private String getDisplayName(Uri uri) {
        String displayName = "";
        try {
            File file = new File(AndroidMediaUtils.getFilePath(getActivity(), uri));
            if (file.exists()) {
                displayName = file.getName();
            }
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }

        String uriPath = getLastPathSegment(uri);

        if (uriPath == null) {
            return "";
        }

        return uriPath;
    }

    /**
     * An empty title falls back to the file-name part of displayName. For example,
     * "/sdcard/v/clip.mp4" gives "clip.mp4". The service receives the title through setMediaUri
     * and displayName through setMediaPath.
     */
    protected void setPlaybackTitle(String title, String displayName) {
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(displayName)) {
                try {
                    title = new File(displayName).getName();
                } catch (Exception e) {
                    title = "";
                }
            } else {
                title = "";
            }
        }
        try {
            if (getActivity() instanceof VideoPlayActivity)
                ((VideoPlayActivity) getActivity()).setTitle2(title, displayName);
        } catch (Exception e) {
        }

        if (playerService
                != null) {
            playerService
                    .setMediaUri(title);
            playerService
                    .setMediaPath(displayName);
        }
    }

    /**
     * The renderer must exist before the mode setters run, because both return without change
     * while vrLibrary is null.
     */
    private void initMediaView() {
        vrLibrary = createVrLibrary();
        if (mediaData != null) {
            setMode360(mediaData.isMode360());

            setGlassMode(mediaData.isModeVr());
        }
    }

    /**
     * Each event of the new media rereads its sub-items until one has a URL; that one is loaded,
     * once, in place of the container, which is how playlists and redirects are followed.
     */
    private void playMedia(MakePictureChoiceData data, IMedia media, boolean fresh) {
        LogManager.debug("munxx", "Play : " + media.getUri().toString());

        // A fragment that has already been removed does not touch the service.
        if (!isAdded())
            return;


        // The listener stays until an event finds a sub-item with a URL, and then that item is
        // loaded in place of this media.
        media.setEventListener(new IMedia.EventListener() {
            @Override
            public void onEvent(IMedia.Event event) {
                MakePictureChoiceData d = readPlayingMedia();

                if (d != null && d.getData() != null) {
                    // The listener is removed before loading, so the container is followed only
                    // once even if more events arrive.
                    media.setEventListener(null);
                    loadMediaAsync(d);
                }

            }
        });

        // Auto-detection is off, so the only external subtitle is the slave added below.
        media.addOption(":no-sub-autodetect-file");

        playerService.setMedia(media);

        if (subtitleUri != null)
            playerService.addSlave(IMedia.Slave.Type.Subtitle, subtitleUri, true);

        playerService.play();


        // The host's mirror control is synced with the stored preference that updateRotation
        // keeps.
        if (getActivity() instanceof VideoPlayActivity) {
            ((VideoPlayActivity) getActivity()).setMirrorState(
                    MyPreferences.Pref.getMirrorMode(getActivity()) == 1
            );
        }

    }

    /**
     * Like the other host helpers here, it does nothing unless the activity is a VideoPlayActivity
     * and swallows any exception.
     */
    private void updateActivityProgress(int duration) {
        try {
            if (getActivity() instanceof VideoPlayActivity)
                ((VideoPlayActivity) getActivity()).setDuration(duration);
        } catch (Exception e) {

        }
    }

    /**
     * Updates both the saved play time in mediaData, which onPause writes to the database, and the
     * host's progress display.
     */
    private void setCurrentPosition(int position) {
        if (mediaData
                != null) {
            mediaData
                    .setSeek(position);
        }

        try {
            if (getActivity() instanceof VideoPlayActivity)
                ((VideoPlayActivity) getActivity()).setProgressTime(position);
        } catch (Exception e) {

        }
    }

    /**
     * In glass mode the subtitle view takes half the container width, for example 960 of 1920.
     * Before measurement, when the width is 0, it is left alone. Projection 209 in normal display
     * mode sizes the video to its aspect ratio, and every other case fills the parent.
     */
    private void updateVideoLayout() {
        try {
            if (getVrLibrary() != null) {
                try {
                    if (surfaceContainer != null && subtitleView != null && surfaceContainer.getMeasuredWidth() > 0) {
                        if (getVrLibrary().getDisplayMode() == MDVRLibrary.DISPLAY_MODE_GLASS) {
                            subtitleView.setLayoutParams(new FrameLayout.LayoutParams(surfaceContainer.getMeasuredWidth() / 2, ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            subtitleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }
                } catch (Exception e) {
                }

                // 209: flat plane projection
                if (getVrLibrary().getDisplayMode() == MDVRLibrary.DISPLAY_MODE_NORMAL && getVrLibrary().getProjectionMode() == 209) {
                    setVideoSize(videoWidth, videoHeight);
                } else {
                    resetVideoSize();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the playing state to the host's play/pause control.
     */
    private void setActivityControlsShown(boolean shown) {
        try {
            if (getActivity() instanceof VideoPlayActivity)
                ((VideoPlayActivity) getActivity()).setPlayPauseState(shown);
        } catch (Exception e) {
        }
    }

    /**
     * Pinch, touch and eye-pick state are reset before the display mode switches, and
     * anti-distortion follows the glass flag. The layout is redone afterwards because subtitle
     * width and video sizing depend on the display mode.
     */
    @Override
    public void setGlassMode(boolean glass) {
        try {
            if (vrLibrary != null) {
                int mode = glass ? MDVRLibrary.DISPLAY_MODE_GLASS : MDVRLibrary.DISPLAY_MODE_NORMAL;
                if (vrLibrary != null) {
                    vrLibrary.resetPinch();
                    vrLibrary.resetTouch();
                    vrLibrary.resetEyePick();

                    vrLibrary.switchDisplayMode(getActivity(), mode);
                    vrLibrary.setAntiDistortionEnabled(glass);
                }
            }

            updateVideoLayout();
        } catch (Exception e) {

        }

    }

    /**
     * False once playback has ended, so the host can tell whether the item has a position worth
     * resuming.
     */
    @Override
    public boolean isResumable() {
        return !skipHistory;
    }

    @Override
    public void pausePlayback() {
        if (playerService
                != null) {

            playerService
                    .pause();
        }
    }

    @Override
    public void resumePlayback() {
        if (playerService
                != null) {

            playerService
                    .play();
        }
    }

    /**
     * Delegates to the service and, unlike stopPlayer, leaves the stored video size unchanged.
     */
    @Override
    public void stopAndReset() {
        if (playerService != null) {
            playerService.stopAndReset();
        }
    }

    /**
     * With 360 on, the stored projectionMode is applied, and with it off projection 209 is
     * applied. Either way the pinch is reset and enabled again, and the layout follows.
     */
    @Override
    public void setMode360(boolean mode360) {
        try {
            if (vrLibrary != null) {
                vrLibrary.resetPinch();
                vrLibrary.resetTouch();
                vrLibrary.resetEyePick();
                if (mode360) {
                    vrLibrary.switchProjectionMode(getActivity(), projectionMode);
                    vrLibrary.resetPinch();
                    vrLibrary.setPinchEnabled(true);
                } else {
                    vrLibrary.switchProjectionMode(getActivity(), 209);
                    vrLibrary.resetPinch();
                    vrLibrary.setPinchEnabled(true);
                }

            }

            updateVideoLayout();
        } catch (Exception e) {

        }
    }

    /**
     * Must be given non-null data with a URL before the view is created, because httpSource and
     * mediaData are read from there on. The http flag is also stored on the data.
     */
    @Override
    public void setPictureChoice(MakePictureChoiceData data) {
        mediaData = data;
        httpSource = HttpVideoUrlParser.isHttpUrl(data.getData());

        mediaData.setHttp(httpSource);

    }

    /**
     * time is in milliseconds and becomes a fraction of the duration. For example, 45000 of 90000
     * gives 0.5. The seek is stored even before the service connects.
     */
    @Override
    public void seekToTime(float time) {
        mediaData
                .setSeek((int) time);
        if (playerService != null) {
            playerService
                    .setPosition(time / mediaData.getDuration());
        }
    }

    /**
     * Null before the service connects or while it holds no media.
     */
    @Override
    public Uri getVideoUri() {
        if (playerService == null) {
            return null;
        } else if (playerService.getMedia() == null) {
            return null;
        } else {
            return playerService.getMedia().getUri();
        }
    }

    public MDVRLibrary getVrLibrary() {
        return vrLibrary;
    }

    /**
     * The encoding is stored on the data and passed to initPlayer, the callback is
     * registered again, and the outputs are rewired. A media is loaded only when none is prepared.
     */
    @Override
    public void setSubtitleEncoding(String encoding) {
        // The encoding stored here is what addSubtitleFile finds already set, so a later detection
        // does not overwrite it.
        mediaData.setSubEncode(encoding);
        findSubtitleFile();
        playerService.initPlayer(true, encoding);
        playerService.setVolume(100);
        playerService.addCallback(playerCallback);
        IVLCVout vout = playerService.getVLCVout();
        try {
            vout.detachViews();
        } catch (Exception e) {

        }
        vout.setVideoSurface(videoSurface, null);

        if (subtitleView != null)
            vout.setSubtitlesView(subtitleView);

        playerService.attachVoutCallback();
        vout.attachViews(this);
        // An item the service already holds keeps playing, and a missing or different item is
        // loaded after this method returns.
        if (playerService.getMedia() == null || !playerService.isSameData()) {
            LogManager.debug("munz", "new Load start");
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaData != null) {
                            try {
                                loadMediaAsync(mediaData);
                            } catch (Exception e) {

                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * The first argument to initPlayer is true when the service holds no media or different data,
     * and false when it already holds this item. The callback is registered each time the player
     * is prepared.
     */
    private void startPlayer() {
        if (playerService == null || mediaData == null)
            return;

        if (playerService.getMedia() == null || !playerService.isSameData()) {
            playerService.initPlayer(true, mediaData.getSubEncode());
        } else {
            playerService.initPlayer(false, mediaData.getSubEncode());
        }
        playerService.setVolume(100);
        playerService.addCallback(playerCallback);
    }

    /**
     * Fits the video's aspect ratio inside the window's decor size. For example, a 1920x1080 video
     * on a 1080x1920 portrait decor has a ratio of 1.778 against 0.5625, so the height becomes
     * 1080 / 1.778, about 607, giving 1080x607. The renderer is then switched to projection 209
     * with these sizes.
     */
    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (videoWidth * videoHeight <= 1 || videoView == null) return;

        // get screen size
        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();

        // make the decor size match the current orientation
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The decor size can lag the orientation, so width and height are swapped when they
        // disagree with it. For example, 1920x1080 while portrait becomes 1080x1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) videoWidth / (float) videoHeight;
        float screenAR = (float) w / (float) h;

        // A wider video keeps the screen width and shrinks the height. A taller video keeps the
        // height and shrinks the width.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // set display size
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        videoView.setLayoutParams(lp);
        videoView.invalidate();
        if (subtitleView != null)
            subtitleView.invalidate();

        // Mirroring is applied again after the resize.
        updateRotation();

        MDVRLibrary library =
                vrLibrary;

        if (library != null) {
            library.switchProjectionMode(getActivity(), 209, videoWidth, videoHeight, getActivity().getWindow().getDecorView().getWidth(), getActivity().getWindow().getDecorView().getHeight(), isPortrait);
        }
    }

    /**
     * Undoes setVideoSize by letting the renderer view fill its parent. videoView must already be
     * set.
     */
    private void resetVideoSize() {
        // set display size
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(lp);
        videoView.invalidate();
        if (subtitleView != null)
            subtitleView.invalidate();
    }

    @Override
    public void setDistortionScale(float scale) {
        LogManager.debug("xxx", "setScale : " + scale);
        // Changes the scale on the config object that the renderer was built with.
        if (barrelConfig != null) {
            barrelConfig.setScale(scale);
        }
    }

    @Override
    public void setSubtitleFile(File file) {
        // A null or missing file does nothing. Otherwise playback pauses, the current subtitle
        // track is turned off and cleared in mediaData, and all slaves are removed. The new file
        // is then added and playback resumes.
        if (file != null && file.exists()) {
            playerService.pause();
            mediaData.setCurrentTrack(-1);
            playerService.selectSpuTrack(-1);
            playerService.getMedia().clearSlaves();
            addSubtitleFile(file);

            if (subtitleUri != null)
                playerService.addSlave(IMedia.Slave.Type.Subtitle, subtitleUri, true);

            playerService.play();
        }
    }

    /**
     * seek is a signed offset in milliseconds. For example, a play time of 60000 and a seek of
     * -10000 give 50000, which is then applied through seekToTime.
     */
    @Override
    public void seekBy(int seek) {
        if (mediaData
                != null) {
            mediaData
                    .setSeek(mediaData
                            .getSeek() + seek);
            try {
                if (getActivity() instanceof VideoPlayActivity)
                    ((VideoPlayActivity) getActivity()).setProgressTime(
                            (int) mediaData.getSeek()
                    );

                // Goes through seekToTime, so the new time is turned into a fraction of the
                // duration.
                seekToTime(mediaData
                        .getSeek());
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void setMirrored(boolean mirrored) {
        // updateRotation applies the new state at once and saves it to preferences.
        flipped = mirrored;
        updateRotation();
    }

    /**
     * Audio-only content goes to finishRunnable after 100 ms, and that runnable finishes the
     * activity if the check still holds. Otherwise the service starts its popup at the current
     * position and the activity is finished. finishing is set first, so onDestroy leaves the
     * service running.
     */
    @Override
    public void switchToPopup() {

        try {
            if (uiHandler != null && playerService != null && playerService.getVideoTracksCount() < 1 && playerService.getAudioTracksCount() > 0) {
                uiHandler.removeCallbacks(finishRunnable);
                uiHandler.postDelayed(finishRunnable, 100);
            } else {
                finishing = true;
                playerService.startPopup(playerService.getPosition());

                getActivity().finish();
            }
        } catch (Exception e) {
            LogManager.debug("munz", "switchPopup " + e.toString());
        }

    }

    @Override
    public void showSubtitleTracks() {
        // Until the first Playing has read the track list, the selector is not shown.
        if (trackDescriptions == null)
            return;

        // The selected row is the index of the current track id, or 0 when the id is not listed.
        // For example, ids -1, 2 and 5 with current 5 give row 2.
        int track = playerService.getSpuTrack();
        int selectedTrack = 0;

        int i = 0;
        final ArrayList<String> titleStrings = new ArrayList<>();
        final int[] trackIds = new int[trackDescriptions.length];
        for (MediaPlayer.TrackDescription td : trackDescriptions) {
            titleStrings.add(td.name);
            trackIds[i] = td.id;
            if (track == td.id)
                selectedTrack = i;
            i++;
        }

        // show track selector
        CheckBoxListReAdapter adapter = new CheckBoxListReAdapter(getActivity(), selectedTrack, titleStrings);
        final Dialog audioDialog;
        final RecyclerView audioDialogListView;
        final FrameLayout parent = new FrameLayout(getActivity());
        audioDialogListView = new RecyclerView(getActivity());
        audioDialogListView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        audioDialogListView.setAdapter(adapter);
        parent.addView(audioDialogListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final int checkedItem = selectedTrack;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.q)
                .setView(parent);
        audioDialog = builder.create();
        audioDialog.show();
        audioDialogListView.getLayoutManager().scrollToPosition(checkedItem);
        adapter.setCallback(new CheckBoxListReAdapter.Callback() {
            @Override
            public void onItemClick(final int position) {
                if (audioDialog != null)
                    audioDialog.dismiss();

                // A click outside the id array is ignored.
                if (trackIds == null || position >= trackIds.length)
                    return;

                if (playerService != null) {
                    // The id the player reports after a successful selection is stored, so the
                    // next Playing event reapplies it.
                    if (playerService.selectSpuTrack(trackIds[position])) {
                        mediaData
                                .setCurrentTrack(playerService.getSpuTrack());
                    }
                }

            }
        });
    }

    /**
     * Detects the file's text encoding, and a UTF-16 file is converted to a UTF-8 copy and
     * detected again. subtitleUri points to that copy when it exists and to the original file
     * otherwise. On first use a transparent subtitle SurfaceView is created on top of the video.
     * Any exception stops the method and leaves the state reached so far.
     */
    private void addSubtitleFile(File file) {
        try {
            if (file != null && file.exists()) {
                LogManager.debug("munxx", "subtitle add : " + Uri.parse(AndroidMediaUtils.getFilePath(
                        getActivity(), Uri.parse(file.getAbsolutePath()))).toString());
                String encoding = FileEncoder.detectEncoding(file);

                LogManager.debug("munxx", "subtitle text encode : " + encoding);

                String tempPath = null;
                if (encoding.contains("UTF-16")) {
                    try {
                        tempPath = FileEncoder.convertToUtf8(getActivity(), file, encoding);

                        LogManager.debug("munxx", "subtitle parsingpath : " + tempPath);
                        encoding = FileEncoder.detectEncoding(new File(tempPath));
                    } catch (Exception e) {
                        LogManager.debug("munxx", "subtitle encode Exception : " + e.toString());
                    }
                }

                // The detected encoding is used only when none has been chosen yet, so an encoding
                // set through setSubtitleEncoding wins.
                if (TextUtils.isEmpty(mediaData.getSubEncode())) {
                    String subEncoding = FileEncoder.toSubtitleEncoding(encoding);

                    mediaData.setSubEncode(subEncoding);
                }

                if (!TextUtils.isEmpty(tempPath) && new File(tempPath).exists()) {
                    subtitleUri = Uri.fromFile(new File(tempPath));
                } else {
                    subtitleUri = Uri.fromFile(file);
                }

                LogManager.debug("munxx", "subtitle end : " + subtitleUri.toString());

                if (subtitleView == null) {
                    subtitleView = new SurfaceView(getActivity());

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER;
                    // The subtitle view is centred over the renderer inside the same container.
                    surfaceContainer.addView(subtitleView, lp);

                    // Stacked above the video surface with a transparent format, so only the
                    // subtitle text covers the picture.
                    if (subtitleUri != null) {
                        subtitleView.setZOrderMediaOverlay(true);
                        subtitleView.setZOrderOnTop(true);
                        subtitleView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks in the media file's folder for a file with the same base name and a subtitle
     * extension, for example movie.srt beside movie.mkv, and adds the first match. Both names are
     * URL-encoded before they are compared. A path with no existing parent folder does nothing.
     */
    private void findSubtitleFile() {
        try {
            File currentMediaFile = new File(AndroidMediaUtils.getFilePath(getActivity(), Uri.parse(mediaData.getData())));
            final String fileNameWithoutExtension = URLEncoder.encode(Utils.removeFileExtension(currentMediaFile.getName(), true), "UTF-8");
            LogManager.debug("munxx", "subtitle name : " + fileNameWithoutExtension);

            File[] files;
            File parentFile = currentMediaFile.getParentFile();

            if (parentFile != null && parentFile.exists() && parentFile.isDirectory())
                files = parentFile.listFiles();
            else
                return;

            for (File file : files) {
                try {
                    String nameWithoutExtension = Utils.removeFileExtension(file.getName(), true);
                    if (nameWithoutExtension != null) {
                        nameWithoutExtension = URLEncoder.encode(
                                nameWithoutExtension, "UTF-8");

                        if (nameWithoutExtension != null && fileNameWithoutExtension != null &&
                                fileNameWithoutExtension.equals(nameWithoutExtension)) {
                            String ext = Utils.getFileExtension(file.getName());
                            LogManager.debug("munxx", "ext : " + ext);

                            // The extension is compared with a dot prepended, the same form
                            // parseMediaItems uses against libVLC's Extensions sets.
                            if (Extensions.SUBTITLES.contains("." + ext)) {
                                addSubtitleFile(file);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogManager.debug("munxx", "subtitle 2 : " + e.toString());
                }
            }
        } catch (Exception e) {
            LogManager.debug("munxx", "subtitle : " + e.toString());
        }
    }

    /**
     * The flip state is stored as 1 or 0, so onCreateView restores it and setMirrorState reflects
     * it.
     */
    private void updateRotation() {
        // Nothing happens while the fragment is detached or before the renderer view exists.
        if (isAdded() && videoView != null) {
            if (flipped) {
                videoView.setRotationY(180);
                MyPreferences.Pref.setMirrorMode(getActivity(), 1);
            } else {
                videoView.setRotationY(0);
                MyPreferences.Pref.setMirrorMode(getActivity(), 0);
            }

        }

    }

    /**
     * The loading view's visibility is set only when it differs, and exceptions are ignored. The
     * same holds for hideLoading.
     */
    public void showLoading() {
        try {
            if (rootView.findViewById(R.id.e1).getVisibility() != View.VISIBLE)
                rootView.findViewById(R.id.e1).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void hideLoading() {
        try {
            if (rootView.findViewById(R.id.e1).getVisibility() != View.GONE)
                rootView.findViewById(R.id.e1).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Passed to libVLC as the ignore-filetypes option in parseMediaItems, so image files are not
     * listed.
     */
    private String imageExtensions = "jpg,jpeg,ljpg,gif,png,bmp";

    private final int switchDelayMs = 3000;

    /**
     * Shown only while the fragment is still added and the source is http. OK and cancel do the
     * same thing: they go back through the host, or on any other activity they stop the player,
     * run onDestroy and finish.
     */
    private Runnable exitDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isAdded() && httpSource) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(R.string.c)
                            .setMessage(R.string.v)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (getActivity() instanceof VideoPlayActivity) {
                                            ((VideoPlayActivity) getActivity()).onBackPressed();
                                        } else {
                                            try {
                                                stopPlayer();
                                            } catch (Throwable e) {
                                            }
                                            try {
                                                onDestroy();
                                            } catch (Throwable e) {
                                            }
                                            getActivity().finish();
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    try {
                                        if (getActivity() instanceof VideoPlayActivity) {
                                            ((VideoPlayActivity) getActivity()).onBackPressed();
                                        } else {
                                            try {
                                                stopPlayer();
                                            } catch (Throwable e) {
                                            }
                                            try {
                                                onDestroy();
                                            } catch (Throwable e) {
                                            }
                                            getActivity().finish();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });

                    builder.create().show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Values of -1 or less keep the stored projection. 360 mode is then applied again only when
     * the current projection is not 209, so a flat view stays flat and only the stored choice
     * changes.
     */
    @Override
    public void selectProjection(int projectionMode) {
        if (projectionMode > -1) {
            this.projectionMode = projectionMode;
        }
        setMode360(getVrLibrary().getProjectionMode() != 209);
    }

    @Override
    public void onClick(View v) {
        // The overlay view shows or hides the host's controls, like a tap on the renderer.
        switch (v.getId()) {
            case R.id.e2: {
                try {
                    if (getActivity() instanceof VideoPlayActivity)
                        ((VideoPlayActivity) getActivity()).toggleControls();
                } catch (Exception e) {
                }
            }
            break;
        }
    }

    /**
     * The renderer is told about the new orientation, and the layout is redone for the new decor
     * size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (vrLibrary != null) {
            vrLibrary.onOrientationChanged(getActivity());
        }
        updateVideoLayout();
    }

    /**
     * The layout is inflated once and kept, but views are looked up and a new renderer is built on
     * every call. flipped is read from preferences before initMediaView, so the mirror state is
     * known when the renderer is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (!viewInflated) {
            if (rootView == null)
                rootView = inflater.inflate(R.layout.r, container, false);

            hostActivity = getActivity();
            viewInflated = true;
        }

        progressDialog = new ProgressDialog(getActivity());

        videoView = rootView.findViewById(R.id.P);

        surfaceContainer = rootView.findViewById(R.id.s0);
        rootView.findViewById(R.id.e2).setOnClickListener(this);
        flipped = MyPreferences.Pref.getMirrorMode(getActivity()) == 1;

        initMediaView();

        return rootView;
    }

    /**
     * The callback is removed before stopping, so later events do not reach this fragment. When
     * finishing, the player and the service keep running for the popup or audio playback, and only
     * the connection is closed.
     */
    @Override
    public void onDestroy() {
        try {
            if (urlParser != null) {
                urlParser.cancel();
            }
        } catch (Exception e) {
        }

        if (vrLibrary != null) {
            vrLibrary.onDestroy();
        }
        if (playerService != null)
            playerService
                    .removeCallback(playerCallback);

        // finishing is set by finishRunnable and switchToPopup just before the activity finishes.
        if (!finishing)
            stopPlayer();

        if (serviceClient != null)
            serviceClient.disconnect();

        if (!finishing && serviceClient != null)
            VlcPlayerService.Client.stopService2(getActivity());
        super.onDestroy();
    }

    /**
     * A layout with zero width or height is ignored, which keeps the last real size.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0)
            return;

        videoWidth = width;
        videoHeight = height;
        updateVideoLayout();
    }

    /**
     * Local files save the play time when playback has not ended and a duration is known, while
     * http sources do not. Unless finishing, playback pauses and the outputs detach, so the
     * surface can go away while the service keeps its state.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (!skipHistory && mediaData != null && !TextUtils.isEmpty(mediaData.getData()) && mediaData.getDuration() > 0 && !httpSource) {
                DBManager.getInstance(getActivity()).addSeek(mediaData.getData(), mediaData.getDuration(), mediaData.getSeek());
            }
        } catch (Exception e) {
        }

        try {
            if (playerService != null) {
                savedPosition = playerService.getPosition();

                if (!finishing) {
                    playerService.pause();
                    playerService.getVLCVout().detachViews();
                }
            }

            if (vrLibrary != null) {
                vrLibrary.onPause(getActivity());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works only when the service holds media. The outputs are wired again, then playback seeks to
     * the fraction saved in onPause and resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (playerService != null && playerService.getMedia() != null) {

                if (videoSurface != null)
                    playerService.getVLCVout().setVideoSurface(videoSurface, null);

                if (subtitleView != null)
                    playerService.getVLCVout().setSubtitlesView(subtitleView);

                playerService.getVLCVout().attachViews(this);

                playerService.setPosition(savedPosition);

                playerService.play();
            }

            if (vrLibrary != null) {
                vrLibrary.onResume(getActivity());
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Only an existing favourite for dataUrl is changed. It gets the current title, thumbnail and
     * web address, and only when videoInfo has a title or thumbnail.
     */
    private void saveVideoHistory(VideoInfo videoInfo, final String dataUrl) {
        Map<String, Object> video = new HashMap<>();
        if (!TextUtils.isEmpty(videoInfo.getTitle())) {
            video.put("name", videoInfo.getTitle());
        }

        if (!TextUtils.isEmpty(videoInfo.getThumbnail())) {
            video.put("thumbnail", videoInfo.getThumbnail());
        }

        String webUrl = "";
        video.put("data", dataUrl);
        video.put("count", 0);
        video.put("date", System.currentTimeMillis());

        if (mediaData != null && !TextUtils.isEmpty(mediaData.getWeb())) {
            video.put("web", mediaData.getWeb());
            webUrl = mediaData.getWeb();
        }

        // An http source without a separate web address uses its data URL as the web address.
        if (httpSource && TextUtils.isEmpty(webUrl)) {
            webUrl = mediaData.getData();
        }

        if (!TextUtils.isEmpty(videoInfo.getThumbnail()) || !TextUtils.isEmpty(videoInfo.getTitle())) {
            try {
                ArrayList list = DBManager.getInstance(getActivity()).getFavorites(dataUrl);
                if (list != null && list.size() > 0) {
                    DBManager.getInstance(getActivity()).addFavoriteWithWeb(dataUrl, videoInfo.getTitle(), videoInfo.getThumbnail(), webUrl);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Updates an existing favourite like saveVideoHistory, then looks up the server entries for
     * the current language whose data equals dataUrl. Each match gets a non-empty name and
     * thumbnail and a count increment. With no match, or when the query is cancelled, a new entry
     * with count 0 and the current time is pushed.
     */
    private void recordPlayCount(final VideoInfo videoInfo, final String dataUrl) {
        final Map<String, Object> video = new HashMap<>();
        if (!TextUtils.isEmpty(videoInfo.getTitle())) {
            video.put("name", videoInfo.getTitle());
        }

        if (!TextUtils.isEmpty(videoInfo.getThumbnail())) {
            video.put("thumbnail", videoInfo.getThumbnail());
        }

        String webUrl = "";

        if (mediaData != null && !TextUtils.isEmpty(mediaData.getWeb())) {
            video.put("web", mediaData.getWeb());
            webUrl = mediaData.getWeb();
        }

        // The data URL is stored as the web address in the pushed entry when no web address was
        // given.
        if (httpSource && TextUtils.isEmpty(webUrl)) {
            webUrl = mediaData.getData();
            video.put("web", webUrl);
        }

        video.put("data", dataUrl);
        video.put("count", 0);
        video.put("date", System.currentTimeMillis());

        if (!TextUtils.isEmpty(videoInfo.getThumbnail()) || !TextUtils.isEmpty(videoInfo.getTitle())) {
            try {
                ArrayList list = DBManager.getInstance(getActivity()).getFavorites(dataUrl);
                if (list != null && list.size() > 0) {
                    DBManager.getInstance(getActivity()).addFavoriteWithWeb(dataUrl, videoInfo.getTitle(), videoInfo.getThumbnail(), webUrl);
                }
            } catch (Exception e) {
            }
        }

        FirebaseInstance.getDatabaseReference().child("server")
                .child(MainActivity.language)
                .orderByChild("data").equalTo(dataUrl)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot snapshot) {
                        if (snapshot != null && snapshot.getValue() != null) {
                            try {
                                final HashMap<String, HashMap<String, Object>> videos = (HashMap<String, HashMap<String, Object>>) snapshot.getValue(true);
                                if (videos != null) {
                                    for (String key : videos.keySet()) {
                                        LogManager.debug("mun", key + " | " + videos.get(key));
                                        HashMap<String, Object> video = videos.get(key);
                                        try {
                                            long count = (long) video.get("count");
                                        } catch (Exception e) {
                                        }

                                        // Only non-empty title and thumbnail values overwrite the
                                        // stored entry's fields.
                                        if (!TextUtils.isEmpty(videoInfo.getTitle())) {
                                            FirebaseInstance.getDatabaseReference().child("server")
                                                    .child(MainActivity.language)
                                                    .child(key).child("name").setValue(videoInfo.getTitle());
                                        }

                                        if (!TextUtils.isEmpty(videoInfo.getThumbnail())) {
                                            FirebaseInstance.getDatabaseReference().child("server")
                                                    .child(MainActivity.language)
                                                    .child(key).child("thumbnail").setValue(videoInfo.getThumbnail());
                                        }

                                        // The count is changed in a transaction, so plays recorded
                                        // at the same moment from different devices are not lost.
                                        FirebaseInstance.getDatabaseReference().child("server")
                                                .child(MainActivity.language)
                                                .child(key).child("count")
                                                .runTransaction(new Transaction.Handler() {

                                                    @Override
                                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                                        // Firebase may run this handler more than once, so
                                                        // it only derives the new value. null from getValue()
                                                        // gives setValue(0), a negative value gives setValue(0),
                                                        // and anything else gives setValue(value + 1), so 4
                                                        // becomes 5.
                                                        if (mutableData.getValue() == null) {
                                                            LogManager.debug("mun", "vvvvvv => null");
                                                            mutableData.setValue(0);
                                                            return Transaction.success(mutableData);
                                                        } else {
                                                            long d = (long) mutableData.getValue();
                                                            LogManager.debug("mun", "vvvvvv => " + d);
                                                            if (d < 0) {
                                                                mutableData.setValue(0);
                                                                return Transaction.success(mutableData);
                                                            }

                                                            mutableData.setValue(d + 1);
                                                            return Transaction.success(mutableData);
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // No entry matched, so a new one is created under a generated key with
                            // the map built above.
                            FirebaseInstance.getDatabaseReference().child("server")
                                    .child(MainActivity.language)
                                    .push().setValue(video);
                        }
                    }

                    // A cancelled query also pushes a new entry, so this play is still recorded.
                    @Override
                    public void onCancelled(DatabaseError e) {
                        FirebaseInstance.getDatabaseReference().child("server")
                                .child(MainActivity.language)
                                .push().setValue(video);
                    }
                });

    }
}
