/*
 * Holds one album's name, year and artist, and serves as a song-list header that renders styled,
 * filter-highlighted titles. The setters normalise the values and clear a display cache.
 * getDisplay_Title, getDisplay_Title2 and getDisplay_YearStr rebuild that cache together whenever
 * they receive a FilterInfo different from the last one. The header colour depends on the display
 * style: it comes from the year, from the album name's first character, or from the artist.
 * checkSetFirstSong is fed songs one by one and keeps the earliest, and GenerateKey builds a
 * lookup key that keeps unknown albums of different artists apart.
 */
package com.gartaren.songscroll3.data;

import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;

import com.gartaren.songscroll3.common.FilterInfo;
import com.gartaren.songscroll3.hmi.ColorPair;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.FilterMode;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.SongDisplayStyle;
import com.gartaren.songscroll3.hmi.songlist.SongListHeader;

import junit.framework.Assert;

public class Album implements SongListHeader
{
	/**
	 * Name and year go through the setters, so null inputs are normalised and the derived letter,
	 * colour and numeric year are computed. The artist is set later with setArtist.
	 */
	public Album(String albumName, String year, int androidID, String songScrollID)
	{
		//Allow nulls to be passed via the parameters
		setAlbumName(albumName);
		setYear(year);
		
		this.androidId = androidID;
		this.songScrollId = songScrollID;
	}

	final private int androidId;
	final private String songScrollId;
	
	private String albumName;
	private String albumYear;
	/**
	 * Numeric form of the year, 0 when it does not parse; it is used only for the colour in
	 * AlbumsByDate lists.
	 */
	private int albumYearInt;
	private String albumFirstLetter;
	
	private ColorPair albumNameColorPair;
	
    /**
     * Cached display texts, valid only for the FilterInfo stored in filterInfo; they are null
     * after clearDisplayValueCache.
     */
    private CharSequence titleCharSequence1;
    private CharSequence titleCharSequence2;
    private CharSequence yearStr;
	
	private boolean firstAlbumInGroup;
	private Artist artist;

	private Song firstSong;
	private FilterInfo filterInfo;
	
    private boolean maximized = false;
    
	public void setAlbumName(String albumName)
	{
        this.albumName = Library.FixString(albumName, "<unknown>", "<unknown>");      
        // substring and charAt below need the fixed name to have at least one character.
        albumFirstLetter = this.albumName.substring(0, 1);
        
        // The colour comes from the first character's code, so albums starting with the same
        // character share a colour in AlbumsByName lists.
        albumNameColorPair = ColorPair.fromIndex(this.albumName.charAt(0));
        
        clearDisplayValueCache();
	}
	
	public void setArtist(Artist artist)
	{
		this.artist = artist;
        clearDisplayValueCache();
	}
	
	public void setYear(String year)
	{
        albumYear = Library.FixString(year, "", "");
        try {
            // Empty or non-numeric years such as 199x become 0 instead of failing.
            albumYearInt = Integer.parseInt(albumYear);
        } catch (Exception e) {
            albumYearInt = 0;
        }
        clearDisplayValueCache();
	}
	
	public void setMaximized(boolean b) {
	    maximized = b;
	}
	
	public Album getAlbum() {
	    return this;
	}

	public Artist getArtist()
	{
		return artist;
	}

	public int getAndroidId()
	{
		return androidId;
	}

	public String getDispName()
	{
		String albumName = getName(); 
		String albumYear = getYear();
		
		StringBuilder sb = new StringBuilder(albumName);
		if (!albumYear.isEmpty())
		{
			sb.append(" (").append(albumYear).append(")");
		}
		return sb.toString();
	}

	public Folder getFolder() {
		return null;
	}
	
	/**
	 * The artist must be set first, because its name is read even when the key does not use it.
	 */
	public String getKey()
	{
		Artist artist = getArtist();
		return GenerateKey(getName(), getYear(), artist.getName());
	}

	public String getName()
	{
		return albumName;
	}

	public Song getSong()
	{
	    return firstSong;
	}
	
	public String getSongScrollId()
	{
		return this.songScrollId;
	}

	public String getFirstLetter() {
		return albumFirstLetter;
	}	
	
	public String getYear() {
		return albumYear;
	}

	/**
	 * Artist does not override equals, so this is an identity check against the shared compilation
	 * artist instance.
	 */
	public boolean isCompilation()
	{
		return getArtist().equals(Library.sCompilationArtist);
	}

    public boolean isFirstInGroup() {
        return firstAlbumInGroup;
    }
    
    public boolean isMaximized() {
        return maximized;
    }
    
    public boolean isVisible(SongDisplayStyle style) {
        return true;
    }
	
    public void checkSetFirstSong(Song newSong) {
        
        if (firstSong==null) {
            //Nothing set, use this one
            firstSong = newSong;
            return;
        }
        
        //Keep the song that sorts first by track number and title
        String newValue = newSong.getTrackNumber4()+" "+newSong.getTitle();
        String oldValue = firstSong.getTrackNumber4()+" "+firstSong.getTitle();

        // This is a plain String comparison, so the track text decides first and the title only
        // breaks ties between equal track texts.
        if (newValue.compareTo(oldValue)<0) {
            firstSong = newSong;
        }
    }
    
	public void setFirstAlbumInGroup(boolean b) {
		firstAlbumInGroup = b;
	}
	
	public int getDisplay_TitleGravity() {
	    return Gravity.LEFT;
	}
	
	public CharSequence getDisplay_Title(FilterInfo fi)
	{
        // The three display getters share one cache. The first call with a new FilterInfo rebuilds
        // all three values, and later calls with an equal one reuse them. clearDisplayValueCache
        // sets filterInfo to null, so the next call rebuilds.
        if (!fi.equals(filterInfo)) {
            refreshDisplayCharSequences(fi);
        }
        return titleCharSequence1;
	}

	public CharSequence getDisplay_Title2(FilterInfo fi)
	{
        if (!fi.equals(filterInfo)) {
            refreshDisplayCharSequences(fi);
        }
        return titleCharSequence2;
	}
		
    public CharSequence getDisplay_YearStr(FilterInfo fi) {
        if (!fi.equals(filterInfo)) {
            refreshDisplayCharSequences(fi);
        }
        return yearStr;
    }
   
    private void refreshDisplayCharSequences(FilterInfo fi) {
        
        filterInfo = fi;
        
        SongDisplayStyle sds = fi.getDisplayStyle();
        
        String albumName;
        String albumYear;
        String artistName;

        String highlight = fi.getFilter();
        FilterMode filterMode = fi.getFilterMode();
        
        // Highlighting applies only with a non-empty filter in album or all mode. Otherwise the
        // name is HTML-escaped, so characters like < or & survive Html.fromHtml.
        if (!highlight.isEmpty() && (filterMode.equals(FilterMode.album)||filterMode.equals(FilterMode.all))) 
        {
            albumName = SettingsActivity.FindReplaceRed(getName(), highlight);  
        } else {
            albumName = TextUtils.htmlEncode(getName());
        }
        
        if (!highlight.isEmpty() && (filterMode.equals(FilterMode.artist)||filterMode.equals(FilterMode.all))) 
        {
            artistName = SettingsActivity.FindReplaceRed(this.getArtist().getName(), highlight);  
        } else {
            artistName = TextUtils.htmlEncode(this.getArtist().getName());
        }
        
        String title1 = "";
        String title2 = "";
        // Album-ordered styles put the bold album name first with the artist below; artist-ordered
        // styles swap them.
        switch(sds) {
        case AlbumsByDate:
        case AlbumsByName:
            title1 += "<b>"+albumName+"</b>";
            title2 += artistName;
            break;
        case ArtistsAlbumsByDate:
        case ArtistsAlbumsByName:
            title1 += "<b>"+artistName+"</b>";
            title2 += albumName;
            break;
        case Folders:
            // Folders lists use Folder headers, so reaching this case fails a JUnit assertion.
            Assert.assertTrue(false); //Should not happen
            break;
        default:
            Assert.assertTrue(false); //Should not happen
        }
        
        titleCharSequence1 = Html.fromHtml(title1);
        titleCharSequence2 = Html.fromHtml(title2);
        
        //Get album year value, with filtering
        highlight = fi.getFilter();
        filterMode = fi.getFilterMode();
        // An unhighlighted year is kept as a plain string and skips HTML parsing.
        if (!highlight.isEmpty() && (filterMode.equals(FilterMode.year)||filterMode.equals(FilterMode.all))) 
        {
            albumYear = SettingsActivity.FindReplaceRed(""+this.getYear(), highlight);
            this.yearStr = Html.fromHtml(albumYear);  
        } else {
            albumYear = ""+this.getYear();
            this.yearStr = albumYear;
        }        
    }

    public void clearDisplayValueCache() {
        filterInfo = null;
        titleCharSequence1 = null;
        titleCharSequence2 = null;
        yearStr = null;
    }

    //---------------------------------------------------------------------------------
    //SongListHeader interface
	
    @Override
    public ColorPair getColor() {
        return getArtist().getColorPair();
    }    

    @Override
    public ColorPair getColorPair(SongDisplayStyle sds) {
        
        ColorPair colorPair;
        
        switch(sds) {
        case AlbumsByDate:
            // Albums of the same year share a colour, and all unparsed years map to index 0.
            colorPair = ColorPair.fromIndex(albumYearInt);
            break;
        case AlbumsByName:
            colorPair = albumNameColorPair;
            break;
        case ArtistsAlbumsByDate:
            colorPair = artist.getColorPair();
            break;
        case ArtistsAlbumsByName:
            colorPair = artist.getColorPair();
            break;
        // Folders and any other style are rejected.
        default:
            throw new AssertionError("Unexpected displayStyle "+sds);
        }

        return colorPair;
    }

    //---------------------------------------------------------------------------------
	
	public static String GenerateKey(String album, String year, String artist)
	{
        // The key is album::year, and the artist is appended only when the album name is unknown
        // in any casing, so unknown albums from different artists stay separate. For example,
        // album Unknown, year 2001 and artist X give Unknown::2001::X, provided FixString keeps
        // those strings as they are.
        album = Library.FixString(album, "<unknown>", "<unknown>");
		
		StringBuilder sb = new StringBuilder();
		sb.append(album).append("::").append(Library.FixString(year, "?", "?"));
		if(album.equalsIgnoreCase("unknown") || album.equals("<unknown>")) {
			sb.append("::").append(artist);
		}
		return sb.toString();
	}

	

	
}
