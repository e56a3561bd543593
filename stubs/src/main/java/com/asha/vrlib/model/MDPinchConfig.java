/*
 * Stand-in for the VR renderer's pinch settings (com.asha.vrlib.model.MDPinchConfig, from the
 * MD360Player library, which is not served): the zoom range and the zoom a reset goes back to.
 */
package com.asha.vrlib.model;

public class MDPinchConfig {
    private float min;
    private float max;
    private float defaultValue = 1f;

    public MDPinchConfig setMin(float min) {
        this.min = min;
        return this;
    }

    public MDPinchConfig setMax(float max) {
        this.max = max;
        return this;
    }

    public MDPinchConfig setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public float getDefaultValue() {
        return defaultValue;
    }
}
