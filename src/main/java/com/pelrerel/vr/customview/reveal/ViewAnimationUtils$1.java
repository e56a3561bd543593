package com.pelrerel.vr.customview.reveal;

import android.animation.Animator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import mun.common.manager.LogManager;

/**
 * anchorView, revealView and duration must be set before the first layout pass reaches this
 * listener.
 */
class ViewAnimationUtils$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    View anchorView;
    Animator.AnimatorListener endListener;
    long duration;
    boolean laidOut;
    View revealView;

    ViewAnimationUtils$1() {
    }

    public void onGlobalLayout() {
        // The listener never unregisters itself, so laidOut limits the reveal to the first layout
        // pass.
        if (!this.laidOut) {
            this.laidOut = true;
            int[] iArr = new int[]{0, 0};
            this.anchorView.getLocationOnScreen(iArr);
            int width = iArr[0] + (this.anchorView.getWidth() / 2);
            int height = iArr[1] + (this.anchorView.getHeight() / 2);
            // The radius reaches the farthest corner. For example, centre x 120 in a 1080-wide
            // view gives maxX 960, centre y 230 in a 1920-high view gives maxY 1690, and the
            // radius is about 1944.
            float maxX = (float) Math.max(width, this.revealView.getWidth() - width);
            float maxY = (float) Math.max(height, this.revealView.getHeight() - height);
            LogManager.log("mun", width + "/" + height);
            float hypot = (float) Math.hypot((double) maxX, (double) maxY);
            // fall back to a large radius when the view has no size yet
            if (hypot <= 0.0f) {
                hypot = 1999.0f;
            }
            // The reveal shrinks from that radius down to 0.
            Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(this.revealView, width, height, hypot, 0.0f);
            createCircularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            createCircularReveal.setDuration(this.duration);
            // A supplied endListener replaces the default listener that hides revealView at the
            // end.
            if (this.endListener != null) {
                createCircularReveal.addListener(this.endListener);
            } else {
                createCircularReveal.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animator) {
                    }

                    public void onAnimationEnd(Animator animator) {
                        ViewAnimationUtils$1.this.revealView.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationRepeat(Animator animator) {
                    }

                    public void onAnimationStart(Animator animator) {
                    }
                });
            }
            createCircularReveal.start();
        } else {
            return;
        }
    }
}
