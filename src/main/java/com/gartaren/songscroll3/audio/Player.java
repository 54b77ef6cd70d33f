/*
 * Plays one song through its own MediaPlayer, with an Equalizer on that player's audio session set
 * to a named preset. Create prepares the file synchronously, reads the preset from settings,
 * builds the Player, and attaches the PlayerService as completion and prepared listener. It
 * returns null when the file cannot be loaded. play, pause and stop update the local state. After
 * stop, both native objects are released, so a new song needs a new Player.
 */
package com.gartaren.songscroll3.audio;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.util.Log;

import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import java.io.IOException;
import java.util.ArrayList;

import junit.framework.Assert;

public class Player {

    /**
     * Changed only by play, pause and stop, not by the media player reaching the end of the song.
     */
    enum State {
        stopped,
        playing,
        paused,
    }

    private State state = State.stopped;
    private Song song;
    private MediaPlayer mediaPlayer;

    private Equalizer mEqualizer;

    private Player(Song song, MediaPlayer mediaPlayer, final String preset) {
        Assert.assertNotNull(song);
        Assert.assertNotNull(mediaPlayer);

        this.song = song;
        this.mediaPlayer = mediaPlayer;


        // Any failure creating the equalizer or applying the preset is logged and does not abort
        // construction.
        try {
            // Create the equalizer
            mEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            mEqualizer.setEnabled(true);

            setEqPreset(preset);
        } catch (Exception ex) {
            e(ex.toString());
        }
    }


    protected static void v(String s) {
        Log.v("Player", s);
    }

    protected static void e(String s) {
        Log.e("Player", s);
    }


    public void play() {
        v("play");

        mediaPlayer.start();
        state = State.playing;
    }

    public void pause() {
        v("pause");

        mediaPlayer.pause();
        state = State.paused;
    }

    public void stop() {
        v("stop");

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        state = State.stopped;
    }

    public State getState() {
        return state;
    }

    public Song getSong() {
        return song;
    }

    public static Player Create(Song song, PlayerService observer) {
        v("Creating player for " + song.getPath());

        Player player = null;
        MediaPlayer mp = new MediaPlayer();
        // Only IOException is caught; the MediaPlayer is then released and null is returned, so
        // callers must check the result.
        try {
            mp.reset();
            mp.setDataSource(song.getPath());
            mp.prepare();


            String preset = SettingsActivity.GetEqPreset(observer);

            player = new Player(song, mp, preset);

            // Listeners provided by observer
            mp.setOnCompletionListener(observer);
            mp.setOnPreparedListener(observer);
        } catch (IOException e) {
            v(e.getMessage());
            mp.release();
        }

        return player;
    }

    /**
     * Example: at 10000 ms, rewind(3000) seeks to 7000; the position is not clamped at zero here.
     */
    public void rewind(int ms) {
        int position = getProgress();
        position -= ms;
        seekTo(position);
    }

    public void seekTo(int ms) {
        v("seekTo: " + ms + " " + getSong().getDuration());
        mediaPlayer.seekTo(ms);
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getProgress() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean setEqPreset(String preset) {

        v("setEqPreset: " + preset);

        ArrayList<String> presets = PlayerService.GetEqPresets();
        boolean ok;
        if (null != presets) {
            // An unknown preset name gives indexOf -1, which max turns into 0, the first preset.
            // The method returns false only when the preset list is unavailable.
            int index = Math.max(presets.indexOf(preset), 0);

            v("setEqPreset: " + preset + " found at " + index);

            mEqualizer.usePreset((short) index);

            ok = true;
        } else {
            e("setEqPreset: Failed to get presets");

            ok = false;
        }
        return ok;
    }

    public boolean isPlaying() {
        return getState() == State.playing;
    }
}
