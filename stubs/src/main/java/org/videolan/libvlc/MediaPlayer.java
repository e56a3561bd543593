/*
 * Stand-in for libVLC's player (org.videolan.libvlc.MediaPlayer). Nothing is decoded or drawn; the
 * player keeps the state a real one reports. setMedia sends MediaChanged; play() sends Opening and
 * Playing (or EncounteredError for a local file that is not there); while playing, the time
 * advances with the clock on the main looper and TimeChanged / PositionChanged are sent every
 * 250 ms; pause() sends Paused, stop() Stopped, and reaching the media's length sends EndReached;
 * release() drops the media and listener, and isReleased() reports it.
 * A media of length 0 (a stream, or anything whose length cannot be read) plays on without end.
 * The subtitle (SPU) tracks are "Disable" (-1) and the subtitle slaves of the media, numbered from
 * 0. Track counts come from the media's container; a file that is not an MP4 counts as one audio
 * track when its extension is an audio one, else as one video and one audio track. Events reach
 * the listener set at the time they are delivered, on the main looper.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.Extensions;
import org.videolan.libvlc.util.VLCVideoLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs a small simulated player: most public methods synchronize on the player, change the shared
 * state, time and media fields, and mirror each new state onto the current Media through setState.
 * The tick runnable is posted on the main looper by play() and reposted by advance() only while
 * the state stays Playing below the length. Each tick adds the uptime elapsed since lastTick to
 * time, which is why play(), pause() and setTime reset or consume lastTick. Events are created
 * under the lock but delivered later through the same handler. VideoOutput shares that handler and
 * checks isOpen() under the player's lock before it reports a video size.
 */
public class MediaPlayer {
    private static final long TICK_MS = 250;

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10e;
        public static final int PausableChanged = 0x10f;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;

        public final int type;
        private final float positionChanged;
        private final int esChangedType;

        Event(int type, float positionChanged, int esChangedType) {
            this.type = type;
            this.positionChanged = positionChanged;
            this.esChangedType = esChangedType;
        }

        public float getPositionChanged() {
            return positionChanged;
        }

        public int getEsChangedType() {
            return esChangedType;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private EventListener eventListener;
    private Media media;
    private int state = IMedia.State.NothingSpecial;
    private long time;
    private long lastTick;
    private int spuTrack = -1;
    private int volume = 100;
    private String aspectRatio;
    private float scale;
    private boolean videoTrackEnabled = true;
    private boolean released;
    private VLCVideoLayout videoLayout;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public synchronized void setMedia(IMedia newMedia) {
        handler.removeCallbacks(tick);
        if (media != null) {
            media.setState(IMedia.State.NothingSpecial);
            media.release();
        }
        media = (Media) newMedia;
        state = IMedia.State.NothingSpecial;
        time = 0;
        spuTrack = -1;
        if (media != null) {
            media.retain();
            media.parse();
        }
        send(Event.MediaChanged, 0);
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public synchronized void play() {
        if (media == null || state == IMedia.State.Playing) {
            return;
        }
        if (state != IMedia.State.Paused) {
            time = state == IMedia.State.Ended ? 0 : time;
            send(Event.Opening, 0);
            if (!media.exists()) {
                setState(IMedia.State.NothingSpecial);
                send(Event.EncounteredError, 0);
                return;
            }
        }
        setState(IMedia.State.Playing);
        send(Event.Playing, 0);
        lastTick = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        vout.postLayout();
    }

    public synchronized void pause() {
        if (state != IMedia.State.Playing) {
            return;
        }
        handler.removeCallbacks(tick);
        advanceClock();
        setState(IMedia.State.Paused);
        send(Event.Paused, 0);
    }

    public synchronized void stop() {
        handler.removeCallbacks(tick);
        if (media == null || state == IMedia.State.NothingSpecial || state == IMedia.State.Stopped) {
            return;
        }
        time = 0;
        setState(IMedia.State.Stopped);
        send(Event.Stopped, 0);
    }

    public synchronized boolean isPlaying() {
        return state == IMedia.State.Playing;
    }

    public synchronized void release() {
        handler.removeCallbacks(tick);
        eventListener = null;
        if (media != null) {
            media.setState(IMedia.State.NothingSpecial);
            media.release();
            media = null;
        }
        state = IMedia.State.NothingSpecial;
        released = true;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public synchronized long getLength() {
        return media != null ? media.getDuration() : 0;
    }

    public synchronized long getTime() {
        return time;
    }

    public synchronized void setTime(long newTime) {
        long length = getLength();
        time = Math.max(0, length > 0 ? Math.min(newTime, length) : newTime);
        lastTick = SystemClock.uptimeMillis();
    }

    public synchronized float getPosition() {
        long length = getLength();
        return length > 0 ? (float) time / length : 0f;
    }

    /** A stream of unknown length cannot be moved to a position; neither can NaN. */
    public synchronized void setPosition(float position) {
        long length = getLength();
        if (length <= 0 || Float.isNaN(position)) {
            return;
        }
        setTime((long) (Math.max(0f, Math.min(1f, position)) * length));
    }

    /**
     * The volume is only stored and 0 is always returned; this stub has no audio output to apply
     * it to, whereas libVLC sets the volume of its audio output.
     */
    public synchronized int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    /**
     * The aspect ratio and scale are only stored and never affect anything here, whereas libVLC
     * applies them to the video it renders.
     */
    public synchronized void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized void setVideoTrackEnabled(boolean enabled) {
        this.videoTrackEnabled = enabled;
    }

    public synchronized int getVideoTracksCount() {
        return isOpen() ? videoTracks() : 0;
    }

    public synchronized int getAudioTracksCount() {
        return isOpen() ? audioTracks() : 0;
    }

    /** The id of the shown video track, or -1 when there is none or video is turned off. */
    public synchronized int getVideoTrack() {
        return isOpen() && videoTrackEnabled && videoTracks() > 0 ? 0 : -1;
    }

    /** No chapters are read from any container. */
    public int getChapter() {
        return -1;
    }

    public synchronized TrackDescription[] getSpuTracks() {
        ArrayList<TrackDescription> tracks = new ArrayList<>();
        tracks.add(new TrackDescription(-1, "Disable"));
        ArrayList<IMedia.Slave> subtitles = subtitleSlaves();
        for (int i = 0; i < subtitles.size(); i++) {
            String name = Uri.parse(subtitles.get(i).uri).getLastPathSegment();
            tracks.add(new TrackDescription(i, name != null ? name : subtitles.get(i).uri));
        }
        return tracks.toArray(new TrackDescription[0]);
    }

    public synchronized int getSpuTrack() {
        return spuTrack < subtitleSlaves().size() ? spuTrack : -1;
    }

    public synchronized boolean setSpuTrack(int index) {
        if (index < -1 || index >= subtitleSlaves().size()) {
            return false;
        }
        spuTrack = index;
        return true;
    }

    /** Adds the slave to the current media; a selected subtitle becomes the SPU track. */
    public synchronized boolean addSlave(int type, Uri uri, boolean select) {
        if (media == null || uri == null) {
            return false;
        }
        media.addSlave(new IMedia.Slave(type, 0, uri.toString()));
        if (select && type == IMedia.Slave.Type.Subtitle) {
            spuTrack = subtitleSlaves().size() - 1;
        }
        return true;
    }

    /**
     * The display manager and the subtitle and texture-view flags are ignored, and no surfaces are
     * created in the layout; libVLC uses these to set up its video and subtitle views inside the
     * VLCVideoLayout.
     */
    public synchronized void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm,
                                         boolean subtitles, boolean textureView) {
        videoLayout = surfaceFrame;
        vout.attachViews();
    }

    public synchronized void detachViews() {
        vout.detachViews();
        videoLayout = null;
    }

    private boolean isOpen() {
        return media != null && (state == IMedia.State.Playing || state == IMedia.State.Paused);
    }

    private int videoTracks() {
        if (media.getVideoTracks() + media.getAudioTracks() > 0) {
            return media.getVideoTracks();
        }
        return isAudioFile() ? 0 : 1;
    }

    private int audioTracks() {
        if (media.getVideoTracks() + media.getAudioTracks() > 0) {
            return media.getAudioTracks();
        }
        return 1;
    }

    private boolean isAudioFile() {
        String name = media.getUri().toString().toLowerCase(Locale.ENGLISH);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && Extensions.AUDIO.contains(name.substring(dot));
    }

    private ArrayList<IMedia.Slave> subtitleSlaves() {
        ArrayList<IMedia.Slave> result = new ArrayList<>();
        if (media != null) {
            for (IMedia.Slave slave : media.getSlaves()) {
                if (slave.type == IMedia.Slave.Type.Subtitle) {
                    result.add(slave);
                }
            }
        }
        return result;
    }

    private void setState(int newState) {
        state = newState;
        if (media != null) {
            media.setState(newState);
        }
    }

    private void advanceClock() {
        long now = SystemClock.uptimeMillis();
        time += now - lastTick;
        lastTick = now;
    }

    private synchronized void advance() {
        if (state != IMedia.State.Playing || media == null) {
            return;
        }
        advanceClock();
        long length = getLength();
        if (length > 0 && time >= length) {
            time = length;
            send(Event.TimeChanged, 1f);
            send(Event.PositionChanged, 1f);
            setState(IMedia.State.Ended);
            send(Event.EndReached, 1f);
            return;
        }
        float position = getPosition();
        send(Event.TimeChanged, position);
        send(Event.PositionChanged, position);
        handler.postDelayed(tick, TICK_MS);
    }

    private void send(int type, float position) {
        final Event event = new Event(type, position, IMedia.Track.Type.Unknown);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    listener = eventListener;
                }
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }

    /** The video output: keeps its surfaces and tells its callbacks when views come and go. */
    private class VideoOutput implements IVLCVout {
        private final ArrayList<Callback> callbacks = new ArrayList<>();
        private Surface videoSurface;
        private SurfaceView subtitlesView;
        private OnNewVideoLayoutListener layoutListener;
        private boolean attached;

        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder) {
            videoSurface = surface;
        }

        @Override
        public void setSubtitlesView(SurfaceView view) {
            subtitlesView = view;
        }

        @Override
        public void attachViews() {
            attachViews(null);
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            if (attached) {
                throw new IllegalStateException("the views are already attached");
            }
            attached = true;
            layoutListener = listener;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesCreated(this);
            }
            postLayout();
        }

        @Override
        public void detachViews() {
            if (!attached) {
                return;
            }
            attached = false;
            layoutListener = null;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /** Once a playing video with a known size has attached views, its size is reported. */
        void postLayout() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnNewVideoLayoutListener listener = layoutListener;
                    Media current;
                    synchronized (MediaPlayer.this) {
                        current = isOpen() ? media : null;
                    }
                    if (!attached || listener == null || current == null) {
                        return;
                    }
                    int w = current.getVideoWidth();
                    int h = current.getVideoHeight();
                    if (w > 0 && h > 0) {
                        listener.onNewVideoLayout(VideoOutput.this, w, h, w, h, 1, 1);
                    }
                }
            });
        }
    }
}
