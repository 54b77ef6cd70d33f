package com.gartaren.songscroll3.tools.blacklist;

import android.content.Context;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Songs hidden from every list. It holds song paths and folder paths (a folder hides the songs
 * directly in it) and keeps them in the settings as a JSON array. After each change the sorted
 * songs are rebuilt, which leaves the blacklisted ones out.
 */
public class Blacklist {
    private static final Logger L = new Logger(Blacklist.class);
    /**
     * The single shared instance; every static method reads and writes this one set.
     */
    private static final Blacklist sBlacklist = new Blacklist();

    public interface Observer {
        //called when the song list has been asked to refresh
        void done();
    }

    /**
     * Holds song paths and folder paths together, so a path added twice is stored once.
     */
    private final Set<String> paths = new HashSet<>();

    public static Blacklist i() {
        return sBlacklist;
    }

    /**
     * Reloads the paths from the settings; malformed JSON leaves the entries read before the
     * error.
     */
    public void init(Context context) {
        // Cleared first so a reload replaces the entries instead of adding to them.
        paths.clear();
        String json = SettingsActivity.GetBlackList(context);
        try {
            // An empty setting is skipped and leaves the list empty.
            if (!json.isEmpty()) {
                JSONArray jarr = new JSONArray(json);
                for (int i = 0; i < jarr.length(); i++) {
                    paths.add(jarr.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.v("init: " + paths.size() + " entries");
    }

    public int size() {
        return paths.size();
    }

    /**
     * Called for every song on each sort, so it does at most two set lookups: the song's path and
     * the folder that holds it.
     */
    public static boolean IsBlackListed(String path) {
        Set<String> paths = sBlacklist.paths;
        // Quick exit for the common case of an empty blacklist.
        if (paths.isEmpty()) return false;
        if (paths.contains(path)) return true;
        // getParent() is null when the path has no separator, and then only an exact match hides
        // the song. Only the direct parent folder is checked, so songs in subfolders of a
        // blacklisted folder stay visible.
        String folderPath = new File(path).getParent();
        return folderPath != null && paths.contains(folderPath);
    }

    public static void BlackList_All(Context context) {
        List<String> songPaths = new ArrayList<>();
        // Adds every song in the current sorted list at once, without asking the user.
        for (Song song : PlayerService.getSortedSongs(true)) {
            songPaths.add(song.getPath());
        }
        add(context, songPaths);
    }

    public static void Clear(Context context) {
        L.v("Clear");
        // Saving the empty set also empties the stored setting, so the next init finds nothing.
        sBlacklist.paths.clear();
        save(context);
        Actions.SendIntent("REFRESH_ALL_SONGS", context);
    }

    public static void ReqUser_BlacklistSong(Context context, Song song, Observer observer) {
        reqUser(context, "Blacklist song...", song.getTitle(), 1,
                Collections.singletonList(song.getPath()), observer);
    }

    public static void ReqUser_BlacklistAlbum(Context context, Album album, Observer observer) {
        List<Song> songs = PlayerService.getAlbumSongs(album, false);
        reqUser(context, "Blacklist album...", album.getDispName(), songs.size(),
                getPaths(songs), observer);
    }

    public static void ReqUser_BlacklistArtist(Context context, Artist artist, Observer observer) {
        List<Song> songs = PlayerService.getArtistSongs(artist, false);
        reqUser(context, "Blacklist artist...", artist.getName(), songs.size(),
                getPaths(songs), observer);
    }

    /**
     * The folder's full path is kept, so songs added to it later are hidden too.
     */
    public static void ReqUser_BlacklistFolder(Context context, Folder folder, Observer observer) {
        // This count only covers the songs now in the folder.
        int songCount = PlayerService.getFolderSongs(folder, false).size();
        reqUser(context, "Blacklist folder...", folder.getPath(), songCount,
                Collections.singletonList(folder.getPathFull()), observer);
    }

    private static List<String> getPaths(List<Song> songs) {
        List<String> songPaths = new ArrayList<>();
        for (Song song : songs) {
            songPaths.add(song.getPath());
        }
        return songPaths;
    }

    /**
     * Asks first; the paths are added, saved and the list refreshed only when the user agrees, and
     * only then is the observer called.
     */
    private static void reqUser(final Context context, String title, String name, int songCount,
                                final Collection<String> newPaths, final Observer observer) {
        DialogBuilder builder = new DialogBuilder(context, R.drawable.blacklist, title, name,
                "...hides " + songCount + " song" + (songCount != 1 ? "s" : ""));
        builder.setMessage("Blacklisted songs are hidden from all lists until the blacklist is cleared.");
        builder.setPositive("Blacklist", new Runnable() {
            @Override
            public void run() {
                add(context, newPaths);
                // The observer is never called on cancel, and it must not be null.
                observer.done();
            }
        });
        builder.setCancel();
        builder.show();
    }

    private static void add(Context context, Collection<String> newPaths) {
        L.v("add " + newPaths.size() + " entries");
        // Paths already in the set are ignored, so adding the same songs again changes nothing.
        sBlacklist.paths.addAll(newPaths);
        save(context);
        // The refresh is sent after saving, so the stored list matches the one the rebuild uses.
        Actions.SendIntent("REFRESH_ALL_SONGS", context);
    }

    private static void save(Context context) {
        JSONArray jarr = new JSONArray();
        // HashSet order, so the saved array's order is not stable between saves.
        for (String path : sBlacklist.paths) {
            jarr.put(path);
        }
        SettingsActivity.SetBlackList(context, jarr.toString());
    }
}
