/*
 * Stand-in for libVLC's video frame (org.videolan.libvlc.util.VLCVideoLayout): a FrameLayout that
 * can be named in a layout file and handed to MediaPlayer.attachViews. Nothing is drawn in it.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
