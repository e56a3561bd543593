/*
 * Stand-in for the VR renderer's camera (com.asha.vrlib.MD360Director, from the MD360Player
 * library, which is not served). A director keeps its pitch, its drag offsets, the sensor
 * rotation and a projection matrix for the viewport it is given; nothing is drawn with them.
 */
package com.asha.vrlib;

import android.opengl.Matrix;

public class MD360Director {
    private static final float FAR = 500f;

    private final float[] projectionMatrix = new float[16];
    private final float[] sensorMatrix = new float[16];
    private final float pitch;
    private final float near;
    private float ratio = 1f;
    private float deltaX;
    private float deltaY;

    protected MD360Director(Builder builder) {
        this.pitch = builder.pitch;
        this.near = builder.near;
        Matrix.setIdentityM(sensorMatrix, 0);
        updateProjection();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Called by the library when the view (or one eye of it) gets a size. */
    public void updateViewport(int width, int height) {
        if (width > 0 && height > 0) {
            ratio = (float) width / height;
            updateProjection();
        }
    }

    protected void updateProjection() {
        Matrix.frustumM(projectionMatrix, 0, -ratio / 2, ratio / 2, -0.5f, 0.5f, near, FAR);
    }

    public float getRatio() {
        return ratio;
    }

    public float getNear() {
        return near;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public void updateSensorMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, sensorMatrix, 0, 16);
    }

    public void setDeltaX(float x) {
        deltaX = x;
    }

    public void setDeltaY(float y) {
        deltaY = y;
    }

    public static class Builder {
        private float pitch;
        /** The near plane, a little in front of the eye. */
        private float near = 0.7f;

        public Builder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public MD360Director build() {
            return new MD360Director(this);
        }
    }
}
