/*
 * Fades views out to GONE or in to VISIBLE with one AnimatorSet per call, keeping no record of
 * running fade-outs, so a fade-in does not stop an earlier fade-out.
 */
package com.gartaren.common.hmi.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class MAnimator {
    public static void fadeOutGone(boolean animate, View ... views){
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator oas [] = new ObjectAnimator[views.length];
        int index = 0;
        for(View view : views){
            ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
            oas[index++] = oa;
        }

        // Nothing records this set, so whenever it ends, cancelled or not, every passed view
        // becomes GONE.
        as.addListener(new MAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                for(View view : views){
                    view.setVisibility(View.GONE);
                }
            }
        });

        if(!animate){
            as.setDuration(0);
        }
        as.playTogether(oas);
        as.start();
    }

    public static void fadeIn(boolean animate, View ... views){
        // Visible first so the alpha rise, e.g. from 0 after fadeOutGone, can be seen.
        for(View view : views){
            view.setVisibility(View.VISIBLE);
        }

        AnimatorSet as = new AnimatorSet();
        ObjectAnimator oas [] = new ObjectAnimator[views.length];
        int index = 0;
        for(View view : views){
            ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 1f);
            oas[index++] = oa;
        }

        if(!animate){
            as.setDuration(0);
        }

        as.playTogether(oas);
        as.start();
    }

}
