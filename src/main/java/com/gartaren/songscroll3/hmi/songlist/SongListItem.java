/*
 * Defines one row of the song list. Display text is built against a FilterInfo, and visibility
 * depends on the chosen SongDisplayStyle. The row exposes the song, album, artist and folder it
 * stands for, so callers such as touch handlers and view code can act on a row without knowing its
 * concrete type.
 */
package com.gartaren.songscroll3.hmi.songlist;

import com.gartaren.songscroll3.common.FilterInfo;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.ColorPair;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

public interface SongListItem {
    public ColorPair getColor();

    public CharSequence getDisplay_Title(FilterInfo filterInfo);

    public CharSequence getDisplay_Title2(FilterInfo filterInfo);

    public CharSequence getDisplay_YearStr(FilterInfo filterInfo);

    public boolean isVisible(SettingsActivity.SongDisplayStyle style);

    public Song getSong();

    public Album getAlbum();

    public Artist getArtist();

    public Folder getFolder();
}
