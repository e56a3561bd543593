/*
 * Stand-in for the VR renderer's lens distortion settings
 * (com.asha.vrlib.model.BarrelDistortionConfig, from the MD360Player library, which is not
 * served). The values are kept; nothing is drawn with them.
 */
package com.asha.vrlib.model;

public class BarrelDistortionConfig {
    private boolean defaultEnabled;
    private float scale = 1f;

    public BarrelDistortionConfig setDefaultEnabled(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
        return this;
    }

    public BarrelDistortionConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }
}
