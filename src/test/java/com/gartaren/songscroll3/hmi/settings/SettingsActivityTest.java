/*
 * Taps preference rows of the settings screen against the running app and checks their effects on
 * PlayerService's song lists, the song list view, text-to-speech and the help-hint flags. open
 * starts the screen through the DO_OPENSETTINGS broadcast and keeps the created activity in a
 * field; click reads that field, so open must come first. The refresh test calls open again before
 * its next taps. The music folder and the launched activity come from AppTest.
 */
package com.gartaren.songscroll3.hmi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.Helper.HelpType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;

public class SettingsActivityTest extends AppTest {

    /**
     * Set by open and read by click; it holds the settings activity from the latest open.
     */
    private SettingsActivity settings;

    @Test
    public void refreshShowDuplicatesAndBlacklistAllReachTheLibrary() throws Exception {
        // a copy of a song turns up in another folder: the same tags make it a duplicate
        File copy = new File(music, "Copies/First Snow.mp3");
        copy.getParentFile().mkdirs();
        Files.copy(new File(music, "Anna Berg/Northern Lights/01 First Snow.mp3").toPath(), copy.toPath());
        MediaScannerConnection.scanFile(activity, new String[] { copy.getPath() }, null, null);

        open();
        // The refresh works in the background, so the count is polled: with the copy, the argument
        // true counts 8 songs and false counts 7, one fewer for the duplicate.
        click("settings_refreshallsongs");
        waitFor(() -> PlayerService.getSortedSongs(true).size() == 8);
        assertEquals(7, PlayerService.getSortedSongs(false).size());

        open();
        click("settings_showdups");
        // With duplicates shown, false counts all 8 songs as well.
        assertEquals(8, PlayerService.getSortedSongs(false).size());

        // Blacklisting all empties both the library and the main screen's list view.
        click("settings_blacklistall");
        assertEquals(0, PlayerService.getSortedSongs(true).size());
        assertEquals(0, ((ListView) activity.findViewById(com.gartaren.songscroll3.R.id.slf_songlist)).getCount());
    }

    @Test
    public void announceSongStartsAndStopsSpeechAndResetHintsTurnsEveryHintOn() throws Exception {
        open();
        // Turning announcements on creates a TextToSpeech, fetched as the latest instance so it
        // can be checked after a song starts.
        click("settings_enableannouncesong");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Starts the first sorted song by its path through the DO_PLAYNEWSONG broadcast.
        activity.sendBroadcast(new Intent(Actions.DO_PLAYNEWSONG).putExtra("path", PlayerService.getSortedSongs(false).get(0).getPath()));
        waitFor(PlayerService::IsPlaying);
        // The announcement is the title and the artist, both lower-cased, joined by ". By ".
        assertEquals("first snow. By anna berg", shadowOf(tts).getLastSpokenText());

        // A second tap turns announcements off, which shuts the speech engine down.
        click("settings_enableannouncesong");
        assertTrue(shadowOf(tts).isShutdown());

        // Every hint is turned off first, so the reset has each one to turn back on.
        for (HelpType type : HelpType.values()) {
            SettingsActivity.SetShowHelp(type, false, activity);
        }
        click("settings_resethints");
        for (HelpType type : HelpType.values()) {
            // The hint type's name is the failure message, so a failure names the hint that was
            // not reset.
            assertTrue(type.toString(), SettingsActivity.GetShowHelp(type, activity));
        }
    }

    /** Opens the settings screen the way the app does, from DO_OPENSETTINGS. */
    private void open() throws Exception {
        // Robolectric records the activity start instead of running it; buildActivity creates the
        // screen from that recorded intent.
        activity.sendBroadcast(new Intent(Actions.DO_OPENSETTINGS));
        idle();
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
    }

    /** Taps the screen's row for the preference with this key. */
    private void click(String key) throws Exception {
        // Rows are found through the adapter's Preference items by key; the click goes by position
        // and id, so no row view is passed.
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no row has that key.
        throw new AssertionError("no row " + key);
    }
}
