/*
 * Abstract node of a mutable tree: each node keeps an ordered child list and a parent link fixed
 * at construction. addChild and insertChild do not set the child's parent, so callers must
 * construct children with this node as parent. Depth is computed by walking parent links, and an
 * expanded flag, true by default, can be set or toggled. Subclasses supply createView and
 * populateView to render a row.
 */
package com.gartaren.common.hmi.tree.deprecated;

import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node - super class for other nodes in the tree.
 */
@Deprecated
abstract class TreeNode {

	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private final TreeNode parent;
	private boolean isExpanded = true;

	public TreeNode(TreeNode parent, boolean isExpanded) {
		this.parent = parent;
		this.isExpanded = isExpanded;
	}

	public TreeNode(TreeNode parent) {
		this(parent, true);
	}

	public final void addChild(TreeNode child) {
		children.add(child);
	}

	public final void insertChild(TreeNode child, int index) {
		children.add(index, child);
	}

	public final int getChildCount() {
		return children.size();
	}

	public final TreeNode getChildAt(int index) {
		return children.get(index);
	}

	public final void removeFirstChild(TreeNode child) {
		// Matches by equals and removes only the first occurrence; nothing changes if the child is
		// absent.
		children.remove(child);
	}

	public final void removeAt(int index) {
		children.remove(index);
	}

	public final void clearChildren() {
		children.clear();
	}

	public final TreeNode getParent() {
		return parent;
	}

	public final int getLevel() {
		// Recursive over parent links: a root is level 0, its child 1 and a grandchild 2, so cost
		// grows with depth.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public final boolean isExpanded() {
		return isExpanded;
	}

	public final void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public void toggleExpanded() {
		setExpanded(!isExpanded());
	}

	public final boolean hasChildren() {
		return getChildCount() > 0;
	}

	public abstract View createView(LayoutInflater inflater, int row);

	public abstract void populateView(View row, LayoutInflater inflater, int nextRowLayoutId);

}
