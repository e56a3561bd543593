/*
 * Stand-in for the VR renderer's plane sizing base
 * (com.asha.vrlib.strategy.projection.BaseScaleCalculator, from the MD360Player library, which is
 * not served): fits a texture of some size into a viewport by a scale type.
 */
package com.asha.vrlib.strategy.projection;

import android.graphics.RectF;

public abstract class BaseScaleCalculator {
    protected final int scaleType;
    protected final RectF textureSize;

    public BaseScaleCalculator(int scaleType, RectF textureSize) {
        this.scaleType = scaleType;
        this.textureSize = textureSize;
    }

    public abstract float getViewportWidth();

    public abstract float getViewportHeight();

    public abstract float getTextureWidth();

    public abstract float getTextureHeight();

    public abstract float getTextureRatio();

    public abstract void setViewportRatio(float ratio);

    public abstract void calculate();
}
