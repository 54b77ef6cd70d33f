/*
 * Keeps named song playlists in memory in a sorted map, stores them as JSON through
 * SettingsActivity, and runs the dialogs that add songs to playlists and create, rename and delete
 * them. Each dialog change to the map is followed by save() and a NOTIFY_PLAYLISTS_CHANGED
 * broadcast, and reloadAll() rebuilds the map from the stored JSON by resolving each path through
 * PlayerService.getSong. Two stored names are kept beside the map. The current name is reported by
 * getCurrentPlaylistName() only while the map still holds that playlist. The last name lets
 * togglePlaylist() turn a playlist back on after disablePlaylist(). The reqUser_ methods only show
 * dialogs, so the map changes later, inside click callbacks, not by the time they return.
 */
package com.gartaren.songscroll3.data;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.ClearableEditText;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.hmi.dialog.DialogOption;
import com.gartaren.songscroll3.hmi.dialog.DialogOptionAdapter;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor leaves the map empty, so it holds nothing until reloadAll() has run or a dialog
 * creates a playlist.
 */
public class PlaylistManager
{
    /**
     * Action string broadcast through Actions.SendIntent after playlist changes so that listeners
     * can refresh.
     */
    public static final String NOTIFY_PLAYLISTS_CHANGED = "NOTIFY_PLAYLISTS_CHANGED";
    private static final Logger L = new Logger(PlaylistManager.class);
    /**
     * Keys are playlist names in String natural order, so "Playlist 10" comes before "Playlist 2"
     * both in the picker dialog and in the saved JSON.
     */
    private final Map<String, List<Song>> playlists = new TreeMap<>();

    public PlaylistManager()
    {
    }

    /**
     * Shows a two-row menu for one playlist. Rename opens the rename dialog. Delete removes the
     * playlist, clears any stored current or last name that points at it, then saves and
     * broadcasts.
     */
    public void reqUser_playlistContext(final String playlistName, final Context windowContext)
    {
        L.v("reqUser_playlistContext");
        int icon = R.drawable.playlist;
        String title = "Modify playlist...";
        String subtitle = playlistName;
        String detail = null;
        final List<DialogOption> items = new ArrayList<>();
        items.add(new DialogOption(Html.fromHtml("Rename"), R.drawable.edit, "Rename"));
        items.add(new DialogOption(Html.fromHtml("Delete"), R.drawable.cross, "Delete"));
        DialogOptionAdapter adapterDialog = new DialogOptionAdapter(windowContext, items);
        DialogBuilder dlgBld = new DialogBuilder(windowContext, icon, title, subtitle, detail);
        dlgBld.builder().setAdapter(adapterDialog, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int sel)
            {
                // sel is the tapped row index, and it matches items because the adapter was built
                // from that same list.
                DialogOption item = items.get(sel);
                String tag = item.getTag();

                if (tag.equals("Rename"))
                    reqUser_renamePlaylist(playlistName, windowContext);
                else if (tag.equals("Delete"))
                {
                    // The name must be read before the remove below. getCurrentPlaylistName()
                    // returns null for names missing from the map, so isCurrentPlaylist would come
                    // out false even when the deleted playlist was current.
                    String currentPlaylistName = getCurrentPlaylistName(windowContext);
                    boolean isCurrentPlaylist = (currentPlaylistName != null && currentPlaylistName.equals(playlistName) ? true : false);
                    playlists.remove(playlistName);

                    // Deleting the current playlist clears both names, so togglePlaylist() has
                    // nothing left to restore afterwards.
                    if (isCurrentPlaylist)
                    {
                        SettingsActivity.SetCurrentPlaylistName(null, windowContext);
                        SettingsActivity.SetLastPlaylistName(null, windowContext);
                    }

                    // Handles a deleted playlist that was only the last one. If the branch above
                    // already ran, the last name is null here and this test comes out false.
                    String lastPlaylistName = SettingsActivity.GetLastPlaylistName(windowContext);
                    boolean isLastPlaylist = (lastPlaylistName != null && lastPlaylistName.equals(playlistName) ? true : false);
                    if (isLastPlaylist)
                    {
                        SettingsActivity.SetLastPlaylistName(null, windowContext);
                    }

                    save(windowContext);
                    Actions.SendIntent(NOTIFY_PLAYLISTS_CHANGED, windowContext);
                }
            }
        });
        dlgBld.setCancel();
        dlgBld.show();
    }

    /**
     * Lets the user pick a playlist to receive songs, or create a new one from them; headInfo and
     * songsInfo only feed the dialog text.
     */
    public void reqUser_addSongs(final String headInfo, final String songsInfo, int icon, final List<Song> songs, final Context windowContext)
    {
        L.v("reqUser_addSongs");
        final String title;
        final String subtitle;
        final String detail;

        // With no playlists there is nothing to pick from, so the user goes straight to naming a
        // new one and title, subtitle and detail stay unassigned.
        if (playlists.size() == 0)
            reqUser_newPlaylist(songs, windowContext);
        else
        {
            title = "Select playlist for " + headInfo + "...";
            subtitle = songsInfo;
            // For example, one song gives "...1 song" and three give "...3 songs".
            detail = "..." + (songs.size() + " song" + (songs.size() > 1 ? "s" : ""));
            final List<DialogOption> items = new ArrayList<>();

            for (String playlistName : playlists.keySet())
            {
                // The shown label is HTML-escaped, so a name such as "Rock & Roll" appears as
                // typed. The tag keeps the raw name, because onClick uses it as the map key.
                items.add(new DialogOption(Html.fromHtml(TextUtils.htmlEncode(playlistName)), R.drawable.playlist, playlistName));
            }
            // This row's tag is null, which is how onClick tells it apart from the playlist rows.
            items.add(new DialogOption(Html.fromHtml("<i>Create new playlist</i>"), R.drawable.playlist_new, null));

            DialogOptionAdapter adapterDialog = new DialogOptionAdapter(windowContext, items);
            final DialogBuilder dlgBld = new DialogBuilder(windowContext, icon, title, subtitle, detail);
            dlgBld.builder().setAdapter(adapterDialog, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int sel)
                {
                    DialogOption item = items.get(sel);
                    String tag = item.getTag();

                    if (tag != null) /* This is not "Create new playlist" */
                    {
                        List<Song> playlist = playlists.get(tag);

                        // Every existing copy of each chosen song is removed before the append, so
                        // those songs move to the end in the given order: [A,B,C] with [B,D]
                        // becomes [A,C,B,D].
                        for (Song song : songs)
                        {
                            while (playlist.contains(song))
                                playlist.remove(song);
                        }

                        playlist.addAll(songs);

                        save(windowContext);
                        Actions.SendIntent(NOTIFY_PLAYLISTS_CHANGED, windowContext);
                    }
                    else
                        reqUser_newPlaylist(songs, windowContext);
                }
            });
            dlgBld.setCancel();
            dlgBld.show();
        }
    }

    /**
     * Asks for a name and creates a playlist holding the given songs. A name that is empty after
     * trimming, or that is already taken, only produces a toast and leaves the map unchanged.
     */
    private void reqUser_newPlaylist(final List<Song> songs, final Context windowContext)
    {
        L.v("reqUser_newPlaylist");
        final DialogBuilder dlgBld = new DialogBuilder(windowContext, R.drawable.playlist_new, "New playlist...", "Enter new playlist name", null);
        int i = 1;
        String defaultPlaylistToCreate;

        // Suggests the lowest free "Playlist n". With "Playlist 1" and "Playlist 3" taken, i stops
        // at 2 and the field shows "Playlist 2". The loop ends because the map is finite.
        while (true)
        {
            defaultPlaylistToCreate = "Playlist " + i;
            if (!playlists.containsKey(defaultPlaylistToCreate))
                break;

            i++;
        }

        final ClearableEditText editText = dlgBld.createClearableEditText();
        editText.requestFocus();
        editText.setHint("Enter new playlist name");
        editText.setText(defaultPlaylistToCreate);
        editText.setCursorToEnd();
        editText.setSingleLine();

        // The keyboard request runs 200 ms later, by which time dlgBld.show() at the end of this
        // method has already been called.
        editText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager keyboard = (InputMethodManager)
                        windowContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }
        }, 200);

        dlgBld.builder().setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String newPlaylistName = editText.getText().toString().trim();

                        if (!newPlaylistName.isEmpty())
                        {
                            if (!playlists.containsKey(newPlaylistName))
                            {
                                // Using a fresh list means later edits to the playlist leave the
                                // caller's songs list untouched.
                                List<Song> playlist = new ArrayList<>();
                                playlist.addAll(songs);

                                playlists.put(newPlaylistName, playlist);

                                save(windowContext);
                                Actions.SendIntent(PlaylistManager.NOTIFY_PLAYLISTS_CHANGED, windowContext);
                            }
                            else
                                Actions.SendToast("Playlist '" + newPlaylistName + "' already exists", windowContext);
                        }
                        else Actions.SendToast("Invalid playlist name", windowContext);
                    }
                });

        dlgBld.setCancel();
        dlgBld.show();
    }

    /**
     * Renames a playlist and moves any stored current or last name to the new name. Leaving the
     * name unchanged does nothing, with no toast and no save.
     */
    private void reqUser_renamePlaylist(final String oldPlaylistName, final Context windowContext)
    {
        L.v("reqUser_renamePlaylist");
        final DialogBuilder dlgBld = new DialogBuilder(windowContext, R.drawable.playlist, "Rename playlist", oldPlaylistName, null);
        final ClearableEditText editText = dlgBld.createClearableEditText();
        editText.requestFocus();
        editText.setHint("Enter playlist name");
        editText.setText(oldPlaylistName);
        editText.setCursorToEnd();
        editText.setSingleLine();

        editText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager keyboard = (InputMethodManager)
                        windowContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }
        }, 200);

        dlgBld.builder().setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String newPlaylistName = editText.getText().toString().trim();

                        if (!newPlaylistName.isEmpty())
                        {
                            if (!newPlaylistName.equals(oldPlaylistName))
                            {
                                if (!playlists.containsKey(newPlaylistName))
                                {
                                    String currentPlaylistName = getCurrentPlaylistName(windowContext);
                                    boolean isCurrentPlaylist = (currentPlaylistName != null && currentPlaylistName.equals(oldPlaylistName) ? true : false);

                                    // If the renamed playlist is the current one, the stored
                                    // current and last names are moved to the new name before the
                                    // key changes. Otherwise getCurrentPlaylistName() would stop
                                    // finding it. If it is only the last one, the last name moves,
                                    // so togglePlaylist() can still turn it back on.
                                    if (isCurrentPlaylist)
                                    {
                                        setCurrentPlaylistName(newPlaylistName, windowContext);
                                    }
                                    else if (oldPlaylistName.equals(SettingsActivity.GetLastPlaylistName(windowContext)))
                                    {
                                        SettingsActivity.SetLastPlaylistName(newPlaylistName, windowContext);
                                    }

                                    // The same list object moves to the new key, and the TreeMap
                                    // then orders it by the new name.
                                    List<Song> playlist = playlists.get(oldPlaylistName);
                                    playlists.remove(oldPlaylistName);
                                    playlists.put(newPlaylistName, playlist);

                                    save(windowContext);
                                    Actions.SendIntent(PlaylistManager.NOTIFY_PLAYLISTS_CHANGED, windowContext);
                                }
                                else
                                    Actions.SendToast("Playlist '" + newPlaylistName + "' already exists", windowContext);
                            }
                        }
                        else Actions.SendToast("Invalid playlist name", windowContext);
                    }
                });

        dlgBld.setCancel();
        dlgBld.show();
    }

    /**
     * Replaces the map contents from the stored JSON, an array of objects that each hold "name"
     * and "paths". A path for which PlayerService.getSong returns null is dropped. The broadcast
     * is sent even when nothing was stored.
     */
    public void reloadAll(Context context)
    {
        String jstr_playlists = SettingsActivity.GetPlaylistsJson(context);
        // Clearing first means that a missing or blank stored string leaves no playlists at all.
        playlists.clear();

        if (jstr_playlists != null && !jstr_playlists.trim().isEmpty())
        {
            try
            {
                JSONArray jarr_playlists = new JSONArray(jstr_playlists);

                for (int i = 0; i < jarr_playlists.length(); i++)
                {
                    JSONObject json_playlist = jarr_playlists.getJSONObject(i);
                    String name = json_playlist.getString("name");

                    List<Song> songs = new ArrayList<>();
                    JSONArray jarr_paths = json_playlist.getJSONArray("paths");

                    for (int j = 0; j < jarr_paths.length(); j++)
                    {
                        String path = jarr_paths.getString(j);
                        Song song = PlayerService.getSong(path);

                        if (song != null)
                            songs.add(song);
                    }

                    // If two entries share a name, the later one replaces the earlier.
                    playlists.put(name, songs);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        L.v("reload " + playlists.size());
        Actions.SendIntent(NOTIFY_PLAYLISTS_CHANGED, context);
    }

    /**
     * Writes the map as JSON in name order, storing each song as its getPath() value, which
     * reloadAll() resolves back into a Song.
     */
    public void save(Context context)
    {
        long startTime = System.currentTimeMillis();

        try
        {
            JSONArray jarr_playlists = new JSONArray();
            for (String name : playlists.keySet())
            {
                List<Song> playlist = playlists.get(name);

                // Empty playlists are not written, so they disappear at the next reloadAll(). The
                // removal methods below rely on this.
                if (!playlist.isEmpty())
                {
                    JSONObject json_playlist = new JSONObject();

                    JSONArray jarr_paths = new JSONArray();
                    for (Song song : playlist)
                    {
                        jarr_paths.put(song.getPath());
                    }

                    json_playlist.put("paths", jarr_paths);
                    json_playlist.put("name", name);
                    jarr_playlists.put(json_playlist);
                }
            }

            SettingsActivity.SetPlaylistsJson(jarr_playlists.toString(), context);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The logged size counts every map entry, including empty playlists that were not written.
        L.v("save " + playlists.size(), (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Returns the live map rather than a copy. Caller changes alter this manager's state but reach
     * storage only through save().
     */
    public Map<String, List<Song>> map()
    {
        return playlists;
    }

    /**
     * Returns the stored current name only while the map has a playlist by that name. A stale or
     * deleted name reads as null.
     */
    public String getCurrentPlaylistName(Context context)
    {
        String name = SettingsActivity.GetCurrentPlaylistName(context);

        if (name == null || !playlists.containsKey(name))
            name = null;

        return name;
    }

    /**
     * Clears only the current name. The last name is kept, so the next togglePlaylist() can switch
     * the same playlist back on.
     */
    public void disablePlaylist(Context context)
    {
        SettingsActivity.SetCurrentPlaylistName(null, context);
        Actions.SendIntent(PlaylistManager.NOTIFY_PLAYLISTS_CHANGED, context);
    }

    /**
     * Stores newName as both the current and the last name. It broadcasts and returns true only
     * when the stored current name was different. A null newName fails the assertion. It does not
     * check that the map holds a playlist by that name.
     */
    public boolean setCurrentPlaylistName(String newName, Context context)
    {
        boolean updated=false;
        Assert.assertNotNull(newName);
        String oldName = SettingsActivity.GetCurrentPlaylistName(context);
        if (oldName != null && oldName.equals(newName))
        {
            L.v("setCurrentPlaylistName no change", oldName);
        }
        else
        {
            L.v("setCurrentPlaylistName", oldName, newName);
            SettingsActivity.SetCurrentPlaylistName(newName, context);
            SettingsActivity.SetLastPlaylistName(newName, context);
            Actions.SendIntent(PlaylistManager.NOTIFY_PLAYLISTS_CHANGED, context);
            updated=true;
        }
        return updated;
    }

    /**
     * Removes one occurrence of the song from the named playlist, if there is one. When no
     * playlist has that name, nothing is saved or sent.
     */
    public void removeSongFromPlaylist(String playlistName, Song song, Context context)
    {
        List<Song> playlist = playlists.get(playlistName);
        if (playlist != null)
        {
            playlist.remove(song);
            // Saving and then reloading drops this playlist if the removal left it empty.
            // reloadAll() also broadcasts, so listeners receive NOTIFY_PLAYLISTS_CHANGED twice.
            save(context);
            reloadAll(context);

            Actions.SendIntent(PlaylistManager.NOTIFY_PLAYLISTS_CHANGED, context);
        }
    }

    /**
     * Removes every copy of the song from every playlist, not just the first match as
     * removeSongFromPlaylist does.
     */
    public void removeSongFromAllPlaylists(Song song, Context context)
    {
        for (List<Song> playlist : playlists.values())
        {
            while (playlist.contains(song))
                playlist.remove(song);
        }
        save(context);
        // Same save-then-reload step as removeSongFromPlaylist: any playlist emptied by
        // this removal goes away.
        reloadAll(context);

        Actions.SendIntent(PlaylistManager.NOTIFY_PLAYLISTS_CHANGED, context);
    }

    /**
     * Returns the live list of the current playlist, or null when no name is set or the stored
     * name has no playlist.
     */
    public List<Song> getCurrentPlaylist(Context context)
    {
        String currentPlaylistName = getCurrentPlaylistName(context);
        return currentPlaylistName != null ?
                playlists.get(currentPlaylistName) : null;
    }

    public List<Song> getPlaylist(String playlistName)
    {
        Assert.assertNotNull(playlistName);
        return playlists.get(playlistName);
    }

    /**
     * Switches playlist mode and returns the name that is now current, or null when playlists end
     * up off. Switching on uses the last name and only succeeds for a non-empty playlist. For
     * example, last "Mix" with 5 songs returns "Mix", while a missing or empty "Mix" logs an error
     * and returns null.
     */
    public String togglePlaylist(Context context)
    {
        String playlistName = getCurrentPlaylistName(context);
        if (playlistName != null)
        {
            disablePlaylist(context);
            playlistName=null;
        }
        else
        {
            playlistName = SettingsActivity.GetLastPlaylistName(context);
            if (playlistName != null)
            {
                List<Song> playlist = getPlaylist(playlistName);
                if (playlist != null && playlist.size() > 0)
                {
                    setCurrentPlaylistName(playlistName, context);
                }
                else
                {
                    L.e("togglePlaylist cannot enable, playlist not found for", playlistName);
                    playlistName=null;
                }
            }
            else
            {
                L.e("togglePlaylist cannot enable, lastPlaylistName is null");
                playlistName=null;
            }
        }
        return playlistName;
    }

    /**
     * Looks up the stored last name whether or not a playlist is current. It returns null when no
     * last name is stored or the map has no playlist by that name.
     */
    public List<Song> getLastPlaylist(Context context)
    {
        String lastPlaylistName = SettingsActivity.GetLastPlaylistName(context);
        return lastPlaylistName != null ?
                getPlaylist(lastPlaylistName) : null;
    }

}
