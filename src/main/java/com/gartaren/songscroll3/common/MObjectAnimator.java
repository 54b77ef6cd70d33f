/*
 * Builds fade and horizontal-spin animators for views. A fade-out makes the view GONE when it ends
 * and a fade-in makes it VISIBLE when it starts. The combined builders return an MAnimatorSet of
 * an out animator and an in animator, with optional callbacks after each. startSequence runs them
 * out then in, while start plays them at the same time.
 */
package com.gartaren.songscroll3.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class MObjectAnimator {
	public static ObjectAnimator fadeOutAnimator(final View v) {
		return fadeOutAnimator(v, true);
	}
	public static ObjectAnimator fadeOutAnimator(final View v, final boolean makeGone) {
		// Fades from the current alpha to 0.
		final ObjectAnimator oa = ObjectAnimator.ofFloat(v, View.ALPHA, 0);
		if (makeGone)
			oa.addListener(new MAnimatorListener() { @Override public void onAnimationEnd(Animator animation) {
				v.setVisibility(View.GONE);
			}});
		return oa;
	}
	
	public static ObjectAnimator fadeInAnimator(final View v, final float alpha) {
		final ObjectAnimator oa = ObjectAnimator.ofFloat(v, View.ALPHA, alpha);
		// Made visible at the start so the view can be seen while its alpha rises.
		oa.addListener(new MAnimatorListener() { @Override public void onAnimationStart(Animator animation) {
			v.setVisibility(View.VISIBLE);
		}});
		return oa;
	}
	public static ObjectAnimator fadeInAnimator(final View v) {
		return fadeInAnimator(v, 1);
	}
	
	public static MAnimatorSet fadeOutInAnimator(final View v, final Runnable inBetween, final Runnable runAfter) {
		return fadeOutInAnimator(v, v, inBetween, runAfter);
	}
	public static MAnimatorSet fadeOutInAnimator(final View vOut, final View vIn) {
		return fadeOutInAnimator(vOut, vIn, null, null);
	}
	public static MAnimatorSet fadeOutInAnimator(final View vOut, final View vIn, final Runnable inBetween, final Runnable runAfter) {
		MAnimatorSet as = new MAnimatorSet();

		// The GONE listener is added before inBetween, so vOut is already gone when inBetween
		// runs.
		ObjectAnimator oaOut = MObjectAnimator.fadeOutAnimator(vOut);
		if (inBetween != null) 
			oaOut.addListener(new MAnimatorListener() { @Override public void onAnimationEnd(Animator animation) {
				inBetween.run();
			}});

		as.add(oaOut);		

		ObjectAnimator oaIn = MObjectAnimator.fadeInAnimator(vIn);
		if (runAfter != null)
			oaIn.addListener(new MAnimatorListener() { @Override public void onAnimationEnd(Animator animation) {
				runAfter.run();
			}});
		as.add(oaIn);
		return as;
	}
	public static MAnimatorSet spinXAnimator(final View v, final Runnable inBetween, final Runnable runAfter) {
		MAnimatorSet as = new MAnimatorSet();
		// Collapses the view's width to 0; inBetween runs at that point, then the second animator
		// expands it back to full width.
		ObjectAnimator oaCol = ObjectAnimator.ofFloat(v, View.SCALE_X, 0);
		if (inBetween != null)
			oaCol.addListener(new MAnimatorListener() { @Override public void onAnimationEnd(Animator animation) {
				inBetween.run();
			}});
		as.add(oaCol);	
		ObjectAnimator oaEx = ObjectAnimator.ofFloat(v, View.SCALE_X, 1);
		if (runAfter != null) 
			oaEx.addListener(new MAnimatorListener() { @Override public void onAnimationEnd(Animator animation) {
				runAfter.run();
			}});
		as.add(oaEx);
		return as;
	}
	
	/**
	 * Set the end state of a fade out or fade in at once, without animating.
	 */
	public static void fadeOutAnimator_NoAnim(final View v) {
		v.setAlpha(0);
		v.setVisibility(View.GONE);
	}
	
	public static void fadeInAnimator_NoAnim(final View v) {
		v.setAlpha(1);
		v.setVisibility(View.VISIBLE);
	}
}
