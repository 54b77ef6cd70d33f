package com.gartaren.common.hmi.anim;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener with empty methods, so that a caller overrides only what it needs.
 */
public class MAnimatorListener implements Animator.AnimatorListener {

    /**
     * The bodies do nothing, so an override need not call super.
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
