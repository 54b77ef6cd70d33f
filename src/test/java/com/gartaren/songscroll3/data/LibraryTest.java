/*
 * Checks the library the app loaded from the copied sample music. The tests cover every song's
 * artist, album, year, title and genre, plus the totals and the album art lookup. They also cover
 * a refresh that finds no media provider and a reload whose background work runs after the app's
 * services have stopped.
 */
package com.gartaren.songscroll3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LibraryTest extends AppTest {

    @Test
    public void loadsTheSampleArtistsAlbumsAndSongs() {
        // A set, so the check does not depend on sort order.
        Set<String> songs = new HashSet<>();
        for (Song song : PlayerService.getSortedSongs(true)) {
            // An album without a year prints an empty year, as in "Demo Tape /  /".
            songs.add(song.getArtist().getName() + " / " + song.getAlbum().getName() + " / "
                    + song.getAlbum().getYear() + " / " + song.getTitle() + " / " + song.getGenreName());
        }
        assertEquals(new HashSet<>(Arrays.asList(
                "Anna Berg / Harbour Songs / 2014 / Low Tide / Folk",
                "Anna Berg / Northern Lights / 2011 / First Snow / Ambient",
                "Anna Berg / Northern Lights / 2011 / Polar Night / Ambient",
                "Leo Marsh / Demo Tape /  / Untitled Sketch / Jazz",
                "Leo Marsh / Demo Tape /  / Night Bus / Jazz",
                "The Copper Wires / Static / 2008 / Feedback Loop / Rock",
                "The Copper Wires / Static / 2008 / Short Circuit / Rock")), songs);
        // Three artists and four albums: two albums by the first artist and one by each of the
        // others.
        assertEquals(3, PlayerService.getStats().artistsTotal);
        assertEquals(4, PlayerService.getStats().albumsTotal);
    }

    @Test
    public void albumArtIsTheMediaStoreFileOnlyWhereTheAlbumHasArt() {
        // Where the album has art, the lookup gives a file URI to a file that exists.
        Uri art = PlayerService.getAlbumArtUri_(song("First Snow").getAlbum());
        assertEquals("file", art.getScheme());
        assertTrue(new File(art.getPath()).isFile());
        // An album with no art gives null.
        assertNull(PlayerService.getAlbumArtUri_(song("Low Tide").getAlbum()));
    }

    @Test
    public void aSongRefreshWithoutTheMediaProviderKeepsTheSong() {
        Song song = song("First Snow");
        // with no provider for "media", its queries answer null, as when the provider is away
        ShadowContentResolver.registerProviderInternal("media", null);
        // The refresh must leave the song as loaded, so its genre is still the one read at
        // startup.
        PlayerService.refreshSongFromAndroidDb(song.getPath());
        assertEquals("Ambient", song.getGenreName());
    }

    @Test
    public void aReloadStillRunningWhenTheServiceEndsCompletes() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask bodies are collected here instead of run, so the test decides when the
        // reload's background work happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity.sendBroadcast(new Intent(Actions.DO_RELOAD_FROM_ANDROID_DB));
        waitFor(() -> !background.isEmpty());
        // Stops the services while the reload is still pending; the test passes if running that
        // work and the callbacks after it throws nothing.
        AppHost.stop();
        background.get(0).run();
        idle();
    }

    /**
     * Finds a loaded song by its title, failing with the title as the message.
     */
    static Song song(String title) {
        for (Song song : PlayerService.getSortedSongs(true)) {
            if (song.getTitle().equals(title)) return song;
        }
        throw new AssertionError(title);
    }
}
