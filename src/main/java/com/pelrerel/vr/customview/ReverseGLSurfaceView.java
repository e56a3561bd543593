/*
 * A GLTextureView that keeps the screen on while it is attached to a window and turns the flag off
 * again on detach; rendering is left to GLTextureView.
 */
package com.pelrerel.vr.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.apps.muzei.render.GLTextureView;

public class ReverseGLSurfaceView extends GLTextureView {
    public ReverseGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            this.getLeft();
            this.getTop();
            this.getRight();
            this.getBottom();
        } catch (Exception ignored) {
        }

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Matched by the reset in onDetachedFromWindow().
        this.setKeepScreenOn(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.setKeepScreenOn(false);
    }


    public ReverseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
