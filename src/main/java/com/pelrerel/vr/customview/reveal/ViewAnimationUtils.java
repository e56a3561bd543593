package com.pelrerel.vr.customview.reveal;

import android.animation.Animator;
import android.os.Build;
import android.view.View;

public final class ViewAnimationUtils {
    /**
     * Layer type 1 is View.LAYER_TYPE_SOFTWARE.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return createCircularRevealWithLayer(view, centerX, centerY, startRadius, endRadius, 1);
    }

    public static Animator createCircularRevealWithLayer(View view, int centerX, int centerY, float startRadius, float endRadius, int layerType) {
        ViewRevealManager viewRevealManager = new ViewRevealManager();
        // The library animator is used below API 21, where the platform reveal does not exist, or
        // when the manager overrides the platform one. Only this path applies layerType.
        if (viewRevealManager.overridesNativeAnimator() || Build.VERSION.SDK_INT < 21) {
            ViewRevealManager.RevealValues revealValues = new ViewRevealManager.RevealValues(view, centerX, centerY, startRadius, endRadius);
            Animator animator = viewRevealManager.createAnimator(revealValues);
            // The layer listener is added only when the requested type differs from the view's
            // current one.
            if (layerType != view.getLayerType()) {
                animator.addListener(new ViewRevealManager.ChangeViewLayerTypeAdapter(revealValues, layerType));
            }
            return animator;
        }
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
