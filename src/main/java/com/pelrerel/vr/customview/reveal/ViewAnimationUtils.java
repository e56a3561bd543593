/*
 * Builds circular reveal animators and plays a closing reveal once a view is first laid out. Every
 * path ends in createCircularRevealWithLayer. It uses an animator from a fresh ViewRevealManager
 * when that manager's overridesNativeAnimator returns true or the API level is below 21, and the
 * platform's android.view.ViewAnimationUtils otherwise. revealOnFirstLayout registers a
 * global-layout listener that works out the centre and radius from the views' sizes and then calls
 * createCircularReveal. The manager path adds a ChangeViewLayerTypeAdapter only when the requested
 * layer type differs from the view's current one.
 */
package com.pelrerel.vr.customview.reveal;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import mun.common.manager.LogManager;

public final class ViewAnimationUtils {
    /**
     * Requests View.LAYER_TYPE_SOFTWARE, so on the manager path a layer adapter is added only when
     * the view is not already a software layer. The platform path ignores the layer type.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return createCircularRevealWithLayer(view, centerX, centerY, startRadius, endRadius, View.LAYER_TYPE_SOFTWARE);
    }

    public static Animator createCircularRevealWithLayer(View view, int centerX, int centerY, float startRadius, float endRadius, int layerType) {
        ViewRevealManager viewRevealManager = new ViewRevealManager();
        // The platform reveal exists only from API 21. Below that, the manager path is taken
        // whatever overridesNativeAnimator returns. From 21 upward it is taken only when that
        // method returns true.
        if (viewRevealManager.overridesNativeAnimator() || Build.VERSION.SDK_INT < 21) {
            ViewRevealManager.RevealValues revealValues = new ViewRevealManager.RevealValues(view, centerX, centerY, startRadius, endRadius);
            Animator animator = viewRevealManager.createAnimator(revealValues);
            // Compares against the view's layer type at creation time; if the two already match,
            // no listener is added.
            if (layerType != view.getLayerType()) {
                animator.addListener(new ViewRevealManager.ChangeViewLayerTypeAdapter(revealValues, layerType));
            }
            return animator;
        }
        // layerType has no effect on this path.
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }

    /**
     * Once the first layout pass has given revealView its size, closes it with a circular reveal
     * centred on anchorView, from the radius that reaches its farthest corner down to 0. Without
     * an endListener, revealView is hidden at the end.
     */
    public static void revealOnFirstLayout(final View anchorView, final View revealView, final long duration,
                                           final Animator.AnimatorListener endListener) {
        revealView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener is not removed from the observer after it runs. This flag makes every
            // later layout pass do nothing, so the reveal is not restarted.
            boolean laidOut;

            @Override
            public void onGlobalLayout() {
                if (!this.laidOut) {
                    this.laidOut = true;
                    int[] location = new int[]{0, 0};
                    anchorView.getLocationOnScreen(location);
                    // The centre is the anchor's on-screen position plus half its size, using
                    // integer division. For example, an anchor at screen (100,200) sized 40x60
                    // gives centre (120,230).
                    int centerX = location[0] + (anchorView.getWidth() / 2);
                    int centerY = location[1] + (anchorView.getHeight() / 2);
                    // The farthest corner is found per axis from the larger gap between the centre
                    // and either edge of revealView. With centre (120,230) on a 1080x1920
                    // revealView, maxX = max(120, 960) = 960 and maxY = max(230, 1690) = 1690, so
                    // hypot is about 1943.6.
                    float maxX = (float) Math.max(centerX, revealView.getWidth() - centerX);
                    float maxY = (float) Math.max(centerY, revealView.getHeight() - centerY);
                    LogManager.log("mun", centerX + "/" + centerY);
                    float hypot = (float) Math.hypot((double) maxX, (double) maxY);
                    // fall back to a large radius when the view has no size yet
                    if (hypot <= 0.0f) {
                        hypot = 1999.0f;
                    }
                    // Starting at the full radius and ending at 0 shrinks the visible circle, so
                    // the view closes rather than opens.
                    Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(revealView, centerX, centerY, hypot, 0.0f);
                    createCircularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
                    createCircularReveal.setDuration(duration);
                    // A supplied endListener replaces the default hiding listener, so revealView
                    // stays visible unless that listener hides it.
                    if (endListener != null) {
                        createCircularReveal.addListener(endListener);
                    } else {
                        createCircularReveal.addListener(new Animator.AnimatorListener() {
                            public void onAnimationCancel(Animator animator) {
                            }

                            public void onAnimationEnd(Animator animator) {
                                revealView.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationRepeat(Animator animator) {
                            }

                            public void onAnimationStart(Animator animator) {
                            }
                        });
                    }
                    createCircularReveal.start();
                }
            }
        });
    }
}
