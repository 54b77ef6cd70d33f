/*
 * Tree list widget: each constructor installs a TreeAdapter, and the chainable setters and refresh
 * forward to it through adapter(), which casts whatever getAdapter returns. Drag support runs
 * through one TreeDragListener that is both stored here and registered with the platform;
 * startDrag and getDraggedRow read the stored listener, so setOnTreeDragListener must be called
 * before either.
 */
package com.gartaren.common.hmi.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class TreeView extends ListView {

	private TreeDragListener mTreeDragListener;

	public TreeView(Context context) {
		super(context);
		setAdapter(new TreeAdapter(getContext()));
	}

	public TreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAdapter(new TreeAdapter(getContext()));
	}

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new TreeAdapter(getContext()));
	}

	public TreeView setIndentPadding(int indentPadding) {
		adapter().setIndentPadding(indentPadding);
		return this;
	}

	public TreeView setSourceTable(TreeTable table) {
		adapter().setSourceTable(table);
		return this;
	}

	TreeAdapter adapter() {
		return (TreeAdapter) getAdapter();
	}

	public void refresh() {
		adapter().refresh();
	}

	@Override
	public void setOnDragListener(OnDragListener l) {
		// Blocks the plain setter so that no drag listener can be registered without also being
		// stored for startDrag and getDraggedRow.
		throw new AssertionError("Please call setOnTreeDragListener()");
	}

	public void setOnTreeDragListener(TreeDragListener treeDragListener) {
		mTreeDragListener = treeDragListener;
		super.setOnDragListener(treeDragListener);
	}

	public void startDrag(View v) {
		mTreeDragListener.startDrag(v);
	}

	public TreeRow getDraggedRow() {
		// Relies on each dragged row view carrying its TreeRow as its tag.
		return (TreeRow) mTreeDragListener.getDraggedView().getTag();
	}

}
