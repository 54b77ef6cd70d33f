/*
 * Shows the current song's position as a seek bar with elapsed and total time. The whole strip is
 * hidden whenever there is no song or the player is not playing. Broadcasts set the bar's range
 * and position, and dragging the bar sends the chosen position out as a DO_SET_SONG_PROGRESS
 * broadcast. After every broadcast, whatever its action, refreshGui scales the strip in or out
 * vertically over 500 ms when its visibility must change.
 */
package com.gartaren.songscroll3.hmi.control;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.MAnimatorListener;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.data.Song;

import junit.framework.Assert;

public class SongProgressVB {
    final SeekBar sb_songprogress;
    final TextView tv_elapsedtime;
    final TextView tv_totaltime;
    final View view;

    public SongProgressVB(View view) {
        this.view = view;
        // Starting GONE lets the constructor's refreshGui(0) either leave the strip hidden or show
        // it instantly with a zero-length animation.
        this.view.setVisibility(View.GONE);

        this.sb_songprogress = (SeekBar) view.findViewById(R.id.csp_progress);
        this.sb_songprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are sent, in the same units as the bar's max. setProgress calls
                // from the broadcasts below also reach this listener but with fromUser false, so
                // they do not echo back.
                if (fromUser) {
                    Intent intent = new Intent("DO_SET_SONG_PROGRESS");
                    intent.putExtra("progress", progress);
                    seekBar.getContext().sendBroadcast(intent);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.tv_elapsedtime = (TextView)view.findViewById(R.id.csp_elapsedtime);
        this.tv_totaltime = (TextView)view.findViewById(R.id.csp_totaltime);
        
        refreshGui(0);
    }

    void refreshGui(int animationDuration) {
       
        if (PlayerService.getSong() == null || !PlayerService.IsPlaying()) {
            // Skips the collapse when the strip is already GONE. During a collapse, visibility
            // becomes GONE only in the end callback, so the strip stays VISIBLE until the scale
            // reaches 0.
            if (view.getVisibility() != View.GONE) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
                oa.setDuration(animationDuration);
                oa.start();
                oa.addListener(new MAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (view.getVisibility() != View.VISIBLE) {
                // The view is made visible before scaling up from 0 so that the grow animation can
                // be seen.
                view.setVisibility(View.VISIBLE);
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                oa.setDuration(animationDuration);
                oa.start();
            }
        }
    }

    public void handleBroadcast(Intent intent) {
        String action = intent.getAction();

        if (action.equals("NOTIFY_NEW_SONG_PREPARED")) {
            
            Song song = PlayerService.getSong();
            // Expects PlayerService to already hold the prepared song. A null song fails the
            // assertion and throws.
            Assert.assertNotNull(song);
            sb_songprogress.setMax(song.getDuration());
            sb_songprogress.setProgress(0);
            tv_totaltime.setText(Str.MinSec(song.getDuration()));
            tv_elapsedtime.setText(Str.MinSec(0));
            
        } else if (action.equals("NOTIFY_SONG_PROGRESS_CHANGED")) {
            
            // A missing max gives 1 and a missing progress gives 0, so the bar still gets a range.
            int max = intent.getIntExtra("max", 1);
            int progress = intent.getIntExtra("progress", 0);
            sb_songprogress.setMax(max);
            sb_songprogress.setProgress(progress);
            
            String maxStr = Str.MinSec(max);
            // The text is only set when the formatted string differs from what is shown. Updates
            // that format the same leave the TextView untouched.
            if(!tv_totaltime.getText().toString().equals(maxStr))
            {
                tv_totaltime.setText(maxStr);
            }
            
            String progressStr = Str.MinSec(progress);
            if(!tv_elapsedtime.getText().toString().equals(progressStr))
            {
                tv_elapsedtime.setText(progressStr);
            }
        }
        // Runs for every action, including ones not handled above. Any broadcast can show or hide
        // the strip to match the player.
        refreshGui(500);
    }
}
