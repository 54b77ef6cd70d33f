/*
 * Forwards activity start/stop and custom events to Google Analytics through EasyTracker, but only
 * when the app is not debuggable, so debug builds send nothing. Errors are sent as events of
 * category "error", with the class as action and a built label.
 */
package com.gartaren.common.app;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Analytics {
	public static void activityStart(Activity activity) {
		if (!APK.isDebug(activity)) {
			EasyTracker.getInstance(activity).activityStart(activity);
		}
	}

	public static void activityStop(Activity activity) {
		if (!APK.isDebug(activity)) {
			EasyTracker.getInstance(activity).activityStop(activity);
		}
	}

	public static void sendEvent(Context context, String category, String action, String label) {
		if (!APK.isDebug(context)) {
			sendEvent(context, category, action, label, null);
		}
	}

	public static void sendEvent(Context context, String category, String action, String label, Long value) {
		if (!APK.isDebug(context)) {
			EasyTracker et = EasyTracker.getInstance(context);
			et.send(MapBuilder.createEvent(category, action, label, value).build());
		}
	}

	public static void sendError(Context context, String clazz, String function, Object... args) {
		// Builds a label like "load: 3 null" from function "load" and args 3, null: each
		// argument's string form is followed by a space, and trim drops the last one. With no args
		// the label is just "load:".
		final StringBuilder sb = new StringBuilder();
		sb.append(function).append(": ");
		for (Object arg : args) {
			sb.append(arg).append(" ");
		}
		sendEvent(context, "error", clazz, sb.toString().trim());
	}
}
