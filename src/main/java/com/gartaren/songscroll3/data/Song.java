/*
 * An in-memory song record that ties a track to its artist, album and folder and supplies sort
 * keys, search text, filter-highlighted display strings and a lyrics query URL for the song list.
 * Each setter takes a flag, and when it is true the setter calls refreshSecondaryData. That method
 * rebuilds the plain display title and clears the cached filter output. The next getDisplay_Title
 * or getDisplay_YearStr call then rebuilds the highlighted strings through
 * refreshDisplayCharSequences. A non-zero duplicate index appends " (n)" to the title in sort keys
 * and display text alike.
 */
package com.gartaren.songscroll3.data;

import android.text.Html;
import android.text.TextUtils;

import com.gartaren.songscroll3.common.FilterInfo;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.hmi.ColorPair;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.FilterMode;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.SongDisplayStyle;
import com.gartaren.songscroll3.hmi.songlist.SongListItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class Song implements SongListItem
{
    private Artist mArtist;
    private Album mAlbum;
    private Folder mFolder;
    /**
     * Last path component of mPath, set once in the constructor and used as the title in folder
     * view.
     */
    private String mFilename;
    private String mTitle;
    /**
     * After setTrackNumber this lies between -999 and 999; 0 means no usable track number was
     * given.
     */
    private int mTrackNumber;
    private String mPath;
    private int mDuration;
    private int mSongId;

    @Override
    public Artist getArtist() { return mArtist; }

    public void setArtist(final Artist artist, boolean children_data_changed)
    {
        Assert.assertNotNull(artist);
        this.mArtist = artist;
        if (children_data_changed)
            refreshSecondaryData();
    }

    @Override
    public Album getAlbum() { return mAlbum; }
    public void setAlbum(final Album album, boolean children_data_changed)
    {
        Assert.assertNotNull(album);
        this.mAlbum = album;
        if (children_data_changed)
            refreshSecondaryData();
    }
    @Override
    public Folder getFolder() { return mFolder; }
    public void setFolder(final Folder folder, boolean children_data_changed)
    {
        Assert.assertNotNull(folder);
        this.mFolder = folder;
        if (children_data_changed)
            refreshSecondaryData();
    }

    public String getTitle() { return mTitle; }
    public void setTitle(final String title, boolean children_data_changed)
    {
        this.mTitle = Library.FixString(title, getPath(), getPath());
        if (children_data_changed)
            refreshSecondaryData();
    }

    public String getTrackNumberDisp()
    {
        // Zero and negative track numbers show as blank rather than "0".
        return (mTrackNumber > 0) ? getTrackNumber() : "";
    }
    public String getTrackNumber() { return Integer.toString(mTrackNumber); }
    /**
     * Zero padding makes string sort order match numeric order in the sort keys, e.g. 7 gives
     * "0007", which sorts before "0012".
     */
    public String getTrackNumber4() { return String.format(Locale.US,"%04d", mTrackNumber); }
    public void setTrackNumber(final String trackNumber, boolean children_data_changed)
    {
        // Null or non-numeric text falls back to 0.
        mTrackNumber = FixInt(trackNumber, 0);
        // Keeps only the last three digits, e.g. "2003" becomes 3.
        mTrackNumber %= 1000;
        if (children_data_changed)
            refreshSecondaryData();
    }

    public String getPath() { return mPath; }

    public int getDuration() { return mDuration; }
    public void setDuration(final int duration, boolean children_data_changed)
    {
        this.mDuration = duration;
        if (children_data_changed)
            refreshSecondaryData();
    }

    private String mGenreName = "";

    public String getGenreName() {  return mGenreName; }
    public void setGenreName(String genreName, boolean children_data_changed)
    {
        this.mGenreName = genreName;
        if (children_data_changed)
            refreshSecondaryData();
    }

    /// returns a string depending on the type of sorting we are getting. In Artist sort mode, the Artist name goes first, etc
    public String getSorterName(SongDisplayStyle displayStyle)
    {
        // Parts are joined with no separator and lowercased, e.g. AlbumsByDate with year "1999",
        // album "Blue", track 3, artist "X" and title "Song" gives "1999blue0003xsong". The
        // ArtistsAlbums styles use the album's artist rather than the song's, so compilation
        // tracks sort under the album artist. An unknown style fails the assertion.
        String sorterStr;
        String t = getTitle();
        // The duplicate suffix keeps the sort keys of identical songs distinct.
        if ( getDuplicateIndex() > 0 )
            t += " (" + getDuplicateIndex() + ")";
        String tr = "" + getTrackNumber4();
        switch (displayStyle)
        {
            case AlbumsByDate:
                sorterStr = getAlbum().getYear() + getAlbum().getName() + tr + getArtist().getName() + t;
                break;
            case ArtistsAlbumsByName:
                String artist_name = getAlbum().getArtist().getName();
                sorterStr = artist_name + getAlbum().getName() + getAlbum().getYear() + tr + t;
                break;
            case ArtistsAlbumsByDate:
                Assert.assertNotNull(getAlbum());
                Assert.assertNotNull(getAlbum().getArtist());
                String artist_name2 = getAlbum().getArtist().getName();
                sorterStr = artist_name2 + getAlbum().getYear() + getAlbum().getName() + tr + t;
                break;
            case AlbumsByName:
                sorterStr = getAlbum().getName() + getAlbum().getYear() + tr + getArtist().getName() + t;
                break;
            case Folders:
                sorterStr = getPath();
                break;
            default:
                Assert.assertTrue(false);
                sorterStr = "";
                break;
        }
        return sorterStr.toLowerCase(Locale.getDefault());
    }

    /**
     * Zero means not a duplicate; positive values number the copies. Both methods below refresh
     * because the display title contains this suffix.
     */
    private int mDuplicateIndex = 0;
    public void resetDuplicateCounter()
    {
        mDuplicateIndex = 0;
        refreshSecondaryData();
    }
    public void iterateDuplicateCounter()
    {
        mDuplicateIndex++;
        refreshSecondaryData();
    }

    /**
     * Values derived from the song fields. lastFilterInfo records which filter title_cached and
     * genre_cached were built for, and null forces a rebuild.
     */
    class SecondaryData
    {
        public boolean mLyricsFileExists = false;
        public String mGlobalSearchString = null;
        public String mTitle_Display = "";
        FilterInfo lastFilterInfo;
        CharSequence title_cached;
        CharSequence genre_cached;
    }
    SecondaryData mSecondaryData = new SecondaryData();

    public void refreshSecondaryData()
    {
        mSecondaryData.mLyricsFileExists = false;
        mSecondaryData.mGlobalSearchString = null;

        String title;
        // Gives a display title such as "Title (2)". Compilation albums prefix the track artist,
        // as in "Artist - Title (2)".
        if ( getDuplicateIndex() > 0 )
            title = getTitle() + " (" + getDuplicateIndex() + ')';
        else
            title = getTitle();

        StringBuilder sb = new StringBuilder();
        // Reads the album and the artist, so both must be set before this runs.
        if ( getAlbum().isCompilation() )
            sb.append(getArtist().getName()).append(" - ");
        sb.append(title);
        mSecondaryData.mTitle_Display = sb.toString();
        // Clearing the cache key makes the next display getter call refreshDisplayCharSequences
        // again.
        mSecondaryData.lastFilterInfo = null;
        mSecondaryData.title_cached = null;
        mSecondaryData.genre_cached = null;
    }

    public Song(Artist artist, Album album, Folder folder, String title, String trackNumber, String path, int duration, int songId)
    {
        // mPath must be set before setTitle, which reads getPath. Every setter gets false because
        // refreshing before the album is set would dereference a null album. A single refresh runs
        // once all fields are in place.
        mPath = path;
        mFilename = new File(path).getName();
        setArtist(artist, false);
        setAlbum(album, false);
        setFolder(folder, false);
        setTitle(title, false);
        setTrackNumber(trackNumber, false);
        setDuration(duration, false);
        setSongId(songId, false);
        refreshSecondaryData();
    }

    public String getLyricFilename() { return ""; }
    public boolean isDuplicate()
    {
        return getDuplicateIndex() > 0;
    }
    public int getDuplicateIndex()
    {
        return mDuplicateIndex;
    }
    public List<String> getGlobalSearchFields(boolean folderView)
    {
        // Folder view searches filename and folder path; other views search genre, year, artist,
        // album and title, in that order.
        List<String> list = new ArrayList<>();
        if ( folderView )
        {
            list.add(getFilename());
            list.add(getFolder().getPath());
        }
        else
        {
            list.add(getGenreName());
            list.add(getAlbum().getYear());
            list.add(getArtist().getName());
            list.add(getAlbum().getName());
            list.add(getTitle());
        }
        return list;
    }
    public String getGlobalSearchStr(boolean folderView)
    {
        // Same fields as getGlobalSearchFields, joined by single spaces.
        if ( folderView )
            return getFilename() + ' ' + getFolder().getPath();
        else
            return getGenreName() + ' ' + getAlbum().getYear() + ' ' + getArtist().getName() + ' ' + getAlbum().getName() + ' ' + getTitle();
    }

    public boolean isMp3()
    {
        // Compiles the pattern on every call and matches the extension case-insensitively against
        // the whole path, so "/music/B.MP3" matches.
        final Pattern pattern = Pattern.compile(".*\\.mp3$", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(getPath());
        return matcher.matches();
    }
    public boolean isM4a()
    {
        final Pattern pattern = Pattern.compile(".*\\.m4a$", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(getPath());
        return matcher.matches();
    }
    public boolean isMp4()
    {
        final Pattern pattern = Pattern.compile(".*\\.mp4$", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(getPath());
        return matcher.matches();
    }
    public boolean isFlac()
    {
        final Pattern pattern = Pattern.compile(".*\\.flac$", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(getPath());
        return matcher.matches();
    }
    public boolean isOgg()
    {
        final Pattern pattern = Pattern.compile(".*\\.ogg$", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(getPath());
        return matcher.matches();
    }
    public boolean isEditable()
    {
        // Editable only for the five extensions tested above.
        return isMp3() || isM4a() || isMp4() || isOgg() || isFlac();
    }

    public int getId()
    {
        return mSongId;
    }
    public void setSongId(int id, boolean children_data_changed)
    {
        mSongId = id;
        if (children_data_changed)
            refreshSecondaryData();
    }

    @Override   ///< return: this.song itself
    public Song getSong()
    {
        return this;
    }

    public boolean fileExists()
    {
        return mSecondaryData.mLyricsFileExists;
    }
    public String getCodedUrl(final String servername)
    {
        String encoded;
        String s;
        try
        {
            final String s_encoding = "UTF-8";
            s = "http://" + servername + "/lyrics?";

            encoded = "";

            // duration is rounded to whole seconds and tagged with a fixed offset telling how it was rounded
            int value = getDuration();
            // Worked values: 215800 leaves remainder 800 and gives 216034; 215400 gives 215553;
            // 215100 gives 215034.
            int remainder = value % 1000;
            int rounded_duration = value - remainder;
            if ( remainder > 750 )
                rounded_duration += 1000 + 34;
            else if ( remainder > 250 )
                rounded_duration += 553;
            else
                rounded_duration += 34;
            String duration = rounded_duration + "";

            final Artist artist = getArtist();
            encoded += "artist=" + URLEncoder.encode(artist.getName(), s_encoding) + "&";
            encoded += "album=" + URLEncoder.encode(getAlbum().getName(), s_encoding) + "&";
            encoded += "title=" + URLEncoder.encode(getTitle(), s_encoding) + "&";
            encoded += "duration=" + URLEncoder.encode(duration, s_encoding);

            s += encoded;
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
        return s;
    }

    @Override
    public CharSequence getDisplay_Title(FilterInfo filterInfo)
    {
        // The cache is keyed on FilterInfo equality, and both display getters share it, so asking
        // for title and year with the same filter rebuilds only once.
        if ( ! filterInfo.equals(mSecondaryData.lastFilterInfo) )
            refreshDisplayCharSequences(filterInfo);
        return mSecondaryData.title_cached;
    }

    @Override
    public CharSequence getDisplay_YearStr(FilterInfo filterInfo)
    {
        if ( ! filterInfo.equals(mSecondaryData.lastFilterInfo) )
            refreshDisplayCharSequences(filterInfo);
        return mSecondaryData.genre_cached;
    }

    /**
     * In folder view the title is the filename, highlighted by FindReplaceRed when a filter is set
     * in filename or all mode. Otherwise, with a filter in title, artist or all mode, it builds
     * HTML from the title, the duplicate suffix and, for compilations, the artist. Each part is
     * highlighted or HTML-escaped according to the mode. Any other case reuses mTitle_Display.
     */
    private void refreshDisplayCharSequences(FilterInfo filterInfo)
    {
        mSecondaryData.lastFilterInfo = filterInfo;
        final SongDisplayStyle displayStyle = filterInfo.getDisplayStyle();
        String filter = filterInfo.getFilter();
        final FilterMode filterMode = filterInfo.getFilterMode();

        if ( displayStyle == SongDisplayStyle.Folders )
        {
            if ( !filter.isEmpty() && (filterMode.equals(FilterMode.filename) || filterMode.equals(FilterMode.all)) )
            {
                String s = SettingsActivity.FindReplaceRed(mFilename, filter);
                mSecondaryData.title_cached = Html.fromHtml(s);
            }
            else
            {
                mSecondaryData.title_cached = mFilename;
            }
        }
        else
        {
            if (		! filter.isEmpty()
                    &&  ( filterMode.equals(FilterMode.title) || filterMode.equals(FilterMode.artist) || filterMode.equals(FilterMode.all) ) )
            {
                String title;
                if ( filterMode.equals(FilterMode.title) || filterMode.equals(FilterMode.all) )
                    title = SettingsActivity.FindReplaceRed(getTitle(), filter);
                else
                    title = TextUtils.htmlEncode(getTitle());
                if ( getDuplicateIndex() > 0 )
                    title += " (" + getDuplicateIndex() + ")";
                boolean show_artist_name = (getAlbum()!=null) && getAlbum().isCompilation();
                String artist = "";
                if ( show_artist_name )
                {
                    if ( filterMode.equals(FilterMode.artist) || filterMode.equals(FilterMode.all) )
                        artist = SettingsActivity.FindReplaceRed(getArtist().getName(), filter) + " - ";
                    else
                        artist = TextUtils.htmlEncode(getArtist().getName()) + " - ";
                }
                String s = artist + title;
                mSecondaryData.title_cached = Html.fromHtml(s);
            }
            else
            {
                mSecondaryData.title_cached = mSecondaryData.mTitle_Display;
            }
        }

        // With a filter in genre or all mode, the upper-cased genre is highlighted if it contains
        // the filter case-insensitively, and escaped otherwise. Folder view always shows an empty
        // genre.
        if (! filter.isEmpty() && ( filterMode.equals(FilterMode.genre) || filterMode.equals(FilterMode.all) ) )
        {
            String genre = getGenreName();
            if (Str.Lo(genre).contains(Str.Lo(filter)) && (filterMode.equals(FilterMode.genre) || filterMode.equals(FilterMode.all)) )
                genre = SettingsActivity.FindReplaceRed(Str.Up(getGenreName()), filter);
            else
                genre = TextUtils.htmlEncode(Str.Up(getGenreName()));

            if ( displayStyle == SongDisplayStyle.Folders )
            {
                genre = "";
            }

            mSecondaryData.genre_cached =  Html.fromHtml(genre);
        }
        else
        {
            String genre;
            if ( displayStyle == SongDisplayStyle.Folders )
            {
                genre = "";
            }
            else
            {
                genre = Str.Up(getGenreName());
            }

            mSecondaryData.genre_cached = genre;
        }
    }

    @Override
    public boolean isVisible(SongDisplayStyle displayStyle)
    {
        // Folder view shows a song only while its folder is maximized; other views follow its
        // album.
        if ( displayStyle == SongDisplayStyle.Folders )
            return getFolder().isMaximized();
        return getAlbum().isMaximized();
    }

    /**
     * Null gives defaultValue. Unparseable text prints a stack trace and also gives defaultValue,
     * e.g. "07" gives 7 and "3/12" gives defaultValue.
     */
    static int FixInt(String integerString, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = integerString != null ? Integer.parseInt(integerString) : defaultValue;
        }
        catch(Exception e) { e.printStackTrace(); }
        return result;
    }
    public String getFilename() { return mFilename; }

    public String getFilterField(FilterMode filtermode)
    {
        // Maps each filter mode to the field it filters on; any other mode fails the assertion.
        String s;
        switch( filtermode)
        {
            case artist:    s = getArtist().getName(); break;
            case genre:     s = getGenreName(); break;
            case album:     s = getAlbum().getName(); break;
            case title:     s = getTitle(); break;
            case year:      s = getAlbum().getYear(); break;
            case folder:    s =getFolder().getPath(); break;
            case filename:  s = getFilename(); break;
            default:        s = null; Assert.assertTrue(false); break;
        }
        return s;
    }

    @Override
    public CharSequence getDisplay_Title2(FilterInfo filterInfo)
    {
        return null;
    }

    @Override
    public ColorPair getColor()
    {
        // The colors come from the artist, so all of an artist's songs share one color pair.
        return getArtist().getColorPair();
    }
}
