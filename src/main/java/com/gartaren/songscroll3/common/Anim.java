/*
 * Shows a view by fading and stretching it in over 300 ms, and hides it by reversing that, then
 * setting it GONE.
 */
package com.gartaren.songscroll3.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class Anim {

    public static void Enter(final View view) {

        //Creating an animation
        view.setVisibility(View.VISIBLE);
        // The view is made visible first, so the fade is seen starting from alpha 0.
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator o1 = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        ObjectAnimator o2 = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
        ObjectAnimator o3 = ObjectAnimator.ofFloat(view, "deltaY", 0, 50);
        as.playTogether(o1, o2, o3);
        as.setDuration(300);
        as.start();
    }

    public static void Exit(final View view) {
        // Perform the animation
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator o1 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        ObjectAnimator o2 = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
        as.playTogether(o1, o2);
        as.setDuration(300);
        as.start();

        // When the animation is complete set the View not visible
        as.addListener(new MAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }
}
