/*
 * Declares one public integer constant under a named identifier and holds no logic.
 */
package com.asha.vrlib.custom;

public class CustomProjectionFactory {
    public static final int CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL = 9611;
}
