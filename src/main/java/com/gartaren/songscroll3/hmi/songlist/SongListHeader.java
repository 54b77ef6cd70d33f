/*
 * Declares the extra display data for a song-list header row: a color pair per display style,
 * title gravity, and first-in-group flag.
 */
package com.gartaren.songscroll3.hmi.songlist;

import com.gartaren.songscroll3.hmi.ColorPair;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

public interface SongListHeader extends SongListItem {
    public ColorPair getColorPair(SettingsActivity.SongDisplayStyle style);

    public int getDisplay_TitleGravity();

    public boolean isFirstInGroup();
}
