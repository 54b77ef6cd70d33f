/*
 * Turns drag and touch events into short readable labels, one per action constant. Drop,
 * drag-location and move labels also carry coordinates.
 */
package com.gartaren.songscroll3.common;

import android.view.DragEvent;
import android.view.MotionEvent;

public class ToString {

    /**
     * An unrecognised drag action gives UNKNOWN rather than throwing.
     */
    static public String dragEvent(DragEvent de) {
        String s;
        switch (de.getAction()) {
        case DragEvent.ACTION_DRAG_ENDED:
            s = "ACTION_DRAG_ENDED";
            break;
        case DragEvent.ACTION_DRAG_ENTERED:
            s = "ACTION_DRAG_ENTERED";
            break;
        case DragEvent.ACTION_DRAG_EXITED:
            s = "ACTION_DRAG_EXITED";
            break;
        case DragEvent.ACTION_DRAG_LOCATION:
            // Coordinates are those the event reports, relative to the view receiving it.
            s = "ACTION_DRAG_LOCATION " + de.getX() + " " + de.getY();
            break;
        case DragEvent.ACTION_DRAG_STARTED:
            s = "ACTION_DRAG_STARTED";
            break;
        case DragEvent.ACTION_DROP:
            s = "ACTION_DROP " + de.getX() + " " + de.getY();
            break;
        default:
            s = "UNKNOWN";
            break;
        }
        return s;
    }
    
    /**
     * Uses getActionMasked, so the pointer index bits are stripped and POINTER_DOWN and POINTER_UP
     * match whichever finger caused them. Unlisted actions give ???.
     */
    static public String motionEvent(MotionEvent me) {
        String s;
        switch (me.getActionMasked()) {
        case MotionEvent.ACTION_CANCEL:
            s = "ACTION_CANCEL";
            break;
        case MotionEvent.ACTION_DOWN:
            s = "ACTION_DOWN";
            break;
        case MotionEvent.ACTION_HOVER_ENTER:
            s = "ACTION_HOVER_ENTER";
            break;
        case MotionEvent.ACTION_HOVER_EXIT:
            s = "ACTION_HOVER_EXIT";
            break;
        case MotionEvent.ACTION_HOVER_MOVE:
            s = "ACTION_HOVER_MOVE";
            break;
        case MotionEvent.ACTION_MASK:
            s = "ACTION_MASK";
            break;
        case MotionEvent.ACTION_MOVE:
            // Shows both the view-relative position and the raw screen position, which differ by
            // the view's offset on screen.
            s = "ACTION_MOVE " + (me.getX()) + "," + me.getY() + " raw=" + me.getRawX() + "," + me.getRawY();
            break;
        case MotionEvent.ACTION_OUTSIDE:
            s = "ACTION_OUTSIDE";
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            s = "ACTION_POINTER_DOWN";
            break;
        case MotionEvent.ACTION_POINTER_INDEX_MASK:
            s = "ACTION_POINTER_INDEX_MASK";
            break;
        case MotionEvent.ACTION_POINTER_UP:
            s = "ACTION_POINTER_UP";
            break;
        case MotionEvent.ACTION_SCROLL:
            s = "ACTION_SCROLL";
            break;
        case MotionEvent.ACTION_UP:
            s = "ACTION_UP";
            break;
        default:
            s = "???";
            break;
        }
        return s;
    }

}
