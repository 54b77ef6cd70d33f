/*
 * Robolectric tests for opening and closing the drawer by dragging its edge, by the footer button
 * and by the title bar icon, and for switching between its tabs. The drawer's position is read
 * from the slide parent's translationX: 0 means open, and minus the window width means closed. The
 * drag helper sends a down, two moves and an up to the decor view, then idles.
 */
package com.gartaren.songscroll3.hmi.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.hmi.main.MainActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerPullTest extends DrawerTest {

    /**
     * Returns 0 when the drawer is open and minus the window width when it is closed.
     */
    private float slide(Activity screen) {
        return screen.findViewById(R.id.df_slideparent).getTranslationX();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A finger's drag on the screen from x0 to x1 at height y. */
    private void drag(float x0, float x1, float y) throws Exception {
        View screen = activity.getWindow().getDecorView();
        touch(screen, MotionEvent.ACTION_DOWN, x0, y);
        // A move through the midpoint before the end point gives the gesture a real path instead
        // of a jump.
        touch(screen, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(screen, MotionEvent.ACTION_MOVE, x1, y);
        touch(screen, MotionEvent.ACTION_UP, x1, y);
        idle();
    }

    @Test
    public void pullingTheEdgesLowerHalfOpensThePlaylistsAndPushingBackCloses() throws Exception {
        View anchor = activity.findViewById(R.id.ma1_draweranchor);
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        // Three quarters down the edge anchor lies in its lower half, where the pull is expected
        // to open the playlists tab rather than the controls.
        float y = at[1] + anchor.getHeight() * 3 / 4f;
        drag(at[0] + 10, 200, y);
        assertTrue(SettingsActivity.IsDrawerOpened(activity));
        assertEquals(0, slide(activity), 0);
        assertEquals(View.VISIBLE, visibility(R.id.df_playlistparent));
        assertEquals(View.GONE, visibility(R.id.df_controllist));

        // The edge now lies at the drawer's right side.
        anchor.getLocationInWindow(at);
        // The push starts 2 px inside the anchor's new position and moves 100 px to the left.
        drag(at[0] + 2, at[0] - 100, y);
        assertFalse(SettingsActivity.IsDrawerOpened(activity));
        assertEquals(-activity.getWindow().getDecorView().getWidth(), slide(activity), 0);
    }

    @Test
    public void footerButtonOpensANewStartKeepsItOpenAndTheTitleBarIconCloses() throws Exception {
        activity.findViewById(R.id.pc1_drawer).performClick();
        idle();
        assertEquals(0, slide(activity), 0);

        // The open drawer parks the edge at its right side, to be pushed back from there.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(0, slide(again), 0);
        assertTrue(again.findViewById(R.id.ma1_draweranchor).getTranslationX() > 0);

        activity.findViewById(R.id.ab_icon).performClick();
        idle();
        assertFalse(SettingsActivity.IsDrawerOpened(activity));
        // A negative translation means the drawer has slid out of view.
        assertTrue(slide(activity) < 0);
    }

    @Test
    public void tabsSwitchBetweenTheControlsAndThePlaylists() throws Exception {
        openDrawer();
        TextView playlists = (TextView) activity.findViewById(R.id.df_playlists_txt);
        TextView controls = (TextView) activity.findViewById(R.id.df_controls_txt);
        int selected = activity.getResources().getColor(R.color.header_fg_sel_drawer);

        // Each tab shows its own pane, hides the other one and colours its label with the selected
        // header colour.
        activity.findViewById(R.id.df_playlists).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.df_playlistparent));
        assertEquals(View.GONE, visibility(R.id.df_controllist));
        assertEquals(selected, playlists.getCurrentTextColor());

        activity.findViewById(R.id.df_controls).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.df_controllist));
        assertEquals(View.GONE, visibility(R.id.df_playlistparent));
        assertEquals(selected, controls.getCurrentTextColor());
        // The controls tab is stored as selected drawer 0.
        assertEquals(0, SettingsActivity.GetSelectedDrawer(activity));
    }
}
