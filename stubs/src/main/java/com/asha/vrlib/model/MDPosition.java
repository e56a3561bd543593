/*
 * Stand-in for the VR renderer's model position (com.asha.vrlib.model.MDPosition, from the
 * MD360Player library, which is not served): an offset in x, y and z.
 */
package com.asha.vrlib.model;

public class MDPosition {
    private float x;
    private float y;
    private float z;

    public static MDPosition getOriginalPosition() {
        return new MDPosition();
    }

    public static MDPosition newInstance() {
        return new MDPosition();
    }

    public MDPosition setZ(float z) {
        this.z = z;
        return this;
    }
}
