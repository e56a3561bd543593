package com.pelrerel.vr.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Root of the video_popup layout: the small window that floats over other apps while the player
 * service plays in the background.
 */
public class PopupLayout extends FrameLayout {
    private final WindowManager windowManager;

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Shows this view as a floating window at the bottom end of the screen. */
    public void addToWindow() {
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        windowManager.addView(this, params);
    }

    public void removeFromWindow() {
        if (isAttachedToWindow()) {
            windowManager.removeView(this);
        }
    }
}
