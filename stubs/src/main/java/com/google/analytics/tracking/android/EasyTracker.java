// Stand-in for Google Analytics' EasyTracker: sends nothing (see below).
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which can't be had here. It has only the members
 * com.gartaren.common.app.Analytics calls, sends nothing anywhere (no network) and drops every hit.
 */
public class EasyTracker {
    private static EasyTracker instance;

    private EasyTracker() {
    }

    /**
     * The one tracker of the app.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /**
     * Empty here; Analytics v3 can send a screen view.
     */
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    /**
     * Drops the hit; there is no analytics server here.
     */
    public void send(Map<String, String> params) {
    }
}
