/*
 * Stand-in for the VR renderer's flat-video plugin (com.asha.vrlib.plugins.MDWidePlugin, from the
 * MD360Player library, which is not served). It keeps its settings; nothing is drawn.
 */
package com.asha.vrlib.plugins;

import com.asha.vrlib.model.MDMainPluginBuilder;

public class MDWidePlugin extends MDAbsPlugin {
    private final MDMainPluginBuilder builder;

    public MDWidePlugin(MDMainPluginBuilder builder) {
        this.builder = builder;
    }
}
