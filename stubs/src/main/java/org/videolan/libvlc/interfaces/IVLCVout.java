/*
 * Stand-in for libVLC's video output interface (org.videolan.libvlc.interfaces.IVLCVout). Nothing
 * is drawn: the output keeps the surfaces it is given and reports attach, detach and the video
 * size to its callbacks.
 */
package org.videolan.libvlc.interfaces;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth,
                              int visibleHeight, int sarNum, int sarDen);
    }

    interface Callback {
        void onSurfacesCreated(IVLCVout vout);

        void onSurfacesDestroyed(IVLCVout vout);
    }

    void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews();

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    boolean areViewsAttached();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);
}
