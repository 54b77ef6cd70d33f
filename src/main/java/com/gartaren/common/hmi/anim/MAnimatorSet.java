/*
 * Collects ObjectAnimators and plays them on one wrapped AnimatorSet, together or one after
 * another, with an optional shared duration, listener, cancel and running check.
 */
package com.gartaren.common.hmi.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class MAnimatorSet {

    /**
     * Pending animators, handed to the set only when a start method runs.
     */
    List<ObjectAnimator> oas = new ArrayList<>();
    /**
     * Listeners and durations go on this one set, so they apply whichever start method is used.
     */
    AnimatorSet as = new AnimatorSet();

    public void add(ObjectAnimator oa){
        oas.add(oa);
    }

    public void start(){
        // An empty list starts nothing, so listeners added to the set never fire.
        if(oas.size() > 0) {
            as.playTogether(oas.toArray(new ObjectAnimator[oas.size()]));
            as.start();
        }
    }

    public void start(AnimationPlayType type, int duration){
        // A set duration replaces each child's own, e.g. the halved 150 ms steps built by
        // MObjectAnimator.flip each take the given value instead.
        as.setDuration(duration);
        start(type);
    }

    public void start(AnimationPlayType type){
        if(oas.size() > 0) {
            switch(type){
                case TOGETHER:
                    as.playTogether(oas.toArray(new ObjectAnimator[oas.size()]));
                    as.start();
                    break;
                case SEQUENTIALLY:
                    as.playSequentially(oas.toArray(new ObjectAnimator[oas.size()]));
                    as.start();
                    break;
            }
        }
    }

    public void start(long duration){
        as.setDuration(duration);
        start();
    }

    /**
     * Exposes the wrapped set; changes to it affect later starts and cancels.
     */
    public AnimatorSet getAnimatorSet() {
        return as;
    }

    public void addListener(MAnimatorListener animatorListener) {
        as.addListener(animatorListener);
    }

    public void startSequence(){
        if(oas.size() > 0) {
            as.playSequentially(oas.toArray(new ObjectAnimator[oas.size()]));
            as.start();
        }
    }

    public void startSequence(int duration){
        as.setDuration(duration);
        startSequence();
    }

    public void cancel(){
        as.cancel();
    }

    public boolean isRunning() {
        return as.isRunning();
    }

    public enum AnimationPlayType {
        TOGETHER,
        SEQUENTIALLY
    }
}
