/*
 * Groups songs under a storage folder for the song list, showing the path with a known storage
 * prefix removed and highlighting filter matches. Like Album, it remembers the earliest song given
 * to checkSetFirstSong and uses that song's colour for getColor. It caches the rendered title
 * until it is called with a different FilterInfo or the cache is cleared. It has no album, artist,
 * second title line or year.
 */
package com.gartaren.songscroll3.data;

import android.text.Html;
import android.view.Gravity;

import com.gartaren.songscroll3.common.FilterInfo;
import com.gartaren.songscroll3.hmi.ColorPair;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.FilterMode;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.SongDisplayStyle;
import com.gartaren.songscroll3.hmi.songlist.SongListHeader;

public class Folder implements SongListHeader {

    /**
     * Only the first listed prefix that the path starts with is removed. For example,
     * /storage/emulated/0/Music/Rock is shown as Music/Rock, while other paths stay unchanged.
     */
    public Folder(String folderPath) {
        mFolderPathFull = folderPath;
        mFolderPath = folderPath;
        
        //Strip off prefix
        for(String rem : sRemovePrefixes) {
            if (mFolderPath.indexOf(rem)==0) {
                mFolderPath = mFolderPath.replaceFirst(rem, "");
                break;
            }
        }
    }

    /**
     * Fixed colour for every folder header in Folders lists.
     */
    private ColorPair colorPair = ColorPair.BlueReserved; 
    
    private String mFolderPathFull;
    private String mFolderPath; //Path with the storage prefix removed, for display

    private boolean mIsMaximized = false;
    private Song firstSong;
    
    //Cache the last FilterInfo passed to getDisplay_Title()
    FilterInfo filterInfo;
    /**
     * Valid only while filterInfo equals the FilterInfo passed in; clearDisplayValueCache nulls
     * both fields to force a rebuild.
     */
    CharSequence titleCharSequence;

    @Override
    public Album getAlbum() {
        return null;
    }

    @Override
    public Artist getArtist() {
        return null;
    }

    @Override
    public ColorPair getColor() { 
        // At least one song must have been passed to checkSetFirstSong before this is called.
        return firstSong.getColor();
    }

    @Override
    public ColorPair getColorPair(SongDisplayStyle displayStyle) {
        
        // Folder headers only belong in Folders lists, so any other style throws.
        if (displayStyle!=SongDisplayStyle.Folders) {
            throw new AssertionError();
        }
        
        return colorPair;
    }

    @Override
    public Song getSong() {
        return firstSong;
    }

    @Override
    public Folder getFolder() {
        return this;
    }
    
    public Song getFirstSong() {
        return firstSong;
    }

    public void checkSetFirstSong(Song newSong) {
        
        if (firstSong==null) {
            //Nothing set, use this one
            firstSong = newSong;
            return;
        }
        
        //Keep the song that sorts first by filename
        String newValue;
        String oldValue;
        newValue = newSong.getFilename();
        oldValue = firstSong.getFilename();

        // String.compareTo is case-sensitive on character codes, so B.mp3 sorts before a.mp3.
        if (newValue.compareTo(oldValue)<0) {
            firstSong = newSong;
        }
    }
    
    public CharSequence getDisplay_Title(FilterInfo fi) {
        if (!fi.equals(filterInfo)) {
            refreshDisplayCharSequences(fi);
        }
        return titleCharSequence;
    }

    @Override
    public CharSequence getDisplay_Title2(FilterInfo fi) {
        return null;
    }

    @Override
    public CharSequence getDisplay_YearStr(FilterInfo fi) {
        return "";
    }

    private void refreshDisplayCharSequences(FilterInfo fi) {
        
        filterInfo = fi;
        
        String folderName;
        String highlight = fi.getFilter();
        FilterMode filterMode = fi.getFilterMode();

        // Highlighting applies only with a non-empty filter in folder or all mode.
        if (!highlight.isEmpty() && (filterMode.equals(FilterMode.folder)||filterMode.equals(FilterMode.all))) 
        {
            folderName = SettingsActivity.FindReplaceRed(mFolderPath, highlight);  
            titleCharSequence = Html.fromHtml(folderName);
        } else {
            folderName = mFolderPath;
            // Without highlighting, the path is used directly as text and is not parsed as HTML.
            titleCharSequence = folderName;
        }
    }

    public void clearDisplayValueCache() {
        filterInfo = null;
        titleCharSequence = null;
    }    
    
    @Override
    public boolean isFirstInGroup() {
        return false;
    }

    @Override
    public int getDisplay_TitleGravity() {
        return Gravity.LEFT;
    }

    @Override
    public boolean isVisible(SongDisplayStyle displayStyle) {
        return true;
    }

    public boolean isMaximized() {
        return mIsMaximized;
    }
    
    public void setMaximized(boolean b) {
        mIsMaximized = b;
    }
    
    public String getPath() {
        return mFolderPath;
    }

    public String getPathFull() {
        return mFolderPathFull;
    }

    /**
     * The constructor checks these prefixes in this order. A path matches at most one of them
     * because none is a prefix of another.
     */
    static String[] sRemovePrefixes = {"/storage/emulated/0/",
            "/storage/emulated/legacy/","/storage/sdcard0/"};

}
