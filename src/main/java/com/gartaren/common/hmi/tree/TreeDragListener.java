package com.gartaren.common.hmi.tree;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import com.gartaren.common.log.Logger2;

/**
 * Drag and drop listener to support drag and drop in the tree view based on
 * {@link android.view.View.OnDragListener}.
 *
 */
public abstract class TreeDragListener implements View.OnDragListener {
    private static final Logger2 L = new Logger2(TreeDragListener.class);

    private final TreeView mTreeView;
    private View mLastTreeViewItem = null;
    private View mDraggedView;

    /**
     * @param treeView
     *            The view to attach the drag and drop listener support methods
     */
    public TreeDragListener(TreeView treeView) {
        mTreeView = treeView;
    }

    /**
     * Compares the drag location with the child's hit rectangle, which is in the parent's
     * coordinates, so both must use the tree view's coordinate space.
     */
    private static final boolean contains(View view, DragEvent dragEvent) {
        float x = dragEvent.getX();
        float y = dragEvent.getY();
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onDrag(View v, DragEvent ev) {
        switch (ev.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
            handleDragStarted();
            break;
        case DragEvent.ACTION_DRAG_LOCATION:
            handleDragLocationDrop(ev, false);
            break;
        case DragEvent.ACTION_DROP:
            handleDragLocationDrop(ev, true);
            break;
        case DragEvent.ACTION_DRAG_ENDED:
            // Returning false for the end event, while every other event returns true, keeps the
            // drag going until it ends.
            cancelDrag();
            return false;
        case DragEvent.ACTION_DRAG_EXITED:
            break;
        case DragEvent.ACTION_DRAG_ENTERED:
            break;
        default:
            break;
        }
        return true;
    }

    private void cancelDrag() {
        mLastTreeViewItem = null;
        mDraggedView = null;
        handleDragEnded();
    }

    /**
     * Stays on the last hovered item while the drag is still inside it; on leaving, its exit is
     * reported before the search for a new child.
     */
    private void handleDragLocationDrop(DragEvent ev, boolean drop) {
        if (mLastTreeViewItem != null) {
            if (contains(mLastTreeViewItem, ev)) {
                if (drop) {
                    handleDragDrop(mDraggedView, mLastTreeViewItem);
                    mLastTreeViewItem = null;
                }
                return;
            } else {
                handleDragExit(mLastTreeViewItem);
            }
        }
        mLastTreeViewItem = null;
        // If children overlap, the last one hit ends up as mLastTreeViewItem, and on a drop each
        // one hit gets handleDragDrop.
        for (int i = 0; i < mTreeView.getChildCount(); i++) {
            View v = mTreeView.getChildAt(i);
            if (contains(v, ev)) {
                if (drop) {
                    handleDragDrop(mDraggedView, v);
                } else {
                    handleDragEntered(mDraggedView, v);
                }
                mLastTreeViewItem = v;
            }
        }
    }

    /**
     * Start the drag and drop of this view and keep track of the dragged view to use in the other listener methods. This method is to be called
     * from a view that is draggable.
     *
     * @param view
     *            The view to be dragged.
     */
    public void startDrag(View view) {
        // The dragged view is stored after startDrag returns, while the start event has already
        // gone to listeners, so handleDragStarted cannot rely on getDraggedView.
        view.startDrag(null, new View.DragShadowBuilder(view), null, 0);
        mDraggedView = view;
    }

    public View getDraggedView() {
        return mDraggedView;
    }

    /**
     * Called when the user starts dragging.
     */
    protected abstract void handleDragStarted();

    /**
     * Called when the drag enters a valid view to drop on.
     *
     * @param view
     *            the view being dragged
     * @param hovered
     *            the view being dragged on
     */
    protected abstract void handleDragEntered(View view, View hovered);

    /**
     * Called if the drag exits a view that was entered.
     *
     * @param view
     */
    protected abstract void handleDragExit(View view);

    /**
     * Called if the user drops the dragged view on another view in the drag
     * area.
     *
     * @param view
     *            The dragged view
     * @param dropped
     *            The view being dropped on
     */
    protected abstract void handleDragDrop(View view, View dropped);

    /**
     * Called when the user stops dragging.
     */
    protected abstract void handleDragEnded();
}
