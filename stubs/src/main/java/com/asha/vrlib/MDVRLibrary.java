/*
 * Stand-in for the VR renderer (com.asha.vrlib.MDVRLibrary, from the MD360Player library, which is
 * not served). It is not rebuilt and draws nothing. It keeps the display, interactive and
 * projection modes it is set to and reports them back, keeps the pinch, eye-pick and distortion
 * settings, and sizes one director per eye from the view. build() makes a Surface on a detached
 * SurfaceTexture and hands it to the asVideo callback on the main looper, as the renderer does
 * once its GL surface exists, so that a player can attach to it. A tap on the view reaches the
 * gesture listener. Every interactive mode is taken as supported: ifNotSupport is never called.
 */
package com.asha.vrlib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDPinchConfig;

import java.util.ArrayList;
import java.util.List;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;
    public static final int PROJECTION_MODE_SPHERE = 201;

    public interface IGestureListener {
        void onClick(MotionEvent e);
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    private final View view;
    private final List<MD360Director> directors = new ArrayList<>();
    private final MDPinchConfig pinchConfig;
    private final BarrelDistortionConfig barrelDistortionConfig;
    private final INotSupportCallback notSupportCallback;
    private final boolean eyePickEnabled;
    private int displayMode;
    private int interactiveMode;
    private int projectionMode;
    private boolean pinchEnabled;
    private boolean antiDistortionEnabled;
    private float pinchScale;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateViewport();
        }
    };

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private MDVRLibrary(final Builder builder, View view) {
        this.view = view;
        this.displayMode = builder.displayMode;
        this.interactiveMode = builder.interactiveMode;
        this.projectionMode = builder.projectionMode;
        this.eyePickEnabled = builder.eyePickEnabled;
        this.pinchEnabled = builder.pinchEnabled;
        this.pinchConfig = builder.pinchConfig != null ? builder.pinchConfig : new MDPinchConfig();
        this.pinchScale = pinchConfig.getDefaultValue();
        this.barrelDistortionConfig = builder.barrelDistortionConfig;
        this.notSupportCallback = builder.notSupportCallback;
        for (int eye = 0; eye < 2; eye++) {
            directors.add(builder.directorFactory != null
                    ? builder.directorFactory.createDirector(eye)
                    : MD360Director.builder().build());
        }

        view.addOnLayoutChangeListener(layoutListener);
        updateViewport();

        if (builder.gestureListener != null) {
            final GestureDetector detector = new GestureDetector(builder.context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            builder.gestureListener.onClick(e);
                            return true;
                        }
                    });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return true;
                }
            });
        }

        if (builder.surfaceReadyCallback != null) {
            surfaceTexture = new SurfaceTexture(false);
            surface = new Surface(surfaceTexture);
            final IOnSurfaceReadyCallback callback = builder.surfaceReadyCallback;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (surface != null) {
                        callback.onSurfaceReady(surface);
                    }
                }
            });
        }
    }

    /** One director per eye: the whole view in normal mode, half of it each in glass mode. */
    private void updateViewport() {
        int eyes = displayMode == DISPLAY_MODE_GLASS ? 2 : 1;
        for (int i = 0; i < eyes; i++) {
            directors.get(i).updateViewport(view.getWidth() / eyes, view.getHeight());
        }
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    public void switchDisplayMode(Context context, int mode) {
        displayMode = mode;
        updateViewport();
    }

    public void switchProjectionMode(Context context, int mode) {
        projectionMode = mode;
    }

    /**
     * The form that also gives the video size, the view size and the orientation, which a
     * drawing renderer uses to fit a plane; nothing is drawn here, so only the mode is kept.
     */
    public void switchProjectionMode(Context context, int mode, int videoWidth, int videoHeight,
                                     int viewWidth, int viewHeight, boolean portrait) {
        switchProjectionMode(context, mode);
    }

    public void setAntiDistortionEnabled(boolean enabled) {
        antiDistortionEnabled = enabled;
    }

    public void setPinchEnabled(boolean enabled) {
        pinchEnabled = enabled;
    }

    public void resetPinch() {
        pinchScale = pinchConfig.getDefaultValue();
    }

    public void resetTouch() {
        for (MD360Director director : directors) {
            director.setDeltaX(0);
            director.setDeltaY(0);
        }
    }

    /** Nothing is ever picked (no hot spots are drawn), so there is nothing to clear. */
    public void resetEyePick() {
    }

    /** No GL thread and no sensors run, so there is nothing to resume or pause. */
    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    /** No sensors run, so the new orientation changes nothing; the view's size is followed. */
    public void onOrientationChanged(Context context) {
        updateViewport();
    }

    public void onDestroy() {
        view.removeOnLayoutChangeListener(layoutListener);
        view.setOnTouchListener(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public static class Builder {
        private final Context context;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private int projectionMode = PROJECTION_MODE_SPHERE;
        private boolean eyePickEnabled;
        private boolean pinchEnabled;
        private IGestureListener gestureListener;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private INotSupportCallback notSupportCallback;
        private MDPinchConfig pinchConfig;
        private MD360DirectorFactory directorFactory;
        private BarrelDistortionConfig barrelDistortionConfig;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder eyePickEnabled(boolean enabled) {
            this.eyePickEnabled = enabled;
            return this;
        }

        public Builder listenGesture(IGestureListener listener) {
            this.gestureListener = listener;
            return this;
        }

        public Builder projectionMode(int projectionMode) {
            this.projectionMode = projectionMode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            this.surfaceReadyCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            this.notSupportCallback = callback;
            return this;
        }

        public Builder pinchConfig(MDPinchConfig config) {
            this.pinchConfig = config;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            this.pinchEnabled = enabled;
            return this;
        }

        public Builder directorFactory(MD360DirectorFactory factory) {
            this.directorFactory = factory;
            return this;
        }

        public Builder barrelDistortionConfig(BarrelDistortionConfig config) {
            this.barrelDistortionConfig = config;
            return this;
        }

        public MDVRLibrary build(View view) {
            return new MDVRLibrary(this, view);
        }
    }
}
