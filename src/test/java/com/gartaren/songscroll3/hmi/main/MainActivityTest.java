/*
 * Drives the launched main screen through the AppTest base: the song list and its fast-scroll
 * sections, taps on albums and songs that start playback, the footer's next and previous buttons,
 * the title bar's filter text and toast requests sent through Actions. Each test reads state from
 * the screen's views and from PlayerService's static getters. Where the app works in the
 * background, it waits with waitFor until the expected state shows.
 */
package com.gartaren.songscroll3.hmi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SeekBar;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private ListView list() {
        return (ListView) activity.findViewById(R.id.slf_songlist);
    }

    @Test
    public void startsAndListsTheSampleAlbums() {
        // Four rows with every album closed, one per album.
        assertEquals(4, list().getCount());
    }

    @Test
    public void theFastScrollerGivesASectionsFirstRowItsOwnSection() {
        SectionIndexer index = (SectionIndexer) list().getAdapter();
        // A round trip: the first row of section 1 must map back to section 1, not to the section
        // before it.
        assertEquals(1, index.getSectionForPosition(index.getPositionForSection(1)));
    }

    @Test
    public void tappingASongPlaysItWithFooterAndNotification() throws Exception {
        // The first tap opens the album so its songs get rows; the second tap on a song starts it.
        tap(row("Northern Lights"));
        tap(row("Polar Night"));
        waitFor(() -> PlayerService.IsPlaying());
        assertEquals("Polar Night", PlayerService.getSong().getTitle());
        ImageButton playPause = (ImageButton) activity.findViewById(R.id.pc1_playpause);
        // While playing, the play/pause button shows the pause image, checked through the resource
        // id the drawable was created from.
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        SeekBar progress = (SeekBar) activity.findViewById(R.id.csp_progress);
        // A progress above zero shows that the seek bar follows the running playback.
        waitFor(() -> progress.getProgress() > 0);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the playing song.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void nextAndPreviousMoveThroughTheSongs() throws Exception {
        tap(row("Northern Lights"));
        tap(row("First Snow"));
        waitFor(() -> PlayerService.IsPlaying());
        // Polar Night follows First Snow, so next moves there and previous moves back.
        tap(activity.findViewById(R.id.pc1_next));
        waitFor(() -> "Polar Night".equals(PlayerService.getSong().getTitle()));
        tap(activity.findViewById(R.id.pc1_prev));
        waitFor(() -> "First Snow".equals(PlayerService.getSong().getTitle()));
    }

    @Test
    public void textInTheTitleBarFiltersTheList() throws Exception {
        ((EditText) activity.findViewById(R.id.txt_filtertext)).setText("copper");
        // The matching album opens to show its songs.
        waitFor(() -> list().getCount() == 3);
        // Both songs of the matched album have visible rows among the three counted.
        assertTrue(row("Static").isShown());
        assertTrue(row("Short Circuit").isShown());
    }

    @Test
    public void aToastRequestIsShown() throws Exception {
        // The toast request is a message the activity handles on the main looper; idle delivers it
        // before the latest toast is read.
        Actions.SendToast("Hello", activity);
        idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }
}
