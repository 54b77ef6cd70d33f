/*
 * Fades, flashes, squashes and pops views with property animators, each call building one
 * AnimatorSet of per-view ObjectAnimators and starting it at once. Fade-outs are recorded per view
 * in a shared static map. A fade-in cancels and drops a view's pending fade-out, and the
 * fade-out's end listener applies the target visibility only to views still mapped to its own set.
 */
package com.gartaren.common.hmi.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AnimationHelper {
    // The running fade-out of each view, so a fade-in can cancel it.
    private static final Map<View, Animator> sFadeOuts = new WeakHashMap<View, Animator>();

    public static void fadeIn(boolean animate, View... views) {
        fadeIn(1, animate, views);
    }

    /**
     * Each alpha animates from its current value to alpha; with animate false the duration is 0,
     * so the values jump to the end.
     */
    public static void fadeIn(float alpha, boolean animate, View... views) {
        ObjectAnimator oas[] = new ObjectAnimator[views.length];
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            // Cancelling fires that set's onAnimationEnd; this view is already unmapped so it
            // stays VISIBLE, while other views of that set still mapped to it take the target
            // state at whatever alpha they reached.
            Animator fadeOut = sFadeOuts.remove(v);
            if (fadeOut != null) {
                fadeOut.cancel();
            }
            // Shown before animating so the rise can be seen, e.g. a GONE view at alpha 0 appears
            // and fades up to 1.
            v.setVisibility(View.VISIBLE);
            ObjectAnimator oa = ObjectAnimator.ofFloat(v, "alpha", alpha);
            oas[i] = oa;
        }
        AnimatorSet as = new AnimatorSet();
        as.playTogether(oas);
        if (!animate) {
            as.setDuration(0);
        }
        as.start();
    }

    public static void fadeOut(boolean animate, final int targetState, final View... views) {
        ObjectAnimator oas[] = new ObjectAnimator[views.length];
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            ObjectAnimator oa = ObjectAnimator.ofFloat(v, "alpha", 0f);
            oas[i] = oa;
        }
        final AnimatorSet as = new AnimatorSet();
        as.playTogether(oas);
        if (!animate) {
            as.setDuration(0);
        }
        // AnimatorSet calls onAnimationEnd after cancel too, so targetState is applied only to the
        // views whose fade-out this still is, not to those faded in again meanwhile.
        as.addListener(new MyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (int i = 0; i < views.length; i++) {
                    View v = views[i];
                    if (sFadeOuts.get(v) == as) {
                        sFadeOuts.remove(v);
                        v.setVisibility(targetState);
                    }
                }

            }
        });
        // Registered before start so the end listener finds these entries; a later fadeOut of the
        // same view overwrites its entry, and then only the newer set hides it.
        for (View v : views) {
            sFadeOuts.put(v, as);
        }
        as.start();
    }

    public static void fadeOutGone(boolean animate, View... views) {
        fadeOut(animate, View.GONE, views);
    }

    /**
     * No-op base so each anonymous subclass overrides only the callback it needs.
     */
    private static class MyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }

    // Animates the property to val1, runs the callback, then animates it to val2.
    private static void animRunAnim(final Runnable runInBetween, final String property, final float val1, final float val2, final View... views) {
        ObjectAnimator[] oa1s = new ObjectAnimator[views.length];
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(v, property, val1);
            oa1s[i] = oa1;
        }
        AnimatorSet as1 = new AnimatorSet();
        as1.playTogether(oa1s);
        // onAnimationEnd also fires after as1 is cancelled, so the callback and the return
        // animation still run then.
        as1.addListener(new MyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (runInBetween != null) {
                    runInBetween.run();
                }

                ObjectAnimator[] oa2s = new ObjectAnimator[views.length];
                for (int i = 0; i < views.length; i++) {
                    View v = views[i];
                    ObjectAnimator oa2 = ObjectAnimator.ofFloat(v, property, val2);
                    oa2s[i] = oa2;
                }
                AnimatorSet as2 = new AnimatorSet();
                as2.playTogether(oa2s);

                as2.start();

            }
        });
        as1.start();
    }

    /**
     * Alpha goes from its current value to 0, runInBetween runs, then alpha returns to 1.
     */
    public static void flash(final Runnable runInBetween, final View... views) {
        animRunAnim(runInBetween, "alpha", 0, 1, views);
    }


    public static void fadeOutInvisible(boolean animate, View... views) {
        fadeOut(animate, View.INVISIBLE, views);
    }

    public enum Type {
        DONT_ANIMATE,
        NORMAL,
        RE_ANIMATE
    }

    /**
     * NORMAL starts from the current scale, so a view already at 1 does not move; RE_ANIMATE
     * resets both scales to 0 so it always pops from nothing; DONT_ANIMATE jumps to 1.
     */
    public static void popIn(View view, Type type) {
        AnimatorSet as = new AnimatorSet();
        List<Animator> oas = new ArrayList<Animator>();
        oas.add(ObjectAnimator.ofFloat(view, "scaleX", 1));
        oas.add(ObjectAnimator.ofFloat(view, "scaleY", 1));

        as.setInterpolator(new BounceInterpolator());
        as.playTogether(oas);

        switch (type) {
            case DONT_ANIMATE:
                as.setDuration(0);
                break;
            case RE_ANIMATE:
                view.setScaleX(0);
                view.setScaleY(0);
                break;
        }

        as.start();
    }


    /**
     * scaleX goes to 0, runInBetween runs, then scaleX returns to 1.
     */
    public static void spinX(final Runnable runInBetween, final View... views) {
        animRunAnim(runInBetween, "scaleX",0f, 1f, views );
    }
}
