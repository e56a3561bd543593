package com.pelrerel.vr.ui.view;

import android.view.LayoutInflater;

import com.pelrerel.vr.R;
import com.pelrerel.vr.ui.vlc_service.VlcPlayerService;

import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * The popup player: shows the service's player in a floating PopupLayout. A tap on the video goes
 * back to the full screen player; the close button stops playback.
 */
public class PopupManager {
    private final VlcPlayerService service;
    private PopupLayout popup;

    public PopupManager(VlcPlayerService service) {
        this.service = service;
    }

    /** Opens the window and plays on from position (0 to 1). */
    public void show(float position) {
        popup = (PopupLayout) LayoutInflater.from(service).inflate(R.layout.video_popup, null);
        VLCVideoLayout videoLayout = popup.findViewById(R.id.popup_video);
        videoLayout.setOnClickListener(v -> switchToVideo());
        popup.findViewById(R.id.popup_close).setOnClickListener(v -> service.stopAndReset());
        popup.addToWindow();
        // the screen's player may still hold the video output
        service.getMediaPlayer().detachViews();
        service.getMediaPlayer().attachViews(videoLayout, null, true, false);
        service.setPosition(position);
        service.play();
    }

    public void switchToVideo() {
        service.openVideoActivity();
        service.stopPopup();
    }

    public void dismiss() {
        if (popup != null) {
            service.getVLCVout().detachViews();
            popup.removeFromWindow();
            popup = null;
        }
    }
}
