/*
 * Drives the running PlayerService from outside in three ways. One test gives it a voice command,
 * and another changes audio focus around a pause broadcast. The third sends a skip broadcast while
 * private fields, read by reflection, give the equalizer of the song being played.
 */
package com.gartaren.songscroll3.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.tools.voicecommands.VoiceInterpreter;

import org.junit.Test;

import java.lang.reflect.Field;

public class PlayerServiceTest extends AppTest {

    @Test
    public void aVoiceCommandForAnArtistFiltersOnItAndPlaysItsSongs() throws Exception {
        // The filter is stored as spoken, in lower case, while the matched artist keeps the
        // capitals of its name.
        VoiceInterpreter.HandleCommand("play artist leo marsh", activity);
        waitFor(PlayerService::IsPlaying);
        assertEquals(SettingsActivity.FilterMode.artist, SettingsActivity.GetSongFilterMode(activity));
        assertEquals("leo marsh", SettingsActivity.GetSongFilter(activity, false));
        assertEquals("Leo Marsh", PlayerService.getSong().getArtist().getName());
    }

    @Test
    public void aPauseDuringACallStaysPausedWhenTheCallEnds() throws Exception {
        tap(row("Northern Lights"));
        tap(row("First Snow"));
        waitFor(PlayerService::IsPlaying);
        // getContext returns the service itself, so it can be cast to call its focus listener.
        PlayerService service = (PlayerService) PlayerService.getContext();
        // A transient loss, as at the start of a call, then an explicit pause, then focus coming
        // back: the explicit pause must win.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        activity.sendBroadcast(new Intent(Actions.DO_PAUSE));
        idle();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(PlayerService.IsPlaying());
    }

    @Test
    public void theNextSongReleasesTheEqualizerOfTheLast() throws Exception {
        tap(row("Northern Lights"));
        tap(row("First Snow"));
        waitFor(PlayerService::IsPlaying);
        // player and mEqualizer are private, so reflection is used to read the equalizer of the
        // song being played.
        Field player = PlayerService.class.getDeclaredField("player");
        player.setAccessible(true);
        Field equalizer = Player.class.getDeclaredField("mEqualizer");
        equalizer.setAccessible(true);
        Equalizer first = (Equalizer) equalizer.get(player.get(PlayerService.getContext()));
        // This call works while the equalizer is live, so the exception below can only come from
        // its release.
        first.getEnabled();

        activity.sendBroadcast(new Intent(Actions.DO_SKIP));
        waitFor(() -> "Polar Night".equals(PlayerService.getSong().getTitle()));
        try {
            // A released equalizer throws IllegalStateException; returning normally means it was
            // kept.
            first.getEnabled();
            fail("not released");
        } catch (IllegalStateException released) {
        }
    }
}
