package com.pelrerel.vr.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    public static void slideInFromBottom(View parent, boolean overShoot) {

        parent.setVisibility(View.VISIBLE);
        startTranslateAnimation(parent,
                0.0f, 0.0f,  // fromX, toX
                1.0f, 0.0f,
                0.0f, 1.0f,
                250, overShoot);
    }

    public static void slideOutToBottom(View parent, boolean overShoot) {

        parent.setVisibility(View.GONE);

        startTranslateAnimation(parent,
                0.0f, 0.0f,    // fromX, toX
                0.0f, 1.0f,    // fromY, toY
                1.0f, 0.0f,
                250, overShoot);

    }

    public static void slideInFromTop(View parent, boolean overShoot) {

        parent.setVisibility(View.VISIBLE);
        startTranslateAnimation(parent,
                0.0f, 0.0f,  // fromX, toX
                -1.0f, 0.0f,
                0.0f, 1.0f,
                250, overShoot);
    }

    public static void slideOutToTop(View parent, boolean overShoot) {

        parent.setVisibility(View.GONE);

        startTranslateAnimation(parent,
                0.0f, 0.0f,    // fromX, toX
                0.0f, -1.0f,    // fromY, toY
                1.0f, 0.0f,
                250, overShoot);

    }

    public static void startTranslateAnimation(View parent
            , float fromX, float toX
            , float fromY, float toY
            , float fromAlpha, float toAlpha
            , long duration, boolean overShoot) {
        if (parent == null) {
            return;
        }

        AnimationSet set = new AnimationSet(true);

        /*
        Interpolator:
        accelerate_decelerate_interpolator Interpolator where the rate of change starts and ends slowly but accelerates through the middle.
        accelerate_interpolator Interpolator where the rate of change starts out slowly and and then accelerates.
        anticipate_interpolator  Interpolator where the change starts backward then flings forward.
        anticipate_overshoot_interpolator Interpolator where the change starts backward then flings forward and overshoots the target value and finally goes back to the final value.
        bounce_interpolator  Interpolator where the change bounces at the end.
        cycle_interpolator  Interpolator where the animation repeats for a specific number of cycles.
        decelerate_interpolator Interpolator where the rate of change starts out quickly and and then decelerates.
        linear_interpolator  Interpolator where the rate of change is constant
        overshoot_interpolator Interpolator where the change flings forward and overshoots the last value then comes back.
         */
        if (overShoot) {
            set.setInterpolator(AnimationUtils.loadInterpolator(parent.getContext(), android.R.anim.overshoot_interpolator));
        } else {
            set.setInterpolator(AnimationUtils.loadInterpolator(parent.getContext(), android.R.anim.decelerate_interpolator));
        }

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);

        trans.setDuration(duration);
        set.addAnimation(trans);

        parent.startAnimation(set);
    }
}
