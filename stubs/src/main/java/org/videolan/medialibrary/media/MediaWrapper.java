/*
 * Stand-in for VLC medialibrary's media item (org.videolan.medialibrary.media.MediaWrapper): an
 * address with a type, a display title and a subtitle track number.
 */
package org.videolan.medialibrary.media;

import android.net.Uri;

public class MediaWrapper {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_DIR = 3;

    private final Uri uri;
    private String displayTitle;
    private int type = -1;
    private int spuTrack = -1;

    public MediaWrapper(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** The display title when one is set, else the last segment of the address. */
    public String getTitle() {
        if (displayTitle != null && !displayTitle.isEmpty()) {
            return displayTitle;
        }
        String segment = uri.getLastPathSegment();
        return segment != null ? segment : uri.toString();
    }

    public void setDisplayTitle(String title) {
        this.displayTitle = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSpuTrack(int track) {
        this.spuTrack = track;
    }
}
