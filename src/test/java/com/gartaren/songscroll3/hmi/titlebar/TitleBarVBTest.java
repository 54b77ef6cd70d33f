/*
 * Checks two title-bar buttons on the launched main screen: the button that opens or closes every
 * album in the song list, and the filter button, whose first use shows a help hint with a
 * show-again box.
 */
package com.gartaren.songscroll3.hmi.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TitleBarVBTest extends AppTest {

    @Test
    public void minMaxButtonOpensAndClosesEveryAlbum() throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.slf_songlist);
        activity.findViewById(R.id.ab_toggleminmax).performClick();
        // Eleven rows with every album open: the four album rows plus their seven songs.
        waitFor(() -> list.getCount() == 11);
        // The dialog the first click opened is dismissed before the second click.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.ab_toggleminmax).performClick();
        waitFor(() -> list.getCount() == 4);
    }

    @Test
    public void aHintShowsUntilItsShowAgainBoxIsCleared() throws Exception {
        activity.findViewById(R.id.ab_togglefilter).performClick();
        idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        ((CheckBox) hint.findViewById(R.id.help_showagain)).setChecked(false);
        hint.dismiss();
        // Closing the filter bar lets the toggle open it again, which would ask for the hint once
        // more.
        activity.findViewById(R.id.but_closefilter).performClick();
        activity.findViewById(R.id.ab_togglefilter).performClick();
        idle();
        // Only the first hint was ever shown, so the second use showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
