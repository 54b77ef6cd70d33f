/*
 * Keeps an in-memory song library in step with the Android media store and reacts to the app's own
 * broadcasts. connect() registers a receiver whose handleBroadcast() sends each action to a
 * library refresh, a media-store reload or a blacklist call, and disconnect() undoes it. A full
 * reload runs on an AsyncTask: it registers every music row as a song, then matches genre members
 * to songs by file path, publishing percent progress over 0–100 as it goes. Single-song refresh,
 * deletion and genre cleanup query or change the media store directly through the context that
 * connect() stored, so connect() must come first.
 */
package com.gartaren.songscroll3.data;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Genres;

import com.gartaren.common.app.Analytics;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.data.db.Database;
import com.gartaren.songscroll3.data.info.MediaQuery;
import com.gartaren.songscroll3.tools.blacklist.Blacklist;

import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

@SuppressLint("DefaultLocale")
public class LibrayManager {

    private static final Logger L = new Logger(LibrayManager.class);
    /**
     * Created once in the constructor from the given database and handed out by getLib(); every
     * refresh and lookup in this class goes through it.
     */
    private final Library library;
    /**
     * Set by connect() and cleared by disconnect(); every method that queries the media store or
     * calls the library with it needs a prior connect().
     */
    private Context context;


    /**
     * Guards the background reload so that at most one load runs its work at a time; it is set on
     * entry and cleared only when the load finishes.
     */
    private final AtomicBoolean refreshLookupInProgress = new AtomicBoolean(false);

    /**
     * When set, the song loop stops once 11 songs are registered, because the check runs after the
     * counter has been incremented.
     */
    private boolean LIMITTO10 = false;

    public LibrayManager(Database database) {
        library = new Library(database);
    }

    /**
     * Any receiver left from an earlier connect() is unregistered before a new one replaces it, so
     * repeated calls don't deliver each broadcast twice.
     */
    public void connect(Service service) {
        Assert.assertNotNull(service);
        context = service;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_FILTERED_SONGS");
        intentFilter.addAction("NOTIFY_FILTER_CHANGED_USER");
        intentFilter.addAction("REFRESH_ALL_SONGS");
        intentFilter.addAction("DO_RELOAD_FROM_ANDROID_DB");
        intentFilter.addAction("NOTIFY_SONGDISPLAYSTYLE_CHANGED");
        intentFilter.addAction("NOTIFY_ID3_PROGRESS_CHANGED");
        intentFilter.addAction("NOTIFY_ID3_PROGRESS_COMPLETE");
        intentFilter.addAction("REFRESH_GENRES");
        intentFilter.addAction("BLACKLIST_ALL");
        intentFilter.addAction("DO_CLEARBLACKLIST");

        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context wrappedContext, final Intent intent) {
                handleBroadcast(intent);
            }
        };
        // From Android 13 a receiver can be marked not exported, which limits it to broadcasts
        // sent from within the app; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Both assertions require a matching connect(); after this, the methods that use the context
     * can't be called until connect() runs again.
     */
    public void disconnect() {
        Assert.assertNotNull(context);
        Assert.assertNotNull(broadcastReceiver);
        context.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        context = null;
    }

    /**
     * Runs on the main thread, as the receiver is registered without a handler, so the genre
     * refresh and library refreshes called here block it while they run; only the reload is moved
     * to a background task.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        L.v("handleBroadcast: " + action);
        if (action.equals("DO_RELOAD_FROM_ANDROID_DB")) {
            bg_refreshLookupFromAndroidDb();
        } else if (action
                .equals("REFRESH_FILTERED_SONGS")) {
            getLib().refreshFilteredItems(context);
        } else if (action
                .equals("NOTIFY_FILTER_CHANGED_USER")) {
            // REFRESH_JOB_MAX_ALL is set when "maxall" is true and passed on to
            // refreshFilteredItems.
            int flags = 0;
            if (intent.getBooleanExtra("maxall", false)) {
                flags |= Library.REFRESH_JOB_MAX_ALL;
            }
            getLib().refreshFilteredItems(context, flags);
        } else if (action.equals("REFRESH_ALL_SONGS")) {
            getLib().refreshSortedSongs(context);
        } else if (action
                .equals("NOTIFY_SONGDISPLAYSTYLE_CHANGED")) {
            // REFRESH_JOB_FADE_OUT_IN is set by the mere presence of "flashrefresh", whatever its
            // value.
            int flags = 0;
            // For example, an intent carrying flashrefresh=false still gets the fade flag.
            if (intent.hasExtra("flashrefresh")) {
                flags |= Library.REFRESH_JOB_FADE_OUT_IN;
            }
            getLib().refreshSortedSongs(context, flags);
        } else if (action
                .equals("NOTIFY_ID3_PROGRESS_CHANGED")) {
            getLib().refreshSortedSongs(context);
        } else if (action.equals("REFRESH_GENRES")) {
            refreshGenresFromAndroidDb();
            getLib().refreshSortedSongs(context);
        } else if (action.equals("BLACKLIST_ALL")) {
            Blacklist.BlackList_All(context);
        } else if (action.equals("DO_CLEARBLACKLIST")) {
            Blacklist.Clear(context);
        } else if (action.equals("NOTIFY_ID3_PROGRESS_COMPLETE")) {
            getLib().refreshSortedSongs(context);
        }

    }

    /**
     * Deletes the media-store row whose file path equals idpath; it does not touch the in-memory
     * library.
     */
    public void deleteSongFromAndroidDb(String idpath) {
        L.v("deleteSongFromAndroidDb:", idpath);
        long startTime = System.currentTimeMillis();

        // Each single quote is doubled so that a path such as "Don't.mp3" stays inside the quoted
        // SQL literal built below.
        idpath = idpath.replace("'", "''");

        String where = Audio.Media.DATA + " = '" + idpath + "'";
        MediaQuery.delete(context, Audio.Media.EXTERNAL_CONTENT_URI, where);
        L.v("deleteSongFromAndroidDb: "
                + (System.currentTimeMillis() - startTime) + "ms");
    }

    public void deleteSong(Song song, boolean andDeleteFromAndroid) {
        L.v("deleteSong: " + song.getId());
        getLib().deleteSong(song, andDeleteFromAndroid, context);
    }

    /**
     * Only songs already in the library are refreshed; the path is both the library key and the
     * media-store match.
     */
    public void refreshSongFromAndroidDb(String idpath) {
        // full path
        Song song = getLib().getSong(idpath);
        if (song == null) {
            L.e("refreshSongFromAndroidDb: path not found", idpath);
            return;
        }
        L.v("refreshSongFromAndroidDb: " + song.getTitle());
        String fixedPath = idpath.replace("'", "''");

        String where = Audio.Media.DATA + " = '" + fixedPath + "'";
        String[] cols = new String[]{Audio.Media._ID, Audio.Media.ARTIST,
                Audio.Media.ALBUM, Audio.Media.TRACK, Audio.Media.TITLE,
                Audio.Media.DATA, Audio.Media.DURATION, Audio.Media.ALBUM_ID,
                Audio.Media.YEAR, Audio.Media.ARTIST_ID};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, cols,
                where, null, null);
        // Exactly one matching row is required; zero or several rows are reported as an error and
        // the library is left unchanged.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            String artist = cursor.getString(1);
            String album = cursor.getString(2);
            String track = cursor.getString(3);
            String title = cursor.getString(4);
            int duration = cursor.getInt(6);
            int album_id = cursor.getInt(7);
            String year = cursor.getString(8);
            int artist_id = cursor.getInt(9);

            // The path passed on is the caller's idpath, not the stored DATA column, which is
            // queried but not read.
            getLib().refreshMusic(id, artist, album, track, title, idpath, duration,
                    album_id, year, context, artist_id);
        } else {
            L.e("refreshSongFromAndroidDb path not found in DB", where);
            Analytics.sendEvent(context, "error", "LibrayManager", "refreshSongFromAndroidDb " + where);
        }
        // This is reached on both branches; a null cursor has nothing to close.
        if (cursor != null) {
            cursor.close();
        }
        // Runs after the cursor is closed and whether or not the row was found, rebuilding genre
        // assignments and stats for the whole library.
        refreshGenresFromAndroidDb();
    }

    /**
     * Removes the given media-store audio id from every genre's member list and returns how many
     * memberships matched, which can exceed the number actually deleted.
     */
    public int deleteSongEntriesFromAllAndroidGenres(int songId) {
        // return count of removals
        int removals = 0;

        L.v("deleteSongEntriesFromAllAndroidGenres");

        Cursor genresCursur = MediaQuery.getGenres(context);

        genresCursur.moveToFirst();
        while (!genresCursur.isAfterLast()) {

            String genreId = genresCursur.getString(0);
            String genreName = genresCursur.getString(1);

            // Builds the members URI of one genre, the genres base URI followed by the genre id
            // and the members directory.
            Uri genreUri = Uri.parse(Genres.EXTERNAL_CONTENT_URI.toString()
                    + "/" + genreId + "/" + Genres.Members.CONTENT_DIRECTORY.toString());

            String where = Audio.Genres.Members.AUDIO_ID + "=" + songId;

            Cursor cursor = context.getContentResolver().query(genreUri, null, where, null, null);
            Assert.assertNotNull(cursor);
            int count = cursor.getCount();
            removals += count;
            // A delete is issued only when the song is a member; a count differing from the
            // matched rows is logged as a warning but still counted in removals.
            if (count >= 1) {
                int delCount = context.getContentResolver().delete(genreUri, where, null);
                if (delCount != count)
                    L.w("SongId " + songId + ": Failed to clean up from '" + genreName + ": " + delCount + " deleted of " + count + "'");
            }
            cursor.close();
            genresCursur.moveToNext();
        }
        genresCursur.close();

        return removals;
    }

    /**
     * Work runs on a background thread while onProgressUpdate and onPostExecute run on the main
     * thread, so progress fields and broadcasts are updated there.
     */
    void bg_refreshLookupFromAndroidDb() {
        // The task keeps its own reference, as disconnect() clears the field while it may still run.
        final Context context = this.context;
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // getAndSet returns the previous value, so a second load started while one runs
                // skips all work; its onPostExecute still refreshes the library and reports 100.
                boolean localRefreshLookupFormAndroid = refreshLookupInProgress.getAndSet(true);
                if (!localRefreshLookupFormAndroid) {
                    long startTime_nano = System.nanoTime();
                    long endTime_nano;
                    long duration_msec;

                    int songs;
                    int genres;
                    L.v("refreshLookupFromAndroidDb");

                    // Only rows flagged as music are loaded; other audio in the media store is
                    // left out.
                    String where = Audio.Media.IS_MUSIC + " != 0";
                    String[] cols = new String[]{Audio.Media._ID, Audio.Media.ARTIST,
                            Audio.Media.ALBUM, Audio.Media.TRACK, Audio.Media.TITLE,
                            Audio.Media.DATA, Audio.Media.DURATION, Audio.Media.ALBUM_ID,
                            Audio.Media.YEAR, Audio.Media.ARTIST_ID};
                    ContentResolver resolver = context.getContentResolver();
                    Cursor cursor = resolver.query(
                            Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null,
                            null);
                    if (cursor != null) {
                        songs = 0;
                        int thresh = -1;
                        // The loop body never runs on an empty cursor, so the division by maxsongs
                        // below is never by zero.
                        int maxsongs = cursor.getCount();
                        cursor.moveToFirst();
                        // Registration is bracketed by startRegistration and stopRegistration so
                        // that every row is registered between the two calls.
                        getLib().startRegistration();
                        while (!cursor.isAfterLast()) {
                            int id = cursor.getInt(0);
                            String artist = cursor.getString(1);
                            String album = cursor.getString(2);
                            String track = cursor.getString(3);
                            String title = cursor.getString(4);

                            String path = cursor.getString(5);
                            int duration = cursor.getInt(6);
                            int album_id = cursor.getInt(7);
                            String year = cursor.getString(8);
                            int artist_id = cursor.getInt(9);

                            getLib().registerMusic(id, artist, album, track, title,
                                    path, duration, album_id, year, context, artist_id);
                            cursor.moveToNext();
                            songs++;

                            // songs fill the first half of the progress
                            int newthresh = songs * 50 / maxsongs;
                            // Progress is published only when it moves more than two points past
                            // the last value. With 1000 songs, the first publish is 2 at song 40,
                            // the next 5 at song 100.
                            if (newthresh > thresh + 2) {
                                publishProgress(newthresh);
                                thresh = newthresh;
                            }
                            if (LIMITTO10 && songs > 10)
                                break;
                        }
                        getLib().stopRegistration(context);
                        cursor.close();
                    }
                    // The genre pass follows the song pass so that member paths can be matched to
                    // songs just registered.
                    genres = 0;
                    cursor = context.getContentResolver().query(Genres.EXTERNAL_CONTENT_URI,
                            new String[]{Genres._ID, Genres.NAME}, null, null, null);
                    // Genre stats are cleared before counting so that a reload does not add to
                    // counts from an earlier one.
                    getLib().getStats().clearGenres();

                    if (cursor != null) {
                        int thresh = -1;
                        int maxgenres = cursor.getCount();
                        L.v(maxgenres + " genres found");
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {

                            String genreId = cursor.getString(0);
                            String genreName = cursor.getString(1);

                            Uri genreUri = Uri.parse(Genres.EXTERNAL_CONTENT_URI.toString()
                                    + "/" + genreId + "/" + Genres.Members.CONTENT_DIRECTORY.toString());

                            String[] genreCols = new String[]{Genres.Members.DATA,
                                    Genres.Members._ID, Genres.Members.GENRE_ID};
                            Cursor gc = context.getContentResolver().query(genreUri,
                                    genreCols, null, null, null);
                            if (gc != null) {
                                gc.moveToFirst();

                                while (!gc.isAfterLast()) {
                                    String path = gc.getString(0);
                                    // Members whose path is not a registered song are skipped and
                                    // do not count toward genre stats.
                                    Song song = getLib().getSong(path);
                                    if (song != null) {
                                        song.setGenreName(genreName, true);
                                        getLib().getStats().registerGenre(genreName);
                                    }
                                    gc.moveToNext();
                                }
                                gc.close();
                            }
                            cursor.moveToNext();
                            genres++;

                            // genres fill the second half of the progress
                            int newthresh = genres * 50 / maxgenres + 50;
                            if (newthresh > thresh + 2) {
                                publishProgress(newthresh);
                                thresh = newthresh;
                            }
                        }
                        cursor.close();
                    }
                    // Percentages are computed once, after all genres are registered, so they
                    // cover the complete counts.
                    getLib().getStats().calculatePercentages();

                    Actions.SendToast(getLib().getSongCount() + " songs loaded", context);
                    endTime_nano = System.nanoTime();
                    duration_msec = (endTime_nano - startTime_nano) / 1000000;
                    L.v("refreshLookupFromAndroidDb: " + duration_msec + "ms");

                    // Cleared only at the end of the work, so a load requested in the meantime is
                    // skipped rather than queued.
                    refreshLookupInProgress.set(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Blacklist, sorted songs and playlists are reloaded after the data is in place,
                // then progress is set to 100 even if the last published value was lower.
                Blacklist.i().init(context);
                getLib().refreshSortedSongs(context);
                getLib().getPlaylistManager().reloadAll(context);
                songLoadProgress = 100;
                Actions.SendIntent("NOTIFY_SONGLOAD_PROGRESS_CHANGED", "percent", 100, context);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Stores the latest percent for getSongLoadProgress() and broadcasts it to
                // listeners.
                songLoadProgress = values[0];
                Intent intent = new Intent("NOTIFY_SONGLOAD_PROGRESS_CHANGED");
                intent.putExtra("percent", (int) values[0]);
                context.sendBroadcast(intent);
            }
        };
        task.execute();
    }

    /**
     * Same genre pass as the second half of the background load, but synchronous and without
     * progress; songs are matched by path, so only songs already registered get a genre.
     */
    void refreshGenresFromAndroidDb() {
        // MUST REFRESH SONG STRUCTURE FIRST
        L.v("refreshGenresFromAndroidDb");
        // Stats are cleared first so that counts reflect only the genres read in this pass.
        getLib().getStats().clearGenres();

        Cursor cursor = context.getContentResolver().query(
                Genres.EXTERNAL_CONTENT_URI,
                new String[]{Genres._ID, Genres.NAME}, null, null, null);
        if (cursor != null) {
            L.v(cursor.getCount() + " genres found");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String genreId = cursor.getString(0);
                String genreName = cursor.getString(1);

                Uri genreUri = Uri.parse(Genres.EXTERNAL_CONTENT_URI.toString()
                        + "/" + genreId + "/" + Genres.Members.CONTENT_DIRECTORY.toString());

                String[] genreCols = new String[]{Genres.Members.DATA,
                        Genres.Members._ID, Genres.Members.GENRE_ID};
                Cursor gc = context.getContentResolver().query(genreUri,
                        genreCols, null, null, null);
                if (gc != null) {
                    gc.moveToFirst();

                    while (!gc.isAfterLast()) {
                        String path = gc.getString(0);
                        Song song = getLib().getSong(path);
                        if (song != null) {
                            song.setGenreName(genreName, true);
                            getLib().getStats().registerGenre(genreName);
                        }

                        gc.moveToNext();
                    }
                    gc.close();
                }
                cursor.moveToNext();

            }
            cursor.close();
        }

        // Recomputed after all genres are registered, so the result covers the complete counts.
        getLib().getStats().calculatePercentages();
    }

    public Library getLib() {
        return library;
    }

    /**
     * Holds 0 until a load publishes progress, then the latest percent, ending at 100 when a load
     * completes.
     */
    private int songLoadProgress = 0;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Three counters that start at zero; as a non-static inner class, each instance needs an
     * enclosing LibrayManager.
     */
    public class SongStats {

        public int ArtistSongCount = 0;
        public int ArtistAlbumSongCount = 0;
        public int AlbumSongCount = 0;

    }

    /**
     * Returns the last percent stored on the main thread by the background load, from 0 up to 100.
     */
    public int getSongLoadProgress() {
        return songLoadProgress;
    }

}
