/*
 * Lists the rows of a TreeTable as a flat, indented list. refresh loads every row from the table
 * given to setSourceTable, which must be called first, sorts them by path and replaces the
 * adapter's contents; getView then lets each TreeRow build or refill its own view, indented by its
 * level.
 */
package com.gartaren.common.hmi.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.gartaren.common.db2.Row;
import com.gartaren.common.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for ListView to display a tree skeleton.
 *
 */
public class TreeAdapter extends ArrayAdapter<TreeRow> {
    private static final int DEFAULT_INDENT_PADDING = 30;
    private static final Logger2 L = new Logger2(TreeAdapter.class);

    private final LayoutInflater mInflater;
    private TreeTable mTreeTable;

    private int indentPadding = DEFAULT_INDENT_PADDING;

    /**
     *
     * @param context
     *            A Context instance to inflate views with
     */
    public TreeAdapter(Context context) {
        // Resource id 0 because getView builds each view itself instead of inflating a layout.
        super(context, 0);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeRow treeRow = getItem(position);
        // A recycled view is refilled in place; either way it gets the row as tag so listeners can
        // map a view back to its row.
        if (convertView != null) {
            treeRow.populateView(convertView, mInflater, indentPadding);
        } else {
            convertView = treeRow.createView(mInflater, indentPadding);
        }
        convertView.setTag(treeRow);
        return convertView;
    }

    public void refresh() {
        List<Row> rows = mTreeTable.queryAllRows();
        L.i("refresh", rows.size());
        this.clear();
        List<TreeRow> treeRows = new ArrayList<TreeRow>();
        for (Row r : rows) {
            treeRows.add((TreeRow) r);
        }
        // Sorting by path puts each child right after its parent, since '/' sorts before letters
        // and digits: 'a/' < 'a/b/' < 'ab/'.
        Comparator<TreeRow> cmp = new Comparator<TreeRow>() {
            @Override
            public int compare(TreeRow lhs, TreeRow rhs) {
                return lhs.getPath().compareTo(rhs.getPath());
            }
        };
        Collections.sort(treeRows, cmp);
        this.clear();
        this.addAll(treeRows);
        super.notifyDataSetChanged();
    }

    public void setIndentPadding(int indentPadding) {
        this.indentPadding = indentPadding;
    }

    public void setSourceTable(TreeTable table) {
        mTreeTable = table;
    }
}
