/*
 * Holds the broadcast action names the app uses, plus helpers that build an Intent for an action,
 * optionally with one extra, and send it with sendBroadcast. Every value equals its constant's
 * name except NOTIFY_FILTER_CHANGED, so receivers should match on the constants. Toasts travel as
 * SHOW_TOAST broadcasts carrying the text in a "msg" extra.
 */
package com.gartaren.songscroll3.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class Actions {

    public static final String EDIT_ARTWORK_SONG = "EDIT_ARTWORK_SONG";
    public static final String EDIT_ARTWORK_ALBUM = "EDIT_ARTWORK_ALBUM";
    public static final String EDIT_ARTWORK_ARTIST = "EDIT_ARTWORK_ARTIST";
    public static final String EDIT_ARTWORK_FOLDER = "EDIT_ARTWORK_FOLDER";

    // Set or Clear the search filter
    public static final String DO_SET_FILTER_TEXT = "DO_SET_FILTER_TEXT";
    public static final String DO_CLEARFILTER = "DO_CLEARFILTER";

    public static final String REFRESH_ALL_SONGS = "REFRESH_ALL_SONGS";
    public static final String REFRESH_GENRES = "REFRESH_GENRES";

    // Refresh the filtered songs list and update the UI
    public static final String NOTIFY_FILTER_CHANGED = "REFRESH_FILTERED_SONGS";
    /**
     * Its action string differs from NOTIFY_FILTER_CHANGED, whose value is REFRESH_FILTERED_SONGS,
     * so a filter for one never matches the other.
     */
    public static final String NOTIFY_FILTER_CHANGED_USER = "NOTIFY_FILTER_CHANGED_USER";
    public static final String NOTIFY_FILTERED_SONGS_CHANGED = "NOTIFY_FILTERED_SONGS_CHANGED";
    public static final String NOTIFY_EQCHANGED = "NOTIFY_EQCHANGED";
    public static final String BLACKLIST_ALL = "BLACKLIST_ALL";
    public static final String DO_TOGGLEPLAYSTOP = "DO_TOGGLEPLAYSTOP";
    public static final String DO_PLAYNEWSONG = "DO_PLAYNEWSONG";
    public static final String DO_PLAY = "DO_PLAY";
    public static final String DO_PAUSE = "DO_PAUSE";
    public static final String DO_STOP = "DO_STOP";
    public static final String DO_REWIND = "DO_REWIND";
    public static final String DO_FAST_FORWARD = "DO_FAST_FORWARD";
    public static final String DO_SKIP = "DO_SKIP";
    public static final String DO_PREV = "DO_PREV";
    public static final String DO_OPENSETTINGS = "DO_OPENSETTINGS";

    public static final String DO_TOGGLEALBUMSONGVIEW = "DO_TOGGLEALBUMSONGVIEW";
    public static final String DO_CLEARBLACKLIST = "DO_CLEARBLACKLIST";
    public static final String DO_PLAYRANDOMALBUM = "DO_PLAYRANDOMALBUM";
    public static final String DO_PLAYRANDOM = "DO_PLAYRANDOM";
    /**
     * Sent by SendToast with the message text in the "msg" extra; receivers read it with
     * getStringExtra("msg").
     */
    public static final String SHOW_TOAST = "SHOW_TOAST";
    public static final String DO_STARTVOICEACTIVITY = "DO_STARTVOICEACTIVITY";
    public static final String DO_PLAYRANDOMALL = "DO_PLAYRANDOMALL";
    public static final String DO_PLAYRANDOMARTIST = "DO_PLAYRANDOMARTIST";
    public static final String DO_SCROLL_TO_SONG = "DO_SCROLL_TO_SONG";
    /**
     * The PLAYER_TRANSITIONED_TO actions and the NOTIFY_MEDIAPLAYER actions below are separate
     * strings, so a filter listing one set does not receive the other.
     */
    public static final String PLAYER_TRANSITIONED_TO_STOPPED = "PLAYER_TRANSITIONED_TO_STOPPED";
    public static final String PLAYER_TRANSITIONED_TO_PAUSED = "PLAYER_TRANSITIONED_TO_PAUSED";
    public static final String PLAYER_TRANSITIONED_TO_PLAYING = "PLAYER_TRANSITIONED_TO_PLAYING";
    public static final String NOTIFY_ARTWORK_CHANGED = "NOTIFY_ARTWORK_CHANGED";
    public static final String NOTIFY_ALBUMFOLDER_MINMAX_STATECHANGED = "NOTIFY_ALBUMFOLDER_MINMAX_STATECHANGED";
    public static final String DO_DELETE_LYRICTIMING = "DO_DELETE_LYRICTIMING";
    public static final String DO_DELETE_LYRICS = "DO_DELETE_LYRICS";
    public static final String DO_RELOAD_FROM_ANDROID_DB = "DO_RELOAD_FROM_ANDROID_DB";
    public static final String DO_SET_SONG_PROGRESS = "DO_SET_SONG_PROGRESS";
    public static final String DO_OPEN_LYRICS_TEXTSIZE_CONTROL = "DO_OPEN_LYRICS_TEXTSIZE_CONTROL";
    public static final String DO_OPEN_SONGS_TEXTSIZE_CONTROL = "DO_OPEN_SONGS_TEXTSIZE_CONTROL";
    public static final String NOTIFY_SONGDISPLAYSTYLE_CHANGED = "NOTIFY_SONGDISPLAYSTYLE_CHANGED";
    public static final String NOTIFY_SONGLISTTEXTSIZE_CHANGED = "NOTIFY_SONGLISTTEXTSIZE_CHANGED";
    public static final String NOTIFY_VISIBLE_FRAGMENT_CHANGED = "NOTIFY_VISIBLE_FRAGMENT_CHANGED";
    public static final String NOTIFY_INAPP_PURCHASED = "NOTIFY_INAPP_PURCHASED";
    public static final String NOTIFY_SONGLOAD_PROGRESS_CHANGED = "NOTIFY_SONGLOAD_PROGRESS_CHANGED";
    public static final String NOTIFY_SONG_PROGRESS_CHANGED = "NOTIFY_SONG_PROGRESS_CHANGED";
    public static final String NOTIFY_SELECTED_DRAWER_CHANGED = "NOTIFY_SELECTED_DRAWER_CHANGED";
    public static final String NOTFY_ENABLE_TTS_CHANGED = "NOTFY_ENABLE_TTS_CHANGED";
    public static final String NOTIFY_ID3_PROGRESS_CHANGED = "NOTIFY_ID3_PROGRESS_CHANGED";
    public static final String NOTIFY_ID3_PROGRESS_COMPLETE = "NOTIFY_ID3_PROGRESS_COMPLETE";
    public static final String NOTIFY_MEDIAPLAYER_STOPPED = "NOTIFY_MEDIAPLAYER_STOPPED";
    public static final String NOTIFY_MEDIAPLAYER_STARTED = "NOTIFY_MEDIAPLAYER_STARTED";
    public static final String NOTIFY_MEDIAPLAYER_PAUSED = "NOTIFY_MEDIAPLAYER_PAUSED";
    public static final String NOTIFY_NEW_SONG_PREPARED = "NOTIFY_NEW_SONG_PREPARED";

    /**
     * Kept private so every toast broadcast uses the same action and extra name.
     */
    private static Intent CreateToastIntent(String str) {
        Intent intent = new Intent(SHOW_TOAST);
        intent.putExtra("msg", str);
        return intent;
    }

    /**
     * Sends a bare action with no extras. With no component or package set, the broadcast reaches
     * any registered receiver whose filter lists the action.
     */
    public static void SendIntent(String str, Context context) {
        Intent intent = new Intent(str);
        context.sendBroadcast(intent);
    }

    /**
     * Uses the fragment's host activity as the Context, so the fragment must be attached;
     * getActivity() returns null otherwise.
     */
    public static void SendIntent(String action, Fragment fragment) {
        SendIntent(action, fragment.getActivity());
    }

    public static void SendToast(String msg, Context context) {
        Intent intent = CreateToastIntent(msg);
        context.sendBroadcast(intent);
    }

    /**
     * Has the same attachment requirement as the Fragment overload of SendIntent.
     */
    public static void SendToast(String msg, Fragment fragment) {
        SendToast(msg, fragment.getActivity());
    }

    /**
     * Each typed overload stores the value as an extra of that type, so the receiver must read it
     * with the matching getter.
     */
    public static void SendIntent(String action, String name, String value, Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(name, value);
        context.sendBroadcast(intent);
    }

    /**
     * An int extra read with getFloatExtra yields the default rather than the number, so sender
     * and receiver must agree on the type.
     */
    public static void SendIntent(String action, String name, int value, Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(name, value);
        context.sendBroadcast(intent);
    }

    /**
     * Example: sending 1.5f under a name and reading it with getIntExtra(name, 0) gives 0.
     */
    public static void SendIntent(String action, String name, float value, Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(name, value);
        context.sendBroadcast(intent);
    }

    /**
     * Read back with getBooleanExtra; a name that was never sent gives the caller's default.
     */
    public static void SendIntent(String action, String name, boolean value, Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(name, value);
        context.sendBroadcast(intent);
    }
}
