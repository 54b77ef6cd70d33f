/*
 * Turns drag and touch events into short readable strings for log output; each method maps the
 * event's action constant to its name with a switch, and some drag actions also get coordinates.
 */
package com.gartaren.common.log;

import android.view.DragEvent;
import android.view.MotionEvent;

public class ToString {

	public static String dragEvent(DragEvent de) {
		// Stays UNKNOWN for any action constant the switch does not list.
		String s = "UNKNOWN";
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
			// Only location and drop events carry coordinates here, so only these two append getX
			// and getY, e.g. ACTION_DROP 12.0 40.5.
			s = "ACTION_DRAG_LOCATION " + de.getX() + " " + de.getY();
			break;
		case DragEvent.ACTION_DRAG_STARTED:
			s = "ACTION_DRAG_STARTED";
			break;
		case DragEvent.ACTION_DROP:
			s = "ACTION_DROP " + de.getX() + " " + de.getY();
			break;
		}
		return s;
	}

	public static String motionEvent(MotionEvent me) {
		String s = "???";
		// getActionMasked drops the pointer index bits, so a second finger going down still
		// matches ACTION_POINTER_DOWN; unlisted actions leave ???.
		switch (me.getActionMasked()) {
		case MotionEvent.ACTION_MASK:
			s = "ACTION_MASK";
			break;
		case MotionEvent.ACTION_POINTER_INDEX_MASK:
			s = "ACTION_POINTER_INDEX_MASK";
			break;
		case MotionEvent.ACTION_DOWN:
			s = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_CANCEL:
			s = "ACTION_CANCEL";
			break;
		case MotionEvent.ACTION_UP:
			s = "ACTION_UP";
			break;
		case MotionEvent.ACTION_OUTSIDE:
			s = "ACTION_OUTSIDE";
			break;
		case MotionEvent.ACTION_MOVE:
			s = "ACTION_MOVE";
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			s = "ACTION_HOVER_MOVE";
			break;
		case MotionEvent.ACTION_SCROLL:
			s = "ACTION_SCROLL";
			break;
		case MotionEvent.ACTION_HOVER_ENTER:
			s = "ACTION_HOVER_ENTER";
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			s = "ACTION_HOVER_EXIT";
			break;
		case MotionEvent.ACTION_POINTER_UP:
			s = "ACTION_POINTER_UP";
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			s = "ACTION_POINTER_DOWN";
			break;
		}
		return s;
	}
}
