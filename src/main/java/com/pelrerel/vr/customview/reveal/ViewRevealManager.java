package com.pelrerel.vr.customview.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Circular reveal for the platforms that have none: the animator grows or shrinks the reveal
 * radius of a view and redraws it on each step.
 */
public class ViewRevealManager {

    /** The platform reveal is used wherever it exists. */
    public boolean overridesNativeAnimator() {
        return false;
    }

    public Animator createAnimator(final RevealValues values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values.startRadius, values.endRadius);
        animator.addUpdateListener(animation -> {
            values.radius = (float) animation.getAnimatedValue();
            values.target.invalidate();
        });
        return animator;
    }

    public static final class RevealValues {
        final View target;
        final int centerX;
        final int centerY;
        final float startRadius;
        final float endRadius;
        float radius;

        public RevealValues(View target, int centerX, int centerY, float startRadius, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.radius = startRadius;
        }
    }

    /** Puts the view on the given layer type while the reveal runs, and back afterwards. */
    public static class ChangeViewLayerTypeAdapter extends AnimatorListenerAdapter {
        private final RevealValues values;
        private final int layerType;
        private final int originalLayerType;

        public ChangeViewLayerTypeAdapter(RevealValues values, int layerType) {
            this.values = values;
            this.layerType = layerType;
            this.originalLayerType = values.target.getLayerType();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            values.target.setLayerType(layerType, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            values.target.setLayerType(originalLayerType, null);
        }
    }
}
