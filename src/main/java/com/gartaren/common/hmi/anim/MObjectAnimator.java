/*
 * Builds ObjectAnimators that fade a view and switch its visibility at the animation's start or
 * end, and MAnimatorSets of two steps on one property (alpha, scaleX or a rotation) with optional
 * callbacks after each step. The two-step sets are returned unstarted: played with startSequence,
 * the first step ends, its callback runs, then the second step animates back. The _NoAnim methods
 * set the same end states at once without an animator.
 */
package com.gartaren.common.hmi.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

public class MObjectAnimator {

    public static ObjectAnimator fadeOutAnimator(View view) {
        return fadeOutAnimator(view, true);
    }

    /**
     * Alpha goes from its current value to 0; the GONE listener also runs if the animator is
     * cancelled, since cancel ends it too.
     */
    public static ObjectAnimator fadeOutAnimator(final View view, boolean goneWhenDone) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 0);
        if(goneWhenDone) {
            oa.addListener(new MAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
        return oa;
    }

    /**
     * Visibility switches on start, not on creation, so a view with a start delay or queued later
     * in a sequence stays hidden until its step begins.
     */
    public static ObjectAnimator fadeInAnimator(final View view, float alpha) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
        oa.addListener(new MAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return oa;
    }

    public static ObjectAnimator fadeInAnimator(View view) {
        return fadeInAnimator(view, 1);
    }




    public static MAnimatorSet fadeOutInAnimator(View view, final Runnable inBetween){
        return fadeOutInAnimator(view, inBetween, null);
    }

    /**
     * The fade-out's own GONE listener was added first, so inBetween runs after the view is
     * already GONE and can change its content unseen; the fade-in then shows it again and raises
     * alpha to 1.
     */
    public static MAnimatorSet fadeOutInAnimator(View view, final Runnable inBetween,  final Runnable runAfter){
        MAnimatorSet as = new MAnimatorSet();
        ObjectAnimator fadeOut = fadeOutAnimator(view);
        if(inBetween != null) {
            fadeOut.addListener(new MAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    inBetween.run();
                }
            });
        }
        as.add(fadeOut);
        ObjectAnimator fadeIn = fadeInAnimator(view);
        if(runAfter != null) {
            fadeIn.addListener(new MAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runAfter.run();
                }
            });
        }
        as.add(fadeIn);
        return as;
    }

    /**
     * scaleX goes to 0, inBetween runs, then scaleX returns to 1; unlike fadeOutInAnimator the
     * view stays VISIBLE throughout.
     */
    public static MAnimatorSet spinXAnimator(View view, final Runnable inBetween,  final Runnable runAfter){
        MAnimatorSet as = new MAnimatorSet();
        ObjectAnimator collapse = ObjectAnimator.ofFloat(view, View.SCALE_X, 0);
        if(inBetween != null) {
            collapse.addListener(new MAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    inBetween.run();
                }
            });
        }
        as.add(collapse);

        ObjectAnimator expand = ObjectAnimator.ofFloat(view, View.SCALE_X, 1);
        if(runAfter != null) {
            expand.addListener(new MAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runAfter.run();
                }
            });
        }
        as.add(expand);

        return as;
    }

    public static MAnimatorSet flipX(View view, final Runnable runBetween,  final Runnable runAfter){
        return flip(view, View.ROTATION_X, runBetween, runAfter);
    }

    public static MAnimatorSet flipY(View view, final Runnable runBetween,  final Runnable runAfter){
        return flip(view, View.ROTATION_Y, runBetween, runAfter);
    }
    /**
     * Turns the view to 90 degrees on property, edge-on, runs runBetween, then turns it back to 0.
     */
    public static MAnimatorSet flip(View view, Property<View, Float> property, final Runnable runBetween,  final Runnable runAfter){
        MAnimatorSet as = new MAnimatorSet();
        ObjectAnimator collapse = ObjectAnimator.ofFloat(view, property, 90);
        // Each half takes half the animator's default duration, e.g. 300 ms gives 150 per step and
        // 300 for the whole sequential flip.
        collapse.setDuration(collapse.getDuration() / 2);
        if(runBetween != null) {
            collapse.addListener(new MAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    runBetween.run();
                }
            });
        }
        as.add(collapse);

        ObjectAnimator expand = ObjectAnimator.ofFloat(view, property, 0);
        expand.setDuration(expand.getDuration() / 2);
        if(runAfter != null) {
            expand.addListener(new MAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runAfter.run();
                }
            });
        }
        as.add(expand);

        return as;
    }


    /**
     * Alpha is set to 0 as well so a later fade-in starts from transparent rather than jumping.
     */
    public static void fadeOutAnimator_NoAnim(View view) {
        view.setAlpha(0);
        view.setVisibility(View.GONE);
    }

    /**
     * Counterpart that leaves the view fully opaque and shown.
     */
    public static void fadeInAnimator_NoAnim(View view) {
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
    }
}
