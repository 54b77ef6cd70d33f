/*
 * Keeps the in-memory music catalogue: maps of artists, albums, folders and songs, plus the sorted
 * and filtered lists the song list shows. Catalogue entries arrive in one of two ways.
 * refreshMusic updates the live maps directly. The registration pass (startRegistration,
 * registerMusic for each song, then stopRegistration) fills parallel "New" maps, reusing existing
 * objects, and swaps them in so that anything not re-registered drops out. refreshSortedSongs then
 * orders the songs through a TreeMap and chains to refreshFilteredItems, which applies the filter
 * settings, builds header-plus-song items and broadcasts an intent. Album art URIs are cached in a
 * database table, with the media store as the fallback.
 */
package com.gartaren.songscroll3.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.data.db.Database;
import com.gartaren.songscroll3.data.db.RAlbumArt;
import com.gartaren.songscroll3.data.db.TAlbumArt;
import com.gartaren.songscroll3.data.info.MediaQuery;
import com.gartaren.songscroll3.hmi.ColorPair;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.FilterMode;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.SongDisplayStyle;
import com.gartaren.songscroll3.hmi.songlist.SongListItem;
import com.gartaren.songscroll3.tools.blacklist.Blacklist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import junit.framework.Assert;

/**
 * Each map exists in two generations: the live one, and a "New" one that is non-null only between
 * startRegistration and stopRegistration.
 */
@SuppressWarnings("WeakerAccess")
public class Library
{
    private static final Logger L = new Logger(Library.class);
    /**
     * Shared album artist for albums whose songs have more than one artist; being static, every
     * album compares against the same object.
     */
    static final Artist sCompilationArtist = new Artist("Various Artists", -1, ColorPair.BrownReserved);
    private final Database database;
    /**
     * Keyed by Artist.GenerateKey of the artist name, so lookups must use that form.
     */
    private Map<String, Artist> artists = new HashMap<>();
    private Map<String, Artist> artistsNew = null;
    /**
     * Keyed by Album.GenerateKey(name, year, artist name), which is also the id each Album is
     * built with and that getAlbum searches by.
     */
    private Map<String, Album> albums = new HashMap<>();
    private Map<String, Album> albumsNew = null;
    /**
     * Keyed by the absolute path of the song file's parent directory, or "/" when there is none.
     */
    private Map<String, Folder> folders = new HashMap<>();
    private Map<String, Folder> foldersNew = null;
    /**
     * Keyed by the song's full file path.
     */
    private Map<String, Song> songs = new HashMap<>();
    private Map<String, Song> songsNew = null;
    /**
     * All non-blacklisted songs in sorter-name order from the last refreshSortedSongs, duplicates
     * included.
     */
    private List<Song> sortedSongs = new ArrayList<>();
    private final PlaylistManager playlistManager = new PlaylistManager();
    /**
     * Same order as sortedSongs, but duplicates are left out unless the ShowDups setting was on at
     * the last refresh.
     */
    private List<Song> sortedSongsNoDups = new ArrayList<>();
    /**
     * Album or Folder headers, each followed by its matching songs; it is cleared and refilled in
     * place, so a reference from getFilteredItems sees every rebuild.
     */
    private List<SongListItem> filteredItems = new ArrayList<>();
    /**
     * Counters overwritten piecemeal by refreshSortedSongs and refreshFilteredItems.
     */
    private Stats stats = new Stats();

    /**
     * Bit flags for refreshJobs that are combined with OR; passing 3 asks for both jobs.
     */
    public static final int REFRESH_JOB_MAX_ALL = 1;
    public static final int REFRESH_JOB_FADE_OUT_IN = 2;

    public Library(final Database database)
    {
        this.database = database;
    }

    /**
     * Calling this twice without stopRegistration in between fails the first assertion, because
     * artistsNew is still set.
     */
    public void startRegistration()
    {
        Assert.assertNull(artistsNew);
        artistsNew = new HashMap<>();

        Assert.assertNull(albumsNew);
        albumsNew = new HashMap<>();

        Assert.assertNull(foldersNew);
        foldersNew = new HashMap<>();

        Assert.assertNull(songsNew);
        songsNew = new HashMap<>();
    }

    /**
     * Works on the live maps without a registration pass, finding or creating the artist, album,
     * folder and song, and never removes anything.
     */
    public Song refreshMusic(int androidSongId, String androidArtistName, String androidAlbumName, String androidTrackNum,
            String title, String path, int duration, int albumId, String year, Context context, int androidArtistId)
    {
        L.v("refreshMusic: " + path);
        Song song;

        String realArtistName = androidArtistName;
        Artist artist;
        String artistKey = Artist.GenerateKey(realArtistName);

        if (artists.containsKey(artistKey))
        {
            artist = artists.get(artistKey);
        } else
        {
            // The index is the count before insertion, so the first artist gets color 0, the
            // second 1, and so on.
            int index = artists.size();
            ColorPair indexColorPair = ColorPair.fromIndex(index);
            artist = new Artist(realArtistName, androidArtistId, indexColorPair);
            artists.put(artistKey, artist);
        }

        String realAlbumName = androidAlbumName;
        Album album;
        // The year and artist name are part of the key, so the same album title from two artists
        // or two years becomes two albums.
        String ssAlbumScrollId = Album.GenerateKey(realAlbumName, year, androidArtistName);

        if (albums.containsKey(ssAlbumScrollId))
        {
            album = albums.get(ssAlbumScrollId);

        } else
        {
            album = new Album(realAlbumName, year, albumId, ssAlbumScrollId);
            album.setArtist(artist);
            albums.put(ssAlbumScrollId, album);
        }

        File f = new File(path);
        String folderPath;

        // getParentFile is null for a bare name such as "song.mp3", which then falls under "/".
        if (f.getParentFile() != null)
            folderPath = f.getParentFile().getAbsolutePath();
        else
            folderPath = "/";

        Folder folder;
        if (folders.containsKey(folderPath))
        {
            folder = folders.get(folderPath);
        } else
        {
            folder = new Folder(folderPath);
            folders.put(folderPath, folder);
        }

        // Keying by path means a song reported again updates the same Song object instead of
        // adding a second one.
        String key = path;
        if (songs.containsKey(key))
        {
            song = songs.get(key);
        } else
        {
            song = new Song(artist, album, folder, title, androidTrackNum, path, duration, androidSongId);
            songs.put(key, song);
        }

        // update album and artist in case the android info has changed. (There are already added to the collections.)
        song.setArtist(artist, false);
        song.setAlbum(album, false);
        song.setFolder(folder, false);

        song.setTitle(title, false);
        song.setTrackNumber(androidTrackNum, false);
        song.setDuration(duration, false);
        song.setSongId(androidSongId, false);

        // Runs only after every setter above, so whatever it derives sees the final values.
        song.refreshSecondaryData();
        album.checkSetFirstSong(song);
        folder.checkSetFirstSong(song);

        // This scans sortedSongs, so a song added here only counts after the next
        // refreshSortedSongs; a new album with no sorted songs yet yields an empty list and takes
        // the else branch.
        ArrayList<Artist> uniqueListOfSongArtist = getArtistsOnAlbum(album);

        // Two or more distinct artists make the album a compilation; zero or one leaves it with
        // this song's artist.
        if (uniqueListOfSongArtist.size() > 1)
        {
            album.setArtist((sCompilationArtist));
        } else
        {
            album.setArtist(artist);
        }

        return song;
    }

    /**
     * Collects the distinct artists (by equals) in the order they first appear in sort order,
     * using a linear contains check.
     */
    private ArrayList<Artist> getArtistsOnAlbum(Album album)
    {
        ArrayList<Artist> uniqueListOfSongArtist = new ArrayList<>();
        ArrayList<Song> albumSongs = getAlbumSongs(album, false);

        for (Song s : albumSongs)
        {
            if (!uniqueListOfSongArtist.contains(s.getArtist()))
            {
                uniqueListOfSongArtist.add(s.getArtist());
            }
        }
        return uniqueListOfSongArtist;

    }

    /**
     * Must run between startRegistration and stopRegistration, since each register helper asserts
     * its New map exists. The first song's artist sets the album artist, and any later mismatch
     * switches the album to the compilation artist for good. Albums carried over from the live map
     * keep their previous artist, so a former compilation stays one.
     */
    public Song registerMusic(int androidSongId,
            String androidArtistName, String androidAlbumName, String androidTrackNum, String title,
            String path, int duration, int albumId, String year,
            Context context, int androidArtistId)
    {
        Song song;
        Artist artist = registerArtist(androidArtistName, androidArtistId);
        Album album = registerAlbum(androidAlbumName, year, albumId, androidArtistName, context);
        if (album.getArtist() == null)
        {
            album.setArtist(artist);
        } else if (!album.getArtist().equals(artist))
        {
            album.setArtist(this.sCompilationArtist);
        } // else leave as is.

        Folder folder = registerFolder(path);

        song = registerSong(artist, album, folder, androidSongId, title, androidTrackNum, path, duration, year);

        album.checkSetFirstSong(song);
        folder.checkSetFirstSong(song);

        return song;
    }

    /**
     * Lookup order is the New map, then the live map (carrying the same object over), and only
     * then a new Artist, so object identity survives across passes.
     */
    private Artist registerArtist(String androidArtistName, int androidArtistId)
    {
        Artist artist;
        Assert.assertNotNull(artistsNew);
        String artistKey = Artist.GenerateKey(androidArtistName);

        if (artistsNew.containsKey(artistKey))
        {
            artist = artistsNew.get(artistKey);

        } else if (artists.containsKey(artistKey))
        {
            artist = artists.get(artistKey);
            artistsNew.put(artistKey, artist);

        } else
        {
            // Colors are numbered by how many artists this pass has registered so far, so
            // numbering restarts with each registration.
            int index = artistsNew.size();
            ColorPair indexColorPair = ColorPair.fromIndex(index);
            artist = new Artist(androidArtistName, androidArtistId, indexColorPair);
            artistsNew.put(artistKey, artist);
        }
        return artist;
    }

    /**
     * Follows the same three-step lookup as registerArtist; the album artist is left for the
     * caller to set.
     */
    private Album registerAlbum(String androidAlbumName, String year, int albumId, String androidArtistName, Context context)
    {
        Album album;
        Assert.assertNotNull(albumsNew);
        String ssAlbumScrollId = Album.GenerateKey(androidAlbumName, year, androidArtistName);

        if (albumsNew.containsKey(ssAlbumScrollId))
        {
            album = albumsNew.get(ssAlbumScrollId);

        } else if (albums.containsKey(ssAlbumScrollId))
        {
            album = albums.get(ssAlbumScrollId);
            albumsNew.put(ssAlbumScrollId, album);

        } else
        {
            album = new Album(androidAlbumName, year, albumId, ssAlbumScrollId);
            albumsNew.put(ssAlbumScrollId, album);
        }
        return album;
    }

    /**
     * Derives the folder path exactly as refreshMusic does, so both routes produce the same keys.
     */
    private Folder registerFolder(String path)
    {
        Folder folder;
        Assert.assertNotNull(foldersNew);
        File f = new File(path);
        String folderPath;

        if (f.getParentFile() != null)
            folderPath = f.getParentFile().getAbsolutePath();
        else
            folderPath = "/";

        String key = folderPath;

        if (foldersNew.containsKey(key))
        {
            folder = foldersNew.get(key);

        } else if (folders.containsKey(key))
        {
            folder = folders.get(key);
            foldersNew.put(key, folder);
        } else
        {
            folder = new Folder(folderPath);
            foldersNew.put(key, folder);
        }
        return folder;
    }

    /**
     * A path already seen in this pass, or carried over from the live map, is updated through its
     * setters. A brand-new path gets its values through the Song constructor.
     */
    private Song registerSong(Artist artist, Album album, Folder folder,
            int androidSongId, String title, String androidTrackNum, String path, int duration, String year)
    {
        Assert.assertNotNull(songsNew);
        Song song;

        if (songsNew.containsKey(path))
        {
            song = songsNew.get(path);
            song.setArtist(artist, false);
            song.setAlbum(album, false);
            song.setFolder(folder, false);
            song.setTitle(title, false);
            song.setTrackNumber(androidTrackNum, false);
            song.setDuration(duration, false);
            song.setSongId(androidSongId, false);
            song.refreshSecondaryData();

        } else if (songs.containsKey(path))
        {
            song = songs.get(path);
            // Moving the song into the new map before updating it is what keeps it alive after
            // stopRegistration swaps the maps.
            songsNew.put(path, song);
            song.setArtist(artist, false);
            song.setAlbum(album, false);
            song.setFolder(folder, false);
            song.setTitle(title, false);
            song.setTrackNumber(androidTrackNum, false);
            song.setDuration(duration, false);
            song.setSongId(androidSongId, false);
            song.refreshSecondaryData();

        } else
        {
            song = new Song(artist, album, folder, title, androidTrackNum, path, duration, androidSongId);
            songsNew.put(path, song);
        }
        return song;
    }

    /**
     * Replaces every live map with its New counterpart, so any entry not registered since
     * startRegistration is dropped. The sorted and filtered lists still hold the old Song objects
     * until refreshSortedSongs runs.
     */
    public void stopRegistration(Context context)
    {
        Assert.assertNotNull(artistsNew);
        artists = artistsNew;
        artistsNew = null;

        Assert.assertNotNull(albumsNew);
        albums = albumsNew;
        albumsNew = null;

        Assert.assertNotNull(foldersNew);
        folders = foldersNew;
        foldersNew = null;

        Assert.assertNotNull(songsNew);
        songs = songsNew;
        songsNew = null;
    }

    /**
     * The key must already be in Artist.GenerateKey form.
     */
    public boolean hasArtist(String artistKey)
    {
        return artists.containsKey(artistKey);
    }

    public Artist getArtist(String artistKey)
    {
        if (artists.containsKey(artistKey))
            return artists.get(artistKey);
        else
            return null;
    }

    public Song getSong(String path)
    {
        if (songs.containsKey(path))
            return songs.get(path);
        else
            return null;
    }

    /**
     * Null gives ifNull, blank or whitespace-only gives ifEmpty, and anything else comes back
     * trimmed; for example "  Abba " gives "Abba" and "   " gives ifEmpty.
     */
    public static String FixString(String s, String ifNull, String ifEmpty)
    {
        String ret = ifEmpty;
        if (s != null)
        {
            String trim = s.trim();
            if (!trim.isEmpty())
                ret = trim;
        } else
        {
            ret = ifNull;
        }
        return ret;
    }

    /**
     * Counts every song in the live map, blacklisted ones included.
     */
    public int getSongCount()
    {
        return songs.size();
    }

    public void refreshSortedSongs(Context context)
    {
        refreshSortedSongs(context, 0);
    }

    /**
     * Songs go into a TreeMap keyed by their sorter name, so iterating it yields ascending string
     * order. When a name is already taken, the song's duplicate counter is bumped and the name
     * recomputed until it is free, so songs that sort identically both survive. Which of them gets
     * bumped depends on HashMap iteration order.
     */
    public void refreshSortedSongs(Context context, int refreshJobs)
    {
        L.v("refreshAllSongs " + refreshJobs);
        SongDisplayStyle displayStyle = SettingsActivity.GetSongDisplayStyle(context);
        Map<String, Song> sortHelper = new TreeMap<>();
        boolean showDups = SettingsActivity.ShowDups(context);
        stats.blacklist = 0;
        stats.totalsongs = songs.size();

        for (String key : songs.keySet())
        {
            Song s = songs.get(key);

            // Blacklisted songs are left out of both sorted lists but stay in totalsongs.
            if (Blacklist.IsBlackListed(s.getPath()))
            {
                stats.blacklist++;
                continue;
            }

            // Resetting first keeps a counter from an earlier refresh from carrying over.
            s.resetDuplicateCounter();

            String sorterName = s.getSorterName(displayStyle);

            while (sortHelper.containsKey(sorterName))
            {
                s.iterateDuplicateCounter();
                sorterName = s.getSorterName(displayStyle);
            }

            sortHelper.put(sorterName, s);
        }

        // In artist views, artists are recolored in sort order, so neighbouring artist groups get
        // consecutive colors.
        Artist lastArtist = null;
        int artistCount = 0;

        stats.duplicateSongsTotal = 0;
        ArrayList<Song> sortedSongsNew = new ArrayList<>();
        ArrayList<Song> sortedSongsNoDupsNew = new ArrayList<>();

        for (String key : sortHelper.keySet())
        {
            Song song = sortHelper.get(key);
            sortedSongsNew.add(song);

            if (song.isDuplicate())
                stats.duplicateSongsTotal++;

            if (showDups || !song.isDuplicate())
                sortedSongsNoDupsNew.add(song);

            // In artist views, each new artist gets the next index color
            if ((displayStyle == SongDisplayStyle.ArtistsAlbumsByDate || displayStyle == SongDisplayStyle.ArtistsAlbumsByName))
            {
                if (!song.getArtist().equals(lastArtist))
                {
                    lastArtist = song.getArtist();
                    lastArtist.setArtistIndexColorPair(ColorPair.fromIndex(artistCount));
                    artistCount++;
                }
            }
        }

        // This is 0 when ShowDups is on, since both lists then hold the same songs.
        stats.duplicateSongsHidden = sortedSongsNew.size() - sortedSongsNoDupsNew.size();
        stats.albumsTotal = albums.size();
        stats.artistsTotal = artists.size();

        // Both lists are replaced rather than modified, so a list handed out earlier by
        // getSortedSongs keeps its old contents.
        sortedSongs = sortedSongsNew;
        sortedSongsNoDups = sortedSongsNoDupsNew;

        L.v("refreshAllSongs " + sortedSongs.size() + " songs");
        // Always continues into the filtered rebuild with the same job flags, so the broadcast
        // follows every sort.
        refreshFilteredItems(context, refreshJobs);
    }

    public void refreshFilteredItems(Context context)
    {
        refreshFilteredItems(context, 0);
    }

    /**
     * A quoted filter has its quotes stripped and needs a case-insensitive exact match; otherwise
     * a case-insensitive substring match is enough. Matching songs are emitted under a header for
     * each new album or folder, and a broadcast announces the result.
     */
    public void refreshFilteredItems(Context context, int refreshJobs)
    {
        L.v("refreshFilteredSongs " + refreshJobs);
        long start = System.nanoTime();

        String filterOrig = SettingsActivity.GetSongFilter(context, false);
        boolean exactFilter = SettingsActivity.filterIsQuoted(filterOrig);
        String filter = filterOrig;
        if (exactFilter)
            filter = SettingsActivity.filterStrip(filterOrig);

        // Cleared in place rather than reassigned; see the field comment.
        filteredItems.clear();
        boolean showDups = SettingsActivity.ShowDups(context);

        // Check each song against the filter
        Album currentAlbum = null; // to determine when we're switching albums
        Folder currentFolder = null; // to determine when we're switching folders

        SongDisplayStyle displayStyle = SettingsActivity.GetSongDisplayStyle(context);
        boolean showFolders = displayStyle == SongDisplayStyle.Folders;
        FilterMode filterMode = SettingsActivity.GetSongFilterMode(context);

        stats.filteredSongs = 0;

        for (int i = 0; i < sortedSongs.size(); i++)
        {
            Song s = sortedSongs.get(i);

            // This loop walks sortedSongs, which includes duplicates, so they are skipped here
            // unless ShowDups is on; the folder view always shows them.
            if (!showDups && s.isDuplicate() && !showFolders)
                continue;

            boolean filterHit;

            // Check filter
            if (exactFilter || !filter.isEmpty())
            {
                filterHit = false;

                switch (filterMode)
                {
                    case all:
                        // A hit on any one field is enough; a null field list means no hit.
                        List<String> fields = s.getGlobalSearchFields(showFolders);
                        if (fields != null)
                        {
                            for (String field : fields)
                            {
                                if (exactFilter)
                                    filterHit = Str.Lo(field).equals(Str.Lo(filter));
                                else
                                    filterHit = Str.Lo(field).contains(Str.Lo(filter));

                                if (filterHit)
                                    break;
                            }
                        }
                        break;

                    case album:
                    case artist:
                    case title:
                    case genre:
                    case year:
                    case folder:
                    case filename:
                        // Only the single field chosen by the mode is tested.
                        String fieldVal = s.getFilterField(filterMode);

                        if (exactFilter)
                            filterHit = Str.Lo(fieldVal).equals(Str.Lo(filter));
                        else
                            filterHit = Str.Lo(fieldVal).contains(Str.Lo(filter));

                        break;

                    default:
                        filterHit = false;
                        // An unhandled mode counts as no hit and trips the assertion.
                        Assert.assertTrue(false); // new filter mode
                        break;
                }
            } else
            {
                filterHit = true;
            }

            if (filterHit)
            {
                if (showFolders)
                {
                    Folder nextFolder = s.getFolder();
                    Assert.assertNotNull(nextFolder);

                    // A header is added only when the folder differs from the previous hit's, so a
                    // contiguous run shares one header. A folder whose songs are split apart in
                    // sort order gets a second header.
                    if (currentFolder == null || !currentFolder.equals(nextFolder))
                    {
                        filteredItems.add(nextFolder);
                        currentFolder = nextFolder;
                    }
                } else
                {
                    Album nextAlbum = s.getAlbum();
                    Assert.assertNotNull(nextAlbum);

                    if (currentAlbum == null || !currentAlbum.equals(nextAlbum))
                    {
                        filteredItems.add(nextAlbum);
                        // Called before currentAlbum is updated, so it compares the new album with
                        // the previous header's album.
                        populatFirstLastInGroupData(displayStyle, nextAlbum, currentAlbum);
                        currentAlbum = nextAlbum;
                    }
                }
                filteredItems.add(s);
                stats.filteredSongs++;

                // With REFRESH_JOB_MAX_ALL set, every header that receives at least one matching
                // song is expanded.
                boolean maximizeAll = (refreshJobs & REFRESH_JOB_MAX_ALL) > 0;
                if (maximizeAll)
                {
                    if (showFolders)
                        s.getFolder().setMaximized(true);
                    else
                        s.getAlbum().setMaximized(true);
                }

            }
        }

        long end = System.nanoTime();
        // Converts nanoseconds to milliseconds; 2,500,000 ns gives 2 ms after integer division.
        long durationMs = (end - start) / (1000 * 1000);

        L.v("refreshFilteredSongs: " + filteredItems.size() + " songs " + durationMs + "ms");

        Intent i = new Intent("NOTIFY_FILTERED_SONGS_CHANGED");
        // The flashrefresh extra is added only when REFRESH_JOB_FADE_OUT_IN is set.
        boolean rebind = (refreshJobs & REFRESH_JOB_FADE_OUT_IN) > 0;
        if (rebind)
            i.putExtra("flashrefresh", true);

        context.sendBroadcast(i);
    }

    /**
     * Marks whether an album starts a new section: on a year change for AlbumsByDate, a
     * first-letter change for AlbumsByName, and an artist-name change for both artist views. Years
     * 1990, 1990, 1994 give true, false, true, and any style not listed trips the assertion.
     */
    private void populatFirstLastInGroupData(SongDisplayStyle displayStyle, Album nextAlbum, Album currentAlbum)
    {
        switch (displayStyle)
        {
            case AlbumsByDate:
                if (currentAlbum == null || !currentAlbum.getYear().equals(nextAlbum.getYear()))
                    nextAlbum.setFirstAlbumInGroup(true);
                else
                    nextAlbum.setFirstAlbumInGroup(false);
                break;

            case AlbumsByName:
                if (currentAlbum == null || !currentAlbum.getFirstLetter().equals(nextAlbum.getFirstLetter()))
                    nextAlbum.setFirstAlbumInGroup(true);
                else
                    nextAlbum.setFirstAlbumInGroup(false);
                break;

            case ArtistsAlbumsByName:
            case ArtistsAlbumsByDate:
                if (currentAlbum == null || !currentAlbum.getArtist().getName().equals(nextAlbum.getArtist().getName()))
                    nextAlbum.setFirstAlbumInGroup(true);
                else
                    nextAlbum.setFirstAlbumInGroup(false);
                break;

            default:
                Assert.assertTrue(false);
                break;
        }
    }

    /**
     * Reads sortedSongs, so blacklisted songs are excluded and results come in sort order;
     * onlyEditable keeps just the songs whose isEditable is true.
     */
    public ArrayList<Song> getArtistSongs(Artist artist, boolean onlyEditable)
    {
        ArrayList<Song> artistSongs = new ArrayList<>();
        for (Song s : sortedSongs)
        {
            if (s.getArtist().equals(artist))
            {
                boolean add = true;
                if (onlyEditable)
                {
                    add = s.isEditable();
                }
                if (add)
                {
                    artistSongs.add(s);
                }
            }
        }
        return artistSongs;
    }

    /**
     * Uses the same scan and onlyEditable rule as getArtistSongs, matched on the album.
     */
    public ArrayList<Song> getAlbumSongs(Album album, boolean onlyEditable)
    {
        ArrayList<Song> albumSongs = new ArrayList<>();
        for (Song s : sortedSongs)
        {
            if (s.getAlbum().equals(album))
            {
                boolean add = true;
                if (onlyEditable)
                {
                    add = s.isEditable();
                }
                if (add)
                {
                    albumSongs.add(s);
                }
            }
        }
        return albumSongs;
    }

    /**
     * Uses the same scan and onlyEditable rule as getArtistSongs, matched on the folder.
     */
    public ArrayList<Song> getFolderSongs(Folder folder, boolean onlyEditable)
    {
        ArrayList<Song> folderSongs = new ArrayList<>();
        for (Song s : sortedSongs)
        {
            if (s.getFolder().equals(folder))
            {
                boolean add = true;
                if (onlyEditable)
                {
                    add = s.isEditable();
                }
                if (add)
                {
                    folderSongs.add(s);
                }
            }
        }
        return folderSongs;
    }

    /**
     * Only the song entry leaves the live map; its artist, album and folder remain even if now
     * empty. The rebuild before the playlist purge also sends the filtered-items broadcast.
     */
    public void deleteSong(Song song, boolean deleteSongFromMediaStorePermanently, Context context)
    {
        L.v("deleteSong: " + song.getPath());
        songs.remove(song.getPath());

        if (deleteSongFromMediaStorePermanently)
            MediaQuery.deleteSong(context, song.getId());

        refreshSortedSongs(context);

        // purge derelict songs from all playlists
        playlistManager.removeSongFromAllPlaylists(song, context);
    }

    public static class SongStats
    {
        public int ArtistSongCount = 0;
        public int AlbumSongCount = 0;
        public int FolderSongCount = 0;
    }

    /**
     * Makes one pass over sortedSongs and counts all three matches at once; blacklisted songs are
     * not counted.
     */
    public SongStats getSongStats(Artist artist, Album album, Folder folder)
    {
        SongStats stats = new SongStats();

        for (Song s : sortedSongs)
        {
            if (s.getArtist().equals(artist))
                stats.ArtistSongCount++;

            if (s.getAlbum().equals(album))
                stats.AlbumSongCount++;

            if (s.getFolder().equals(folder))
                stats.FolderSongCount++;
        }

        return stats;
    }

    /**
     * Both tests are case-insensitive substring checks, so an empty title or artist name matches
     * every song.
     */
    public ArrayList<Song> searchSongs(String title, String artistName)
    {
        ArrayList<Song> ret = new ArrayList<>();

        for (Song s : sortedSongs)
        {
            if (Str.Lo(s.getTitle()).contains(Str.Lo(title)) &&
                    Str.Lo(s.getArtist().getName()).contains(Str.Lo(artistName)))

                ret.add(s);
        }

        return ret;
    }

    /**
     * Returns a view of the current map's values; after stopRegistration swaps maps, an old view
     * still reflects the replaced map.
     */
    public Collection<Album> getAllAlbums()
    {
        return albums.values();
    }

    public Collection<Folder> getAllFolders()
    {
        return folders.values();
    }

    /**
     * A null album means every album currently present in filteredItems, not every album in the
     * library.
     */
    public void maximizeAlbum(Album a, boolean maximize)
    {
        if (a != null)
        {
            a.setMaximized(maximize);
        } else
        {
            for (SongListItem sli : filteredItems)
            {
                if (sli instanceof Album)
                {
                    Album a2 = (Album) sli;
                    a2.setMaximized(maximize);
                }
            }
        }
    }

    /**
     * A null folder means every folder currently present in filteredItems.
     */
    public void maximizeFolder(Folder folder, boolean maximize)
    {
        if (folder != null)
        {
            folder.setMaximized(maximize);
        } else
        {
            for (SongListItem sli : filteredItems)
            {
                if (sli instanceof Folder)
                {
                    Folder f2 = (Folder) sli;
                    f2.setMaximized(maximize);
                }
            }
        }
    }

    /**
     * Returns 1 as soon as any visible album is maximized, else 0; it stops at the first one
     * found.
     */
    public int getMaximizedAlbumCount()
    {
        int ret = 0;
        for (SongListItem sli : filteredItems)
        {
            if (sli instanceof Album)
            {
                final Album a2 = (Album) sli;
                if (a2.isMaximized())
                {
                    ret = 1;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns 1 as soon as any visible folder is maximized, else 0.
     */
    public int getMaximizedFolderCount()
    {
        int ret = 0;
        for (SongListItem sli : filteredItems)
        {
            if (sli instanceof Folder)
            {
                final Folder f2 = (Folder) sli;
                if (f2.isMaximized())
                {
                    ret = 1;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Does a linear search by the id each album was built with, and returns null when none
     * matches.
     */
    public Album getAlbum(String albumKey)
    {
        Album ret = null;
        for (Album alb : albums.values())
        {
            if (alb.getSongScrollId().equals(albumKey))
            {
                ret = alb;
                break;
            }
        }
        return ret;
    }

    /**
     * Does a linear search by folder path, and returns null when none matches.
     */
    public Folder getFolder(String folderPath)
    {
        Folder ret = null;
        for (Folder folder : folders.values())
        {
            if (folder.getPath().equals(folderPath))
            {
                ret = folder;
                break;
            }
        }
        return ret;
    }

    /**
     * Scans the live songs map, so blacklisted songs count too; the TreeSet gives unique names in
     * sorted order.
     */
    public Set<String> getArtistNamesInFolder(Folder folder)
    {
        Set<String> ret = new TreeSet<>();

        for (Song song : songs.values())
        {
            if (song.getFolder().equals(folder))
            {
                ret.add(song.getArtist().getName());
            }
        }

        return ret;
    }

    /**
     * Uses the same scan as getArtistNamesInFolder, collecting album names.
     */
    public Set<String> getAlbumNamesInFolder(Folder folder)
    {
        Set<String> ret = new TreeSet<>();

        for (Song song : songs.values())
        {
            if (song.getFolder().equals(folder))
            {
                ret.add(song.getAlbum().getName());
            }
        }

        return ret;
    }

    /**
     * Scans the live songs map for the album and collects its distinct artist names in sorted
     * order.
     */
    public Set<String> getArtistNamesInAlbum(Album album)
    {
        Set<String> ret = new TreeSet<>();

        for (Song song : songs.values())
        {
            if (song.getAlbum().equals(album))
            {
                ret.add(song.getArtist().getName());
            }
        }

        return ret;
    }

    public Stats getStats() { return stats; }

    public List<SongListItem> getFilteredItems()
    {
        return filteredItems;
    }

    /**
     * Returns the stored list itself; when ShowDups was on at the last sort, both choices hold the
     * same songs.
     */
    public List<Song> getSortedSongs(boolean includeDups)
    {
        return includeDups ? sortedSongs : sortedSongsNoDups;
    }

    public PlaylistManager getPlaylistManager()
    {
        return playlistManager;
    }

    /**
     * A folder uses the album art of its first song and gives null if it has none; an album uses
     * its own id, and any other item type throws.
     */
    public Uri getAlbumArtUri(SongListItem sli)
    {
        Uri ret = null;
        int albumId;

        if (sli instanceof Folder)
        {
            Folder folder = (Folder) sli;
            if (folder.getFirstSong() != null)
            {
                albumId = folder.getFirstSong().getAlbum().getAndroidId();
                ret = getAlbumArtUri(albumId);
            }
        } else if (sli instanceof Album)
        {
            Album album = (Album) sli;
            albumId = album.getAndroidId();
            ret = getAlbumArtUri(albumId);
        } else
        {
            throw new AssertionError();
        }

        return ret;
    }

    /**
     * Checks the database table first and falls back to the media store on a miss. Only a found
     * URI is stored, so an album with no art is queried again on every call.
     */
    private Uri getAlbumArtUri(int androidAlbumId)
    {
        Uri albumArtUri = null;
        TAlbumArt tAlbumArt = database.getAlbumArtTable();
        RAlbumArt rAlbumArt = (RAlbumArt) tAlbumArt.queryRow(Integer.toString(androidAlbumId));

        if (rAlbumArt != null)
        {
            albumArtUri = rAlbumArt.getUri();

        } else // no album art in database
        {
            // query to see if it's there -- if it's not in the db, that doesn't mean it's not in the ANDROID db
            albumArtUri = MediaQuery.GetAlbumArtUri(database.getContext(), androidAlbumId);

            if (albumArtUri != null)
            {
                tAlbumArt.addRow(new RAlbumArt(androidAlbumId, albumArtUri));
            }
        }
        return albumArtUri;
    }

    /**
     * Records a row for this album id in the art table that getAlbumArtUri reads first.
     */
    public void setAlbumArtUri(int androidAlbumId, Uri uri)
    {
        TAlbumArt tAlbumArt = database.getAlbumArtTable();
        tAlbumArt.addRow(new RAlbumArt(androidAlbumId, uri));
    }
}
