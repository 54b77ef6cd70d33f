/*
 * Exercises common view helpers inside a real Robolectric activity. TreeView must show a root and
 * its child from a TreeTable kept in in-memory SQLite, with the child indented. LogView must
 * scroll to its last line, and TreeTable.move must refuse to drop a row onto itself. A fade-in
 * must win over a fade-out still in progress, and ViewHelperOld must set a top margin. The main
 * looper is idled before the view assertions, so posted work and animations have finished.
 */
package com.gartaren.common.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartaren.common.db2.def.TableDef;
import com.gartaren.common.hmi.anim.AnimationHelper;
import com.gartaren.common.hmi.log.LogView;
import com.gartaren.common.hmi.tree.TreeRow;
import com.gartaren.common.hmi.tree.TreeTable;
import com.gartaren.common.hmi.tree.TreeView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {

    /**
     * JUnit makes a new test object for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    static class Node extends TreeRow {
        Node(String parentId, String name, TreeTable table) {
            super(parentId, name, table);
        }

        Node(Cursor cursor, TreeTable table) {
            super(cursor, table);
        }
    }

    /**
     * Each call makes a separate in-memory database with the tree table's own definition, and rows
     * read back from it become Node objects.
     */
    private static TreeTable newTreeTable() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        TableDef def = TreeTable.getTableDef().setTitle("tree");
        db.execSQL(def.toSql());
        return new TreeTable(db, def) {
            @Override
            protected TreeRow createTreeRowFromCursor(Cursor cursor) {
                return new Node(cursor, this);
            }

            @Override
            protected void onTableChanged() {}
        };
    }

    @Test
    public void treeViewShowsARegisteredRootWithItsChildIndented() {
        TreeTable table = newTreeTable();
        // An empty parent id makes the node a root.
        TreeRow root = table.registerRoot(new Node("", "songs", table));
        root.registerChild(new Node(root.getId(), "rock", table));
        TreeView view = new TreeView(activity);
        activity.setContentView(view);
        view.setSourceTable(table).refresh();
        // The rows are filled in by work posted to the main looper, so it must run before the
        // children can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("songs", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals("rock", ((TextView) view.getChildAt(1)).getText().toString());
        // The child must have more left padding than its root; that padding is what shows the
        // indentation.
        assertTrue(view.getChildAt(1).getPaddingLeft() > view.getChildAt(0).getPaddingLeft());
        assertTrue(((TreeRow) view.getItemAtPosition(0)).isRoot());
        assertFalse(((TreeRow) view.getItemAtPosition(1)).isRoot());
    }

    @Test
    public void logViewScrollsToTheNewestLine() {
        LogView log = new LogView(activity);
        // The log view is limited to 200 px high, so thirty lines overflow it and force scrolling.
        activity.setContentView(log, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        for (int i = 0; i < 30; i++) {
            log.append("line " + i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ScrollView scroll = (ScrollView) log.getChildAt(0);
        // The content is more than twice the 200 px viewport, so reaching the bottom really takes
        // scrolling.
        assertTrue(scroll.getChildAt(0).getHeight() > 400);
        // The scroll position must equal content height minus viewport height, which is the
        // largest possible scroll, with the newest line at the bottom.
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
    }

    @Test
    public void aRowDroppedOnItselfStaysWhereItWas() {
        TreeTable table = newTreeTable();
        TreeRow root = table.registerRoot(new Node("", "songs", table));
        TreeRow rock = root.registerChild(new Node(root.getId(), "rock", table));
        // Dropping a row onto itself returns false and leaves its parent unchanged.
        assertFalse(table.move(rock, rock));
        assertEquals(root.getId(), rock.getParentId());
    }

    @Test
    public void aViewFadedInBeforeItsFadeOutEndsStaysShown() {
        View view = new View(activity);
        activity.setContentView(view);
        AnimationHelper.fadeOutGone(true, view);
        // fadeIn is started right after fadeOutGone, before the fade-out can finish.
        AnimationHelper.fadeIn(true, view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view.getVisibility());
        // Alpha must be exactly 1, since the tolerance is zero.
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void topMarginIsSetInAFrameLayout() {
        FrameLayout frame = new FrameLayout(activity);
        View view = new View(activity);
        frame.addView(view);
        // Adding to a FrameLayout gives the view FrameLayout params, which extend
        // MarginLayoutParams, so the cast below holds.
        ViewHelperOld.setMarginTop(view, 7);
        assertEquals(7, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
    }
}
