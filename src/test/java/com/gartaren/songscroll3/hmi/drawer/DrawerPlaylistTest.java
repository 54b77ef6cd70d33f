/*
 * Robolectric tests for the drawer's playlists pane: adding songs by swiping them in the song
 * list, switching a playlist on and off, playing and reordering by drag, removing by swipe, and
 * renaming or deleting from the long-press menu. Most tests start from twoSongPlaylistShown, which
 * builds "Playlist 1" from two songs, opens the playlists tab, switches the playlist on and
 * expands it. put then adds more playlists straight into the player service's map. Results are
 * checked against that map, the current playlist, the name stored in settings and the saved JSON.
 */
package com.gartaren.songscroll3.hmi.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

public class DrawerPlaylistTest extends DrawerTest {

    /**
     * The view is looked up again on every call, so later refreshes are always seen.
     */
    private DrawerPlaylistView playlists() {
        return (DrawerPlaylistView) activity.findViewById(R.id.qp_list);
    }

    /** Swipes the song's row in the song list to the left and adds it to the named playlist. */
    private void add(String title, String playlist) throws Exception {
        // This must be checked before the swipe, because adding a song to a missing playlist
        // creates it. An existing playlist is picked from a list, and a new one is confirmed in a
        // name dialog.
        boolean exists = PlayerService.getPlaylists().containsKey(playlist);
        swipe(row(title), 300, 50);
        if (exists) {
            ListView options = dialog("Select playlist for song...").getListView();
            View option = rowWith(options, playlist);
            options.performItemClick(option, options.getPositionForView(option), 0);
        } else {
            AlertDialog create = dialog("New playlist...");
            // No name is typed here; the dialog's prefilled text must already equal the wanted
            // name, which the assertion checks.
            assertEquals(playlist, ((EditText) create.findViewById(R.id.dlgbet_text)).getText().toString());
            create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** Adds the Northern Lights songs to "Playlist 1", switches it on and shows it in the drawer. */
    private void twoSongPlaylistShown() throws Exception {
        tap(row("Northern Lights"));
        add("First Snow", "Playlist 1");
        add("Polar Night", "Playlist 1");
        openDrawer();
        activity.findViewById(R.id.df_playlists).performClick();
        idle();
        // The new playlist is the only group, so its row is the first child.
        View group = playlists().getChildAt(0);
        group.findViewById(R.id.drig_onoff).performClick();
        // Clicking group position 0 expands it, which makes the song rows findable.
        playlists().performItemClick(group, 0, 0);
        idle();
    }

    /**
     * Joins the titles with a trailing semicolon, so one assertion checks both content and order,
     * for example "First Snow;Polar Night;". An empty list gives "".
     */
    private static String titles(List<Song> songs) {
        StringBuilder titles = new StringBuilder();
        for (Song song : songs) {
            titles.append(song.getTitle()).append(';');
        }
        return titles.toString();
    }

    /**
     * Reads the switch on the first group row, which is the only playlist in the tests that call
     * this.
     */
    private boolean switchedOn() {
        return ((Switch) playlists().getChildAt(0).findViewById(R.id.drig_onoff)).isChecked();
    }

    /** A long press on the playlists' row: down, the long-press time, up. */
    private void longPress(View row) {
        // The touches go to the list, so y is the row's vertical middle in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(playlists(), MotionEvent.ACTION_DOWN, 50, y);
        // Holding for 1000 ms goes past the platform's default long-press timeout before the
        // finger is lifted.
        pass(1000);
        touch(playlists(), MotionEvent.ACTION_UP, 50, y);
    }

    @Test
    public void swipedSongsGoIntoAPlaylistThatTheDrawerLists() throws Exception {
        twoSongPlaylistShown();
        assertEquals("First Snow;Polar Night;", titles(PlayerService.getPlaylists().get("Playlist 1")));
        // These lookups are the check itself: the group and both songs must each have a row in the
        // drawer.
        rowWith(playlists(), "Playlist 1");
        rowWith(playlists(), "First Snow");
        rowWith(playlists(), "Polar Night");
    }

    @Test
    public void theSwitchAndTheTitleBarButtonTurnThePlaylistOnAndOff() throws Exception {
        twoSongPlaylistShown();
        assertEquals("Playlist 1", PlayerService.getCurrentPlaylistName());
        assertTrue(switchedOn());

        // The title bar's playlist button toggles the same state as the group's switch. Two
        // presses leave the playlist on again, and then the switch turns it off.
        activity.findViewById(R.id.ab_playlist).performClick();
        idle();
        assertNull(PlayerService.getCurrentPlaylistName());
        assertFalse(switchedOn());

        activity.findViewById(R.id.ab_playlist).performClick();
        idle();
        assertTrue(switchedOn());

        playlists().getChildAt(0).findViewById(R.id.drig_onoff).performClick();
        idle();
        assertNull(PlayerService.getCurrentPlaylistName());
    }

    @Test
    public void tappingASongPlaysItAndDraggingItOverAnotherMovesIt() throws Exception {
        twoSongPlaylistShown();
        tap(rowWith(playlists(), "Polar Night"));
        waitFor(() -> PlayerService.IsPlaying());
        assertEquals("Polar Night", PlayerService.getSong().getTitle());

        // The system's drag and drop carries the long-pressed song over the other one.
        View first = rowWith(playlists(), "First Snow");
        View second = rowWith(playlists(), "Polar Night");
        // The first song is pressed and held for 600 ms. Drag events then go straight to the list:
        // start, one location over the second row's middle, then end.
        touch(first, MotionEvent.ACTION_DOWN, 50, 5);
        pass(600);
        playlists().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 0));
        playlists().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, second.getTop() + second.getHeight() / 2f));
        playlists().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 0));
        touch(first, MotionEvent.ACTION_UP, 50, 5);
        idle();
        assertEquals("Polar Night;First Snow;", titles(PlayerService.getCurrentPlaylist()));
        String saved = SettingsActivity.GetPlaylistsJson(activity);
        // The saved JSON must list the songs in the new order too, which the index comparison
        // shows.
        assertTrue(saved.indexOf("Polar Night") < saved.indexOf("First Snow"));
    }

    /** Puts a playlist into the playlists' map, as a reload leaves one whose files are gone. */
    private void put(String playlist, String... titles) throws Exception {
        List<Song> songs = new ArrayList<>();
        for (String title : titles) {
            // get() fails the test if no song has that title.
            songs.add(PlayerService.getSortedSongs(false).stream().filter(s -> s.getTitle().equals(title)).findFirst().get());
        }
        PlayerService.getPlaylists().put(playlist, songs);
        // The view is refreshed from the map, then every group is expanded so all the song rows
        // can be reached.
        playlists().refresh(false);
        idle();
        for (int g = 0; g < playlists().getExpandableListAdapter().getGroupCount(); g++) {
            playlists().expandGroup(g);
        }
        idle();
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for the three expanded playlists
    public void draggingOverAnEmptyOrAnotherPlaylistLeavesThemAndStillMovesTheSong() throws Exception {
        twoSongPlaylistShown();
        put("Empty");
        put("Playlist 2", "Low Tide");
        View first = rowWith(playlists(), "First Snow");
        touch(first, MotionEvent.ACTION_DOWN, 50, 5);
        pass(600);
        playlists().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 0));
        // The drag passes over the empty playlist's placeholder row and over the other playlist's
        // song, and ends over Polar Night. Only Playlist 1 changes, and Playlist 2 keeps its song.
        for (String over : new String[] {"This playlist is empty", "Low Tide", "Polar Night"}) {
            View row = rowWith(playlists(), over);
            playlists().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, row.getTop() + row.getHeight() / 2f));
        }
        playlists().dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 0));
        touch(first, MotionEvent.ACTION_UP, 50, 5);
        idle();
        assertEquals("Polar Night;First Snow;", titles(PlayerService.getPlaylists().get("Playlist 1")));
        assertEquals("Low Tide;", titles(PlayerService.getPlaylists().get("Playlist 2")));
    }

    /**
     * The event carries only the action and a position at x 50; every other argument is zero, null
     * or false.
     */
    private static DragEvent drag(int action, float y) {
        return DragEvent.obtain(action, 50, y, 0, 0, 0, null, null, null, null, null, false);
    }

    @Test
    public void swipingASongOutRemovesItFromThePlaylist() throws Exception {
        twoSongPlaylistShown();
        swipe(rowWith(playlists(), "First Snow"), 200, 20);
        assertEquals("Polar Night;", titles(PlayerService.getCurrentPlaylist()));
        // Two children remain: the group row and the one song row left in it.
        assertEquals(2, playlists().getChildCount());
    }

    @Test
    public void swipingASongOutOfAnotherPlaylistRemovesItFromThatOne() throws Exception {
        twoSongPlaylistShown();
        put("Car", "First Snow");
        swipe(rowWith(playlists(), "First Snow"), 200, 20);
        // The swipe takes the song out of Car. Car held only that song, so its key is gone, while
        // Playlist 1 keeps both songs.
        assertEquals("First Snow;Polar Night;", titles(PlayerService.getPlaylists().get("Playlist 1")));
        assertFalse(PlayerService.getPlaylists().containsKey("Car"));
    }

    @Test
    public void theLongPressMenuRenamesAndDeletesThePlaylist() throws Exception {
        twoSongPlaylistShown();
        longPress(playlists().getChildAt(0));
        AlertDialog menu = dialog("Modify playlist...");
        // The position passed to each menu click matches the entry's place in the menu: 0 for
        // Rename here, and 1 for Delete further down.
        menu.getListView().performItemClick(rowWith(menu.getListView(), "Rename"), 0, 0);
        AlertDialog rename = dialog("Rename playlist");
        ((EditText) rename.findViewById(R.id.dlgbet_text)).setText("Road");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        rowWith(playlists(), "Road");
        // Renaming the current playlist also updates the current playlist's name.
        assertEquals("Road", PlayerService.getCurrentPlaylistName());

        // renamed while switched off, it still switches back on
        activity.findViewById(R.id.ab_playlist).performClick();
        idle();
        longPress(playlists().getChildAt(0));
        menu = dialog("Modify playlist...");
        menu.getListView().performItemClick(rowWith(menu.getListView(), "Rename"), 0, 0);
        rename = dialog("Rename playlist");
        ((EditText) rename.findViewById(R.id.dlgbet_text)).setText("Trip");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.ab_playlist).performClick();
        idle();
        assertEquals("Trip", PlayerService.getCurrentPlaylistName());

        longPress(playlists().getChildAt(0));
        menu = dialog("Modify playlist...");
        menu.getListView().performItemClick(rowWith(menu.getListView(), "Delete"), 1, 1);
        idle();
        assertTrue(PlayerService.getPlaylists().isEmpty());
        // With no playlists left, the empty-state view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qp_empty).getVisibility());
        // The deleted playlist is no longer the current one.
        assertNull(SettingsActivity.GetCurrentPlaylistName(activity));
    }
}
