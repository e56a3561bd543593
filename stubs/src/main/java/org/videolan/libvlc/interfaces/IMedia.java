/*
 * Stand-in for libVLC's media interface (org.videolan.libvlc.interfaces.IMedia). The served
 * libvlc-all cannot run here: it ends the JVM when its native libraries are missing.
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {

    /** What a media is, as getType() reports it. */
    class Type {
        public static final int Unknown = 0;
        public static final int File = 1;
        public static final int Directory = 2;
        public static final int Stream = 4;
    }

    /** Meta keys for getMeta(int). */
    class Meta {
        public static final int Title = 0;
        public static final int URL = 10;
        public static final int ArtworkURL = 15;
    }

    /** Flags for parse(int). */
    class Parse {
        public static final int ParseLocal = 0;
        public static final int ParseNetwork = 1;
    }

    /** State of a media, as getState() reports it. */
    class State {
        public static final int NothingSpecial = 0;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
    }

    /** An extra input played along with the media: a subtitle file (type 0) or an audio track. */
    class Slave {
        public static class Type {
            public static final int Subtitle = 0;
        }

        public final int type;
        public final int priority;
        public final String uri;

        public Slave(int type, int priority, String uri) {
            this.type = type;
            this.priority = priority;
            this.uri = uri;
        }
    }

    class Track {
        /** Kinds of elementary stream. */
        public static class Type {
            public static final int Unknown = -1;
            public static final int Video = 1;
        }
    }

    class Event {
        public static final int ParsedChanged = 3;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    interface EventListener {
        void onEvent(Event event);
    }

    Uri getUri();

    int getType();

    String getMeta(int id);

    int getState();

    int getTrackCount();

    boolean parse();

    boolean parse(int flags);

    IMediaList subItems();

    void addOption(String option);

    void addSlave(Slave slave);

    void clearSlaves();

    Slave[] getSlaves();

    void setEventListener(EventListener listener);

    boolean retain();

    void release();
}
