/*
 * Stand-in for the VR renderer's plugin base (com.asha.vrlib.plugins.MDAbsPlugin, from the
 * MD360Player library, which is not served). Plugins draw; this renderer draws nothing.
 */
package com.asha.vrlib.plugins;

public abstract class MDAbsPlugin {
}
