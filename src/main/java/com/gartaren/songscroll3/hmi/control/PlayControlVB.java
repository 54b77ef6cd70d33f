/*
 * Binds the footer's playback buttons: previous, next, play/pause, drawer toggle and play mode.
 * Most presses become commands sent through Actions.SendIntent. Play mode instead cycles the
 * stored setting and refreshes at once. refreshGui reads player state and settings to bring the
 * icons into line. It uses each button's view tag to remember which icon is shown, so a flip
 * animation runs only on a real change. handleBroadcast reruns refreshGui for player-state,
 * playlist and drawer notifications.
 */
package com.gartaren.songscroll3.hmi.control;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.gartaren.common.hmi.anim.MAnimatorSet;
import com.gartaren.common.hmi.anim.MObjectAnimator;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import junit.framework.Assert;

public class PlayControlVB {

    final ImageButton but_playpause;
    final ImageButton but_playmode;
    private ImageButton but_drawer;
    final View but_prev;
    final View but_next;

    public PlayControlVB(View view) {
        //store context
        final Context context = view.getContext();

        //rewind
        this.but_prev = view.findViewById(R.id.pc1_prev);
        // A short tap sends DO_PREV. Holding polls every 250 ms and, from 500 ms on, sends
        // DO_REWIND with a step that grows by 1000 ms each tick: 10000, 11000, 12000, and so on.
        this.but_prev.setOnTouchListener(new HoldingTouchListener(250,
                new HoldingTouchListener.Observer() {
                    // The step lives in the observer and carries over between presses, so onUp
                    // must reset it.
                    int delta = 10000;

                    @Override
                    public void onHold(long delay) {
                        Actions.SendIntent("DO_REWIND", "ms", delta, context);
                        delta += 1000;
                    }

                    @Override
                    public void onClick() {
                        Actions.SendIntent("DO_PREV", context);
                    }

                    @Override
                    public void onDown() {
                        but_prev.setPressed(true);
                    }

                    @Override
                    public void onUp() {
                        but_prev.setPressed(false);
                        // Restores the starting step so the next hold begins again at 10000 ms
                        // instead of continuing the last acceleration.
                        delta = 10000;
                    }
                }));

        //drawer
        this.but_drawer = (ImageButton) view.findViewById(R.id.pc1_drawer);
        this.but_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Actions.SendIntent("DO_TOGGLEDRAWER", context);
            }
        });

        //play
        this.but_playpause = (ImageButton) view.findViewById(R.id.pc1_playpause);
        this.but_playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Actions.SendIntent("DO_TOGGLEPLAYSTOP", view.getContext());
            }
        });
        
        
        
        //fast forward
        this.but_next = view.findViewById(R.id.pc1_next);
            // Mirrors the previous button. A tap sends DO_SKIP, and a hold sends DO_FAST_FORWARD
            // with the same 10000 ms step growing by 1000 per tick, reset on release.
            this.but_next.setOnTouchListener(new HoldingTouchListener(250,
                new HoldingTouchListener.Observer() {
                    int delta = 10000;

                    @Override
                    public void onHold(long delay) {
                        Actions.SendIntent("DO_FAST_FORWARD", "ms", delta, context);
                        delta += 1000;
                    }

                    @Override
                    public void onClick() {
                        Actions.SendIntent("DO_SKIP", context);
                    }

                    @Override
                    public void onDown() {
                        but_next.setPressed(true);
                    }

                    @Override
                    public void onUp() {
                        but_next.setPressed(false);
                        delta = 10000;
                    }
                }));

        //playmode
        this.but_playmode = (ImageButton) view.findViewById(R.id.pc1_playmode);
        this.but_playmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the mode down to up to random and back to down. The new mode is saved
                // before refreshGui so that refreshGui reads it back and animates the icon change.
                PlayerService.NextSongType playmode = SettingsActivity.GetPlayMode(v.getContext());
                if (playmode.equals(PlayerService.NextSongType.down)) {
                    playmode = PlayerService.NextSongType.up;
                } else if (playmode.equals(PlayerService.NextSongType.up)) {
                    playmode = PlayerService.NextSongType.random;
                } else if (playmode.equals(PlayerService.NextSongType.random)) {
                    playmode = PlayerService.NextSongType.down;
                } else {
                    // Any other mode value fails the JUnit assertion, which throws
                    // AssertionFailedError.
                    Assert.assertTrue(false);
                }
                SettingsActivity.SetPlayMode(playmode, v.getContext());
                refreshGui();
            }
        });

        // The first refresh finds no tags on the buttons, so the play-mode icon is set without
        // animation.
        refreshGui();
    }

    public void refreshGui() {
        Context context = but_playmode.getContext();
        
        //playpause
        {   
            //Animations
            Boolean showingPlay = (Boolean)but_playpause.getTag();
            // No tag means refreshGui has not flipped this button yet, so the play icon is
            // assumed. If the player is stopped on that first call, nothing changes and the
            // layout's own image stays.
            if(showingPlay==null)
            {
                showingPlay=true;
            }
            
            // The tag is true while the play icon is shown. A flip happens only when the tag
            // disagrees with the player state, and the new image is set by the runnable passed to
            // flipY.
            if(showingPlay && PlayerService.IsPlaying())
            {
                MObjectAnimator.flipY(but_playpause, 
                        new Runnable(){
                    @Override
                    public void run() {
                        but_playpause.setImageResource(R.drawable.pause);
                    }
                }, 
                        null)
                .start(MAnimatorSet.AnimationPlayType.SEQUENTIALLY);
                
                // The tag changes at once, not when the animation ends, so another refresh with
                // the same state does not start a second flip.
                but_playpause.setTag(false);
            }
            else if(!showingPlay && !PlayerService.IsPlaying())
            {
                MObjectAnimator.flipY(but_playpause, 
                        new Runnable(){
                    @Override
                    public void run() {
                        but_playpause.setImageResource(R.drawable.play);
                    }
                }, 
                        null)
                .start(MAnimatorSet.AnimationPlayType.SEQUENTIALLY);
                
                but_playpause.setTag(true);
            }
        }
            
            
        //playmode
        {
            // The tag holds the drawable id of the play-mode icon now shown. Null means no icon
            // has been chosen yet.
            Integer res = (Integer) but_playmode.getTag();
            PlayerService.NextSongType playmode = SettingsActivity.GetPlayMode(context);
            if (res == null) {
                if (playmode.equals(PlayerService.NextSongType.down)) {
                    but_playmode.setImageResource(R.drawable.down);
                    but_playmode.setTag(R.drawable.down);
                } else if (playmode.equals(PlayerService.NextSongType.up)) {
                    but_playmode.setImageResource(R.drawable.up);
                    but_playmode.setTag(R.drawable.up);
                } else if (playmode.equals(PlayerService.NextSongType.random)) {
                    but_playmode.setImageResource(R.drawable.random);
                    but_playmode.setTag(R.drawable.random);
                } else {
                    Assert.assertTrue(false);
                }
            } else {
                // res is an Integer compared with an int, so it is unboxed and compared by value.
                // When the icon already matches the mode, no branch runs and no animation starts.
                // Up uses flipX while down and random use flipY.
                if (playmode.equals(PlayerService.NextSongType.down) && res != R.drawable.down) {
                    MObjectAnimator.flipY(but_playmode, 
                            new Runnable(){
                        @Override
                        public void run() {
                            but_playmode.setImageResource(R.drawable.down);
                        }
                    }, 
                            null)
                    .start(MAnimatorSet.AnimationPlayType.SEQUENTIALLY);
                    but_playmode.setTag(R.drawable.down);
                } else if (playmode.equals(PlayerService.NextSongType.up) && res != R.drawable.up) {
                    MObjectAnimator.flipX(but_playmode, 
                            new Runnable(){
                        @Override
                        public void run() {
                            but_playmode.setImageResource(R.drawable.up);
                        }
                    }, 
                            null)
                    .start(MAnimatorSet.AnimationPlayType.SEQUENTIALLY);
                    but_playmode.setTag(R.drawable.up);
                } else if (playmode.equals(PlayerService.NextSongType.random) && res != R.drawable.random) {
                    MObjectAnimator.flipY(but_playmode, 
                            new Runnable(){
                        @Override
                        public void run() {
                            but_playmode.setImageResource(R.drawable.random);
                        }
                    }, 
                            null)
                    .start(MAnimatorSet.AnimationPlayType.SEQUENTIALLY);
                    but_playmode.setTag(R.drawable.random);
                }
            }
        }

        //drawer
        {
            // An ObjectAnimator given a single value animates from the current rotation. Repeated
            // refreshes in the same drawer state therefore start an animation with no visible
            // movement.
            boolean drawOpened = SettingsActivity.IsDrawerOpened(context);
            if (drawOpened) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(but_drawer, View.ROTATION_Y, 180);
                oa.start();
            } else {
                ObjectAnimator oa = ObjectAnimator.ofFloat(but_drawer, View.ROTATION_Y, 0);
                oa.start();
            }
        }
    }

    public void handleBroadcast(Intent intent) {
        String action = intent.getAction();

        // Each handled action triggers the same full refresh. The play and play-mode buttons only
        // flip when their tags show a change.
        if (action.equals("PLAYER_TRANSITIONED_TO_PLAYING")) {
            refreshGui();
            
        } else if (action.equals("PLAYER_TRANSITIONED_TO_PAUSED")) {
            refreshGui();
            
        } else if (action.equals("PLAYER_TRANSITIONED_TO_STOPPED")) {
            refreshGui();
            
        } else if (action.equals("NOTIFY_PLAYLISTS_CHANGED")) {
            refreshGui();
            
        } else if (action.equals("NOTIFIY_DRAWER_OPENED")) {
            refreshGui();
            
        } else if (action.equals("NOTIFY_DRAWER_CLOSED")) {
            refreshGui();
            
        }
    }
}
