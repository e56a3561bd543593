/*
 * Stand-in for libVLC's media list interface (org.videolan.libvlc.interfaces.IMediaList): the
 * sub-items of a directory or playlist media.
 */
package org.videolan.libvlc.interfaces;

public interface IMediaList {
    int getCount();

    IMedia getMediaAt(int index);

    void release();
}
