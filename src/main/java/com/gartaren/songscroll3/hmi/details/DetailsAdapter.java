/*
 * Builds and backs the expandable action list of a details screen for one song, album or folder.
 * The constructor wires the list's click and expand listeners, then refreshGui fills the groups
 * list with filter, playlist, tag editing, artwork, blacklist, web search and details groups. Each
 * group is built by an addGroup_ method from addChild_ helpers, and each helper pairs a labelled
 * row with a Runnable. getChildView tags each row view with its item, and the child-click listener
 * reads that tag back to run the handler, so row creation and click dispatch meet only through the
 * view tag. The details group starts empty and is filled from media queries the first time it
 * opens. Many handlers close the hosting fragment's activity, either directly or through the two
 * observers.
 */
package com.gartaren.songscroll3.hmi.details;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.gartaren.common.app.APK;
import com.gartaren.common.app.Analytics;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Library;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.data.info.AlbumInfo;
import com.gartaren.songscroll3.data.info.ArtistInfo;
import com.gartaren.songscroll3.data.info.FolderInfo;
import com.gartaren.songscroll3.data.info.SongInfo;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollProduct;
import com.gartaren.songscroll3.hmi.Icon;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.tools.blacklist.Blacklist;
import com.gartaren.songscroll3.tools.id3.Id3Editor;
import com.gartaren.songscroll3.tools.web.WebSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter over a flat list of groups. Group and child positions index straight into groups and
 * into each group's rows, so views and ids are all derived from positions.
 */
public class DetailsAdapter extends BaseExpandableListAdapter {
    private final static Logger L = new Logger(DetailsAdapter.class);
    /**
     * Analytics action names passed to sendStat. The label argument then names the exact row, such
     * as SEARCH_LYRICS or BLACKLIST_FOLDER.
     */
    private static final String STAT_ACTION_WEB_SEARCH = "STAT_ACTION_WEB_SEARCH";
    private static final String STAT_ACTION_BLACKLIST = "STAT_ACTION_BLACKLIST";
    private static final String STAT_ACTION_EDIT_ID3 = "STAT_ACTION_EDIT_ID3";
    private static final String STAT_ACTION_EDIT_ART = "STAT_ACTION_EDIT_ART";

    /**
     * Public aliases for string resource ids, used as group and row labels through s(). Several
     * serve as format patterns that are filled with a song count or a filter mode name.
     */
    public static final int BLACK_TITLE = R.string.BLACK_TITLE;
    public static final int BLACK_ARTIST = R.string.BLACK_ARTIST;
    public static final int BLACK_ALBUM = R.string.BLACK_ALBUM;
    public static final int BLACK_SONG = R.string.BLACK_SONG;
    public static final int BLACK_FOLDER = R.string.BLACK_FOLDER;

    public static final int EDIT_ERROR_BUSY = R.string.EDIT_ERROR_BUSY;
    public static final int EDIT_ERROR_FORMAT = R.string.EDIT_ERROR_FORMAT;

    public static final int CHILD_FILTER = R.string.CHILD_FILTER;
    public static final int FILTER_TITLE = R.string.FILTER_TITLE;

    public static final int PLAYLIST_TITLE = R.string.PLAYLIST_TITLE;
    public static final int PLAYLIST_ARTIST = R.string.PLAYLIST_ARTIST;
    public static final int PLAYLIST_ALBUM = R.string.PLAYLIST_ALBUM;
    public static final int PLAYLIST_SONG = R.string.PLAYLIST_SONG;
    public static final int PLAYLIST_FOLDER = R.string.PLAYLIST_FOLDER;

    public static final int EDIT_TITLE = R.string.EDIT_TITLE;
    public static final int EDIT_ART_TITLE = R.string.EDIT_ART_TITLE;
    public static final int EDIT_ARTIST = R.string.EDIT_ARTIST;
    public static final int EDIT_ALBUM = R.string.EDIT_ALBUM;
    public static final int EDIT_FOLDER = R.string.EDIT_FOLDER;
    public static final int EDIT_SONG = R.string.EDIT_SONG;

    public static final int SEARCH_TITLE = R.string.SEARCH_TITLE;
    public static final int SEARCH_LYRICS = R.string.SEARCH_LYRICS;
    public static final int SEARCH_SONG = R.string.SEARCH_SONG;
    public static final int SEARCH_ALBUM = R.string.SEARCH_ALBUM;
    public static final int SEARCH_ARTIST = R.string.SEARCH_ARTIST;
    public static final int SEARCH_ALBUMART = R.string.SEARCH_ALBUMART;

    /**
     * Label of the details group. onGroupExpanded recognises that group by comparing its title
     * with this resolved string, so the title also serves as the group's identity.
     */
    public static final int DETAILS_TITLE = R.string.DETAILS_TITLE;

    /**
     * Groups in display order. Positions used by the list view index into this list, and
     * refreshGui clears and rebuilds it.
     */
    private final List<DetailsItems.Group> groups = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Subject of the screen. refreshGui and onGroupExpanded accept only a Song, Album or Folder
     * and throw AssertionError for anything else.
     */
    private final Object object; //song or album or folder
    /**
     * Host fragment. Its activity is finished by filter rows and by both observers, and it is the
     * target for purchase flows and analytics events.
     */
    private final Fragment fragment;

    /**
     * Registers both listeners on the given list before it builds the groups. The rows built by
     * refreshGui are therefore already wired when the list first shows them.
     */
    public DetailsAdapter(Context context,
                          final ExpandableListView listView,
                          Object object,
                          Fragment fragment) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.object = object;
        this.fragment = fragment;

        //--- listen to clicks
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tag is the item that getChildView attached. Only Child_ImgSelect rows carry
                // a handler, so text rows in the details group do nothing when tapped.
                Object tag = v.getTag();
                if (tag instanceof DetailsItems.Child_ImgSelect) {
                    DetailsItems.Child_ImgSelect ch = (DetailsItems.Child_ImgSelect) tag;
                    ch.runHandler();
                }
                // Returning false reports the click as unhandled, which leaves the list view's
                // default click handling in place.
                return false;
            }
        });

        //--- listen to opens, keep only one open
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one group stays open. For example, with
                // seven groups and group 3 expanded, groups 0, 1, 2, 4, 5 and 6 each get a
                // collapseGroup call.
                for (int i = 0; i < getGroupCount(); i++) {
                    if (i != groupPosition) listView.collapseGroup(i);
                }
            }
        });

        // Runs last, so the fields are set and both listeners exist before any group is built.
        refreshGui();
    }

    /**
     * Rebuilds groups from scratch for the subject's type. A song and an album each get seven
     * groups, with fewer rows for the album. A folder gets five groups, without the artwork group
     * and the web search group. The order of the add calls is the on-screen order.
     */
    private void refreshGui() {
        groups.clear();
        if (object instanceof Song) {
            Song song = (Song) object;
            addGroup_filter(song);
            addGroup_playlist(song);
            // Called twice: false builds the tag editing group, true builds the artwork group.
            addGroup_id3(song, false);
            addGroup_id3(song, true);
            addGroup_black(song);
            addGroup_web(song);
            addGroup_details_song();
        } else if (object instanceof Album) {
            Album album = (Album) object;
            addGroup_filter(album);
            addGroup_playlist(album);
            addGroup_id3(album, false);
            addGroup_id3(album, true);
            addGroup_black(album);
            addGroup_web(album);
            addGroup_details_album();
        } else if (object instanceof Folder) {
            Folder folder = (Folder) object;
            addGroup_filter(folder);
            addGroup_playlist(folder);
            addGroup_id3(folder, false);
            addGroup_black(folder);
            addGroup_details_folder();
        } else throw new AssertionError();

        // Needed so that a list already bound to this adapter redraws with the new groups.
        super.notifyDataSetChanged();
    }

    /**
     * Adds the details group with no rows, and onGroupExpanded fills it on first open. The three
     * variants are identical because the per-type content is chosen in onGroupExpanded.
     */
    private void addGroup_details_song() {
        DetailsItems.Group g = new DetailsItems.Group(s(R.string.DETAILS_TITLE), null, Icon.STATS);
        groups.add(g);
    }

    private void addGroup_details_album() {
        DetailsItems.Group g = new DetailsItems.Group(s(R.string.DETAILS_TITLE), null, Icon.STATS);
        groups.add(g);
    }

    private void addGroup_details_folder() {
        DetailsItems.Group g = new DetailsItems.Group(s(R.string.DETAILS_TITLE), null, Icon.STATS);
        groups.add(g);
    }

    /**
     * Album web search offers artist, album and album art rows, but no song or lyrics rows.
     */
    private void addGroup_web(final Album album) {
        DetailsItems.Group g = new DetailsItems.Group(s(R.string.SEARCH_TITLE), null, Icon.EARTH);
        addChild_web_artist(album.getArtist(), g);
        addChild_web_album(album.getAlbum(), g);
        addChild_web_albumart(album.getAlbum(), g);
        groups.add(g);
    }

    /**
     * Song web search uses the song's artist and album for the first three rows, then adds title
     * and lyrics searches.
     */
    private void addGroup_web(final Song song) {
        DetailsItems.Group g = new DetailsItems.Group(s(R.string.SEARCH_TITLE), null, Icon.EARTH);
        addChild_web_artist(song.getArtist(), g);
        addChild_web_album(song.getAlbum(), g);
        addChild_web_albumart(song.getAlbum(), g);
        addChild_web_song(song, g);
        addChild_web_lyrics(song, g);
        groups.add(g);
    }

    private void addChild_web_lyrics(final Song song, DetailsItems.Group g) {
        // The row label is the title followed by the localized lyrics word. The handler opens the
        // lyrics search and then records SEARCH_LYRICS.
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.TITLE, song.getTitle() + " " + context.getString(R.string.details_lyrics), s(SEARCH_LYRICS),
                new Runnable() {
                    @Override
                    public void run() {
                        WebSearch.SearchLyrics(context, song);
                        sendStat(STAT_ACTION_WEB_SEARCH, "SEARCH_LYRICS");
                    }
                });
        g.add(ch);
    }

    private void addChild_web_song(final Song song, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.TITLE, song.getTitle(), s(SEARCH_SONG),
                new Runnable() {
                    @Override
                    public void run() {
                        WebSearch.SearchSong(context, song);
                        // Each web row runs its search first and then logs the event. The details
                        // screen is not closed.
                        sendStat(STAT_ACTION_WEB_SEARCH, "SEARCH_SONG");
                    }
                });
        g.add(ch);
    }

    private void addChild_web_album(final Album album, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ALBUM, album.getDispName(), s(SEARCH_ALBUM),
                new Runnable() {
                    @Override
                    public void run() {
                        WebSearch.SearchAlbum(context, album);
                        sendStat(STAT_ACTION_WEB_SEARCH, "SEARCH_ALBUM");
                    }
                });
        g.add(ch);
    }

    private void addChild_web_albumart(final Album album, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ART, album.getDispName(), s(SEARCH_ALBUMART),
                new Runnable() {
                    @Override
                    public void run() {
                        WebSearch.SearchAlbumArt(context, album);
                        sendStat(STAT_ACTION_WEB_SEARCH, "SEARCH_ALBUMART");
                    }
                });
        g.add(ch);
    }

    private void addChild_web_artist(final Artist artist, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ARTIST, artist.getName(), s(SEARCH_ARTIST),
                new Runnable() {
                    @Override
                    public void run() {
                        WebSearch.SearchArtist(context, artist);
                        sendStat(STAT_ACTION_WEB_SEARCH, "SEARCH_ARTIST");
                    }
                });
        g.add(ch);
    }

    /**
     * Song counts come from PlayerService for this album's artist, album and folder, and they
     * appear in the row labels. A compilation album gets no artist row, only the album row.
     */
    private void addGroup_black(Album album) {
        DetailsItems.Group g = new DetailsItems.Group(s(BLACK_TITLE), null, Icon.BLACKLIST);
        Library.SongStats stats = PlayerService.getSongStats(album.getArtist(), album.getAlbum(), album.getFolder());
        if (!album.isCompilation())
            addChild_black_artist(album.getArtist(), stats.ArtistSongCount, g);
        addChild_black_album(album.getAlbum(), stats.AlbumSongCount, g);
        groups.add(g);
    }

    /**
     * A folder gets a single row, labelled with the folder's song count.
     */
    private void addGroup_black(Folder folder) {
        DetailsItems.Group g = new DetailsItems.Group(s(BLACK_TITLE), null, Icon.BLACKLIST);
        Library.SongStats stats = PlayerService.getSongStats(folder.getArtist(), folder.getAlbum(), folder.getFolder());
        addChild_black_folder(folder, stats.FolderSongCount, g);
        groups.add(g);
    }

    /**
     * Rows are artist, album, song and folder, in that order. Only the song row has no count in
     * its label.
     */
    private void addGroup_black(Song song) {
        DetailsItems.Group g = new DetailsItems.Group(s(BLACK_TITLE), null, Icon.BLACKLIST);
        Library.SongStats stats = PlayerService.getSongStats(song.getArtist(), song.getAlbum(), song.getFolder());
        addChild_black_artist(song.getArtist(), stats.ArtistSongCount, g);
        addChild_black_album(song.getAlbum(), stats.AlbumSongCount, g);
        addChild_black_song(song, g);
        addChild_black_folder(song.getFolder(), stats.FolderSongCount, g);
        groups.add(g);
    }

    private void addChild_black_folder(final Folder folder, int folderSongsCount, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.FOLDER, folder.getPath(), s(BLACK_FOLDER, folderSongsCount),
                new Runnable() {
                    @Override
                    public void run() {
                        // Blacklisting is handed to Blacklist together with blacklistObserver,
                        // whose done() finishes the activity once the request completes. The stat
                        // is recorded as soon as the request starts.
                        Blacklist.ReqUser_BlacklistFolder(context, folder, blacklistObserver);
                        sendStat(STAT_ACTION_BLACKLIST, "BLACKLIST_FOLDER");
                    }
                });
        g.add(ch);
    }

    private void addChild_black_song(final Song song, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.TITLE, song.getTitle(), s(BLACK_SONG),
                new Runnable() {
                    @Override
                    public void run() {
                        Blacklist.ReqUser_BlacklistSong(context, song, blacklistObserver);
                        sendStat(STAT_ACTION_BLACKLIST, "BLACKLIST_SONG");
                    }
                });
        g.add(ch);
    }

    private void addChild_black_album(final Album album, int songCount, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ALBUM, album.getDispName(), s(BLACK_ALBUM, songCount),
                new Runnable() {
                    @Override
                    public void run() {
                        Blacklist.ReqUser_BlacklistAlbum(context, album, blacklistObserver);
                        sendStat(STAT_ACTION_BLACKLIST, "BLACKLIST_ALBUM");
                    }
                });
        g.add(ch);
    }

    private void addChild_black_artist(final Artist artist, int songCount, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ARTIST, artist.getName(), s(BLACK_ARTIST, songCount),
                new Runnable() {
                    @Override
                    public void run() {
                        Blacklist.ReqUser_BlacklistArtist(context, artist, blacklistObserver);
                        sendStat(STAT_ACTION_BLACKLIST, "BLACKLIST_ARTIST");
                    }
                });
        g.add(ch);
    }

    /**
     * Builds one filter row per non-empty song field. Because addChild_filter drops empty values,
     * a song with no genre or year gets fewer than seven rows.
     */
    private void addGroup_filter(Song song) {
        DetailsItems.Group g = new DetailsItems.Group(s(FILTER_TITLE), null, Icon.SEARCH);
        //Note: trim all text
        addChild_filter(song.getGenreName().trim(), SettingsActivity.FilterMode.genre, g);
        addChild_filter(song.getArtist().getName().trim(), SettingsActivity.FilterMode.artist, g);
        addChild_filter(song.getAlbum().getName().trim(), SettingsActivity.FilterMode.album, g);
        addChild_filter(song.getTitle().trim(), SettingsActivity.FilterMode.title, g);
        // Year, folder path and filename are passed untrimmed, unlike the four text fields above.
        addChild_filter(song.getAlbum().getYear(), SettingsActivity.FilterMode.year, g);
        addChild_filter(song.getFolder().getPath(), SettingsActivity.FilterMode.folder, g);
        addChild_filter(song.getFilename(), SettingsActivity.FilterMode.filename, g);
        groups.add(g);
    }

    /**
     * A compilation album skips the artist filter row, which leaves the album and year rows.
     */
    private void addGroup_filter(Album album) {
        DetailsItems.Group g = new DetailsItems.Group(s(FILTER_TITLE), null, Icon.SEARCH);
        //Note: trim all text
        if (!album.isCompilation())
            addChild_filter(album.getArtist().getName().trim(), SettingsActivity.FilterMode.artist, g);
        addChild_filter(album.getAlbum().getName().trim(), SettingsActivity.FilterMode.album, g);
        addChild_filter(album.getAlbum().getYear(), SettingsActivity.FilterMode.year, g);
        groups.add(g);
    }

    private void addGroup_filter(Folder folder) {
        DetailsItems.Group g = new DetailsItems.Group(s(FILTER_TITLE), null, Icon.SEARCH);
        addChild_filter(folder.getPath(), SettingsActivity.FilterMode.folder, g);
        groups.add(g);
    }

    /**
     * Shared builder for filter rows. An empty value produces no row, and the value must be
     * non-null because isEmpty is called on it. The label fills CHILD_FILTER with the mode's
     * toString, and the icon comes from the mode.
     */
    private void addChild_filter(final String value, final SettingsActivity.FilterMode filterMode, DetailsItems.Group g) {
        if (!value.isEmpty()) {
            DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                    filterMode.icon,
                    value,
                    s(CHILD_FILTER, filterMode.toString()),
                    new Runnable() {
                        @Override
                        public void run() {
                            // The steps run in a fixed order: the filter mode is stored, the
                            // details activity is finished, and then the value is broadcast as
                            // DO_SET_FILTER_TEXT. This way the mode is already saved when the text
                            // goes out.
                            SettingsActivity.SetSongFilterMode(filterMode, context);
                            fragment.getActivity().finish();
                            // The value passes through Str.quotes before it is sent under the
                            // extra name text.
                            String exactValue = Str.quotes(value);
                            Actions.SendIntent("DO_SET_FILTER_TEXT", "text", exactValue, context);
                        }
                    });
            g.add(ch);
        }
    }

    /**
     * Playlist rows for a song are its artist, its album, the song alone and its folder. Counts
     * are looked up once and shown in the labels.
     */
    private void addGroup_playlist(Song song) {
        DetailsItems.Group g = new DetailsItems.Group(s(PLAYLIST_TITLE), null, Icon.PLAYLIST);
        Library.SongStats stats = PlayerService.getSongStats(song.getArtist(), song.getAlbum(), song.getFolder());
        addChild_playlist_artist(song.getArtist(), stats.ArtistSongCount, g);
        addChild_playlist_album(song.getAlbum(), stats.AlbumSongCount, g);
        addChild_playlist_song(song, g);
        addChild_playlist_folder(song.getFolder(), stats.FolderSongCount, g);
        groups.add(g);
    }

    /**
     * Song id3
     */
    private void addGroup_id3(Song song, final boolean art) {
        // art selects the artwork group, which holds only the album row. Otherwise the tag group
        // gets artist, album, song and folder rows.
        Icon icon = art ? Icon.ART : Icon.FILE;
        String title = art ? s(EDIT_ART_TITLE) : s(EDIT_TITLE);
        DetailsItems.Group g = new DetailsItems.Group(title, null, icon);
        Library.SongStats stats = PlayerService.getSongStats(song.getArtist(), song.getAlbum(), song.getFolder());
        if (art) {
            addChild_id3_album(song.getAlbum(), stats.AlbumSongCount, g, art);
        } else {
            addChild_id3_artist(song.getArtist(), stats.ArtistSongCount, g, art);
            addChild_id3_album(song.getAlbum(), stats.AlbumSongCount, g, art);
            addChild_id3_song(song, g, art);
            addChild_id3_folder(song.getFolder(), stats.FolderSongCount, g, art);
        }
        groups.add(g);
    }

    /**
     * Album id3
     */
    private void addGroup_id3(Album album, final boolean art) {
        // For an album, the artwork group holds only the album row. The tag group adds an artist
        // row first, unless the album is a compilation.
        Icon icon = art ? Icon.ART : Icon.FILE;
        String title = art ? s(EDIT_ART_TITLE) : s(EDIT_TITLE);
        DetailsItems.Group g = new DetailsItems.Group(title, null, icon);
        Library.SongStats stats = PlayerService.getSongStats(album.getArtist(), album.getAlbum(), album.getFolder());
        if (art) {
            addChild_id3_album(album.getAlbum(), stats.AlbumSongCount, g, art);
        } else {
            if (!album.isCompilation())
                addChild_id3_artist(album.getArtist(), stats.ArtistSongCount, g, art);
            addChild_id3_album(album.getAlbum(), stats.AlbumSongCount, g, art);
        }
        groups.add(g);
    }

    /**
     * Folder id3
     */
    private void addGroup_id3(Folder folder, final boolean art) {
        // refreshGui calls this only with art false, so a folder gets no artwork group. The single
        // folder row still follows art for its lock and handler.
        Icon icon = art ? Icon.ART : Icon.FILE;
        String title = art ? s(EDIT_ART_TITLE) : s(EDIT_TITLE);
        DetailsItems.Group g = new DetailsItems.Group(title, null, icon);
        Library.SongStats stats = PlayerService.getSongStats(folder.getArtist(), folder.getAlbum(), folder.getFolder());
        addChild_id3_folder(folder, stats.FolderSongCount, g, art);
        groups.add(g);
    }

    void addChild_id3_artist(final Artist artist, int songNumbers, DetailsItems.Group g, final boolean art) {
        // Purchase state is read when the row is built and captured by the handler. A purchase
        // completed while the screen is open therefore leaves this row locked until the groups are
        // rebuilt.
        final boolean iapArt = SettingsActivity.isInAppPurchased(SongScrollProduct.AlbumArt, context, false);
        final boolean iapId3 = SettingsActivity.isInAppPurchased(SongScrollProduct.AdvancedId3, context, false);
        Icon icon = Icon.ARTIST;
        // Artwork rows depend on the AlbumArt product and tag rows on AdvancedId3. For example,
        // art true with AlbumArt bought gives disabled false. A locked row can still be tapped,
        // and its handler starts the purchase flow for the missing product.
        boolean disabled = art ? !iapArt : !iapId3;
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                icon, artist.getName(), s(EDIT_ARTIST, songNumbers),
                new Runnable() {
                    @Override
                    public void run() {
                        if (art) {
                            if (iapArt) {
                                // Artwork editing is requested through an intent carrying
                                // Artist.GenerateKey of the artist name. Tag editing instead hands
                                // the Artist object and id3Observer to Id3Editor.
                                Actions.SendIntent("EDIT_ARTWORK_ARTIST", "artistKey", Artist.GenerateKey(artist.getName()), context);
                                sendStat(STAT_ACTION_EDIT_ART, "EDIT_ARTIST");
                            } else
                                PlayerService.purchaseInApp(fragment.getActivity(), SongScrollProduct.AlbumArt);
                        } else {
                            if (iapId3) {
                                Id3Editor.ReqUser_EditArtist(context, artist, id3Observer);
                                sendStat(STAT_ACTION_EDIT_ID3, "EDIT_ARTIST");
                            } else
                                PlayerService.purchaseInApp(fragment.getActivity(), SongScrollProduct.AdvancedId3);
                        }
                    }
                }).locked(disabled);
        g.add(ch);
    }

    /**
     * Shared completion callback for every tag edit. It closes the details activity once Id3Editor
     * reports done.
     */
    Id3Editor.Observer id3Observer = new Id3Editor.Observer() {
        @Override
        public void done() {
            fragment.getActivity().finish();
        }
    };

    /**
     * Uses the same purchase gating as addChild_id3_artist, but artwork editing sends the album's
     * SongScrollId under albumSongScrollId.
     */
    void addChild_id3_album(final Album album, int songNumbers, DetailsItems.Group g, final boolean art) {
        final boolean iapArt = SettingsActivity.isInAppPurchased(SongScrollProduct.AlbumArt, context, false);
        final boolean iapId3 = SettingsActivity.isInAppPurchased(SongScrollProduct.AdvancedId3, context, false);
        boolean disabled = art ? !iapArt : !iapId3;
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ALBUM, album.getDispName(), s(EDIT_ALBUM, songNumbers),
                new Runnable() {
                    @Override
                    public void run() {
                        if (art) {
                            if (iapArt) {
                                Actions.SendIntent("EDIT_ARTWORK_ALBUM", "albumSongScrollId", album.getSongScrollId(), context);
                                sendStat(STAT_ACTION_EDIT_ART, "EDIT_ALBUM");
                            } else
                                PlayerService.purchaseInApp(fragment.getActivity(), SongScrollProduct.AlbumArt);
                        } else {
                            if (iapId3) {
                                Id3Editor.ReqUser_EditAlbum(context, album, id3Observer);
                                sendStat(STAT_ACTION_EDIT_ID3, "EDIT_ALBUM");
                            } else
                                PlayerService.purchaseInApp(fragment.getActivity(), SongScrollProduct.AdvancedId3);
                        }
                    }
                }).locked(disabled);
        g.add(ch);
    }

    void addChild_id3_folder(final Folder folder, int songNumbers, DetailsItems.Group g, final boolean art) {
        final boolean iapArt = SettingsActivity.isInAppPurchased(SongScrollProduct.AlbumArt, context, false);
        final boolean iapId3 = SettingsActivity.isInAppPurchased(SongScrollProduct.AdvancedId3, context, false);
        boolean disabled = art ? !iapArt : !iapId3;
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.FOLDER, folder.getPath(), s(EDIT_FOLDER, songNumbers),
                new Runnable() {
                    @Override
                    public void run() {
                        if (art) {
                            if (iapArt) {
                                // Folder artwork sends Artist.GenerateKey of the folder path under
                                // the extra name path.
                                Actions.SendIntent("EDIT_ARTWORK_FOLDER", "path", Artist.GenerateKey(folder.getPath()), context);
                                sendStat(STAT_ACTION_EDIT_ART, "EDIT_FOLDER");
                            } else
                                PlayerService.purchaseInApp(fragment.getActivity(), SongScrollProduct.AlbumArt);
                        } else {
                            if (iapId3) {
                                Id3Editor.ReqUser_EditFolder(context, folder, id3Observer);
                                sendStat(STAT_ACTION_EDIT_ID3, "EDIT_FOLDER");
                            } else
                                PlayerService.purchaseInApp(fragment.getActivity(), SongScrollProduct.AdvancedId3);
                        }
                    }
                }).locked(disabled);
        g.add(ch);
    }

    /**
     * Song rows check no purchase and are never locked. With art set, an EDIT_ARTWORK_SONG intent
     * carries the key of the song's path. Otherwise Id3Editor edits the song and an EDIT_SONG
     * event is logged.
     */
    void addChild_id3_song(final Song song, DetailsItems.Group g, final boolean art) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.TITLE, song.getTitle(), s(EDIT_SONG),
                new Runnable() {
                    @Override
                    public void run() {
                        if (art) {
                            Actions.SendIntent("EDIT_ARTWORK_SONG", "path", Artist.GenerateKey(song.getPath()), context);
                        } else {
                            Id3Editor.ReqUser_EditSong(context, song, id3Observer);
                            sendStat(STAT_ACTION_EDIT_ID3, "EDIT_SONG");
                        }
                    }
                });
        g.add(ch);
    }

    /**
     * Completion callback for every blacklist request. It closes the details activity when done.
     */
    Blacklist.Observer blacklistObserver = new Blacklist.Observer() {
        @Override
        public void done() {
            fragment.getActivity().finish();
        }
    };

    /**
     * Album playlist rows are the artist, unless the album is a compilation, followed by the album
     * itself.
     */
    private void addGroup_playlist(Album album) {
        DetailsItems.Group g = new DetailsItems.Group(s(PLAYLIST_TITLE), null, Icon.PLAYLIST);
        Library.SongStats stats = PlayerService.getSongStats(album.getArtist(), album.getAlbum(), album.getFolder());
        if (!album.isCompilation())
            addChild_playlist_artist(album.getArtist(), stats.ArtistSongCount, g);
        addChild_playlist_album(album, stats.AlbumSongCount, g);
        groups.add(g);
    }

    private void addGroup_playlist(Folder folder) {
        DetailsItems.Group g = new DetailsItems.Group(s(PLAYLIST_TITLE), null, Icon.PLAYLIST);
        Library.SongStats stats = PlayerService.getSongStats(folder.getArtist(), folder.getAlbum(), folder.getFolder());
        addChild_playlist_folder(folder, stats.FolderSongCount, g);
        groups.add(g);
    }

    void addChild_playlist_artist(final Artist artist, int songNumbers, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ARTIST, artist.getName(), String.format(s(PLAYLIST_ARTIST), songNumbers),
                new Runnable() {
                    @Override
                    public void run() {
                        // Songs are fetched only when the row is tapped, so the list reflects the
                        // library at that moment rather than the count in the label. The playlist
                        // request is tagged with the type name artist and the artist drawable.
                        List<Song> songs = PlayerService.getArtistSongs(artist, false);
                        PlayerService.reqUser_addSongsToPlaylist("artist", artist.getName(), R.drawable.artist, songs, context);
                    }
                });
        g.add(ch);
    }

    void addChild_playlist_album(final Album album, int songNumbers, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.ALBUM, album.getDispName(), s(PLAYLIST_ALBUM, songNumbers),
                new Runnable() {
                    @Override
                    public void run() {
                        // Same tap-time fetch for the album's songs, labelled with the album name.
                        List<Song> songs = PlayerService.getAlbumSongs(album, false);
                        PlayerService.reqUser_addSongsToPlaylist("album", album.getName(), R.drawable.album, songs, context);
                    }
                });
        g.add(ch);
    }

    void addChild_playlist_folder(final Folder folder, int songNumbers, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.FOLDER, folder.getPath(), s(PLAYLIST_FOLDER, songNumbers),
                new Runnable() {
                    @Override
                    public void run() {
                        // The folder's songs are labelled with its path rather than a display
                        // name.
                        List<Song> songs = PlayerService.getFolderSongs(folder, false);
                        PlayerService.reqUser_addSongsToPlaylist("folder", folder.getPath(), R.drawable.folder, songs, context);
                    }
                });
        g.add(ch);
    }

    void addChild_playlist_song(final Song song, DetailsItems.Group g) {
        DetailsItems.Child_ImgSelect ch = new DetailsItems.Child_ImgSelect(
                Icon.TITLE, song.getTitle(), s(PLAYLIST_SONG),
                new Runnable() {
                    @Override
                    public void run() {
                        // Wraps the single song in a one-item list to reuse the same playlist
                        // request.
                        List<Song> songs = new ArrayList<>();
                        songs.add(song);
                        PlayerService.reqUser_addSongsToPlaylist("song", song.getTitle(), R.drawable.title, songs, context);
                    }
                });
        g.add(ch);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Rows come straight from the group's own list, so an out-of-range position fails there.
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id: group 2, child 5 gives 2005. Ids stay distinct only
        // while every group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DetailsItems.ViewPopulator g = groups.get(groupPosition);
        // Each group builds its own header view from the inflater. convertView is not reused.
        return g.getView(inflater);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DetailsItems.ViewPopulator ch = (DetailsItems.ViewPopulator) getChild(groupPosition, childPosition);
        View view = ch.getView(inflater);
        // The tag is how the child-click listener finds the item behind a tapped view.
        view.setTag(ch);    //attach the item to the view
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal positions, and hasStableIds below reports them as stable.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only action rows are selectable. The text pairs added to the details group are not.
        Object o = getChild(groupPosition, childPosition);
        return (o instanceof DetailsItems.Child_ImgSelect);
    }

    /**
     * Open Details - fill in the variable fields
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        // Called when a group opens. The details group is recognised by its title and filled only
        // on its first expansion. A non-empty group is left as is, so the queried values are not
        // refreshed while the screen stays open. Every other group goes to the base
        // implementation.
        DetailsItems.Group g = (DetailsItems.Group) getGroup(groupPosition);
        if (g.getTitle().equals(s(DETAILS_TITLE))) {
            if (g.size() > 0) {
                //values already added
            } else {
                if (object instanceof Song) {
                    Song song = (Song) object;
                    // For a song, all queries run before any row is added: artist and album info
                    // by their ids, SongInfo for the file path, and FolderInfo for the song's
                    // folder.
                    Map<String, String> artistMap = ArtistInfo.query(context, song.getArtist().getArtistId());
                    Map<String, String> albumMap = AlbumInfo.query(context, song.getAlbum().getAndroidId());
                    SongInfo songInfo = new SongInfo(context, song.getPath());
                    FolderInfo folderInfo = FolderInfo.create(context, song.getFolder());
                    {//artist info
                        // Each section is a bold header row with an empty value, followed by one
                        // row per map entry whose key is prefixed with three dots. An empty map
                        // leaves just the header.
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("ARTIST", "").bold();
                        g.add(ct);
                        for (Map.Entry<String, String> p : artistMap.entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                    {//album info
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("ALBUM", "").bold();
                        g.add(ct);
                        for (Map.Entry<String, String> p : albumMap.entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                    {//song info
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("SONG", "").bold();
                        g.add(ct);
                        for (Map.Entry<String, String> p : songInfo.getMediaValues().entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                    {//song tag
                        // META rows come from the song's tag values, kept apart from the media
                        // values of the SONG section.
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("META", "").bold();
                        g.add(ct);
                        for (Map.Entry<String, String> p : songInfo.getMetaValues().entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                    {//folder info
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("FOLDER", "").bold();
                        g.add(ct);
                        for (Map.Entry<String, String> p : folderInfo.getValues().entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                    {//file info
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("FILE", "").bold();
                        g.add(ct);
                        for (Map.Entry<String, String> p : songInfo.getFileValues().entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                } else if (object instanceof Album) {
                    Album album = (Album) object;
                    // A compilation shows the set of artist names found in the album instead of
                    // one artist's info.
                    if (album.isCompilation()) {
                        Set<String> artists = PlayerService.getArtistNamesInAlbum(album);
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("COMPILATION INFO", "").bold();
                        g.add(ct);
                        StringBuilder res = new StringBuilder();
                        for (String artist : artists)
                            res.append(artist).append(", ");
                        // Joins names with a comma and space, then strips the final separator.
                        // Names A and B give "A, B, ", which becomes "A, B"; an empty set gives an
                        // empty value.
                        ct = new DetailsItems.Child_TextPair("...ARTISTS", res.toString().replaceAll(", $", ""));
                        g.add(ct);
                    } else {
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("ARTIST", "").bold();
                        g.add(ct);
                        Map<String, String> artistMap = ArtistInfo.query(context, album.getArtist().getArtistId());
                        for (Map.Entry<String, String> p : artistMap.entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                    {//album info
                        DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("ALBUM", "").bold();
                        g.add(ct);
                        Map<String, String> albumMap = AlbumInfo.query(context, album.getAlbum().getAndroidId());
                        for (Map.Entry<String, String> p : albumMap.entrySet()) {
                            ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                            g.add(ct);
                        }
                    }
                } else if (object instanceof Folder) {
                    Folder folder = (Folder) object;
                    // A folder shows only its FolderInfo values under one header.
                    FolderInfo folderInfo = FolderInfo.create(context, folder);
                    DetailsItems.Child_TextPair ct = new DetailsItems.Child_TextPair("FOLDER", "").bold();
                    g.add(ct);
                    for (Map.Entry<String, String> p : folderInfo.getValues().entrySet()) {
                        ct = new DetailsItems.Child_TextPair("..." + p.getKey(), p.getValue());
                        g.add(ct);
                    }
                } else
                    throw new AssertionError();

                // Needed so the list shows the rows just added to the open group.
                notifyDataSetChanged();
            }
        } else
            super.onGroupExpanded(groupPosition);
    }

    private void sendStat(String event_action, String event_label) {
        // Events are sent under the category details, and only when the app is not a debug build.
        if (!APK.isDebug(context))
            Analytics.sendEvent(fragment.getActivity(), "details", event_action, event_label);
    }

    String s(int resId) {
        // Resolves a string resource through the context's resources.
        return context.getResources().getString(resId);
    }

    String s(int resId, int count) {
        // Uses the resource text as a String.format pattern, so a count of 12 fills the pattern's
        // placeholder with 12.
        return String.format(s(resId), count);
    }

    String s(int resId, String arg) {
        // Same as above with a string argument, used for the filter mode name in CHILD_FILTER.
        return String.format(s(resId), arg);
    }
}
