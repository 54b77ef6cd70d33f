/*
 * Runs the background Android service that owns the one music player, the state machine that
 * drives it, and static pass-through methods that let the user interface reach the song library
 * while the service is alive. Commands arrive as broadcast intents in handleBroadcast, as
 * audio-focus changes and as player callbacks. Each becomes an Event passed to handleEvent, which
 * hands it to the handler for the current State. The goTo methods carry out the transitions and
 * announce them with broadcasts. Shared state lives in the static instance and in the player,
 * state, history and notification fields. The static methods only return real data after onCreate
 * has set instance; before that they fall back to empty or null results.
 */
package com.gartaren.songscroll3.audio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gartaren.common.app.APK;
import com.gartaren.common.app.Analytics;
import com.gartaren.common.app.Screen;
import com.gartaren.common.iap.IabManager;
import com.gartaren.common.iap.IabRspCode;
import com.gartaren.common.img.BitmapHelper;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.BitmapCache;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Library;
import com.gartaren.songscroll3.data.LibrayManager;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.data.Stats;
import com.gartaren.songscroll3.data.db.Database;
import com.gartaren.songscroll3.google.inapppurchase.ResourceMapper;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollIabManager;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollProduct;
import com.gartaren.songscroll3.hmi.lyrics.LyricsFragment2;
import com.gartaren.songscroll3.hmi.main.MainActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.songlist.SongListItem;
import com.gartaren.songscroll3.tools.mediabutton.IntentReceiver;
import com.gartaren.songscroll3.tools.mediabutton.MediaButtonHelper;
import com.gartaren.songscroll3.tools.remotecontrol.RemoteControlClientCompat;
import com.gartaren.songscroll3.tools.remotecontrol.RemoteControlHelper;
import com.gartaren.songscroll3.tools.tts.TTS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

/**
 * One object acts as Service, audio-focus listener and media-player listener, so AudioManager and
 * player callbacks all land here. onAudioFocusChange and onCompletion turn them into Events for
 * handleEvent, while onPrepared updates settings, the UI and the lock screen directly.
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Edge length in pixels for album-art thumbnails. getAlbumArtBitmap decodes small art at this
     * size, scales anything smaller up to a 256 by 256 square, and keeps the result in
     * mBitmapCacheSmall.
     */
    public static final int SMALL_BITMAP_SIZE = 256;

    /**
     * Play modes read from settings and passed to getNextSong. down and up step through the
     * current list with wrap-around, first and last take its ends, random draws from the list
     * while avoiding songs in randomHistory, and totallyrandom draws from the whole library
     * regardless of playlist or filter.
     */
    public enum NextSongType {
        down, first, last, random, totallyrandom, up
    }

    private static final Logger L = new Logger(PlayerService.class);
    /**
     * Logger for the in-app purchase paths, sharing this class's tag but prefixed with iap so
     * purchase messages stand apart from playback logs.
     */
    private static final Logger IL = new Logger(PlayerService.class).setPrefix("iap");
    /**
     * Window in playback milliseconds, not wall-clock time. progressTicker re-registers as media
     * button receiver and saves the song position whenever progress leaves the range from
     * mLastMediaButtonGrabTime to that value plus 1000.
     */
    private static final long MEDIABUTTON_REREQUEST_PERIOD = 1 * 1000;
    /**
     * Analytics category shared by every refresh and purchase event below.
     */
    private static final String INAPP_CAT2 = "inapp2";
    /**
     * The same id is used for startForeground and for NotificationManager.notify, so each refresh
     * in checkRefreshNotif replaces the foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * True from onCreate until onDestroy, because those two methods set and clear instance.
     */
    public static boolean instantiated() {
        return (instance != null);
    }

    /**
     * Only the playing state counts. paused, interrupted and stopped all report false, as does a
     * service that is not running.
     */
    public static boolean IsPlaying() {
        return (instance != null) && (instance.state == State.playing);
    }

    /**
     * Position in milliseconds, the unit the fast-forward and rewind code adds to it. Returns 0
     * both when the service is not running and when there is no player, as in the NULL state or
     * stopped before any song is loaded.
     */
    public static int getPlayTimeOffset() {
        int offset = 0;
        if (instance != null) {
            if (instance.player != null) {
                offset = instance.player.getProgress();
            }
        }

        return offset;
    }

    /**
     * Exposes the running service as a Context for code that has none at hand; null when the
     * service is not running.
     */
    public static Context getContext() {
        return instance;
    }

    // -------------------------- From LibraryManager ---------------

    public static List<Song> getAlbumSongs(Album album, boolean onlyEditable) {
        // Like the other list and set lookups below, falls back to a new empty collection when the
        // service is not running, so callers can iterate the result without a null check. The
        // playlist getters further down return null instead.
        List<Song> songList = null;
        if (instance != null) {
            songList = instance.getLib().getAlbumSongs(album, onlyEditable);
        } else
            songList = new ArrayList<Song>();

        return songList;
    }

    public static List<Song> getArtistSongs(Artist artist, boolean onlyEditable) {
        List<Song> songList = null;
        if (instance != null) {
            songList = instance.getLib().getArtistSongs(artist, onlyEditable);
        } else
            songList = new ArrayList<Song>();

        return songList;
    }

    public static List<Song> getFolderSongs(Folder folder, boolean onlyEditable) {
        List<Song> songList = null;
        if (instance != null) {
            songList = instance.getLib().getFolderSongs(folder, onlyEditable);
        } else
            songList = new ArrayList<Song>();

        return songList;
    }

    public static List<SongListItem> getFilteredItems() {
        List<SongListItem> ret = null;
        if (instance != null) {
            ret = instance.getLib().getFilteredItems();
        } else
            ret = new ArrayList<SongListItem>();

        return ret;
    }

    public static Set<String> getArtistNamesInFolder(Folder folder) {
        Set<String> artistList = null;
        if (instance != null) {
            artistList = instance.getLib().getArtistNamesInFolder(folder);
        } else
            artistList = new HashSet<String>();

        return artistList;
    }

    public static Set<String> getAlbumNamesInFolder(Folder folder) {
        Set<String> albumList = null;
        if (instance != null) {
            albumList = instance.getLib().getAlbumNamesInFolder(folder);
        } else
            albumList = new HashSet<String>();

        return albumList;
    }

    public static Set<String> getArtistNamesInAlbum(Album album) {
        Set<String> artistList = null;
        if (instance != null) {
            artistList = instance.getLib().getArtistNamesInAlbum(album);
        } else
            artistList = new HashSet<String>();

        return artistList;
    }

    public static List<Song> searchSongs(String title, String artistName) {
        List<Song> ret = null;
        if (instance != null) {
            ret = instance.getLib().searchSongs(title, artistName);
        } else
            ret = new ArrayList<Song>();

        return ret;
    }

    /**
     * Moves thisSong within the named playlist to the slot elsePos occupies, then saves the
     * playlists. Does nothing when both arguments are the same object or the service is not
     * running.
     */
    public static void repositionSong(String toPlaylist, Song thisSong, Song elsePos) {
        if (thisSong != elsePos) {
            if (instance != null) {
                L.v("repositionSong", thisSong.getTitle(), elsePos.getTitle());
                List<Song> songList = instance.getLib().getPlaylistManager().map().get(toPlaylist);
                // The target index is read before thisSong is removed. With [a, b, c], moving c
                // onto a gives newPos 0, then [a, b], then [c, a, b]. Moving a onto c gives newPos
                // 2, then [b, c], then [b, c, a], so a lands after c.
                int newPos = songList.indexOf(elsePos);
                songList.remove(thisSong);
                songList.add(newPos, thisSong);
                // The list taken from map() was edited in place above; save then persists the
                // playlists.
                instance.getLib().getPlaylistManager().save(instance);
            }
        }
    }

    public static void removeSongFromPlaylist(String playlist, Song song) {
        if (instance != null) {
            instance.getLib().getPlaylistManager().removeSongFromPlaylist(playlist, song, instance);
        }
    }

    public static void reqUser_addSongsToPlaylist(String headInfo, String songsInfo, int icon, List<Song> songList, Context context) {
        if (instance != null) {
            instance.getLib().getPlaylistManager().reqUser_addSongs(headInfo, songsInfo, icon, songList, context);
        }
    }

    public static void reqUser_playlistContext(String playlistName, Context context) {
        if (instance != null) {
            instance.getLib().getPlaylistManager().reqUser_playlistContext(playlistName, context);
        }
    }

    /**
     * withDuplicates is passed straight through. totallyrandom in getNextSong asks for false,
     * while the empty-library check in onCreate and the load analytics ask for true.
     */
    public static List<Song> getSortedSongs(boolean withDuplicates) {
        List<Song> ret = null;
        if (instance != null) {
            ret = instance.getLib().getSortedSongs(withDuplicates);
        } else
            ret = new ArrayList<Song>();

        return ret;
    }

    /**
     * Reads from libraryManager itself rather than from its library, and reports 0 when the
     * service is not running.
     */
    public static int getSongLoadProgress() {
        int progress = 0;
        if (instance != null) {
            progress = instance.libraryManager.getSongLoadProgress();
        } else
            progress = 0;

        return progress;
    }

    public static void disablePlaylist() {
        if (instance != null) {
            instance.getLib().getPlaylistManager().disablePlaylist(instance);
        }
    }

    /**
     * Returns the playlist name the manager switches to, or null when the service is not running.
     */
    public static String togglePlaylist() {
        String newPlaylistName = null;
        if (instance != null) {
            newPlaylistName = instance.getLib().getPlaylistManager().togglePlaylist(instance);
        }

        return newPlaylistName;
    }

    /**
     * Returns the result of map() unchanged, the same call repositionSong edits through. A new
     * empty HashMap is returned only when the service is not running.
     */
    public static Map<String, List<Song>> getPlaylists() {
        Map<String, List<Song>> result = null;
        if (instance != null) {
            result = instance.getLib().getPlaylistManager().map();
        } else {
            result = new HashMap<String, List<Song>>();
        }

        return result;
    }

    /**
     * Null when the service is not running. getNextSong treats null and an empty playlist alike
     * and falls back to the filtered song list.
     */
    public static List<Song> getCurrentPlaylist() {
        List<Song> ret = null;
        if (instance != null) {
            ret = instance.getLib().getPlaylistManager().getCurrentPlaylist(instance);
        }

        return ret;
    }

    /**
     * Returns whether the manager accepted the name; false when the service is not running.
     */
    public static boolean setCurrentPlaylist(String playlistName) {
        boolean playListFound = false;
        if (instance != null) {
            playListFound = instance.getLib().getPlaylistManager().setCurrentPlaylistName(playlistName, instance);
        }

        return playListFound;
    }

    public static String getCurrentPlaylistName() {
        String ret = null;
        if (instance != null) {
            ret = instance.getLib().getPlaylistManager().getCurrentPlaylistName(instance);
        }

        return ret;
    }

    public static List<Song> getLastPlaylist() {
        List<Song> ret = null;
        if (instance != null) {
            ret = instance.getLib().getPlaylistManager().getLastPlaylist(instance);
        }

        return ret;
    }

    /**
     * After the library changes the folder, broadcasts NOTIFY_ALBUMFOLDER_MINMAX_STATECHANGED so
     * receivers of that action learn of the change. maximizeAlbum below does the same for albums.
     */
    public static void maximizeFolder(Folder folder, boolean maximize) {
        if (instance != null) {
            instance.getLib().maximizeFolder(folder, maximize);
            Actions.SendIntent("NOTIFY_ALBUMFOLDER_MINMAX_STATECHANGED", instance);
        }
    }

    public static int getMaximizedFolderCount() {
        int ret = 0;
        if (instance != null) {
            ret = instance.getLib().getMaximizedFolderCount();
        }

        return ret;
    }

    /**
     * Presets are cached in the instance after the first successful query. If QueryEqPresets
     * failed and returned null, the next call tries again. Null when the service is not running.
     */
    public static ArrayList<String> GetEqPresets() {
        ArrayList<String> presets = null;
        if (instance != null) {
            if (instance.eqPresets == null) {
                instance.eqPresets = QueryEqPresets();
            }
            presets = instance.eqPresets;
        }

        return presets;
    }

    public static void maximizeAlbum(Album album, boolean maximize) {
        if (instance != null) {
            instance.getLib().maximizeAlbum(album, maximize);
            Actions.SendIntent("NOTIFY_ALBUMFOLDER_MINMAX_STATECHANGED", instance);
        }
    }

    public static int getMaximizedAlbumCount() {
        int ret = 0;
        if (instance != null) {
            ret = instance.getLib().getMaximizedAlbumCount();
        }

        return ret;
    }

    /**
     * Like the other Android-database calls, goes through libraryManager and does nothing when the
     * service is not running.
     */
    public static void deleteSongEntriesFromAllAndroidGenres(int songId) {
        if (instance != null) {
            instance.libraryManager.deleteSongEntriesFromAllAndroidGenres(songId);
        }
    }

    /**
     * Looks a song up in the library by file path. The overload without arguments instead returns
     * the song loaded in the player.
     */
    public static Song getSong(String path) {
        Song song = null;
        if (instance != null) {
            song = instance.getLib().getSong(path);
        }

        return song;
    }

    public static void deleteSongFromAndroidDb(String path) {
        if (instance != null) {
            instance.libraryManager.deleteSongFromAndroidDb(path);
        }
    }

    public static void refreshSongFromAndroidDb(String path) {
        if (instance != null) {
            instance.libraryManager.refreshSongFromAndroidDb(path);
        }
    }

    public static Song getSong() {
        Song song = null;
        if (instance != null) {
            if (instance.player != null) {
                song = instance.player.getSong();
            }
        }

        return song;
    }

    /**
     * Position of the loaded song in the filtered list. -1 when the service or player is absent,
     * or when indexOf does not find the song there.
     */
    public static int getSongIndex() {
        int position = -1;
        if (instance != null) {
            if (instance.player != null) {
                position = instance.getLib().getFilteredItems().indexOf(instance.player.getSong());
            }
        }

        return position;
    }

    /**
     * Returns a new empty Stats, not null, when the service is not running. getSongStats below
     * follows the same rule.
     */
    public static Stats getStats() {
        Stats stats = null;
        if (instance != null) {
            stats = instance.getLib().getStats();
        } else {
            stats = new Stats();
        }

        return stats;
    }

    public static Library.SongStats getSongStats(Artist artist, Album album, Folder folder) {
        Library.SongStats songStats = null;
        if (instance != null) {
            songStats = instance.getLib().getSongStats(artist, album, folder);
        } else {
            songStats = new Library.SongStats();
        }

        return songStats;
    }

    public static Artist getArtist(String key) {
        Artist ret = null;
        if (instance != null) {
            ret = instance.getLib().getArtist(key);
        }

        return ret;
    }

    public static Album getAlbum(String key) {
        Album ret = null;
        if (instance != null) {
            ret = instance.getLib().getAlbum(key);
        }

        return ret;
    }

    public static Folder getFolder(String key) {
        Folder ret = null;
        if (instance != null) {
            ret = instance.getLib().getFolder(key);
        }

        return ret;
    }

    /**
     * Returns album art for a song-list item. Small requests are served from mBitmapCacheSmall, or
     * else decoded at 256 pixels, enlarged to a 256 by 256 square when either side came out
     * smaller, and cached. Large requests are decoded for the screen size on every call and never
     * cached. Null when the service is not running, no art URI exists or decoding yields nothing.
     */
    public static Bitmap getAlbumArtBitmap(SongListItem albumart, boolean small) {
        Bitmap bitmap = null;
        if (instance != null) {
            Uri uri = instance.getLib().getAlbumArtUri(albumart);
            if (uri != null) {
                if (small) {
                    bitmap = instance.mBitmapCacheSmall.getBitmap(uri);
                    if (bitmap == null) {
                        bitmap = BitmapHelper.fromUri(uri, SMALL_BITMAP_SIZE, SMALL_BITMAP_SIZE);
                        if (bitmap != null) {
                            // Example: art decoded at 200 by 256 fails the width test and is
                            // resized to 256 by 256. The 200 by 256 original is then recycled so
                            // its pixel memory is released at once, and only the resized copy is
                            // cached.
                            if ((bitmap.getWidth() < SMALL_BITMAP_SIZE) || (bitmap.getHeight() < SMALL_BITMAP_SIZE)) {
                                Bitmap oldbm = bitmap;
                                bitmap = BitmapHelper.resizeBitmap(oldbm, SMALL_BITMAP_SIZE, SMALL_BITMAP_SIZE);
                                oldbm.recycle();
                            }
                            instance.mBitmapCacheSmall.addBitmap(uri, bitmap);
                        }
                    }
                } else {
                    // Target bounds come from the screen's shorter and longer sides, so a 1080 by
                    // 1920 screen asks for 1080 by 1920 art in either orientation.
                    Pair<Integer, Integer> widthHeight = Screen.getWidthHeight(instance);
                    int maxWH = Math.max(widthHeight.first, widthHeight.second);
                    int minWH = Math.min(widthHeight.first, widthHeight.second);
                    bitmap = BitmapHelper.fromUri(uri, minWH, maxWH);
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns only the URI, without decoding. Null when the service is not running or the library
     * has no art URI for the item.
     */
    public static Uri getAlbumArtUri_(SongListItem albumart) {
        Uri uri = null;
        if (instance != null) {
            uri = instance.getLib().getAlbumArtUri(albumart);
        }

        return uri;
    }

    /**
     * Records an art URI for the album id; ignored when the service is not running.
     */
    public static void setAlbumArtUri(int albumId, Uri uri) {
        if (instance != null) {
            instance.getLib().setAlbumArtUri(albumId, uri);
        }
    }

    //---------------------------------------------

    private enum Event {
        /**
         * Some events carry data in the second argument of handleEvent. user_setprogress,
         * user_rewind and user_fast_forward carry an Integer of milliseconds, and user_playnewsong
         * carries a String path. user_play and user_toggleplaystop carry a Boolean that is true
         * when a media button sent the command.
         */
        create, destroy, // tied to service lifecycle
        interuption_over, major_interuption, minor_interuption, song_complete, // auto
        user_fast_forward, user_pause, user_play, user_playnewsong, user_prev, user_rewind, user_setprogress, user_skip, user_stop, user_toggleplaystop //user
    }

    /**
     * NULL has no player and is left only through create. stopped may still hold a loaded player,
     * which lets play resume where it stopped. interrupted is a pause caused by a transient
     * audio-focus loss, and it ends when focus returns.
     */
    enum State {
        interrupted, NULL, paused, playing, stopped
    }

    /**
     * Set in onCreate and cleared in onDestroy. Every static method checks it and returns an empty
     * or null result while it is null.
     */
    private static PlayerService instance = null;
    private ComponentName mediaButtonEventReceiver;
    private AudioManager audioManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Cached equalizer preset names. onCreate fills them, and GetEqPresets refills them lazily
     * while they are null.
     */
    private ArrayList<String> eqPresets = null;

    /**
     * Created when the service object is constructed, so runnables posted to it run on that
     * thread. progressTicker reposts itself here every 500 ms while playing.
     */
    private final Handler handler = new Handler();
    private Database database;
    private LibrayManager libraryManager;
    private Notification notification;
    private Player player;
    /**
     * Songs played before the current one, newest on top. goToPlaying pushes the outgoing song
     * when asked to save history and persists the stack; user_prev pops it. After a restart the
     * stack is refilled from settings once song loading reaches 100 percent.
     */
    private final Stack<Song> history = new Stack<Song>();
    /**
     * Tracks whether startForeground has been called, so goToPlaying enters foreground mode only
     * once per play session. goToStopped and goToNULL reset it.
     */
    private boolean isForeground = false;
    /**
     * System.nanoTime of the last transition from playing to stopped, used to detect a quick
     * media-button restart; -1 when none is pending.
     */
    private long lastStopTime = -1;
    /**
     * Set just before an automatic advance after a song completes. onPrepared reads and clears it
     * in one step, so only the song started by that advance is reported with scrollToSong false.
     */
    private final AtomicBoolean mSongFromComplete = new AtomicBoolean(false);
    /**
     * Songs already played in this session. random mode skips them until no candidate is left,
     * then clears the set. Unlike history, it is never saved.
     */
    private final Set<Song> randomHistory = new HashSet<Song>();
    private State state = State.NULL;

    /**
     * Billing helper created in onCreate. The purchase and refresh paths log an error and do
     * nothing while it is null.
     */
    private IabManager inApp;
    /**
     * Thumbnail cache for the small requests in getAlbumArtBitmap, created at the end of onCreate.
     */
    private BitmapCache mBitmapCacheSmall;

    // ------------------------------ Audio Focus ---------------------- START
    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient loss pauses into interrupted, to resume on regain, and a permanent loss
        // stops. Regained focus matters only in interrupted, where it resumes playback. Other
        // codes, such as a loss where ducking is allowed, are only logged.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            L.v("onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
            handleEvent(Event.minor_interuption, null);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            L.v("onAudioFocusChange: AUDIOFOCUS_LOSS");
            handleEvent(Event.major_interuption, null);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            L.v("onAudioFocusChange: AUDIOFOCUS_GAIN");
            handleEvent(Event.interuption_over, null);
        } else {
            L.v("onAudioFocusChange: UNKNOWN");
        }
    }

    // ------------------------------ Audio Focus ---------------------- END
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is refused by returning null. Other components reach the service through its
        // static methods and the broadcast actions registered in onCreate.
        L.v("onBind");
        return null;
    }

    // ------------------------------ Media Events ---------------------- START
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of a song becomes song_complete. Only the playing state advances to a next song;
        // paused and interrupted stop, and stopped logs an error.
        L.v("onCompletion");
        handleEvent(Event.song_complete, null);
    }

    //---------- Service life cycle -------------

    @Override
    public void onCreate() {
        L.v("onCreate");
        super.onCreate();
        // Set first so that the static library methods already work for the one-time load check
        // below.
        instance = this;

        IntentFilter intentFilter = new IntentFilter();

        // Each action is handled in handleBroadcast. The notification buttons built in
        // checkRefreshNotif send DO_PAUSE, DO_PLAY, DO_SKIP and DO_STOP, all of which are in this
        // filter.
        intentFilter.addAction("DO_SET_SONG_PROGRESS");
        intentFilter.addAction("DO_PREV");
        intentFilter.addAction("DO_TOGGLEPLAYSTOP");
        intentFilter.addAction("DO_REWIND");
        intentFilter.addAction("DO_PLAYNEWSONG");
        intentFilter.addAction("DO_PLAYRANDOMARTIST");
        intentFilter.addAction("DO_PLAYRANDOMALBUM");
        intentFilter.addAction("DO_PLAYRANDOMALL");
        intentFilter.addAction("DO_CLEARFILTER");
        intentFilter.addAction("DO_PLAYRANDOM");
        intentFilter.addAction("DO_PLAY");
        intentFilter.addAction("DO_PAUSE");
        intentFilter.addAction("DO_STOP");
        intentFilter.addAction("DO_SKIP");
        intentFilter.addAction("DO_FAST_FORWARD");
        intentFilter.addAction("NOTIFY_EQCHANGED");
        intentFilter.addAction("NOTIFY_SONGLOAD_PROGRESS_CHANGED");
        intentFilter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction("NOTFY_ENABLE_TTS_CHANGED");

        // Registered without a Handler, so onReceive runs on the main thread and commands reach
        // the state machine one at a time.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };

        L.i("registerReceiver");
        // From Android 13 a runtime receiver must declare whether other apps may reach it, and
        // this one is marked not exported. Older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The database must exist before the library manager that wraps it, and connect must run
        // before any getLib call, including the load check below.
        database = new Database(this);
        libraryManager = new LibrayManager(database);
        libraryManager.connect(this);

        // One Time Load from Android Database
        {
            // Counts songs with duplicates included. An empty library means nothing has been
            // imported yet, so a reload from the Android media database is requested by intent;
            // otherwise the stored library is kept.
            List<Song> list = getSortedSongs(true);
            boolean empty = list.isEmpty();
            if (empty) {
                Actions.SendIntent("DO_RELOAD_FROM_ANDROID_DB", this);
            } else
                L.v("Dont refresh music collection, already loaded");
        }

        // Moves the state machine from NULL to stopped with no player. The last played song is
        // restored later, when handleBroadcast sees load progress reach 100 percent.
        handleEvent(Event.create, null);
        if (SettingsActivity.IsAnnounceSongEnabled(this)) {
            TTS.Init(this);
        }

        // Must be assigned before the first registration, and before refreshLockScreenWidget
        // builds its media button PendingIntent from it.
        mediaButtonEventReceiver = new ComponentName(this, IntentReceiver.class);
        registerAsSoleMediaButtonRecipient();
        eqPresets = QueryEqPresets();

        SettingsActivity.SetDefaultIfNecessary(this);
        inApp = new SongScrollIabManager(this);

        // Starts a purchase-status query right away; its listener stores each product's purchased
        // flag in settings.
        refreshInApp();

        mBitmapCacheSmall = new BitmapCache(this, 33.3f);
    }

    @Override
    public void onDestroy() {
        L.v("onDestroy");
        super.onDestroy();
        // Cleared first so that static callers stop reaching a service that is shutting down.
        instance = null;

        L.i("unregisterReceiver");
        unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;

        // The library is disconnected and the database closed before the destroy event. goToNULL
        // touches only the player, audio focus and notification, not the library.
        libraryManager.disconnect();
        database.close();

        // From any state but NULL, destroy reaches goToNULL, which releases the player and leaves
        // foreground mode.
        handleEvent(Event.destroy, null);
        TTS.Close();
        MediaButtonHelper.unregisterMediaButtonEventReceiver(audioManager, mediaButtonEventReceiver);
        if (remoteControlClient != null) {
            L.v("onDestroy: RemoteControlClient: unregisterRemoteControlClient");
            RemoteControlHelper.unregisterRemoteControlClient(audioManager, remoteControlClient);
            remoteControlClient = null;
        }

        SettingsActivity.SetDrawerOpened(this, false);
    }

    @Override
    public void onLowMemory() {
        L.w("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        L.v("onPrepared");
        // Saves the new song path with position 0, so a restart before the first progress save
        // resumes this song from its start.
        SettingsActivity.SetCurrentSong(player.getSong().getPath(), 0, this);

        Intent broadcastIntent = new Intent("NOTIFY_NEW_SONG_PREPARED");
        // getAndSet clears the flag while reading it. After an automatic advance the UI gets
        // scrollToSong false; after any song the user started it gets true.
        if (mSongFromComplete.getAndSet(false)) {
            broadcastIntent.putExtra("scrollToSong", false);
        } else {
            broadcastIntent.putExtra("scrollToSong", true);
        }
        sendBroadcast(broadcastIntent);

        // The real duration is known only once the song is prepared, so it is written back to the
        // song here, before the lock-screen metadata below reads it.
        player.getSong().setDuration(player.getDuration(), true);
        if (player.isPlaying() == true) {
            if (SettingsActivity.IsAnnounceSongEnabled(this)) {
                TTS.Speak(player.getSong().getTitle(), player.getSong().getArtist().getName());
            }
        }

        refreshLockScreenWidget(false);
        sendServiceEvent("onPrepared", player.getSong().getArtist().getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, and the recreated
        // service then gets a null intent. Both cases are only logged.
        if (intent != null) {
            L.v("onStartCommand: " + intent.toString());
        } else {
            L.v("onStartCommand: no intent");
        }
        return START_STICKY;
    }

    //--------- Media Button ----------------

    public void registerAsSoleMediaButtonRecipient() {
        L.v("registerAsSoleMediaButtonRecipient");
        MediaButtonHelper.registerMediaButtonEventReceiver(audioManager, mediaButtonEventReceiver);
    }

    // ------------------------------ Other ---------------------- START
    private Library getLib() {
        return libraryManager.getLib();
    }

    /**
     * Chooses the song to play after origpos in the given mode. The list is the current playlist
     * when it has songs, otherwise the filtered items, which may hold non-song entries such as
     * albums. Those entries are never returned: each mode steps past them or recurses from them.
     * Shows a toast and returns null when the list is empty.
     */
    private Song getNextSong(SongListItem origpos, NextSongType type) {
        L.v("getNextSong: " + type);
        Song song = null;
        List<Song> playlist = getCurrentPlaylist();
        List<SongListItem> list;

        // A playlist holds only songs, so it is copied into a SongListItem list to share one code
        // path with the filtered items.
        if ((playlist == null) || (playlist.size() == 0)) {
            list = getFilteredItems();
        } else {
            list = new ArrayList<SongListItem>();
            list.addAll(playlist);
        }

        switch (type) {
            case down:
                if (list.size() == 0) {
                    Actions.SendToast("No songs in list", this);
                    return null;
                }

                if (origpos != null) {
                    // When origpos is not in the list, indexOf gives -1, and the first increment
                    // starts the scan at index 0.
                    int listpos = list.indexOf(origpos);

                    while (true) {
                        listpos++;
                        SongListItem item;
                        if (listpos < list.size()) {
                            item = list.get(listpos);
                        } else {
                            // Past the end of the list, down wraps around to the first song.
                            // first returns a Song, which the instanceof check takes, or null,
                            // which ends the loop with no song.
                            item = getNextSong(null, NextSongType.first);
                            if (item == null) {
                                break;
                            }
                        }

                        // Non-song entries are stepped over. Trace with [AlbumA, s1, s2] from s2:
                        // index 3 is past the end, so first is asked. Its item AlbumA is not a
                        // song, so first runs down from AlbumA, which returns s1.
                        if (item instanceof Song) {
                            song = item.getSong();
                            break;
                        }
                    }
                } else {
                    song = getNextSong(null, NextSongType.first);
                }
                break;

            case first:
                if (list.size() == 0) {
                    Actions.SendToast("No songs in list", this);
                    return null;
                }

                {
                    // A leading non-song entry, such as an album, is replaced by the first song
                    // after it.
                    SongListItem item = list.get(0);
                    if (item instanceof Song) {
                        song = item.getSong();
                    } else {
                        L.v("getNextSong: First landed on Album, use 'next' song");
                        song = getNextSong(item, NextSongType.down);
                    }
                }
                break;

            case last:
                if (list.size() == 0) {
                    Actions.SendToast("No songs in list", this);
                    return null;
                }

                {
                    int size = list.size();
                    // Unlike first, last does not step back over a non-song entry; the assertion
                    // requires the list to end with a song.
                    SongListItem item = list.get(size - 1);
                    Assert.assertTrue(item instanceof Song);
                    song = item.getSong();
                }
                break;

            case random:
                if (list.size() == 0) {
                    Actions.SendToast("No songs in list", this);
                    return null;
                }

                // Remove candidates already in history. Remove current from candidates
                {
                    // Only songs not yet in randomHistory stay candidates, and the playing song is
                    // removed so that a pick does not repeat it straight away.
                    List<SongListItem> candidates = new ArrayList<SongListItem>();
                    for (SongListItem item : list) {
                        if ((item instanceof Song) && !randomHistory.contains(item)) {
                            candidates.add(item);
                        }

                    }
                    Song currentSong = getSong();
                    if (currentSong != null) {
                        candidates.remove(currentSong);
                    }
                    // When every song is used up, randomHistory is cleared and the whole list is
                    // used again, non-song entries included. The current song is dropped only if
                    // more than one candidate remains and history has an entry, so a one-song list
                    // can repeat that song.
                    if (candidates.size() == 0) {
                        L.v("randomHistory clear - no more random candiates");
                        randomHistory.clear();
                        candidates = new ArrayList<SongListItem>(list);
                        if (candidates.size() > 1) {
                            if (history.size() > 0) {
                                candidates.remove(currentSong);
                            }
                        }
                    }
                    list = candidates;
                }

                {
                    Random r = new Random();
                    // A draw that lands on a non-song entry, which can happen only after the
                    // refill, plays the next song after it via down.
                    int position = r.nextInt(list.size());
                    SongListItem item = list.get(position);

                    if (item instanceof Song) {
                        song = item.getSong();
                    } else {
                        L.v("getNextSong: Random landed on Album, use 'next' song");
                        song = getNextSong(item, NextSongType.down);
                    }

                }
                break;

            case totallyrandom:
                // Ignores playlist and filter. It draws uniformly from the whole library without
                // duplicates and does not consult randomHistory.
                List<Song> allsongs = getSortedSongs(false);

                if (getSortedSongs(false).isEmpty()) {
                    Actions.SendToast("No songs in list", this);
                    return null;
                }

                {
                    Random r = new Random();
                    int position = r.nextInt(allsongs.size());
                    SongListItem item = allsongs.get(position);
                    song = item.getSong();
                }
                break;

            case up:
                if (list.size() == 0) {
                    Actions.SendToast("No songs in list", this);
                    return null;
                }

                if (origpos != null) {
                    // Steps one entry back. With [AlbumA, s1] from s1, index 0 holds AlbumA, so up
                    // recurses from AlbumA, reaches -1 and wraps to last, returning s1. From s2 in
                    // [s1, s2] the answer is s1. An origpos missing from the list gives -2 here
                    // and also wraps to last.
                    int i = list.indexOf(origpos);
                    i--;

                    if (i >= 0) {
                        SongListItem item = list.get(i);

                        if (item instanceof Song) {
                            song = item.getSong();
                        } else {
                            song = getNextSong(item, NextSongType.up);
                        }
                    } else {
                        song = getNextSong(null, NextSongType.last);
                    }
                } else {
                    song = getNextSong(null, NextSongType.last);
                }
                break;

            default:
                // Reached only if NextSongType gains a constant that has no case here.
                throw new AssertionError("Unexpected enum constant " + type);
        }

        if (song != null) {
            L.v("getNextSong: song found");
        } else {
            L.v("getNextSong: song not found");
        }

        return song;
    }

    /**
     * Pauses without leaving foreground mode or giving up audio focus, so the notification stays
     * and regained focus can resume playback. Apart from the resulting state it matches
     * goToPaused.
     */
    private void goToInterupted() {
        player.pause();
        Intent intent = new Intent("NOTIFY_MEDIAPLAYER_PAUSED");
        sendBroadcast(intent);
        state = State.interrupted;
        TTS.Stop();

        if (remoteControlClient != null) {
            L.v("goToInterupted: RemoteControlClient: PLAYSTATE_STOPPED");
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    /**
     * Releases the player and drops foreground mode, audio focus and the notification. Used only
     * for destroy, after which only create is handled.
     */
    private void goToNULL() {
        if (player != null) {
            player.stop();
            player = null;
        }
        audioManager.abandonAudioFocus(this);
        stopForeground(true);
        isForeground = false;
        notification = null;
        state = State.NULL;
        TTS.Stop();

        if (remoteControlClient != null) {
            L.v("goToNULL: RemoteControlClient: PLAYSTATE_STOPPED");
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    /**
     * Keeps the player, foreground mode and notification; only goToStopped and goToNULL give these
     * up.
     */
    private void goToPaused() {
        player.pause();
        Intent intent = new Intent("NOTIFY_MEDIAPLAYER_PAUSED");
        sendBroadcast(intent);
        state = State.paused;
        TTS.Stop();

        if (remoteControlClient != null) {
            L.v("goToPaused: RemoteControlClient: PLAYSTATE_STOPPED");
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    /**
     * Starts the loaded player only after audio focus is granted. On denial it goes to stopped
     * instead, leaving the player paused.
     */
    private void goToPlaying() {
        Assert.assertNotNull(player);

        L.v("goToPlaying: request audio focus");
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.v("goToPlaying: audio focus granted");
            player.play();
            // The notification must exist before startForeground. It is built while the state is
            // still the old one; the play/pause button is corrected when handleEvent calls
            // checkRefreshNotif after state becomes playing.
            checkRefreshNotif(true);
            Assert.assertNotNull(notification);
            if (isForeground == false) {
                startForeground(NOTIFICATION_ID, notification);
            }
            isForeground = true;

            refreshLockScreenWidget(true);

            registerAsSoleMediaButtonRecipient();
            Actions.SendIntent("NOTIFY_MEDIAPLAYER_STARTED", this);
            // State must be playing before progressTicker runs, because the ticker only broadcasts
            // and reschedules itself in that state.
            state = State.playing;
            progressTicker();

            if (remoteControlClient != null) {
                L.v("goToPlaying: RemoteControlClient: PLAYSTATE_PLAYING");
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
        } else {
            Actions.SendToast("Audio focus denied", this);
            goToStopped();
        }
    }

    // Switches to a new song, optionally saving the current one to the history
    private void goToPlaying(Song newSong, boolean saveHistory) {
        Assert.assertNotNull(newSong);
        // Only the outgoing song is pushed, to both the saved history and randomHistory. user_prev
        // passes false, so the popped song is not pushed back and prev keeps walking back instead
        // of bouncing between two songs.
        if (saveHistory) {
            if (player != null) {
                if (player.getSong() != null) {
                    history.add(player.getSong());
                    L.v("history add " + history.size());
                    SettingsActivity.SaveHistory(history, this);

                    randomHistory.add(player.getSong());
                    L.v("randomHistory add " + randomHistory.size());
                }
            }
        }

        // If this song fails to open, setupPlayer may load a later song instead, or leave player
        // null when nothing can play.
        setupPlayer(newSong);

        if (player != null) {
            goToPlaying();
        } else {
            goToStopped();
        }
    }

    /**
     * Keeps the player and its position, which is why play from stopped resumes the same song.
     * Gives up audio focus, foreground mode and the notification.
     */
    private void goToStopped() {
        if (player != null) {
            player.pause();
        }
        if (remoteControlClient != null) {
            L.v("goToStopped: RemoteControlClient: PLAYSTATE_STOPPED");
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        audioManager.abandonAudioFocus(this);
        stopForeground(true);
        isForeground = false;
        notification = null;

        Intent intent = new Intent("NOTIFY_MEDIAPLAYER_STOPPED");
        sendBroadcast(intent);
        state = State.stopped;
        TTS.Stop();
    }

    // ------------------------------ Player State Machine---------------------- START
    // Dispatches the event to the handler of the current state and reports state transitions
    private void handleEvent(Event event, Object data) {
        // Handlers change state only through the goTo methods, so comparing it with oldstate after
        // dispatch shows whether a transition happened.
        L.v("handleEvent: Event " + event.toString() + " in state " + state.toString());

        State oldstate = state;
        switch (state) {
            case interrupted: {
                handleEventInInterupted(event, data);
            }
            break;

            case NULL: {
                handleEventInNULL(event, data);
            }
            break;

            case paused: {
                handleEventInPaused(event, data);
            }
            break;

            case playing: {
                handleEventInPlaying(event, data);
            }
            break;

            case stopped: {
                handleEventInStopped(event, data);
            }
            break;

            default: {
                Assert.assertTrue(false);
            }
        }

        if (oldstate != state) {
            L.v("handleEvent: State changed from " + oldstate.toString() + " to " + state.toString());
        } else {
            L.v("handleEvent: No state change " + oldstate.toString());
        }

        // At most one transition broadcast goes out per event, and only when the state actually
        // changed into playing, paused or stopped. Entering interrupted or NULL sends none.
        if ((state == State.playing) && (oldstate != State.playing)) {
            Actions.SendIntent("PLAYER_TRANSITIONED_TO_PLAYING", this);
        } else if ((state == State.paused) && (oldstate != State.paused)) {
            Actions.SendIntent("PLAYER_TRANSITIONED_TO_PAUSED", this);
        } else if ((state == State.stopped) && (oldstate != State.stopped)) {
            Actions.SendIntent("PLAYER_TRANSITIONED_TO_STOPPED", this);
        }

        // Only a stop from playing arms the quick-restart timer. A stop from paused or interrupted
        // leaves lastStopTime as it was.
        if (state == State.stopped) {
            if (oldstate == State.playing) {
                lastStopTime = System.nanoTime();
            }
        }

        // Runs after every event with create false, so an existing notification is updated to the
        // new state but never created here.
        checkRefreshNotif(false);
    }

    /**
     * Interrupted by a transient focus loss: the player is paused but the service stays in
     * foreground. Play, toggle or regained focus resume playback, and pause turns this into an
     * ordinary user pause.
     */
    private void handleEventInInterupted(Event event, Object data) {
        Assert.assertNotNull(player);
        Song currentsong = player.getSong();
        Assert.assertNotNull(currentsong);

        switch (event) {
            case create: {
                Assert.assertFalse(true);
            }
            break;

            case destroy: {
                goToNULL();
            }
            break;

            case interuption_over: {
                goToPlaying();
            }
            break;

            case major_interuption: {
                goToStopped();
            }
            break;

            case minor_interuption: {
            }
            break;

            case user_fast_forward: {
            }
            break;

            case user_pause: {
                goToPaused();
            }
            break;

            // A completion while interrupted stops instead of advancing to the next song.
            case song_complete: {
                goToStopped();
            }
            break;

            case user_play: {
                goToPlaying();
            }
            break;

            // Loads the requested song without starting it. The state stays interrupted, so the
            // song begins when focus returns or the user presses play.
            case user_playnewsong: {
                String path = (String) data;
                Song nextsong = getLib().getSong(path);

                if (nextsong != null) {
                    setupPlayer(nextsong);
                    if (player == null) {
                        goToStopped();
                    }
                } else {
                    goToStopped();
                    Actions.SendToast("Error playling song " + path, this);
                }
            }
            break;

            case user_prev: {
                // Prev restarts the song when more than 3000 ms have played, and otherwise goes
                // back to the previous song. At 2500 ms the history is popped; at 4000 ms the song
                // restarts at 0 and the new position is broadcast.
                if (player.getProgress() > 1000 * 3) {
                    player.seekTo(0);
                    Intent intent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");
                    intent.putExtra("max", player.getDuration());
                    intent.putExtra("progress", player.getProgress());
                    sendBroadcast(intent);

                } else if (history.isEmpty() == false) {
                    Song nextsong = history.pop();
                    L.v("history pop " + history.size());
                    goToPlaying(nextsong, false);

                } else {
                    Actions.SendToast("No more songs in history", this);
                }
            }
            break;

            case user_rewind: {
                Integer ms = (Integer) data;
                player.rewind(ms);
            }
            break;

            case user_setprogress: {
                Integer prog = (Integer) data;
                player.seekTo(prog);
                Intent intent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");
                intent.putExtra("max", player.getDuration());
                intent.putExtra("progress", player.getProgress());
                sendBroadcast(intent);
            }
            break;

            case user_skip: {
                Song nextsong = getNextSong(currentsong, SettingsActivity.GetPlayMode(this));
                if (nextsong != null) {
                    goToPlaying(nextsong, true);
                }
            }
            break;

            case user_stop: {
                goToStopped();
            }
            break;

            case user_toggleplaystop: {
                goToPlaying();
            }
            break;

            default: {
                L.v("handleEvent: default handling of " + event.toString() + " in state " + state.toString());
            }
            break;
        }
    }

    /**
     * With no player, only create does anything; every other event is ignored until the service
     * has been created.
     */
    private void handleEventInNULL(Event event, Object data) {
        Assert.assertNull(player);
        switch (event) {
            case create: {
                goToStopped();
            }
            break;

            case destroy: {
                Assert.assertFalse(true);
            }
            break;

            case interuption_over: {
            }
            break;

            case major_interuption: {
            }
            break;

            case minor_interuption: {
            }
            break;

            case user_fast_forward: {
            }
            break;

            case user_pause: {
            }
            break;

            case song_complete: {
            }
            break;

            case user_play: {
            }
            break;

            case user_playnewsong: {
            }
            break;

            case user_prev: {
            }
            break;

            case user_rewind: {
            }
            break;

            case user_setprogress: {
            }
            break;

            case user_skip: {
            }
            break;

            case user_stop: {
            }
            break;

            case user_toggleplaystop: {
            }
            break;

            default: {
                L.v("handleEvent: default handling of " + event.toString() + " in state " + state.toString());
            }
            break;
        }
    }

    /**
     * Paused keeps the player and foreground mode. Most events act on the loaded song, while
     * song_complete or a permanent focus loss stops.
     */
    private void handleEventInPaused(Event event, Object data) {
        Assert.assertNotNull(player);
        Song currentsong = player.getSong();
        Assert.assertNotNull(currentsong);

        switch (event) {
            case create: {
                Assert.assertFalse(true);
            }
            break;

            case destroy: {
                goToNULL();
            }
            break;

            case interuption_over: {
            }
            break;

            case major_interuption: {
                goToStopped();
            }
            break;

            case minor_interuption: {
            }
            break;

            case user_fast_forward: {
            }
            break;

            case user_pause: {
            }
            break;

            case song_complete: {
                goToStopped();
            }
            break;

            case user_play: {
                goToPlaying();
            }
            break;

            case user_playnewsong: {
                String path = (String) data;
                Song nextsong = getLib().getSong(path);
                if (nextsong != null) {
                    // Asking for the loaded song again resumes it. A different song is started,
                    // and the current one is saved to history.
                    if (nextsong != player.getSong()) {
                        goToPlaying(nextsong, true);
                    } else {
                        goToPlaying();
                    }
                } else {
                    goToStopped();
                    Actions.SendToast("Error playling song " + path, this);
                }
            }
            break;

            case user_prev: {
                if (player.getProgress() > 1000 * 3) {
                    player.seekTo(0);
                    Intent intent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");
                    intent.putExtra("max", player.getDuration());
                    intent.putExtra("progress", player.getProgress());
                    sendBroadcast(intent);

                } else if (history.isEmpty() == false) {
                    Song song = history.pop();
                    L.v("history pop " + history.size());
                    goToPlaying(song, false);

                } else {
                    Actions.SendToast("No more songs in history", this);
                }
            }
            break;

            case user_rewind: {
                Integer ms = (Integer) data;
                player.rewind(ms);
            }
            break;

            case user_setprogress: {
                Integer prog = (Integer) data;
                player.seekTo(prog);

                Intent intent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");
                intent.putExtra("max", player.getDuration());
                intent.putExtra("progress", player.getProgress());
                sendBroadcast(intent);
            }
            break;

            case user_skip: {
                Song song = getNextSong(currentsong, SettingsActivity.GetPlayMode(this));
                if (song != null) {
                    goToPlaying(song, true);
                }
            }
            break;

            case user_stop: {
                goToStopped();
            }
            break;

            case user_toggleplaystop: {
                goToPlaying();
            }
            break;

            default: {
                L.v("handleEvent: default handling of " + event.toString() + " in state " + state.toString());
            }
            break;
        }
    }

    /**
     * While playing, each event either adjusts the running song or moves to another state through
     * a goTo method.
     */
    private void handleEventInPlaying(Event event, Object data) {
        Assert.assertNotNull(player);
        Song currentsong = player.getSong();
        Assert.assertNotNull(currentsong);

        switch (event) {
            case create: {
                Assert.assertFalse(true);
            }
            break;

            case destroy: {
                goToNULL();
            }
            break;

            case interuption_over: {
            }
            break;

            case major_interuption: {
                goToStopped();
            }
            break;

            case minor_interuption: {
                goToInterupted();
            }
            break;

            case user_fast_forward: {
                // Seeks forward by the given milliseconds and then broadcasts the position the
                // player reports after the seek; from 60000 ms a 5000 ms step seeks to 65000.
                Integer ms = (Integer) data;
                int musicMs = player.getProgress();
                musicMs += ms;
                player.seekTo(musicMs);

                int maxms = player.getDuration();
                int progms = player.getProgress();

                Intent intent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");
                intent.putExtra("max", maxms);
                intent.putExtra("progress", progms);
                sendBroadcast(intent);
            }
            break;

            case user_pause: {
                goToPaused();
            }
            break;

            case song_complete: {
                // Automatic advance is held back while the lyrics editor has unsaved changes, so
                // the song stops instead.
                if ((LyricsFragment2.sSongData != null) && (LyricsFragment2.sSongData.hasUnsavedChanges())) {
                    Actions.SendToast("Paused due to unsaved lyrics", this);
                    goToStopped();
                } else {
                    Song song = getNextSong(currentsong, SettingsActivity.GetPlayMode(this));
                    if (song != null) {
                        // Marks this start as automatic, so that onPrepared does not ask the UI to
                        // scroll to the new song.
                        mSongFromComplete.set(true);
                        goToPlaying(song, true);
                    }
                }
            }
            break;

            case user_play: {
            }
            break;

            case user_playnewsong: {
                String path = (String) data;
                Song nextsong = getLib().getSong(path);

                if (nextsong != null) {
                    // Picking the song that is already playing acts as stop. Compare the paused
                    // handler, where the same request resumes.
                    if (nextsong != player.getSong()) {
                        goToPlaying(nextsong, true);
                    } else {
                        goToStopped();
                    }
                } else {
                    goToStopped();
                    Actions.SendToast("Error playling song " + path, this);
                }
            }
            break;

            case user_prev: {
                if (player.getProgress() > 1000 * 3) {
                    player.seekTo(0);
                    Intent intent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");
                    intent.putExtra("max", player.getDuration());
                    intent.putExtra("progress", player.getProgress());
                    sendBroadcast(intent);

                } else if (history.isEmpty() == false) {
                    Song nextsong = history.pop();
                    L.v("history pop " + history.size());
                    goToPlaying(nextsong, false);

                } else {
                    Actions.SendToast("No more songs in history", this);
                }
            }
            break;

            case user_rewind: {
                Integer ms = (Integer) data;
                player.rewind(ms);
            }
            break;

            case user_setprogress: {
                Integer prog = (Integer) data;
                player.seekTo(prog);

                int maxms = player.getDuration();
                int progms = player.getProgress();

                Intent intent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");
                intent.putExtra("max", maxms);
                intent.putExtra("progress", progms);
                sendBroadcast(intent);
            }
            break;

            case user_skip: {
                Song song = getNextSong(currentsong, SettingsActivity.GetPlayMode(this));
                if (song != null) {
                    goToPlaying(song, true);
                }
            }
            break;

            case user_stop: {
                goToStopped();
            }
            break;

            // Toggle from playing stops rather than pauses, which also arms the quick-restart
            // timer in handleEvent.
            case user_toggleplaystop: {
                goToStopped();
            }
            break;

            default: {
                L.v("handleEvent: default handling of " + event.toString() + " in state " + state.toString());
            }
            break;
        }
    }

    /**
     * Stopped may hold a player with a loaded song, or no player at all, as right after create.
     */
    private void handleEventInStopped(Event event, Object data) {
        Song currentsong = null;
        if (player != null) {
            currentsong = player.getSong();
        }

        switch (event) {
            case create: {
                Assert.assertFalse(true);
            }
            break;

            case destroy: {
                goToNULL();
            }
            break;

            case interuption_over: {
            }
            break;

            case major_interuption: {
            }
            break;

            case minor_interuption: {
            }
            break;

            case user_fast_forward: {
            }
            break;

            case user_pause: {
            }
            break;

            case song_complete: {
                L.e("ERROR: Unexpected event song_complete in STOPPED");
            }
            break;

            case user_play:
            case user_toggleplaystop: {
                if (player != null) {
                    // The data is the Boolean sent by DO_PLAY or DO_TOGGLEPLAYSTOP. A missing
                    // value counts as not coming from a media button.
                    Boolean fromMediaButton = (Boolean) data;
                    if (fromMediaButton == null) {
                        fromMediaButton = false;
                    }
                    L.v("fromMediaButton=" + fromMediaButton);

                    if (fromMediaButton && SettingsActivity.IsBluetoothSkipEnabled(this)) {
                        // Both times come from System.nanoTime, so the difference is in
                        // nanoseconds and the limit below is one second. Either way the timer is
                        // reset afterwards.
                        long stoptime = System.nanoTime() - lastStopTime;

                        L.v("Stop start: " + stoptime + "us");
                        // A quick stop/start from the media button skips to the next song
                        if (stoptime < 1000000000L) {
                            Song song = getNextSong(player.getSong(), SettingsActivity.GetPlayMode(this));
                            if (song != null) {
                                goToPlaying(song, true);
                            }
                        } else {
                            goToPlaying();
                        }

                        lastStopTime = -1;
                    } else {
                        goToPlaying();
                    }
                } else {
                    // With no player yet, play starts the song the play mode picks from no
                    // position: first for down, last for up.
                    Song song = getNextSong(null, SettingsActivity.GetPlayMode(this));
                    if (song != null) {
                        goToPlaying(song, true);
                    }
                }
            }
            break;

            case user_playnewsong: {
                String path = (String) data;
                Song nextsong = getLib().getSong(path);

                if (nextsong != null) {
                    goToPlaying(nextsong, true);
                } else {
                    Actions.SendToast("Error playling song " + path, this);
                }
            }
            break;

            // Unlike the other states, prev here never restarts the song; it always goes to
            // history.
            case user_prev: {
                if (history.isEmpty() == false) {
                    Song nextsong = history.pop();
                    L.v("history pop " + history.size());
                    goToPlaying(nextsong, false);

                } else {
                    Actions.SendToast("No more songs in history", this);
                }
            }
            break;

            case user_rewind: {
            }
            break;

            case user_setprogress: {
            }
            break;

            case user_skip: {
                Song nextsong = getNextSong(currentsong, SettingsActivity.GetPlayMode(this));
                if (nextsong != null) {
                    goToPlaying(nextsong, true);
                }
            }
            break;

            case user_stop: {
            }
            break;

            default: {
                L.v("handleEvent: default handling of " + event.toString() + " in state " + state.toString());
            }
            break;
        }
    }

    // ------------------------------ Player State Machine---------------------- END
    // ------------------------------ Other ---------------------- START
    private void refreshInApp() {
        // Asks the billing helper for purchase status. A false return means no query started,
        // which is only reported to analytics. Results arrive in the listener, which saves each
        // product's purchased flag in settings.
        IL.v("refreshInApp");

        if (inApp != null) {
            final PlayerService service = this;
            boolean started = inApp.query(this, new IabManager.QueryListener() {

                @Override
                public void onQueryFailed(IabRspCode err) {
                    IL.e("refreshInApp onQueryFailed", err);
                    // Debug builds also show the error as a toast.
                    if (APK.isDebug(service)) {
                        String str = ResourceMapper.toString(service, err);
                        Toast.makeText(service, str, Toast.LENGTH_SHORT).show();
                    }
                    Analytics.sendEvent(service, INAPP_CAT2, "refresh", "onQueryFailed " + err);
                }

                @Override
                public void onQueryComplete(IabManager.IabProduct _product, IabManager.IabPurchaseStatus purchaseStatus) {
                    IL.v("refreshInApp onQueryComplete", _product, purchaseStatus);
                    SongScrollProduct product = (SongScrollProduct) _product;
                    boolean purchased = purchaseStatus.purchased();
                    SettingsActivity.setInAppPurchased(product, purchased, service);
                    Analytics.sendEvent(service, INAPP_CAT2, "refresh", "onQueryComplete " + product + " " + purchaseStatus);
                }
            });

            if (started) {
                Analytics.sendEvent(this, INAPP_CAT2, "refresh", "start ok");
            } else {
                Analytics.sendEvent(this, INAPP_CAT2, "refresh", "start failed busy");
            }
        } else {
            IL.e("refreshInApp inapp is null");
        }
    }

    /**
     * Passes an activity result from the purchase flow to the billing helper after logging its
     * result code. It is dropped when the service or the helper is missing.
     */
    public static void onIapActivityResult(int requestCode, int resultCode, Intent data) {
        if ((instance != null) && (instance.inApp != null)) {
            if (resultCode == Activity.RESULT_OK) {
                Analytics.sendEvent(instance, INAPP_CAT2, "purchase", "Activity.RESULT_OK");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Analytics.sendEvent(instance, INAPP_CAT2, "purchase", "Activity.RESULT_CANCELED");
            } else {
                Analytics.sendEvent(instance, INAPP_CAT2, "purchase", "Activity.RESULT_" + resultCode);
            }
            instance.inApp.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts a purchase from the given activity. On a purchased result the product is marked
     * purchased, a toast is shown and NOTIFY_INAPP_PURCHASED is sent. A completed but unpurchased
     * result is only logged, and a failure stores null as the product's purchased flag.
     */
    public static void purchaseInApp(Activity activity, final SongScrollProduct ssProduct) {
        if (instance != null) {
            IL.v("purchaseInApp", ssProduct);

            if (instance.inApp != null) {
                final Context context = instance;
                boolean started = instance.inApp.purchase(activity, ssProduct, new IabManager.PurchaseListener() {

                    @Override
                    public void onPurchaseFailed(IabManager.IabProduct _product, IabRspCode err) {
                        IL.e("purchaseInApp onPurchaseFailed", _product, err);
                        if (APK.isDebug(context)) {
                            String str = ResourceMapper.toString(context, err);
                            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                        }
                        Analytics.sendEvent(context, INAPP_CAT2, "purchase", "onPurchaseFailed " + err);
                        SettingsActivity.setInAppPurchased(ssProduct, null, context);
                    }

                    @Override
                    public void onPurchaseComplete(IabManager.IabProduct _product, IabManager.IabPurchaseStatus purchaseStatus) {
                        IL.v("purchaseInApp onPurchaseComplete", _product, purchaseStatus);
                        boolean purchased = purchaseStatus.purchased();
                        SongScrollProduct product = (SongScrollProduct) _product;
                        if (purchased) {
                            SettingsActivity.setInAppPurchased(product, purchased, context);
                            Toast.makeText(context, ResourceMapper.toString(context, purchaseStatus), Toast.LENGTH_SHORT).show();
                            Actions.SendIntent("NOTIFY_INAPP_PURCHASED", context);
                        }
                        Analytics.sendEvent(context, INAPP_CAT2, "purchase", "onPurchaseComplete " + product + " " + purchaseStatus);
                    }
                });

                if (started) {
                    Analytics.sendEvent(context, INAPP_CAT2, "purchase", "start ok");
                } else {
                    Analytics.sendEvent(context, INAPP_CAT2, "purchase", "start failed busy");
                }
            } else {
                IL.e("purchaseInApp inapp is null");
            }
        }
    }

    /**
     * Service analytics events are sent only from non-debug builds.
     */
    private void sendServiceEvent(String action, String label) {
        if (APK.isDebug(this) == false) {
            Analytics.sendEvent(this, "service", action, label);
        }
    }

    /**
     * Replaces any current player with one for the song. If creation fails, the song is deleted
     * from the library, a toast names it, and the next song by the current play mode is tried.
     * This repeats until one opens or none is left, in which case player stays null for the caller
     * to check.
     */
    private void setupPlayer(Song song) {
        Assert.assertNotNull(song);
        L.v("setupPlayer: " + song.getPath());

        Song tmpsong = song;

        L.v("setupPlayer: player null or song has changed. create new player");

        if (player != null) {
            L.v("setupPlayer: stopping old player");
            player.stop();
            player = null;
        }

        while (true) {
            player = Player.Create(tmpsong, this);
            if (player != null) {
                L.v("setupPlayer: player created ok");
                break;
            } else {
                L.v("setupPlayer: player creation failed");
                Song oldsong = tmpsong;
                tmpsong = getNextSong(tmpsong, SettingsActivity.GetPlayMode(this));

                libraryManager.deleteSong(oldsong, false);
                Actions.SendToast("Error playing " + oldsong.getPath(), this);

                if (tmpsong == null) {
                    L.v("setupPlayer: no more songs");
                    break;
                }
            }
        }
    }

    /**
     * Turns each broadcast action into an Event or a direct settings change. Actions that change
     * filter or mode send further intents; DO_PLAYNEWSONG, for one, arrives back here as a
     * separate broadcast after this call returns.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();

        // Load progress arrives often, so it is not logged.
        if (!action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED")) {
            L.v("handleBroadcast: " + action);
        }

        if (action.equals("DO_SET_SONG_PROGRESS")) {
            // A missing progress extra seeks to 0.
            Integer prog = intent.getIntExtra("progress", 0);
            handleEvent(Event.user_setprogress, prog);
        } else if (action.equals("DO_PREV")) {
            handleEvent(Event.user_prev, null);
        } else if (action.equals("DO_PLAYNEWSONG")) {
            String path = intent.getStringExtra("path");
            // With prepause, the pause runs first so the state machine handles the new song from
            // paused. A song that is already loaded then resumes instead of stopping, and a
            // different one starts. From stopped the pause is ignored.
            boolean prepause = intent.getBooleanExtra("prepause", false);
            if (prepause) {
                handleEvent(Event.user_pause, null);
            }
            handleEvent(Event.user_playnewsong, path);
        } else if (action.equals("DO_TOGGLEPLAYSTOP")) {
            // mediabutton tells the stopped handler whether the quick-restart skip may apply.
            Boolean fromMediaButton = intent.getBooleanExtra("mediabutton", false);
            handleEvent(Event.user_toggleplaystop, fromMediaButton);
        } else if (action.equals("DO_REWIND")) {
            // A missing ms extra passes 0 to rewind.
            Integer ms = intent.getIntExtra("ms", 0);
            handleEvent(Event.user_rewind, ms);
        } else if (action.equals("DO_PLAYRANDOMARTIST")) {
            // Disable any playlist, filter on the artist of a random song and play it in random mode

            getLib().getPlaylistManager().disablePlaylist(this);

            // Find random song from database
            Song song = getNextSong(null, NextSongType.totallyrandom);
            if (song != null) {
                Artist artist = song.getArtist();
                String artistQuoted = Str.quotes(artist.getName());

                SettingsActivity.SetPlayListMode(false, this);
                SettingsActivity.SetSongFilterMode(SettingsActivity.FilterMode.artist, this);
                SettingsActivity.SetSongFilter(artistQuoted, this);
                SettingsActivity.SetPlayMode(NextSongType.random, this);
                Actions.SendIntent("REFRESH_FILTERED_SONGS", this);

                Intent playSongIntent = new Intent("DO_PLAYNEWSONG");
                playSongIntent.putExtra("path", song.getPath());
                playSongIntent.putExtra("prepause", true);
                sendBroadcast(playSongIntent);
            }
        } else if (action.equals("DO_PLAYRANDOMALBUM")) {
            // Disable any playlist, filter on the album of a random song and play it top down

            getLib().getPlaylistManager().disablePlaylist(this);

            // Find random song from database
            Song song = getNextSong(null, NextSongType.totallyrandom);
            if (song != null) {
                Album album = song.getAlbum();
                String albumQuoted = Str.quotes(album.getName());

                SettingsActivity.SetPlayListMode(false, this);
                SettingsActivity.SetSongFilterMode(SettingsActivity.FilterMode.album, this);
                SettingsActivity.SetSongFilter(albumQuoted, this);
                SettingsActivity.SetPlayMode(NextSongType.down, this);
                Actions.SendIntent("REFRESH_FILTERED_SONGS", this);

                // Playback starts from the song the album returns, not from the randomly drawn
                // one, and play mode down then continues through the album.
                Song firstSong = song.getAlbum().getSong();

                Intent playSongIntent = new Intent("DO_PLAYNEWSONG");
                playSongIntent.putExtra("path", firstSong.getPath());
                playSongIntent.putExtra("prepause", true);
                sendBroadcast(playSongIntent);
            }
        } else if (action.equals("DO_PLAYRANDOMALL")) {
            // Disable any playlist, clear the filter and play a random song in random mode

            getLib().getPlaylistManager().disablePlaylist(this);

            // Find random song from database
            Song song = getNextSong(null, NextSongType.totallyrandom);
            if (song != null) {
                SettingsActivity.SetPlayListMode(false, this);
                SettingsActivity.SetSongFilter("", this);
                SettingsActivity.SetPlayMode(NextSongType.random, this);
                Actions.SendIntent("REFRESH_FILTERED_SONGS", this);

                Intent playSongIntent = new Intent("DO_PLAYNEWSONG");
                playSongIntent.putExtra("path", song.getPath());
                playSongIntent.putExtra("prepause", true);
                sendBroadcast(playSongIntent);
            }
        } else if (action.equals("DO_CLEARFILTER")) {
            // Clear the filter and refresh the song list if it changed

            SettingsActivity.FilterChangeType changeType = SettingsActivity.SetSongFilter("", this);
            // Only a minor or major change refreshes the list; any other result means the filter
            // was already empty.
            if ((changeType == SettingsActivity.FilterChangeType.MinorChange) || (changeType == SettingsActivity.FilterChangeType.MajorChange)) {
                Actions.SendIntent("REFRESH_FILTERED_SONGS", this);
            } else {
                L.v("Filter already cleared");
            }
        } else if (action.equals("DO_PLAYRANDOM")) {
            // Both extras are optional. Album filtering plays in down order and any other filter
            // mode in random order. A filter mode name that is not in FilterMode makes valueOf
            // throw.
            String filtermode = intent.getStringExtra("filtermode");
            if (filtermode != null) {
                SettingsActivity.FilterMode fm = SettingsActivity.FilterMode.valueOf(filtermode);
                SettingsActivity.SetSongFilterMode(fm, this);

                if (fm.equals(SettingsActivity.FilterMode.album)) {
                    SettingsActivity.SetPlayMode(NextSongType.down, this);
                } else {
                    SettingsActivity.SetPlayMode(NextSongType.random, this);
                }
            }

            String filter = intent.getStringExtra("filter");
            if (filter != null) {
                SettingsActivity.SetSongFilter(filter, this);
            }

            Actions.SendIntent("REFRESH_FILTERED_SONGS", this);
            // After the list refresh is requested, a skip picks the next song from the new filter,
            // using the mode just set.
            Actions.SendIntent("DO_SKIP", this);
        } else if (action.equals("DO_PAUSE")) {
            handleEvent(Event.user_pause, null);
        } else if (action.equals("DO_PLAY")) {
            Boolean fromMediaButton = intent.getBooleanExtra("mediabutton", false);
            handleEvent(Event.user_play, fromMediaButton);

        } else if (action.equals("DO_SKIP")) {
            handleEvent(Event.user_skip, null);
        } else if (action.equals("DO_FAST_FORWARD")) {
            // Fast forward defaults to 5000 ms when the extra is missing.
            Integer ms = intent.getIntExtra("ms", 5000);
            handleEvent(Event.user_fast_forward, ms);
        } else if (action.equals("DO_STOP")) {
            handleEvent(Event.user_stop, null);

        } else if (action.equals("NOTIFY_EQCHANGED")) {
            if (player != null) {
                // Applies the saved preset to the loaded player and shows a toast when the player
                // reports failure. With no player nothing happens.
                if (!player.setEqPreset(SettingsActivity.GetEqPreset(this))) {
                    Actions.SendToast("EQ error", this);
                }
            }

        } else if (action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED")) {
            int percent = intent.getIntExtra("percent", 0);
            // Only a report of 100 percent or more triggers the restore; earlier reports do
            // nothing here.
            if (percent >= 100) {
                L.v("handleBroadcast: NOTIFY_SONGLOAD_PROGRESS_CHANGED 100%");
                if ((player == null) || (player.getSong() == null)) {
                    // Restore the last song only if no song is loaded yet
                    Pair<String, Integer> currentsong = SettingsActivity.GetCurrentSong(this);
                    Song song = libraryManager.getLib().getSong(currentsong.first);
                    if (song != null) {
                        setupPlayer(song);
                        if (player != null) {
                            // Seeks to the position saved by progressTicker or onPrepared, so
                            // playback resumes near where it was. The state stays stopped until
                            // the user presses play.
                            player.seekTo(currentsong.second);
                        }
                    }

                    // History is loaded from settings only into an empty stack, and paths the
                    // library no longer knows are skipped.
                    if (history.isEmpty()) {
                        for (String path : SettingsActivity.LoadHistory(this)) {
                            Song historySong = getSong(path);
                            if (historySong != null) {
                                history.add(historySong);
                            }
                        }
                        L.v("history load " + history.size());
                    }

                    Analytics.sendEvent(this, "service", "memory", "songs", Long.valueOf(libraryManager.getLib().getSortedSongs(true).size()));
                }
            }

        } else if (action.equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // When audio output is about to become noisy, such as when headphones are unplugged,
            // playback is paused.
            handleEvent(Event.user_pause, null);
        } else if (action.equals("NOTFY_ENABLE_TTS_CHANGED")) {
            // Follows the announce setting, starting or closing text-to-speech to match it.
            if (SettingsActivity.IsAnnounceSongEnabled(this)) {
                TTS.Init(this);
            } else {
                TTS.Close();
            }
        } else {
            L.v("IGNORING BROADCAST: " + action);
        }
    }

    /**
     * Builds the notification only when create is true and none exists yet, then refreshes its
     * buttons, text and art for the current state. Does nothing without a player or song, or when
     * there is no notification and create is false.
     */
    private void checkRefreshNotif(boolean create) {
        if (player == null) {
            return;
        }
        if (player.getSong() == null) {
            return;
        }

        if ((notification == null) && create) {
            // Tapping the notification opens MainActivity.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            {
                Notification.Builder nb = new Notification.Builder(getApplicationContext());
                nb.setContentTitle(player.getSong().getArtist().getName());
                nb.setContentText(player.getSong().getTitle());
                nb.setSmallIcon(R.drawable.songscrollwhite);
                nb.setContentIntent(pi);
                RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_large);
                // One RemoteViews is used for both the normal and the expanded layout.
                nb.setContent(rv);
                notification = nb.build();
                notification.bigContentView = rv;
            }
        }

        if (notification != null) {
            // The middle button sends DO_PAUSE while playing and DO_PLAY otherwise; both are
            // handled by the service's own receiver.
            if (state == State.playing) {
                notification.contentView.setImageViewResource(R.id.but_notifplaypause, R.drawable.pause_white);
                PendingIntent pe_pause = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("DO_PAUSE"), 0);
                notification.contentView.setOnClickPendingIntent(R.id.but_notifplaypause, pe_pause);

            } else {
                notification.contentView.setImageViewResource(R.id.but_notifplaypause, R.drawable.play_white);
                PendingIntent pe_play = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("DO_PLAY"), 0);
                notification.contentView.setOnClickPendingIntent(R.id.but_notifplaypause, pe_play);

            }

            notification.contentView.setImageViewResource(R.id.but_notifskip, R.drawable.skip_white);
            PendingIntent pe_skip = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("DO_SKIP"), 0);
            notification.contentView.setOnClickPendingIntent(R.id.but_notifskip, pe_skip);

            PendingIntent pe_stop = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("DO_STOP"), 0);
            notification.contentView.setOnClickPendingIntent(R.id.but_notifstop, pe_stop);

            notification.contentView.setTextViewText(R.id.ab_line1, player.getSong().getTitle());
            notification.contentView.setTextViewText(R.id.ab_line2, player.getSong().getArtist().getName());

            // Uses the album-art URI when the library has one, otherwise the launcher icon.
            Uri uri = getLib().getAlbumArtUri(player.getSong().getAlbum());
            if (uri != null) {
                notification.contentView.setImageViewUri(R.id.ab_icon, uri);
            } else {
                notification.contentView.setImageViewResource(R.id.ab_icon, R.drawable.ic_launcher);
            }

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under NOTIFICATION_ID updates the foreground notification in place.
            nm.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * One intent object is reused for every tick; its extras are overwritten each time.
     */
    final Intent progressTickerIntent = new Intent("NOTIFY_SONG_PROGRESS_CHANGED");

    final Runnable progressTickerRunnable = new Runnable() {
        public void run() {
            progressTicker();
        }
    };

    /**
     * Broadcasts position and duration, then reposts itself 500 ms later, but only while the state
     * is playing. The first tick after leaving playing does nothing, which ends the loop.
     * removeCallbacks keeps a single tick pending when goToPlaying starts the ticker again.
     */
    private void progressTicker() {
        L.v("progressTicker");
        if (state == State.playing) {
            int max = player.getDuration();
            int progress = player.getProgress();
            progressTickerIntent.putExtra("max", max);
            progressTickerIntent.putExtra("progress", progress);
            sendBroadcast(progressTickerIntent);

            handler.removeCallbacks(progressTickerRunnable);
            handler.postDelayed(progressTickerRunnable, 500);

            // With the mark at 0, the ticks at 500 and 1000 ms do nothing. The tick near 1500 ms
            // re-registers the media button receiver, saves the position and moves the mark to
            // 1500. A seek backwards or a new song gives a progress below the mark and does the
            // same at once.
            if ((progress < mLastMediaButtonGrabTime) || (progress > (mLastMediaButtonGrabTime + MEDIABUTTON_REREQUEST_PERIOD))) {
                registerAsSoleMediaButtonRecipient();
                mLastMediaButtonGrabTime = progress;
                if (player != null) {
                    SettingsActivity.SetCurrentSong(player.getSong().getPath(), player.getProgress(), this);
                }
            }
        }
    }

    private RemoteControlClientCompat remoteControlClient;
    /**
     * Playback progress in milliseconds at the last media button grab, not a clock time.
     */
    long mLastMediaButtonGrabTime = 0;

    /**
     * Creates the remote control client on first use, and registers it when create is true or when
     * it is first created. Then sets the play, pause, previous and next flags and writes artist,
     * album, title, duration and artwork. Needs a loaded player with a song.
     */
    private void refreshLockScreenWidget(boolean create) {
        L.v("refreshLockScreenWidget");

        if (create || (remoteControlClient == null)) {
            if (remoteControlClient == null) {
                L.v("refreshLockScreenWidget: RemoteControlClient: create");
                // Media button intent used by the remote control client
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonEventReceiver);
                remoteControlClient = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
            }
            L.v("refreshLockScreenWidget: RemoteControlClient: register");
            RemoteControlHelper.registerRemoteControlClient(audioManager, remoteControlClient);
        } else {
            L.v("refreshLockScreenWidget: RemoteControlClient: already created");
        }

        L.v("mRemoteControlClientCompat.setTransportControlFlag");
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

        // Uses the full-size art, decoded uncached for the screen, with a bundled image as
        // fallback.
        Bitmap bm = getAlbumArtBitmap(player.getSong().getAlbum(), false);
        if (bm == null) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.songscroll_huge2);
        }

        L.v("mRemoteControlClientCompat.editMetadata");
        remoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, player.getSong().getArtist().getName()).putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, player.getSong().getAlbum().getName()).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, player.getSong().getTitle()).putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, player.getSong().getDuration()).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bm).apply();
    }

    /**
     * Lists the device's equalizer preset names by attaching a temporary Equalizer to the session
     * of a new MediaPlayer and then releasing both. Any exception is printed and null is returned,
     * which lets GetEqPresets try again later.
     */
    private static ArrayList<String> QueryEqPresets() {
        ArrayList<String> presetList = null;

        try {
            MediaPlayer mp = new MediaPlayer();
            // Priority 0 and the new player's session id are enough to read the presets; no audio
            // is played.
            Equalizer eq = new Equalizer(0, mp.getAudioSessionId());

            short len = eq.getNumberOfPresets();
            presetList = new ArrayList<String>();

            for (short i = 0; i < len; i++) {
                String preset = eq.getPresetName(i);
                presetList.add(preset);
            }
            eq.release();
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return presetList;
    }
    // ------------------------------ Other ---------------------- END
}
