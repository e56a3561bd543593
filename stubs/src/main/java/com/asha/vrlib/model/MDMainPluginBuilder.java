/*
 * Stand-in for the VR renderer's main plugin settings (com.asha.vrlib.model.MDMainPluginBuilder,
 * from the MD360Player library, which is not served). The project only passes it on.
 */
package com.asha.vrlib.model;

public class MDMainPluginBuilder {
}
