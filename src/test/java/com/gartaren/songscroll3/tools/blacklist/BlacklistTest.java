/*
 * Checks the Blacklist's confirmation requests for an album, a song and a folder against the
 * launched app's library. Each request opens an alert dialog; press taps one of its buttons, and
 * the observer records whether the blacklist reported done. The effect is read through
 * PlayerService's sorted song titles, 7 before any blacklisting. Clearing the blacklist or
 * reloading the library then shows whether the hiding lasts.
 */
package com.gartaren.songscroll3.tools.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.data.Song;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BlacklistTest extends AppTest {

    /**
     * Set only by the observer's done, so it stays false when the user declines.
     */
    private boolean done;
    private final Blacklist.Observer observer = new Blacklist.Observer() {
        @Override
        public void done() {
            done = true;
        }
    };

    @Test
    public void albumIsHiddenUntilTheBlacklistIsCleared() throws Exception {
        Blacklist.ReqUser_BlacklistAlbum(activity, song("First Snow").getAlbum(), observer);
        // Confirming hides both songs of that album: 7 minus 2 leaves 5.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(done);
        assertFalse(titles().contains("First Snow"));
        assertFalse(titles().contains("Polar Night"));
        assertEquals(5, titles().size());

        // Clearing the blacklist brings all 7 songs back.
        Actions.SendIntent(Actions.DO_CLEARBLACKLIST, activity);
        idle();
        assertEquals(7, titles().size());
    }

    @Test
    public void songIsHiddenOnlyWhenTheUserAgrees() throws Exception {
        Blacklist.ReqUser_BlacklistSong(activity, song("Night Bus"), observer);
        // Declining leaves both the library and the flag as they were.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(done);
        assertEquals(7, titles().size());

        Blacklist.ReqUser_BlacklistSong(activity, song("Night Bus"), observer);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(titles().contains("Night Bus"));
        assertEquals(6, titles().size());
    }

    @Test
    public void folderStaysHiddenWhenTheLibraryIsReloaded() throws Exception {
        Blacklist.ReqUser_BlacklistFolder(activity, song("Low Tide").getFolder(), observer);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(titles().contains("Low Tide"));

        // After a reload from the platform's media database the folder stays hidden: 7 minus its
        // one song is 6.
        Actions.SendIntent(Actions.DO_RELOAD_FROM_ANDROID_DB, activity);
        idle();
        assertFalse(titles().contains("Low Tide"));
        assertEquals(6, titles().size());
    }

    private static void press(int button) throws Exception {
        // The latest alert dialog is the request just made.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    private static Song song(String title) {
        // Returns the first song whose title matches exactly, and fails the test when none does.
        for (Song song : PlayerService.getSortedSongs(true)) {
            if (song.getTitle().equals(title)) return song;
        }
        throw new AssertionError(title);
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Song song : PlayerService.getSortedSongs(true)) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
