/*
 * Keeps TreeRows in one database table and edits the tree as a whole: roots are registered once
 * per name, move re-parents a row under another, and deleteTreeRow removes a row with its whole
 * subtree. Subclasses only turn a cursor into their concrete TreeRow.
 */
package com.gartaren.common.hmi.tree;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartaren.common.db2.Row;
import com.gartaren.common.db2.Table;
import com.gartaren.common.db2.def.TableDef;
import com.gartaren.common.log.Logger2;

import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

public abstract class TreeTable extends Table {
    private static final Logger2 L = new Logger2(TreeTable.class);

    public static TableDef getTableDef() {
        return TreeRow.getTableDef();
    }

    public TreeTable(SQLiteDatabase db, TableDef tableDef) {
        super(db, tableDef);
    }

    @Override
    protected final Row createRowFromCursor(Cursor cur) {
        return createTreeRowFromCursor(cur);
    }

    protected abstract TreeRow createTreeRowFromCursor(Cursor cur);

    // adds the root row unless a root with the same name already exists; returns the stored row
    public TreeRow registerRoot(TreeRow treeRow) {
        // Roots here have an empty string as parentId.
        Assert.assertEquals("", treeRow.getParentId());
        TreeRow existingTreeRow = ((TreeRow) queryRowWhere("parentId='' and name='" + TreeRow.escapeSql(treeRow.getName()) + "'"));
        if (existingTreeRow == null) {
            addRow(treeRow);
            existingTreeRow = treeRow;
        }
        return existingTreeRow;
    }

    /**
     * Adds a leading slash, merges doubled slashes and drops the trailing one, e.g. 'a//b' becomes
     * '/a/b' and 'a/' becomes '/a'.
     */
    public static String fixPath(String lPath) {
        return ((("/" + lPath + "/").replaceAll("//", "/")).replaceAll("/$", ""));
    }

    /**
     * Refuses to move a row under itself or one of its own descendants, which would make a cycle.
     */
    public boolean move(TreeRow draggedRow, final TreeRow droppedOnRow) {
        L.d("move", draggedRow, droppedOnRow);
        boolean valid = true;
        List<TreeRow> parents = droppedOnRow.getParents();
        if (!parents.contains(draggedRow) && !draggedRow.equals(droppedOnRow)) {
            // The parent id is set first because registerChild asserts that the child already
            // points at the new parent.
            draggedRow.setParentId(droppedOnRow.getId());
            droppedOnRow.registerChild(draggedRow);
        } else {
            L.e("move cannot move parent into child");
            valid = false;
        }
        return valid;
    }

    public Collection<TreeRow> deleteTreeRow(TreeRow treeRow) {
        // Deletes the descendants in pre-order and the row itself last; the returned collection
        // includes it.
        Collection<TreeRow> rowsToDelete = treeRow.getChildren(true);
        L.d("deleteTreeRow", treeRow, "and", rowsToDelete.size(), "children found");
        rowsToDelete.add(treeRow);
        for (TreeRow row : rowsToDelete) {
            deleteRow(row);
        }
        return rowsToDelete;
    }
}
