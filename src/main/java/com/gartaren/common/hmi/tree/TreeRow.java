/*
 * Stores one tree node as a database row with a name, a parent id and a maximized flag, written
 * through getContentValues and read back by the cursor constructor. The structure is not cached:
 * getParent, getParents, getPath and getLevel query the owning TreeTable for each ancestor, and
 * getChildren queries for rows whose parentId is this row's id, so their cost grows with depth and
 * subtree size.
 */
package com.gartaren.common.hmi.tree;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartaren.common.db2.Row;
import com.gartaren.common.db2.def.ColumnDef;
import com.gartaren.common.db2.def.TableDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

public abstract class TreeRow extends Row {
    private String mParentId;
    private String mName;
    private boolean mMaximized;
    private final TreeTable mTreeTable;

    /**
     * Columns written by getContentValues besides the base Row's own; name and parentId are not
     * nullable.
     */
    public static TableDef getTableDef() {
        TableDef tableDef = new TableDef();
        tableDef.addColumn("name", ColumnDef.DataType.STRING, ColumnDef.ColumnType.NOT_NULLABLE);
        tableDef.addColumn("parentId", ColumnDef.DataType.STRING, ColumnDef.ColumnType.NOT_NULLABLE);
        tableDef.addColumn("maximized", ColumnDef.DataType.BOOLEAN, ColumnDef.ColumnType.NULLABLE);
        return tableDef;
    }

    // doubles single quotes so the value is safe inside a quoted SQL literal
    static String escapeSql(String value) {
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * A new node gets a random UUID as id and starts maximized.
     */
    public TreeRow(String parentId, String name, TreeTable treeTable) {
        super(UUID.randomUUID().toString());
        mParentId = parentId;
        mName = name;
        mMaximized = true;
        mTreeTable = treeTable;
    }

    public TreeRow(Cursor cur, TreeTable table) {
        super(cur);
        mName = getString(cur, "name");
        mParentId = getString(cur, "parentId");
        // A missing maximized value reads as true, matching the new-row default.
        mMaximized = getBoolean(cur, "maximized", true);
        mTreeTable = table;
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues row = super.getContentValues();
        row.put("name", mName);
        row.put("parentId", mParentId);
        row.put("maximized", mMaximized);
        return row;
    }

    /**
     * Returns null only when mParentId is null; an empty parentId is still passed to queryRow.
     */
    public TreeRow getParent() {
        return mParentId != null ? ((TreeRow) mTreeTable.queryRow(mParentId)) : null;
    }

    public String getPath() {
        Assert.assertNotSame(getId(), mParentId);
        TreeRow parent = getParent();
        String parentPath = parent != null ? parent.getPath() : mName;
        // A root "a" gives "a/" and its child "b" gives "a/b/", as the parent path already ends in
        // a slash.
        return parent != null ? (parentPath + mName + "/") : (mName + "/");
    }

    public String getName() {
        return mName;
    }

    /**
     * Both null and the empty string count as having no parent.
     */
    public boolean isRoot() {
        return mParentId == null || mParentId.isEmpty();
    }

    public boolean isMaximied() {
        return mMaximized;
    }

    public boolean isMinimized() {
        return !isMaximied();
    }

    /**
     * The view must be a TextView, as createView makes; the left padding is level * indentPadding
     * + 20, e.g. 2 * 30 + 20 = 80 at level 2.
     */
    public void populateView(View convertView, LayoutInflater inflater, int indentPadding) {
        TextView tv = (TextView) convertView;
        tv.setText(getName());
        tv.setPadding(getLevel() * indentPadding + 20, 20, 20, 20);
    }

    public View createView(LayoutInflater inflater, int indentPadding) {
        TextView tv = new TextView(inflater.getContext());
        populateView(tv, inflater, indentPadding);
        return tv;
    }

    public int getLevel() {
        String path = getPath();
        String[] split = path.split("/");
        // "a/b/" gives a level of 1, while a root gives 0.
        return split.length - 1;
    }

    @Override
    public String toString() {
        return "TreeRow [mName=" + mName + ", mParentId=" + mParentId + ", getId()=" + getId() + "]";
    }

    public void setParentId(String parentId) {
        Assert.assertNotSame(getId(), parentId);
        mParentId = parentId;
    }

    public String getParentId() {
        return mParentId;
    }

    /**
     * The child's parentId must already be this row's id. If a child with the same name exists
     * under this row, that stored row is returned and the given child is not added, so names stay
     * unique among siblings.
     */
    public TreeRow registerChild(TreeRow child) {
        Assert.assertEquals(getId(), child.getParentId());
        TreeRow treeRow = ((TreeRow) mTreeTable.queryRowWhere("parentId='" + getId() + "' and name='" + escapeSql(child.getName()) + "'"));
        if (treeRow == null) {
            mTreeTable.addRow(child);
            treeRow = child;
        }
        return treeRow;
    }

    public List<TreeRow> getParents() {
        List<TreeRow> parents = new ArrayList<TreeRow>();
        populateParents(parents);
        return parents;
    }

    /**
     * Collects the nearest parent first, ending at the root.
     */
    protected void populateParents(List<TreeRow> parents) {
        TreeRow parent = getParent();
        if (parent != null) {
            parents.add(parent);
            parent.populateParents(parents);
        }
    }

    public boolean hasParent(TreeRow parent) {
        return getParents().contains(parent);
    }

    /**
     * With deep set, the list is in pre-order: each child is followed by all its descendants
     * before the next sibling.
     */
    public Collection<TreeRow> getChildren(boolean deep) {
        final String SELECTIONAL = "parentId";
        List<Row> children = mTreeTable.queryRowsWhereEquals(SELECTIONAL, getId());
        List<TreeRow> treeRows = new ArrayList<TreeRow>();
        for (Row row : children) {
            TreeRow treeRow = (TreeRow) row;
            treeRows.add(treeRow);
            if (deep) {
                Collection<TreeRow> childChildren = treeRow.getChildren(true);
                treeRows.addAll(childChildren);
            }
        }
        return treeRows;
    }
}
