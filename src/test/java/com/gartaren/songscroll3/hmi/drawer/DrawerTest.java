package com.gartaren.songscroll3.hmi.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The drawer tests' shared moves: the footer's drawer button, clicks on the control list's
 * entries, finger touches on views, and the dialogs the drawer's jobs open.
 */
public abstract class DrawerTest extends AppTest {

    /** Opens the drawer with the footer's drawer button, unless it is open. */
    protected void openDrawer() throws Exception {
        if (!SettingsActivity.IsDrawerOpened(activity)) {
            activity.findViewById(R.id.pc1_drawer).performClick();
            idle();
        }
    }

    /**
     * Opens the drawer and taps the control list's group, unless it is expanded, then taps its
     * entry, as the list does for a finger's tap.
     */
    protected void clickControl(String group, String entry) throws Exception {
        View row = control(group, entry);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.df_controllist);
        // The flat position and the id are worked out as the list itself would for a tap on this
        // row.
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        idle();
    }

    /**
     * Opens the drawer and taps the control list's group, unless it is expanded, then scrolls the
     * group's entry into view and returns its row.
     */
    protected View control(String group, String entry) throws Exception {
        openDrawer();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.df_controllist);
        DrawerControlAdapter adapter = (DrawerControlAdapter) list.getExpandableListAdapter();
        int g = 0;
        // An unknown group title runs past the list's end and fails with an index error, not an
        // assertion.
        while (!adapter.groups.get(g).title.equals(group)) {
            g++;
        }
        // A tap on an expanded group would collapse it, so only a collapsed group is tapped.
        if (!list.isGroupExpanded(g)) {
            View row = shown(list, ExpandableListView.getPackedPositionForGroup(g));
            list.performItemClick(row, list.getPositionForView(row), g);
            idle();
        }
        int c = 0;
        while (!adapter.groups.get(g).items.get(c).text1.toString().equals(entry)) {
            c++;
        }
        return shown(list, ExpandableListView.getPackedPositionForChild(g, c));
    }

    private static View shown(ExpandableListView list, long packed) throws Exception {
        // setSelection scrolls the row into view, so it has a child view to return.
        int flat = list.getFlatListPosition(packed);
        list.setSelection(flat);
        idle();
        // getChildAt counts only the shown rows: flat 12 with 10 as the first visible position
        // gives child 2.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** The shown row of the list that has a view with the given text. */
    protected static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The bars around the text match whole texts only, so "Low" does not match a row
            // showing "Low Tide".
            if (text(list.getChildAt(i)).contains("|" + text + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger's touch on the view at x, y (the view's own coordinates). */
    protected static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys; the event is recycled after
        // dispatch and must not be kept.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's swipe on the view from x0 to x1, then the time for its animations. */
    protected static void swipe(View view, float x0, float x1) throws Exception {
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x0, y);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, x1, y);
        touch(view, MotionEvent.ACTION_UP, x1, y);
        idle();
    }

    /** Lets the given time pass on the main looper, for delayed taps and long presses. */
    protected static void pass(int ms) {
        // This moves the main looper's clock forward and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown dialog with the given text; help hints may be shown above it. */
    protected static AlertDialog dialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed, so only one still showing
            // counts; a match that is no AlertDialog fails the cast.
            if (dialog.isShowing() && text(dialog.getWindow().getDecorView()).contains("|" + text + "|")) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog " + text);
    }

    private static String text(View view) {
        // The leading bar lets the first text match as a whole, like the rest.
        StringBuilder texts = new StringBuilder("|");
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            // Any TextView, buttons and edit texts included, adds its text; only ViewGroups are
            // searched deeper.
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
