/*
 * Stand-in for the VR renderer's projection base
 * (com.asha.vrlib.strategy.projection.AbsProjectionStrategy, from the MD360Player library, which
 * is not served): what a projection supplies to the renderer.
 */
package com.asha.vrlib.strategy.projection;

import android.content.Context;

import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.model.MDMainPluginBuilder;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.plugins.MDAbsPlugin;

public abstract class AbsProjectionStrategy {
    public abstract boolean isSupport(Context context);

    public abstract void turnOnInGL(Context context);

    public abstract void turnOffInGL(Context context);

    public abstract MDAbsObject3D getObject3D();

    public abstract MDPosition getModelPosition();

    public abstract MDAbsPlugin buildMainPlugin(MDMainPluginBuilder builder);

    /** A projection may supply its own directors; null keeps the library's. */
    protected MD360DirectorFactory hijackDirectorFactory() {
        return null;
    }
}
