/*
 * Collects ObjectAnimators and plays them together or one after another inside one AnimatorSet.
 * The duration and listeners are set on that set, and all animators must be added before starting.
 */
package com.gartaren.songscroll3.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class MAnimatorSet {
	List<ObjectAnimator> oas = new ArrayList<ObjectAnimator>();
	AnimatorSet as = new AnimatorSet();
	public void add(ObjectAnimator oa) {
		oas.add(oa);
	}
	public void start() {
		// With no animators, nothing starts and the set's listeners never fire.
		if (oas.size() <= 0) return;
		as.playTogether(oas.toArray(new ObjectAnimator[oas.size()]));
		as.start();
	}
	public void start(long duration) {
		// The set's duration applies to each of its child animators.
		as.setDuration(duration);
		start();
	}
	public AnimatorSet getAnimatorSet() {
		return as;
	}
	public void addListener(MAnimatorListener listener) {
		as.addListener(listener);
	}
	public void startSequence() {
		if (oas.size() <= 0) return;
		as.playSequentially(oas.toArray(new ObjectAnimator[oas.size()]));
		as.start();
	}
	public void startSequence(int duration) {
		as.setDuration(duration);
		startSequence();
	}
	public void cancel() {
		as.cancel();
	}
	public boolean isRunning() {
		return as.isRunning();
	}
}
