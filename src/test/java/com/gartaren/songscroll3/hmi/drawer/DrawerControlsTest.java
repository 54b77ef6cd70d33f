/*
 * Robolectric tests that click entries in the drawer's Controls, Sort, Equalizer, Stats and
 * Advanced groups through the inherited helpers, then check the player service, the stored
 * settings and how the rows are styled. Two static helpers read the player service: one counts the
 * distinct albums in the filtered list, and the other finds a song by its title. Every test uses
 * the same library, which the tests expect to hold 7 songs in 4 albums.
 */
package com.gartaren.songscroll3.hmi.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.songlist.SongListItem;
import com.gartaren.songscroll3.tools.blacklist.Blacklist;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class DrawerControlsTest extends DrawerTest {

    /**
     * Album names go into a set, so duplicates collapse and the size counts distinct albums in the
     * filtered list: 4 for the whole library, 1 after a random album.
     */
    private static Set<String> filteredAlbums() {
        Set<String> albums = new HashSet<>();
        for (SongListItem item : PlayerService.getFilteredItems()) {
            albums.add(item.getAlbum().getName());
        }
        return albums;
    }

    /**
     * Searches the sorted list fetched with true; when no title matches, it fails the test with
     * the title as the message instead of returning null.
     */
    private static Song song(String title) {
        for (Song song : PlayerService.getSortedSongs(true)) {
            if (song.getTitle().equals(title)) {
                return song;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void randomArtistPlaysOneArtistAloneAndClearFilterShowsAllAgain() throws Exception {
        clickControl("Controls", "Random artist");
        // The song and the filter are read only after playback has started, so the test waits for
        // that first.
        waitFor(() -> PlayerService.IsPlaying());
        String artist = PlayerService.getSong().getArtist().getName();
        // The stored filter is the artist's name inside double quotes, for example "X" becomes
        // "\"X\"".
        assertEquals("\"" + artist + "\"", SettingsActivity.GetSongFilter(activity, false));
        for (SongListItem item : PlayerService.getFilteredItems()) {
            assertEquals(artist, item.getArtist().getName());
        }

        clickControl("Controls", "Clear filter");
        assertEquals("", SettingsActivity.GetSongFilter(activity, false));
        // Once the filter is cleared, all four albums are back in the filtered list.
        assertEquals(4, filteredAlbums().size());
    }

    @Test
    public void randomAlbumPlaysItsFirstSongAndRandomAllDropsTheFilterAndClosesTheDrawer() throws Exception {
        clickControl("Controls", "Random album");
        waitFor(() -> PlayerService.IsPlaying());
        Album album = PlayerService.getSong().getAlbum();
        // Playback starts on the album's own song, as returned by getSong.
        assertEquals(album.getSong(), PlayerService.getSong());
        assertEquals(1, filteredAlbums().size());

        clickControl("Controls", "Random all");
        // This polls until all four albums return instead of checking once, so the list has time
        // to drop the filter.
        waitFor(() -> filteredAlbums().size() == 4);
        assertEquals("", SettingsActivity.GetSongFilter(activity, false));
        assertTrue(PlayerService.IsPlaying());
        assertFalse(SettingsActivity.IsDrawerOpened(activity));
    }

    @Test
    public void folderSortListsTheFoldersAndMarksTheStyle() throws Exception {
        clickControl("Sort", "Folders");
        ListView songs = (ListView) activity.findViewById(R.id.slf_songlist);
        // A Folder tag on the first row shows that the list has been rebuilt in the folder style.
        waitFor(() -> songs.getChildAt(0).getTag() instanceof Folder);
        assertEquals(SettingsActivity.SongDisplayStyle.Folders, SettingsActivity.GetSongDisplayStyle(activity));
        TextView folders = (TextView) control("Sort", "Folders").findViewById(R.id.driis_text);
        // The chosen Sort entry is marked by its text taking the drawer's selected-item colour.
        assertEquals(activity.getResources().getColor(R.color.item_fg_sel_drawer), folders.getCurrentTextColor());
    }

    @Test
    public void equalizerPresetIsKeptAndMarked() throws Exception {
        clickControl("Equalizer", "Rock");
        assertEquals("Rock", SettingsActivity.GetEqPreset(activity));
        ImageView icon = (ImageView) control("Equalizer", "Rock").findViewById(R.id.driis_image);
        // Robolectric's shadow reports which resource the drawable came from; the orange equalizer
        // icon marks the chosen preset.
        assertEquals(R.drawable.equalizer_orange, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statsCountTheLibrary() throws Exception {
        // The labels keep their leading spaces and dots exactly as the rows show them. The count
        // is read from the row's second line, and both counts are 7 because no filter is set.
        TextView total = (TextView) control("Stats", "  ...Total").findViewById(R.id.dritp_line2);
        assertEquals("7", total.getText().toString());
        TextView displayed = (TextView) control("Stats", "  ...Currently displayed").findViewById(R.id.dritp_line2);
        assertEquals("7", displayed.getText().toString());
    }

    @Test
    public void textSizeButtonEnlargesTheSongListsText() throws Exception {
        ListView songs = (ListView) activity.findViewById(R.id.slf_songlist);
        TextView title = (TextView) songs.getChildAt(0).findViewById(R.id.sli_text2);
        float before = title.getTextSize();
        clickControl("Advanced", "Change text size");
        dialog("Change text size").findViewById(R.id.but_textsizeup).performClick();
        idle();
        // The row is looked up again after idling, because the list may have rebuilt its row
        // views.
        title = (TextView) songs.getChildAt(0).findViewById(R.id.sli_text2);
        assertTrue(title.getTextSize() > before);
    }

    @Test
    public void rescanDropsASongGoneFromTheMediaStore() throws Exception {
        // Deletes the song's media store entry by matching its path in the DATA column, so the
        // rescan should find 6 of the 7 songs.
        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[] {song("Night Bus").getPath()});
        clickControl("Advanced", "Rescan SD");
        // The rescan runs only after its dialog is confirmed.
        dialog("Rescan SD").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> PlayerService.getSortedSongs(true).size() == 6);
    }

    @Test
    public void clearBlacklistShowsTheHiddenSongAgain() throws Exception {
        // The callback is empty because the request's confirmation dialog is accepted on the next
        // line.
        Blacklist.ReqUser_BlacklistSong(activity, song("Low Tide"), () -> { });
        dialog("Blacklist").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> PlayerService.getSortedSongs(true).size() == 6);
        clickControl("Advanced", "Clear blacklist");
        // Clearing the blacklist brings the library back to all 7 songs.
        waitFor(() -> PlayerService.getSortedSongs(true).size() == 7);
    }

    @Test
    public void settingsEntryOpensTheSettingsScreen() throws Exception {
        clickControl("Advanced", "Settings");
        // Robolectric records the intents of started activities; the next one must target
        // SettingsActivity.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
