/*
 * Animates a CircleProgressBar from 0 up to a given value over one second, feeding each animated
 * integer to its setProgress.
 */
package me.thisone.app.util;

import android.animation.ValueAnimator;

import me.thisone.app.ui.view.CircleProgressBar;

public class AnimatorUtil {

    /**
     * Runs the bar's progress from 0 up to percent.
     */
    public static void progressBarAnimate(final CircleProgressBar progressBar, int percent) {
        // ofInt produces Integer values, which the cast in the update listener relies on.
        ValueAnimator animator = ValueAnimator.ofInt(0, percent);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
