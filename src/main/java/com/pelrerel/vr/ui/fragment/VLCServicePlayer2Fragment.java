/*
 * Hosts a LibVLC video layout and drives playback through a bound player service. onCreateView
 * connects to the service; once it connects, the fragment looks for a subtitle file beside the
 * video, initialises the player and attaches the layout. It then either resumes the media the
 * service already holds or calls loadAndPlay. loadAndPlay resolves the source off the main thread,
 * trying DLParser for HTTP URLs and otherwise LibVLC sub-item parsing, then hands a Media to
 * playMedia on the main thread. Player events arrive in playerCallback, which updates the host
 * activity, records plays locally and in Firebase, picks subtitle tracks and chains or ends
 * playback. pictureData holds the shared seek, duration, track and encoding, so setPictureChoice
 * has to run before playback events arrive.
 */
package com.pelrerel.vr.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import mun.common.manager.LogManager;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IMediaList;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.Extensions;
import org.videolan.libvlc.util.VLCVideoLayout;
import org.videolan.medialibrary.media.MediaWrapper;

import utils.org.mozilla.universalchardet.FileEncoder;

/**
 * Implements the VLC vout layout and surface callbacks, but onNewVideoLayout is the only one of
 * them with a body; clicks are handled for the e2 view only.
 */
public class VLCServicePlayer2Fragment extends VLCBaseFragment implements View.OnClickListener, IVLCVout.OnNewVideoLayoutListener, IVLCVout.Callback {
    /**
     * Captured once, on the first onCreateView; parseMediaList builds its own LibVLC instance from
     * this activity.
     */
    protected Activity hostActivity;
    protected View rootView;
    /**
     * Created with the looper of the thread that constructs the fragment; errorTask,
     * switchPopupTask and the deferred play and load runnables are all scheduled on it.
     */
    protected Handler handler = new Handler();
    /**
     * Guards inflation so later onCreateView calls reuse the same rootView instead of inflating
     * again.
     */
    protected boolean viewCreated = false;
    /**
     * setDistortionScale changes it only when it is non-null.
     */
    BarrelDistortionConfig barrelConfig;
    /**
     * Set by onNewVideoLayout from non-zero sizes and reset to 0 by releasePlayer.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Player position as a fraction, saved in onPause and handed back to setPosition in onResume.
     */
    private float savedPosition = 0;
    /**
     * Set by stopPlayback2 when local playback ends; isResumable returns its negation, and onPause
     * stops saving the seek once it is true.
     */
    private boolean stopped = false;
    /**
     * True when pictureData's data is an HTTP URL, as decided in setPictureChoice. It selects
     * sub-item chaining, Firebase recording and the error dialog over local seek saving and
     * auto-advance.
     */
    private boolean remote = false;
    /**
     * Filled by loadSubtitleFile and added as a subtitle slave in playMedia and setSubtitleFile;
     * it keeps its value across later loads until another subtitle file replaces it.
     */
    private Uri subtitleUri = null;
    /**
     * Mirror flag: onCreateView reads it from preferences, setMirrored writes it, and
     * refreshSettings applies it to the layout and stores it.
     */
    private boolean prefEnabled = false;
    /**
     * Shared playback state for the current item; the event callbacks, onPause, seekBy and
     * seekToTime read and write its seek, duration, current track and subtitle encoding.
     */
    private MakePictureChoiceData pictureData;
    /**
     * Set just before the activity is finished for the popup path; onPause then keeps the player
     * running with its views attached, and onDestroy neither stops the player nor the service.
     */
    boolean finishing = false;
    private ProgressDialog progressDialog;
    private VLCVideoLayout videoLayout;
    /**
     * Null until the service client reports onConnected; most methods check for null, but
     * setSubtitleFile, setSubtitleEncoding and showSubtitleTracks use it directly.
     */
    VlcPlayerService playerService;
    private VlcPlayerService.Client serviceClient;
    /**
     * Null until the first Playing event, which is how that branch tells a first Playing from a
     * later one; showSubtitleTracks returns early while it is null.
     */
    private MediaPlayer.TrackDescription[] trackDescriptions;
    /**
     * Registered with the service in setupPlayer and setSubtitleEncoding, and removed in onDestroy
     * so a destroyed fragment receives no further events.
     */
    VlcPlayerService.Callback playerCallback = new VlcPlayerService.Callback() {
        String tag = "event";
        // Lets initPlaybackState run once per load; EndReached sets it back to true before
        // chaining to a sub-item.
        boolean firstRun = true;
        // Set once this load's play is recorded, so a resume after a pause is not counted again.
        boolean recorded = false;

        // Removes a pending errorTask. Almost every event calls it, so an error dialog scheduled
        // after EncounteredError or EndReached is dropped if any other event arrives within
        // retryDelayMs.
        private void cancelPendingCallbacks() {
            try {
                if (handler != null && errorTask != null) handler.removeCallbacks(errorTask);
            } catch (Exception e) {
            }
        }

        // Restores the saved position on the first MediaChanged of a load. Duration is set before
        // seekToTime because seekToTime divides the seek by it; for example, a seek of 30000 and a
        // duration of 120000 give position 0.25. The method is synchronized, and firstRun makes
        // repeated calls no-ops.
        private synchronized void initPlaybackState() {
            if (!firstRun) return;
            // A non-positive service length leaves any duration already stored in pictureData in
            // place.
            if (playerService.getLength() > 0)
                pictureData.setDuration(playerService.getLength());
            updateActivityProgress((int) pictureData.getDuration());
            seekToTime(pictureData.getSeek());
            setProgressValue((int) pictureData.getSeek());
            firstRun = false;
        }

        @Override
        public void onPlayerEvent(MediaPlayer.Event event) {
            // Each branch logs and updates state; exceptions from the activity, the database or
            // track calls are swallowed inside the branch so the service's event delivery
            // continues.
            switch (event.type) {
                case MediaPlayer.Event.MediaChanged:
                    LogManager.info(tag, "onEvent: MediaChanged " + playerService.getLength());
                    // Shows the e1 view while the new media opens, then restores duration, seek
                    // and progress once per load.
                    cancelPendingCallbacks();
                    showProgressView();
                    initPlaybackState();
                    break;
                case MediaPlayer.Event.Opening:
                    LogManager.info(tag, "onEvent: Opening " + playerService.getLength());
                    cancelPendingCallbacks();
                    break;
                // Buffering shows the e1 view again; Playing, PositionChanged, Vout and Stopped
                // hide it.
                case MediaPlayer.Event.Buffering:
                    LogManager.info(tag, "onEvent: Buffering");
                    cancelPendingCallbacks();
                    showProgressView();
                    break;
                case MediaPlayer.Event.Playing:
                    LogManager.info(tag, "onEvent: Playing" + playerService.getLength());
                    cancelPendingCallbacks();
                    hideProgressView();
                    // Duration is refreshed on every Playing, because the length may only become
                    // known after the media has opened.
                    if (playerService.getLength() > 0)
                        pictureData.setDuration(playerService.getLength());
                    notifyActivityPlaying(true);
                    updateActivityProgress((int) pictureData.getDuration());
                    try {
                        // Only a remote source goes to the shared feed, once per load; otherwise
                        // the play is saved locally.
                        if (remote && videoInfo != null && playerService.getLength() > 0 && !recorded) {
                            recorded = true;
                            saveRecordRemote(videoInfo, pictureData.getData());
                        } else if (videoInfo != null && playerService.getLength() > 0) {
                            saveRecordLocal(videoInfo, pictureData.getData());
                        }
                    } catch (Exception e) {
                    }
                    // A history row is added on every Playing event; only a remote source passes
                    // the video URL as the web value, and a local one passes an empty string.
                    if (remote && videoInfo != null) {
                        DBManager.getInstance(getActivity()).addHistoryWithWeb(pictureData.getData(), videoInfo.getName(), videoInfo.getThumbnail(), !TextUtils.isEmpty(videoInfo.getUrl()) ? videoInfo.getUrl() : "");
                    } else if (videoInfo != null) {
                        DBManager.getInstance(getActivity()).addHistoryWithWeb(pictureData.getData(), videoInfo.getName(), videoInfo.getThumbnail(), "");
                    }
                    try {
                        LogManager.debug("dbgx", "getSlaves size 2 ======== " + playerService.getMedia().getSlaves().length);
                    } catch (Exception e) {

                    }
                    try {
                        LogManager.debug("dbgx", "Track list get =================== " + playerService.getSpuTrack());
                        // set starts as the track the player has currently selected, which may be
                        // -1.
                        int set = playerService.getSpuTrack();
                        // A stored -1 is filled in only at the first Playing; after that it is the
                        // "Disable" the user chose.
                        boolean firstPlaying = trackDescriptions == null;
                        boolean storedListed = false;
                        trackDescriptions = playerService.getSpuTracks();
                        // The loop leaves set at the lowest id other than -1, among the listed
                        // tracks and the current one. For example, current 3 with tracks -1, 2 and
                        // 5 gives 2; current -1 with tracks -1, 4 and 7 gives 4.
                        for (MediaPlayer.TrackDescription track : trackDescriptions) {
                            LogManager.debug("dbgx", "Track : " + track.id + " , " + track.name);
                            if (track.id != -1 && (set == -1 || set > track.id)) set = track.id;
                            if (track.id == pictureData.getCurrentTrack()) storedListed = true;
                        }
                        // A listed stored id is selected again; one that is not listed, or -1 at
                        // the first Playing, is replaced by set. A null track list throws inside
                        // the loop and the catch below swallows it.
                        if (set != -1 && (firstPlaying && pictureData.getCurrentTrack() == -1 || !storedListed)) {
                            LogManager.debug("dbgx", "Track seleted : " + set);
                            boolean isChange = playerService.selectSpuTrack(set);
                            pictureData.setCurrentTrack(set);
                            LogManager.debug("dbgx", "Track seleted : " + isChange + " =================== ");
                        } else if (pictureData.getCurrentTrack() != -1 && storedListed) {
                            playerService.selectSpuTrack(pictureData.getCurrentTrack());
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // When the media carries slaves, such as the subtitle added in playMedia,
                        // the host activity's setLoadingVisible is called with true.
                        if (playerService.getMedia().getSlaves().length > 0 && getActivity() instanceof VideoPlayActivity) {
                            ((VideoPlayActivity) getActivity()).setLoadingVisible(true);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case MediaPlayer.Event.Paused:
                    LogManager.info(tag, "onEvent: Paused");
                    cancelPendingCallbacks();
                    break;
                case MediaPlayer.Event.Stopped:
                    // Stopped only hides the e1 view and resets the play button state; it cancels
                    // no pending task.
                    LogManager.info(tag, "onEvent: Stopped " + playerService.getLength());
                    hideProgressView();
                    notifyActivityPlaying(false);
                    break;
                // For a remote source, a sub-item of the finished media is played next and
                // firstRun is reset so duration and seek are initialised again, and recorded so
                // that play is recorded too. Otherwise the
                // saved seek is cleared so the next open starts at 0, and playback is marked
                // stopped.
                case MediaPlayer.Event.EndReached: {
                    LogManager.info(tag, "onEvent: EndReached " + playerService.getLength());
                    cancelPendingCallbacks();
                    // Returns null for a local source. For a remote one it also releases the
                    // service's current media reference and copies the sub-item's title and
                    // thumbnail into videoInfo.
                    final MakePictureChoiceData data = buildMediaChoiceDataAndRelease();

                    if (remote && data != null && !TextUtils.isEmpty(data.getData())) {
                        firstRun = true;
                        recorded = false;
                        loadAndPlay(data);
                    } else {
                        try {
                            // The stored seek is cleared only for a non-empty data string, so the
                            // next open of the same item starts at 0.
                            if (pictureData != null && !TextUtils.isEmpty(pictureData.getData())) {
                                pictureData.setSeek(0);
                                DBManager.getInstance(getActivity()).removeSeek(pictureData.getData());
                            }
                        } catch (Exception e) {
                        }
                        stopPlayback2();
                        // A remote source that ended with no sub-item and never reported a length
                        // is treated as a failed load, and the error dialog is scheduled after
                        // retryDelayMs.
                        if (remote && playerService.getLength() <= 0) {
                            if (handler != null && errorTask != null) {
                                handler.postDelayed(errorTask, retryDelayMs);
                            }
                        }
                    }
                }
                break;
                case MediaPlayer.Event.EncounteredError:
                    LogManager.info(tag, "onEvent: EncounteredError " + playerService.getLength());
                    cancelPendingCallbacks();
                    // Same rule as at EndReached: cancelling first keeps a single errorTask
                    // pending, and a later event within 3000 ms cancels it again.
                    if (remote && playerService.getLength() <= 0) {
                        if (handler != null && errorTask != null) {
                            handler.postDelayed(errorTask, retryDelayMs);
                        }
                    }
                    break;
                case MediaPlayer.Event.TimeChanged:
                    LogManager.info(tag, "onEvent: TimeChanged");
                    cancelPendingCallbacks();
                    break;
                case MediaPlayer.Event.PositionChanged:
                    LogManager.info(tag, "onEvent: PositionChanged" + event.getPositionChanged() + "/" + pictureData.getDuration());
                    cancelPendingCallbacks();
                    hideProgressView();
                    try {
                        // The event carries a position fraction, which is multiplied by the
                        // duration to get the seek; for example 0.5 × 200000 gives 100000, stored
                        // in pictureData and shown by the activity.
                        setProgressValue((int) (event.getPositionChanged() * pictureData.getDuration()));
                        // A fraction of 1 or more means the end was reached, so the stored seek is
                        // cleared as at EndReached.
                        if (event.getPositionChanged() >= 1 && pictureData != null && !TextUtils.isEmpty(pictureData.getData())) {
                            pictureData.setSeek(0);
                            DBManager.getInstance(getActivity()).removeSeek(pictureData.getData());
                        }
                    } catch (Exception e) {

                    }
                    break;
                case MediaPlayer.Event.SeekableChanged:
                    LogManager.info(tag, "onEvent: SeekableChanged " + playerService.getLength());
                    cancelPendingCallbacks();
                    // Both branches save locally; neither adds a Firebase record, so
                    // SeekableChanged only refreshes favorites once the length is known.
                    try {
                        if (remote && videoInfo != null && playerService.getLength() > 0) {
                            saveRecordLocal(videoInfo, pictureData.getData());
                        } else if (videoInfo != null && playerService.getLength() > 0) {
                            saveRecordLocal(videoInfo, pictureData.getData());
                        }
                    } catch (Exception e) {

                    }
                    break;
                case MediaPlayer.Event.PausableChanged:
                    LogManager.info(tag, "onEvent: PausableChanged");
                    cancelPendingCallbacks();
                    break;
                case MediaPlayer.Event.Vout:
                    LogManager.info(tag, "onEvent: Vout");
                    cancelPendingCallbacks();
                    hideProgressView();
                    break;
                case MediaPlayer.Event.ESAdded:
                    LogManager.info(tag, "onEvent: ESAdded");
                    cancelPendingCallbacks();
                    break;
                case MediaPlayer.Event.ESDeleted:
                    LogManager.info(tag, "onEvent: ESDeleted");
                    // a removed track of type 1 triggers the audio-only check
                    if (event.getEsChangedType() == IMedia.Track.Type.Video) {
                        // Rescheduling after removeCallbacks means several video ES removals
                        // within 500 ms run the check only once.
                        if (handler != null) {
                            handler.removeCallbacks(switchPopupTask);
                            handler.postDelayed(switchPopupTask, 500);
                        }
                    }
                    break;
                default:
                    cancelPendingCallbacks();
                    break;

            }
        }
    };

    /**
     * Runs the audio-only check: when the media has no video track but at least one audio track,
     * it sets finishing and closes the host activity. Because finishing is set first, onPause and
     * onDestroy leave the service's player running.
     */
    private Runnable switchPopupTask = new Runnable() {
        @Override
        public void run() {
            if (playerService.getVideoTracksCount() < 1 && playerService.getAudioTracksCount() > 0) {
                try {
                    finishing = true;
                    getActivity().finish();
                } catch (Exception e) {
                    LogManager.debug("dbgz", "switchPopup " + e.toString());
                }
            }
        }
    };

    /**
     * Shows the loading view.
     */
    public void showProgressView() {
        // The visibility check avoids redundant calls; a missing rootView or e1 view throws, and
        // the catch swallows it.
        try {
            if (rootView.findViewById(R.id.e1).getVisibility() != View.VISIBLE) {
                rootView.findViewById(R.id.e1).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of showProgressView, setting e1 to GONE; errors are swallowed the same way.
     */
    public void hideProgressView() {
        try {
            if (rootView.findViewById(R.id.e1).getVisibility() != View.GONE) {
                rootView.findViewById(R.id.e1).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * onDestroy cancels it when it is non-null.
     */
    private HttpVideoUrlParser urlParser;
    /**
     * Scans the current media's sub-items from the last to the first. Each item that parses
     * replaces data, so the result comes from the lowest-index item that parsed. For example, with
     * three items where item 2 fails, the result is built from item 0. Returns null with no
     * service or media, with no sub-items, or when every item fails to parse. playMedia's media
     * listener calls it.
     */
    private MakePictureChoiceData buildMediaChoiceData() {
        if (playerService == null) return null;
        MakePictureChoiceData data = null;
        IMedia m = playerService.getMedia();
        if (m != null) {
            IMediaList childList = null;
            try {
                childList = m.subItems();
                m.release();
                LogManager.debug("dbgxx", "lololo check : " + childList.getCount());
                if (childList.getCount() > 0) {
                    // Iterating downward means the final assignment comes from the lowest index
                    // that parsed.
                    for (int i = childList.getCount() - 1; i >= 0; i--) {

                        IMedia subItem = null;
                        try {
                            subItem = childList.getMediaAt(i);
                            subItem.parse();
                        } catch (Exception e) {
                            continue;
                        }
                        try {
                            LogManager.debug("dbgxx", "lololo check : " + subItem.getUri().toString());
                            LogManager.debug("dbgxx", "lololo check : " + subItem.getMeta(Media.Meta.URL));
                            LogManager.debug("dbgxx", "lololo check : " + subItem.getMeta(Media.Meta.Title));
                            LogManager.debug("dbgxx", "lololo check : " + subItem.getMeta(Media.Meta.ArtworkURL));
                            data = new MakePictureChoiceData();
                            data.setData(subItem.getUri().toString());
                            data.setName(subItem.getMeta(Media.Meta.Title));
                            data.setThumbnail(subItem.getMeta(Media.Meta.ArtworkURL));
                        } catch (Exception e) {

                        }
                        subItem.release();
                    }
                }
                childList.release();
            } catch (Exception e) {

            }
        }
        return data;
    }

    /**
     * Ends local playback: marks the fragment stopped, sets the activity's play state to false
     * and, for a non-remote source in a VideoPlayActivity, asks the activity to auto-advance.
     */
    private void stopPlayback2() {
        stopped = true;
        notifyActivityPlaying(false);
        try {
            if (!remote && getActivity() instanceof VideoPlayActivity) {
                ((VideoPlayActivity) getActivity()).autoAdvance();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same downward scan as buildMediaChoiceData, but only for a remote source. For each parsed
     * sub-item, a non-empty title or thumbnail is copied into videoInfo, so those fields end up
     * with the lowest-index non-empty values. Releases of the sub-items and the list each have
     * their own try block.
     */
    private MakePictureChoiceData buildMediaChoiceDataAndRelease() {
        if (!remote || playerService == null) return null;
        MakePictureChoiceData data = null;
        IMedia m = playerService.getMedia();
        if (m != null) {
            IMediaList childList = null;
            try {
                childList = m.subItems();
                m.release();
                LogManager.debug("dbgxx", "lololo : " + childList.getCount());
                if (childList.getCount() > 0) {
                    for (int i = childList.getCount() - 1; i >= 0; i--) {
                        IMedia subItem = null;
                        try {
                            subItem = childList.getMediaAt(i);
                            subItem.parse();
                        } catch (Exception e) {
                            continue;
                        }
                        try {
                            data = new MakePictureChoiceData();
                            data.setData(subItem.getUri().toString());
                            data.setName(subItem.getMeta(Media.Meta.Title));
                            data.setThumbnail(subItem.getMeta(Media.Meta.ArtworkURL));
                            LogManager.debug("dbgxx", "lololo : " + data.getData());
                            LogManager.debug("dbgxx", "lololo : " + subItem.getMeta(Media.Meta.URL));
                            LogManager.debug("dbgxx", "lololo : " + data.getName());
                            LogManager.debug("dbgxx", "lololo : " + data.getThumbnail());
                            if (videoInfo != null && !TextUtils.isEmpty(data.getName())) {
                                videoInfo.setName(data.getName());
                            }
                            if (videoInfo != null && !TextUtils.isEmpty(data.getThumbnail())) {
                                videoInfo.setThumbnail(data.getThumbnail());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            subItem.release();
                        } catch (Exception e) {
                        }
                    }
                }
                try {
                    childList.release();
                } catch (Exception e) {
                }
            } catch (Exception e) {

            }
        }
        return data;
    }

    private String lastPathSegmentOf(Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * Tries the real file name first: when AndroidMediaUtils resolves the URI to an existing file,
     * its name is used. Otherwise the URI's last path segment is returned, or an empty string when
     * there is none.
     */
    private String getDisplayName(Uri uri) {
        String name = "";
        try {
            String path = AndroidMediaUtils.getFilePath(getActivity(), uri);
            File file = new File(path);
            if (file.exists()) {
                name = file.getName();
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(name)) return name;
        String lastPathSegment = lastPathSegmentOf(uri);
        if (lastPathSegment == null) return "";
        return lastPathSegment;
    }

    /**
     * The listener is set before setMedia. The first event on this media that finds a parsed
     * sub-item restarts loading with that sub-item. The subtitle slave is added after setMedia so
     * it attaches to the new media, and before play.
     */
    private void playMedia(MakePictureChoiceData data, IMedia m, boolean play) {
        LogManager.debug("dbgxx", "Play : " + m.getUri().toString());
        // When the fragment is detached, the media is neither set nor played, and no listener is
        // attached.
        if (!isAdded()) return;
        m.setEventListener(new IMedia.EventListener() {
            @Override
            public void onEvent(IMedia.Event event) {
                MakePictureChoiceData data = buildMediaChoiceData();
                if (data == null || data.getData() == null) return;
                m.setEventListener(null);
                loadAndPlay(data);
            }
        });
        playerService.setMedia(m);
        if (subtitleUri != null) {
            playerService.addSlave(IMedia.Slave.Type.Subtitle, subtitleUri, true);
        }
        playerService.play();
        // The activity's mirror state follows the stored preference, where 1 means mirrored, as
        // refreshSettings writes it.
        if (getActivity() instanceof VideoPlayActivity) {
            ((VideoPlayActivity) getActivity()).setMirrorState(MyPreferences.Pref.getMirrorMode(getActivity()) == 1);
        }
    }

    /**
     * Passes the duration to a VideoPlayActivity host and ignores any other host; errors are
     * swallowed.
     */
    private void updateActivityProgress(int duration) {
        try {
            if (getActivity() instanceof VideoPlayActivity) {
                ((VideoPlayActivity) getActivity()).setDuration(duration);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Also stores the value as pictureData's seek, so the progress shown by PositionChanged is the
     * seek that onPause later saves.
     */
    private void setProgressValue(int value) {
        if (pictureData != null)
            pictureData.setSeek(value);
        try {
            if (getActivity() instanceof VideoPlayActivity) {
                ((VideoPlayActivity) getActivity()).setProgressTime(value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only updates a favorite that already exists: when the info has a name or thumbnail and the
     * data string matches at least one stored favorite, that favorite gets the name, thumbnail and
     * web value. No new favorite is added here. The web value is pictureData's web, or for a
     * remote source the data URL itself.
     */
    private void saveRecordLocal(final VideoInfo info,final String data) {
        final HashMap postValues = new HashMap();
        if (!TextUtils.isEmpty(info.getName()))
            postValues.put("name", info.getName());
        if (!TextUtils.isEmpty(info.getThumbnail()))
            postValues.put("thumbnail", info.getThumbnail());
        postValues.put("data", data);
        postValues.put("count", 0);
        postValues.put("date", System.currentTimeMillis());
        String web = (pictureData != null && !TextUtils.isEmpty(pictureData.getWeb())) ? pictureData.getWeb() : "";
        if (pictureData != null && !TextUtils.isEmpty(pictureData.getWeb()))
            postValues.put("web", pictureData.getWeb());
        if (remote && TextUtils.isEmpty(web)) {
            web = pictureData.getData();
            postValues.put("web", web);
        }
        if (!TextUtils.isEmpty(info.getThumbnail()) || !TextUtils.isEmpty(info.getName())) {
            try {
                final ArrayList favorites = DBManager.getInstance(getActivity()).getFavorites(data);
                if (favorites != null && favorites.size() > 0) {
                    DBManager.getInstance(getActivity()).addFavoriteWithWeb(data, info.getName(), info.getThumbnail(), web);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Performs the same favorite update as saveRecordLocal, then records the play under
     * server/<MainActivity.language> in Firebase. One query finds the entries whose data child
     * equals data. With no match, or when the query is cancelled, a new entry is pushed with name,
     * thumbnail, web when pictureData has one, data, a count of 0 and the current time. Each
     * matching entry gets its name and thumbnail refreshed and its count incremented in a
     * transaction.
     */
    private void saveRecordRemote(final VideoInfo info,final String data) {
        final HashMap postValues = new HashMap();
        if (!TextUtils.isEmpty(info.getName()))
            postValues.put("name", info.getName());
        if (!TextUtils.isEmpty(info.getThumbnail()))
            postValues.put("thumbnail", info.getThumbnail());
        String web = (pictureData != null && !TextUtils.isEmpty(pictureData.getWeb())) ? pictureData.getWeb() : "";
        if (pictureData != null && !TextUtils.isEmpty(pictureData.getWeb()))
            postValues.put("web", pictureData.getWeb());
        // This fallback changes only the local web variable used for the favorite update below;
        // postValues, pushed to Firebase, gets web only from pictureData.
        if (remote && TextUtils.isEmpty(web)) web = pictureData.getData();
        postValues.put("data", data);
        postValues.put("count", 0);
        postValues.put("date", System.currentTimeMillis());
        if (!TextUtils.isEmpty(info.getThumbnail()) || !TextUtils.isEmpty(info.getName())) {
            try {
                final ArrayList favorites = DBManager.getInstance(getActivity()).getFavorites(data);
                if (favorites != null && favorites.size() > 0) {
                    DBManager.getInstance(getActivity()).addFavoriteWithWeb(data, info.getName(), info.getThumbnail(), web);
                }
            } catch (Exception e) {
            }
        }
        FirebaseInstance.
                getDatabaseReference()
                .child("server")
                .child(MainActivity.language)
                .orderByChild("data")
                .equalTo(data)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // No match for the data value: a new child is created with push, so the
                        // count starts at 0.
                        if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                            FirebaseInstance.
                                    getDatabaseReference().
                                    child("server").
                                    child(MainActivity.language).
                                    push().
                                    setValue(postValues);
                        } else {

                            try {
                                // With several entries for the same data value, every key found
                                // gets its name and thumbnail updated and its count incremented.
                                HashMap histories = (HashMap) dataSnapshot.getValue(true);
                                if (histories != null) {
                                    Set set = histories.keySet();
                                    Iterator keys = set.iterator();
                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        LogManager.debug("dbg", key + " | " + histories.get(key));
                                        HashMap s = (HashMap) histories.get(key);
                                        try {
                                            Long count = (Long) s.get("count");
                                            if (count == null) {
                                                count = 0l;
                                            }
                                        } catch (Exception e) {
                                        }
                                        // Name and thumbnail are written only when non-empty, so a
                                        // stored value is never replaced by an empty one.
                                        if (!TextUtils.isEmpty(info.getName()))
                                            FirebaseInstance.
                                                    getDatabaseReference().
                                                    child("server").
                                                    child(MainActivity.language).
                                                    child(key).
                                                    child("name").
                                                    setValue(info.getName());
                                        if (!TextUtils.isEmpty(info.getThumbnail()))
                                            FirebaseInstance.
                                                    getDatabaseReference().
                                                    child("server").
                                                    child(MainActivity.language).
                                                    child(key).
                                                    child("thumbnail").
                                                    setValue(info.getThumbnail());
                                        FirebaseInstance.
                                                getDatabaseReference().
                                                child("server").
                                                child(MainActivity.language).
                                                child(key).
                                                child("count").
                                                runTransaction(new Transaction.Handler() {
                                                    // The transaction makes the increment atomic against
                                                    // other clients. A missing count becomes 0, a
                                                    // negative count is reset to 0, and otherwise the
                                                    // count goes up by one; for example 4 becomes 5 and
                                                    // -2 becomes 0.
                                                    @Override
                                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                                        if (mutableData.getValue() == null) {
                                                            LogManager.debug("dbg", "vvvvvv => null");
                                                            mutableData.setValue((int) 0);
                                                            return Transaction.success(mutableData);
                                                        }
                                                        long value = (long) mutableData.getValue();
                                                        LogManager.debug("dbg", "vvvvvv => " + value);
                                                        if (value < 0) {
                                                            mutableData.setValue((int) 0);
                                                            return Transaction.success(mutableData);
                                                        }
                                                        value = value + 1;
                                                        mutableData.setValue((long) value);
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
                    public void onCancelled(DatabaseError databaseError) {
                        // On a failed or cancelled query, a new entry is pushed, the same as when
                        // nothing matched.
                        FirebaseInstance.
                                getDatabaseReference().
                                child("server").
                                child(MainActivity.language).
                                push().
                                setValue(postValues);
                    }
                });
    }

    /**
     * Sets the host activity's play/pause state; hosts other than VideoPlayActivity are ignored.
     */
    private void notifyActivityPlaying(boolean playing) {
        try {
            if (getActivity() instanceof VideoPlayActivity) {
                ((VideoPlayActivity) getActivity()).setPlayPauseState(playing);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both the service and pictureData, otherwise it does nothing. initPlayer gets true when
     * the service has no media or its media belongs to other data, and false when the same item is
     * already loaded. The subtitle encoding from pictureData is passed either way.
     */
    private void setupPlayer() {
        if (playerService == null || pictureData == null) return;
        if (playerService.getMedia() == null || !playerService.isSameData())
            playerService.initPlayer(true, pictureData.getSubEncode());
        else
            playerService.initPlayer(false, pictureData.getSubEncode());
        playerService.setVolume(100);
        playerService.addCallback(playerCallback);
    }

    /**
     * A file detected as UTF-16 is passed through FileEncoder.convertToUtf8, and the charset is detected again
     * on the resulting path. That path is used when it exists; otherwise the original file is. An
     * encoding already set, for example by setSubtitleEncoding, is kept.
     */
    private void loadSubtitleFile(File path) {
        try {
            if (path != null && path.exists()) {

                LogManager.debug("dbgxx", "subtitle add : " + Uri.parse(AndroidMediaUtils.getFilePath(getActivity(), Uri.parse(path.getAbsolutePath()))).toString());
                // A null result from detectEncoding makes contains throw; the outer catch then
                // leaves subtitleUri as it was.
                String charset = FileEncoder.detectEncoding(path);
                LogManager.debug("dbgxx", "subtitle text encode : " + charset);
                String parsingPath = null;
                if (charset.contains("UTF-16")) {
                    try {
                        parsingPath = FileEncoder.convertToUtf8(getActivity(), path, charset);
                        LogManager.debug("dbgxx", "subtitle parsingpath : " + parsingPath);
                        // The charset is detected again on the converted file so that the encoding
                        // stored below describes the file actually handed to the player.
                        File tmp = new File(parsingPath);
                        charset = FileEncoder.detectEncoding(tmp);
                    } catch (Exception e) {
                        LogManager.debug("dbgxx", "subtitle encode Exception : " + e.toString());
                    }
                }
                if (TextUtils.isEmpty(pictureData.getSubEncode()))
                    pictureData.setSubEncode(FileEncoder.toSubtitleEncoding(charset));
                if (!TextUtils.isEmpty(parsingPath) && new File(parsingPath).exists()) {
                    subtitleUri = Uri.fromFile(new File(parsingPath));
                } else {
                    subtitleUri = Uri.fromFile(path);
                }
                LogManager.debug("dbgxx", "subtitle end : " + subtitleUri.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks for a subtitle beside a local video. It resolves the video's file path from
     * pictureData, strips the extension, and compares URL-encoded base names with those of sibling
     * files. The first sibling with the same base name and an extension listed in
     * Extensions.SUBTITLES is loaded; for example, movie.mkv beside movie.srt picks movie.srt.
     * Failures, such as a URL that does not resolve to a file, are logged and leave the subtitle
     * unchanged.
     */
    private void findSubtitle() {
        try {
            File video = new File(AndroidMediaUtils
                    .getFilePath(getActivity(), Uri.parse(pictureData.getData())));
            String name = URLEncoder.encode(Utils.removeFileExtension(video.getName(), true), "UTF-8");
            LogManager.debug("dbgxx", "subtitle name : " + name);
            File parent = video.getParentFile();
            if (parent != null && parent.exists() && parent.isDirectory()) {
                for (File f : parent.listFiles()) {
                    try {
                        String s = Utils.removeFileExtension(f.getName(), true);
                        if (s != null) {
                            String subName = URLEncoder.encode(s, "UTF-8");
                            if (subName != null && name != null && name.equals(subName)) {
                                String ext = Utils.getFileExtension(f.getName());
                                LogManager.debug("dbgxx", "ext : " + ext);
                                // Extensions.SUBTITLES holds dotted extensions, as
                                // parseMediaList's lookups also show, hence the leading dot.
                                if (Extensions.SUBTITLES.contains("." + ext)) {
                                    loadSubtitleFile(f);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogManager.debug("dbgxx", "subtitle 2 : " + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            LogManager.debug("dbgxx", "subtitle : " + e.toString());
        }
    }

    private void connectService() {
        // The callbacks run once the service binds. findSubtitle comes before setupPlayer because
        // loadSubtitleFile may fill pictureData's subtitle encoding, which setupPlayer hands to
        // initPlayer.
        serviceClient = new VlcPlayerService.Client(getActivity(), pictureData, false, new VlcPlayerService.Client.Callback() {
            @Override
            public void onConnected(VlcPlayerService service) {
                playerService = service;
                playerService.stopPopup();
                findSubtitle();
                setupPlayer();
                try {
                    // Views are detached before attaching so the player draws only into this
                    // fragment's layout, even if it was attached elsewhere.
                    playerService.getMediaPlayer().detachViews();
                    playerService.getMediaPlayer().attachViews(videoLayout, null, true, false);
                    playerService.attachVoutCallback();
                    // The service already holds this item, for example after coming back from the
                    // popup. Playback is paused, duration and seek are restored, and play resumes
                    // after 100 ms if the fragment is still attached.
                    if (playerService.getMedia() != null && playerService.isSameData()) {
                        playerService.pause();
                        LogManager.debug("dbgz", "re Load start " + playerService.getLength() + "/" + playerService.getTime() + "/" + playerService.getPosition());
                        if (playerService.getLength() > 0)
                            pictureData.setDuration(playerService.getLength());
                        updateActivityProgress((int) pictureData.getDuration());
                        seekToTime(pictureData.getSeek());
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isAdded()) {
                                            playerService.play();
                                            if (getActivity() instanceof VideoPlayActivity) {
                                                ((VideoPlayActivity) getActivity()).setMirrorState(MyPreferences.Pref.getMirrorMode(getActivity()) == 1);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogManager.debug("dbgz", " Load start delay exception " + e.toString());
                                    }
                                }
                            }, 100);
                        }
                    } else {
                        LogManager.debug("dbgz", "new Load start");
                        if (handler != null) {
                            // Posted rather than called so loading starts after onConnected
                            // returns; loadAndPlay then does its own work off the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pictureData != null) {
                                        try {
                                            loadAndPlay(pictureData);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogManager.debug("dbgz", " Load start exception " + e.toString());
                }
            }

            @Override
            public void onDisconnected() {
            }
        });
        serviceClient.connect();
    }

    /**
     * Applies the mirror flag as a 180-degree Y rotation of the video layout and stores it as
     * mirror mode 1 or 0. playMedia and the resume path read that value back. Does nothing before
     * the view exists or while the fragment is detached.
     */
    private void refreshSettings() {
        if (isAdded() && videoLayout != null) {
            if (prefEnabled) {
                videoLayout.setRotationY(180);
                MyPreferences.Pref.setMirrorMode(getActivity(), 1);
            } else {
                videoLayout.setRotationY(0);
                MyPreferences.Pref.setMirrorMode(getActivity(), 0);
            }
        }
    }

    /**
     * Delay in milliseconds before errorTask shows its dialog after a remote error or an empty
     * end.
     */
    private final int retryDelayMs = 3000;
    /**
     * Shows the error dialog only while the fragment is attached and the source is remote. Both
     * the OK button and cancelling close playback: a VideoPlayActivity host gets onBackPressed,
     * and any other host is released and finished directly.
     */
    private Runnable errorTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isAdded() || !remote) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.c).setMessage(R.string.v)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    if (getActivity() instanceof VideoPlayActivity) {
                                        ((VideoPlayActivity) getActivity()).onBackPressed();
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
                                } catch (Exception e) {
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        try {
                            if (getActivity() instanceof VideoPlayActivity) {
                                ((VideoPlayActivity) getActivity()).onBackPressed();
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
                        } catch (Exception e) {
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stops the service's player and clears the stored video size; onDestroy calls it unless the
     * fragment is finishing into the popup.
     */
    public synchronized void releasePlayer() {
        if (playerService != null)
            playerService.stop();
        videoWidth = videoHeight = 0;
    }

    /**
     * Replaces the subtitles. The stored track is reset to -1 and the new file is selected as it
     * is added. The service and its media must already exist.
     */
    @Override
    public void setSubtitleFile(File path) {
        if (path != null && path.exists()) {
            playerService.pause();
            pictureData.setCurrentTrack(-1);
            playerService.selectSpuTrack(-1);
            // Previously added slaves are cleared so the new file replaces the old subtitle
            // instead of being added next to it.
            playerService.getMedia().clearSlaves();
            loadSubtitleFile(path);
            if (subtitleUri != null) {
                playerService.addSlave(IMedia.Slave.Type.Subtitle, subtitleUri, true);
            }
            playerService.play();
        }
    }

    /**
     * Passed to LibVLC as the ignore-filetypes option in parseMediaList, so sub-items with these
     * image extensions are left out of the listing.
     */
    private String supportedExtensions = "jpg,jpeg,ljpg,gif,png,bmp";

    /**
     * Called from loadAndPlay's background task; returns null only when the fragment is detached.
     * A temporary LibVLC parses the URI over the network and its sub-items are turned into
     * MediaWrappers. Directories get type 3, with their own sub-item count stored as the SPU
     * track. Files are typed by extension: video 0, audio 1, other -1, and subtitles are skipped.
     * Unknown types are skipped too. With nothing listed, one wrapper of type -1 for the URI
     * itself is returned.
     */
    public ArrayList parseMediaList(String data, String name) {
        if (!isAdded()) return null;
        Uri mrl = Uri.parse(data);
        LogManager.debug("dbgx", "setClickItem : " + data);
        ArrayList<MediaWrapper> mediaWrappers = new ArrayList<>();
        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        Media media = new Media(new LibVLC(hostActivity, options), mrl);
        media.retain();
        media.addOption(":ignore-filetypes=" + supportedExtensions);
        final IMediaList childList;
        // parse with ParseNetwork runs synchronously on this background thread; a false result
        // skips the listing and leads to the fallback wrapper.
        if (media.parse(Media.Parse.ParseNetwork)) {
            childList = media.subItems();
            if (childList.getCount() > 0) {
                int tmpSize = childList.getCount();
                LogManager.debug("dbgx", "parsing count : " + tmpSize);
                for (int i = 0; i < tmpSize; i++) {
                    IMedia child = null;
                    try {
                        child = childList.getMediaAt(i);
                        try {
                            Uri mdata = child.getUri();
                            try {
                                LogManager.debug("dbgx", "parsing1 : " + mdata.toString());
                                // Carries credentials down: a non-HTTP child whose URI has no user
                                // info gets the parent's authority, user info included. For
                                // example, a child under host gets the parent's user@host
                                // authority.
                                if (TextUtils.isEmpty(child.getUri().getUserInfo()) && !TextUtils.isEmpty(mrl.getUserInfo()) && !child.getUri().toString().startsWith("http://") && !child.getUri().toString().startsWith("https://")) {
                                    mdata = Uri.parse(child.getUri().toString().replaceFirst(child.getUri().getAuthority(), mrl.getAuthority()));
                                }
                            } catch (Exception e) {

                            }
                            LogManager.debug("dbgx", "parsing2 : " + mdata.toString());
                            int type = child.getType();
                            if (type != IMedia.Type.Unknown) {
                                if (IMedia.Type.Directory == child.getType()) {
                                    MediaWrapper mw = new MediaWrapper(mdata);
                                    mw.setType(3);
                                    // For directories, the SPU track field holds the number of
                                    // sub-items rather than a track id.
                                    mw.setSpuTrack(child.subItems().getCount());
                                    try {
                                        mw.setDisplayTitle(child.getMeta(Media.Meta.Title));
                                    } catch (Throwable e) {
                                    }
                                    mediaWrappers.add(mw);
                                } else if (IMedia.Type.File == child.getType()) {
                                    String ext = null;
                                    // The extension runs from the last dot of the lowercased URI
                                    // string and keeps the dot, so "Clip.MP4" gives ".mp4". A
                                    // string with no dot yields no wrapper for that child.
                                    int index = mdata.toString().toLowerCase(Locale.ENGLISH).lastIndexOf(".");
                                    if (index != -1) {
                                        ext = mdata.toString().toLowerCase(Locale.ENGLISH).substring(index);
                                        boolean isMedia = Extensions.VIDEO.contains(ext);
                                        boolean isAudio = Extensions.AUDIO.contains(ext);
                                        boolean isSubTitles = Extensions.SUBTITLES.contains(ext);
                                        MediaWrapper mw = new MediaWrapper(mdata);
                                        if (isMedia) {
                                            mw.setType(0);
                                            mw.setDisplayTitle(child.getMeta(Media.Meta.Title));
                                            mediaWrappers.add(mw);
                                        } else if (isAudio) {
                                            mw.setType(1);
                                            mw.setDisplayTitle(child.getMeta(Media.Meta.Title));
                                            mediaWrappers.add(mw);
                                        } else if (!isSubTitles) {
                                            mw.setType(-1);
                                            // Do not crash, if title parsing causes it
                                            try {
                                                mw.setDisplayTitle(child.getMeta(Media.Meta.Title));
                                            } catch (Exception e) {
                                            }
                                            mediaWrappers.add(mw);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        child.release();
                    } catch (Exception  e) {
                    }
                }
            }
            childList.release();
        }
        // The fallback wrapper gets a display title only when no name was passed in; the title is
        // the lowercased name from getDisplayName.
        if (mediaWrappers.size() <= 0) {
            MediaWrapper mw = new MediaWrapper(mrl);
            mw.setType(-1);
            if (TextUtils.isEmpty(name))
                mw.setDisplayTitle(getDisplayName(mrl).toLowerCase(Locale.ENGLISH));
            mediaWrappers.add(mw);
        }
        media.release();
        return mediaWrappers;
    }

    /**
     * Re-initialises the player with the new encoding. findSubtitle runs after the encoding is
     * stored, and loadSubtitleFile keeps a non-empty encoding. The callback and views are attached
     * again, and loading is posted only when the service lacks media for this item. Both
     * playerService and pictureData must already exist.
     */
    @Override
    public void setSubtitleEncoding(String encoding) {
        pictureData.setSubEncode(encoding);
        findSubtitle();
        playerService.initPlayer(true, encoding);
        playerService.setVolume(100);
        playerService.addCallback(playerCallback);
        playerService.getMediaPlayer().detachViews();
        playerService.getMediaPlayer().attachViews(videoLayout, null, true, false);
        playerService.attachVoutCallback();
        if (playerService.getMedia() == null || !playerService.isSameData()) {
            LogManager.debug("dbgz", "new Load start");
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pictureData != null) {
                            try {
                                loadAndPlay(pictureData);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public Uri getVideoUri() {
        // Returns null until the service is bound and holds a media.
        if (playerService == null) return null;
        if (playerService.getMedia() == null) return null;
        return playerService.getMedia().getUri();
    }

    @Override
    public MakePictureChoiceData getPictureChoice() {
        return pictureData;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public boolean isPlaying() {
        return playerService != null ? playerService.isPlaying() : false;
    }

    @Override
    public boolean isResumable() {
        // False once stopPlayback2 has ended local playback; nothing in this class sets it back.
        return !stopped;
    }

    /**
     * An empty title falls back to the file name of the path, or to an empty string. The result
     * goes to a VideoPlayActivity host and, when bound, to the service as its media title and
     * path.
     */
    protected void updateTitleAndPath(String title, String path) {
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    title = new File(path).getName();
                } catch (Exception e) {
                    title = "";
                }
            } else {
                title = "";
            }
        }
        try {
            if (getActivity() instanceof VideoPlayActivity) {
                ((VideoPlayActivity) getActivity()).setTitle2(title, path);
            }
        } catch (Exception e) {

        }
        if (playerService != null) {
            playerService.setMediaUri(title);
            playerService.setMediaPath(path);
        }
    }

    /**
     * Moves the seek relative to its current value; for example, a seek of 10000 with time -5000
     * gives 5000. The sum is not clamped in this method, and seekToTime converts it into a
     * position fraction.
     */
    @Override
    public void seekBy(int time) {
        if (pictureData != null) {
            pictureData.setSeek(pictureData.getSeek() + time);
            try {
                if (getActivity() instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) getActivity()).setProgressTime((int) pictureData.getSeek());
                }
                seekToTime(pictureData.getSeek());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaced on each load by loadAndPlay and, for remote chains, updated by
     * buildMediaChoiceDataAndRelease; the Playing and SeekableChanged branches record plays from
     * it.
     */
    private VideoInfo videoInfo;

    /**
     * Resolves the item off the main thread. An HTTP URL is first tried with DLParser: a returned
     * video URL becomes the Media, a separate audio URL is attached as an input slave, and
     * playback starts on the main thread. A failure or empty result falls through to
     * parseMediaList, whose first wrapper gives the Media. Without a usable wrapper the URL itself
     * is used. Returns at once for null or empty data.
     */
    protected void loadAndPlay(final MakePictureChoiceData data) {
        if (data == null || TextUtils.isEmpty(data.getData())) return;
        final String url = data.getData();
        GlobalApplication.runAsync(new Runnable() {
            @Override
            public void run() {
                if (HttpVideoUrlParser.isHttpUrl(url)) {
                    try {
                        DLParser.YResultData result = new DLParser().fetchVideoInfo(url);
                        String videoUrl = result.getVideoUrl();
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            Media m = (new Media(playerService.getLibVlc(), Uri.parse(videoUrl.trim())));
                            String audioUrl = result.getAudioUrl();
                            if (audioUrl != null && !audioUrl.isEmpty())
                                m.addOption(":input-slave=" + audioUrl);
                            String title = result.getTitle();
                            // A thumbnail already on the previous videoInfo takes precedence over
                            // the one DLParser reports.
                            String thumbnail = videoInfo != null ? videoInfo.getThumbnail() : null;
                            if (thumbnail == null || thumbnail.isEmpty())
                                thumbnail = result.getThumbnail();
                            videoInfo = new VideoInfo(url);
                            if (!TextUtils.isEmpty(title))
                                videoInfo.setName(title);
                            if (!TextUtils.isEmpty(thumbnail))
                                videoInfo.setThumbnail(thumbnail);
                            final IMedia finalM = m;
                            GlobalApplication.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTitleAndPath(videoInfo.getName(), videoInfo.getUrl());
                                    playMedia(data, finalM, true);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        LogManager.debug("YoutubeDLRequest", e.toString());
                    }
                }

                // Reached for non-HTTP sources and when DLParser fails or returns no video URL;
                // null means the fragment was detached.
                final ArrayList mediaWrappers = parseMediaList(url, data.getName());
                if (mediaWrappers == null) return;
                GlobalApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        try {
                            // The fragment may have been detached, or the service unbound, while
                            // parsing ran, so both are checked again on the main thread.
                            if (playerService == null || playerService.getLibVlc() == null) return;
                            String title = null;
                            String thumbnail = null;
                            if (getVideoInfo() != null) {
                                title = getVideoInfo().getName();
                                thumbnail = getVideoInfo().getThumbnail();
                            }
                            IMedia m = null;
                            if (mediaWrappers != null && mediaWrappers.size() > 0) {
                                MediaWrapper mw = (MediaWrapper) mediaWrappers.get(0);
                                if (mw != null && mw.getUri() != null) {
                                    String tmpUrl = mw.getUri().toString();
                                    if (HttpVideoUrlParser.isHttpUrl(tmpUrl)) {
                                        m = (new Media(playerService.getLibVlc(), mw.getUri()));
                                    } else {
                                        String path = AndroidMediaUtils.getFilePath(getActivity(), Uri.parse(tmpUrl));
                                        // A plain file path goes to the path constructor, while
                                        // content, file and fd URIs are passed as a Uri.
                                        if (!path.startsWith("content://") && !path.startsWith("file://") && !path.startsWith("fd://"))
                                            m = (new Media(playerService.getLibVlc(), path));
                                        else {
                                            LogManager.debug("dbg", "get intent path : " + path);
                                            m = (new Media(playerService.getLibVlc(), Uri.parse(path)));
                                        }
                                    }
                                    title = mw.getTitle();
                                    videoInfo = new VideoInfo(url);
                                    if (!TextUtils.isEmpty(title))
                                        getVideoInfo().setName(title);
                                    // The wrapper path starts a fresh VideoInfo, so the thumbnail
                                    // comes from pictureData when the wrapper gives none.
                                    if (TextUtils.isEmpty(getVideoInfo().getThumbnail()) && !TextUtils.isEmpty(pictureData.getThumbnail()))
                                        getVideoInfo().setThumbnail(pictureData.getThumbnail());
                                    updateTitleAndPath(getVideoInfo().getName(), getVideoInfo().getUrl());
                                }
                            }
                            // Without a usable wrapper the original URL is played, keeping the
                            // title and thumbnail of the previous videoInfo.
                            if (m == null) {
                                if (HttpVideoUrlParser.isHttpUrl(url)) {
                                    m = (new Media(playerService.getLibVlc(), Uri.parse(url)));
                                } else {
                                    String path = AndroidMediaUtils.getFilePath(getActivity(), Uri.parse(url));
                                    if (!path.startsWith("content://") && !path.startsWith("file://") && !path.startsWith("fd://"))
                                        m = (new Media(playerService.getLibVlc(), path));
                                    else {
                                        LogManager.debug("dbg", "get intent path : " + path);
                                        m = (new Media(playerService.getLibVlc(), Uri.parse(path)));
                                    }
                                }
                                videoInfo = new VideoInfo(url);
                                if (!TextUtils.isEmpty(title))
                                    getVideoInfo().setName(title);
                                if (!TextUtils.isEmpty(thumbnail))
                                    getVideoInfo().setThumbnail(thumbnail);
                                updateTitleAndPath(getVideoInfo().getName(), getVideoInfo().getUrl());
                            }
                            playMedia(data, m, true);
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        });
    }

    @Override
    public void stopAndReset() {
        // Delegates to the service; does nothing before it is bound.
        if (playerService != null) playerService.stopAndReset();
    }

    @Override
    public void onClick(View view) {
        // Only the e2 view is handled; it toggles the host activity's controls.
        if (view.getId() == R.id.e2) {
            try {
                if (getActivity() instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) getActivity()).toggleControls();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation and capture of the host happen once; videoLayout, the click listener, the
        // mirror flag and the service connection are set up again on every call.
        if (!viewCreated) {
            // first time create start
            if (rootView == null)
                rootView = inflater.inflate(R.layout.s, container, false);
            hostActivity = getActivity();

            viewCreated = true;
        }

        progressDialog = new ProgressDialog(getActivity());

        videoLayout = rootView.findViewById(R.id.P);
        rootView.findViewById(R.id.e2).setOnClickListener(this);
        prefEnabled = MyPreferences.Pref.getMirrorMode(getActivity()) == 1;
        // Each call creates and connects a new service client, replacing serviceClient.
        connectService();

        return rootView;
    }

    /**
     * The callback is removed first so no events reach a destroyed fragment. When finishing into
     * the popup, the player is neither released nor the service stopped; otherwise both happen.
     * The client is disconnected in either case.
     */
    @Override
    public void onDestroy() {
        try {
            if (urlParser != null) urlParser.cancel();
        } catch (Exception e) {
        }
        if (playerService != null) {
            playerService.removeCallback(playerCallback);
        }
        if (!finishing)
            releasePlayer();
        if (serviceClient != null) {
            serviceClient.disconnect();
        }
        if (!finishing && serviceClient != null) {
            VlcPlayerService.Client.stopService2(getActivity());
        }

        super.onDestroy();
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        // A zero width or height is ignored, so the last known non-zero size is kept.
        if (width * height == 0) return;

        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only a local item that is still playing and has a known duration saves its seek; a
            // remote source or a stopped item saves nothing here.
            if (!stopped && pictureData != null && !TextUtils.isEmpty(pictureData.getData()) && pictureData.getDuration() > 0 && !remote) {
                DBManager.getInstance(getActivity()).addSeek(pictureData.getData(), pictureData.getDuration(), pictureData.getSeek());
            }
        } catch (Exception e) {

        }
        try {
            if (playerService != null) {
                savedPosition = playerService.getPosition();
                // While finishing into the popup, the player keeps running with its views
                // attached; otherwise it is paused and detached from this layout.
                if (!finishing) {
                    playerService.pause();
                    playerService.getMediaPlayer().detachViews();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Does nothing until the service is bound and holds media, so the first resume, which
            // comes before onConnected, leaves loading to connectService.
            if (playerService != null && playerService.getMedia() != null) {
                playerService.getMediaPlayer().attachViews(videoLayout, null, true, false);
                // The fraction saved in onPause is restored before play, so playback resumes where
                // it was paused.
                playerService.setPosition(savedPosition);
                playerService.play();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public void setDistortionScale(float level) {
        LogManager.debug("xxx", "setScale : " + level);
        if (barrelConfig != null) {
            barrelConfig.setScale(level);
        }
    }

    /**
     * Builds parallel lists of track names and ids from the last Playing event, preselecting the
     * track currently active in the player, or index 0 when none matches. A click dismisses the
     * dialog and selects the id at that position; pictureData keeps the player's reported track
     * only when the selection succeeded, so later Playing events restore it.
     */
    @Override
    public void showSubtitleTracks() {
        if (trackDescriptions == null) return;
        int spuTrack = playerService.getSpuTrack();
        ArrayList<String> values = new ArrayList();
        int selectedIndex = 0;
        int currentIndex = 0;
        int[] trackIds = new int[trackDescriptions.length];
        for (MediaPlayer.TrackDescription track : trackDescriptions) {
            values.add(track.name);
            trackIds[currentIndex] = track.id;
            if (spuTrack == track.id) selectedIndex = currentIndex;
            currentIndex++;
        }
        CheckBoxListReAdapter adapter = new CheckBoxListReAdapter(getActivity(), selectedIndex, values);
        FrameLayout container = new FrameLayout(getActivity());
        RecyclerView rv = new RecyclerView(getActivity());
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        rv.setAdapter(adapter);
        container.addView(rv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.q).setView(container);
        AlertDialog dialog = builder.create();
        dialog.show();
        rv.getLayoutManager().scrollToPosition(selectedIndex);
        adapter.setCallback(new CheckBoxListReAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                if (dialog != null) dialog.dismiss();
                if (trackIds == null || position >= trackIds.length) return;
                if (playerService != null) {
                    if (playerService.selectSpuTrack(trackIds[position])) {
                        pictureData.setCurrentTrack(playerService.getSpuTrack());
                    }
                }
            }
        });
    }

    /**
     * An audio-only media runs switchPopupTask after 100 ms, which closes the activity without
     * starting a popup. Anything else starts the popup at the current position, and finishing is
     * set first so the player survives onPause and onDestroy.
     */
    @Override
    public void switchToPopup() {
        try {
            if (handler != null && playerService != null && playerService.getVideoTracksCount() < 1 && playerService.getAudioTracksCount() > 0) {
                handler.removeCallbacks(switchPopupTask);
                handler.postDelayed(switchPopupTask, 100);
            } else {
                finishing = true;
                playerService.startPopup(playerService.getPosition());
                getActivity().finish();
            }
        } catch (Exception e) {
            LogManager.debug("dbgz", "switchPopup " + e.toString());
        }
    }

    @Override
    public void setMirrored(boolean mirrored) {
        // Applied at once by refreshSettings, which also stores the mode.
        this.prefEnabled = mirrored;
        refreshSettings();
    }

    @Override
    public void pausePlayback() {
        // Both pause and resume do nothing while the service is unbound.
        if (playerService != null) playerService.pause();
    }

    @Override
    public void resumePlayback() {
        if (playerService != null) playerService.play();
    }

    /**
     * Must run before the view is created. remote is derived from whether the data is an HTTP URL,
     * and that result is stored back into the data through setHttp.
     */
    @Override
    public void setPictureChoice(MakePictureChoiceData data) {
        this.pictureData = data;
        remote = HttpVideoUrlParser.isHttpUrl(data.getData());
        data.setHttp(remote);
    }

    @Override
    public void setGlassMode(boolean glass) {

    }

    @Override
    public void selectProjection(int mode) {

    }

    @Override
    public void setMode360(boolean mode360) {

    }

    /**
     * Stores the time as an integer seek and sets the player position to time divided by duration;
     * for example, 45000 over a duration of 90000 sets position 0.5. pictureData must be set, and
     * its duration should be positive for the fraction to mean anything.
     */
    @Override
    public void seekToTime(float time) {
        pictureData.setSeek((int) time);
        if (playerService != null) {
            playerService.setPosition(time / pictureData.getDuration());
        }
    }
}
