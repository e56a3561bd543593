/*
 * Stand-in for libVLC's media list (org.videolan.libvlc.MediaList): the sub-items a Media found
 * when it was parsed (the entries of a directory or a playlist).
 */
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.IMediaList;

import java.util.ArrayList;
import java.util.List;

public class MediaList implements IMediaList {
    private final List<Media> items;

    MediaList(List<Media> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Media getMediaAt(int index) {
        return items.get(index);
    }

    /** The list holds only Java objects: nothing to free. */
    @Override
    public void release() {
    }
}
