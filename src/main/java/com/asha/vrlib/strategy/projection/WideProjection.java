/*
 * Shows the video on a flat quad under an orthographic camera rather than inside a sphere.
 * turnOnInGL creates and loads an MDWideSphere3D as the drawn object. The director factory is
 * replaced so every eye gets an OrthogonalDirector. On each projection update the director passes
 * the viewport aspect ratio to the shared PlaneScaleCalculator, calls calculate, and sizes the
 * orthographic volume from the resulting viewport width and height. That director ignores sensor
 * and drag input, so the camera does not rotate.
 */
package com.asha.vrlib.strategy.projection;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.model.MDMainPluginBuilder;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.objects.MDObject3DHelper;
import com.asha.vrlib.objects.MDWideSphere3D;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.MDWidePlugin;

/**
 * A single planeScaleCalculator instance is shared by all directors this strategy creates.
 */
public class WideProjection extends AbsProjectionStrategy{

    private PlaneScaleCalculator planeScaleCalculator;

    public WideProjection(PlaneScaleCalculator planeScaleCalculator) {
        this.planeScaleCalculator = planeScaleCalculator;
    }

    /**
     * Wraps the scale type and texture rectangle in a PlaneScaleCalculator. The rectangle is kept
     * by reference, so later edits to it change the next calculation.
     */
    public static WideProjection create(int type, RectF rect){
        return new WideProjection(new PlaneScaleCalculator(type, rect));
    }

    @Override
    public MDAbsPlugin buildMainPlugin(MDMainPluginBuilder builder) {
        return new MDWidePlugin(builder);
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    /**
     * The object is created and loaded here, so getObject3D returns null until this has run.
     */
    @Override
    public void turnOnInGL(Context context) {
        object3D = new MDWideSphere3D();
        MDObject3DHelper.loadObj(context, object3D);
    }

    @Override
    public void turnOffInGL(Context context) {

    }

    /**
     * The model stays at the original position, and the orthographic matrix alone frames the quad.
     */
    @Override
    public MDPosition getModelPosition() {
        return MDPosition.getOriginalPosition();
    }

    private static final MDPosition position = MDPosition.newInstance().setZ(-2);
    private  MDAbsObject3D object3D;

    /**
     * Replaces the default director factory so the projection below is used in place of the normal
     * perspective one.
     */
    @Override
    protected MD360DirectorFactory hijackDirectorFactory() {
        return new OrthogonalDirectorFactory();
    }

    @Override
    public MDAbsObject3D getObject3D() {
        return object3D;
    }

    /**
     * Creates a new director for each index it is asked for, all built from a default Builder.
     */
    private class OrthogonalDirectorFactory extends MD360DirectorFactory {
        @Override
        public MD360Director createDirector(int index) {
            return new OrthogonalDirector(new MD360Director.Builder());
        }
    }

    private class OrthogonalDirector extends MD360Director {

        private OrthogonalDirector(Builder builder) {
            super(builder);
        }

        /**
         * calculate needs the ratio set first; before that mViewportRatio is 0, and the default
         * branch would compute a height of 1/0.
         */
        @Override
        protected void updateProjection() {
            planeScaleCalculator.setViewportRatio( getRatio() );
            planeScaleCalculator.calculate();

            // The volume is centred on the origin. For a viewport width of 2 and height of 1 it
            // spans x from -1 to 1 and y from -0.5 to 0.5.
            float left = -planeScaleCalculator.getViewportWidth() / 2f;
            float right = planeScaleCalculator.getViewportWidth() / 2f;
            float bottom = -planeScaleCalculator.getViewportHeight() / 2f;
            float top = planeScaleCalculator.getViewportHeight() / 2f;

            // The far plane is fixed at 150, and the near plane comes from the director.
            Matrix.orthoM(getProjectionMatrix(), 0, left, right, bottom, top, getNear(), 150);
        }

        /**
         * Left empty, so head-tracking data has no effect on the view.
         */
        @Override
        public void updateSensorMatrix(float[] sensorMatrix) {

        }

        @Override
        public void setDeltaX(float x) {

        }

        @Override
        public void setDeltaY(float y) {

        }
    }

    /**
     * Computes the visible plane size and the texture size in units where the shorter side is 1,
     * from the viewport ratio and the texture ratio.
     */
    public static class PlaneScaleCalculator extends BaseScaleCalculator {
        private static final float sBaseValue = 1.0f;

        private float mViewportWidth = sBaseValue;
        private float mViewportHeight = sBaseValue;
        private float mTextureWidth = sBaseValue;
        private float mTextureHeight = sBaseValue;
        /**
         * Width over height of the viewport. It stays 0 until setViewportRatio is called.
         */
        private float mViewportRatio;

        private int mScaleType;
        private RectF mTextureSize;

        public PlaneScaleCalculator(int scaleType, RectF textureSize) {
            super(scaleType, textureSize);
            mScaleType = scaleType;
            mTextureSize = textureSize;
        }

        @Override
        public float getViewportWidth() {
            return mViewportWidth;
        }

        @Override
        public float getViewportHeight() {
            return mViewportHeight;
        }

        @Override
        public float getTextureWidth() {
            return mTextureWidth;
        }

        @Override
        public float getTextureHeight() {
            return mTextureHeight;
        }

        /**
         * Width over height of the texture rectangle. A zero-height rectangle gives an infinite or
         * NaN ratio.
         */
        @Override
        public float getTextureRatio() {
            return mTextureSize.width() / mTextureSize.height();
        }

        @Override
        public void setViewportRatio(float ratio) {
            mViewportRatio = ratio;
        }

        /**
         * Only setViewportRatio and the texture rectangle feed this, and it overwrites all four
         * size fields each time.
         */
        @Override
        public void calculate() {
            float vpRatio = mViewportRatio;
            float tRatio = getTextureRatio();
            switch (mScaleType) {
                default:
                    // any scale type other than 208 and 209
                    if (vpRatio > tRatio) {
                        mViewportWidth = sBaseValue * vpRatio;
                        mViewportHeight = sBaseValue;
                        mTextureWidth = sBaseValue * tRatio;
                        mTextureHeight = sBaseValue;
                    } else {
                        mViewportWidth = sBaseValue;
                        mViewportHeight = sBaseValue / vpRatio;
                        mTextureWidth = sBaseValue;
                        mTextureHeight = sBaseValue / tRatio;
                    }
                    break;
                // Fixes all four sizes at 1, whatever the two ratios are.
                case 209:
                    mViewportWidth = sBaseValue;
                    mViewportHeight = sBaseValue;
                    mTextureWidth = sBaseValue;
                    mTextureHeight = sBaseValue;
                    break;
                // Same formulas as the default branch but with the comparison reversed. With
                // vpRatio 2 and tRatio 1.5 this takes the else branch: viewport 1 by 0.5, texture
                // 1 by about 0.667.
                case 208:
                    if (tRatio > vpRatio) {
                        mViewportWidth = sBaseValue * vpRatio;
                        mViewportHeight = sBaseValue;
                        mTextureWidth = sBaseValue * tRatio;
                        mTextureHeight = sBaseValue;
                    } else {
                        mViewportWidth = sBaseValue;
                        mViewportHeight = sBaseValue / vpRatio;
                        mTextureWidth = sBaseValue;
                        mTextureHeight = sBaseValue / tRatio;
                    }
                    break;

            }
        }
    }

}
