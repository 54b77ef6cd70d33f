/*
 * Lists the app's icons, each holding up to four drawable resource ids: grey for light
 * backgrounds, white for dark backgrounds, a selected variant and a locked variant. getCode picks
 * between grey and white from a background color, and the other getters hand out the stored ids.
 */
package com.gartaren.songscroll3.hmi;

import com.gartaren.common.hmi.MatColor;
import com.gartaren.songscroll3.R;

public enum Icon {

    ARTIST(R.drawable.artist, R.drawable.artist_white, R.drawable.artist_orange, R.drawable.artist_locked),
    ALBUM(R.drawable.album, R.drawable.album_white, R.drawable.album_orange, R.drawable.album_locked),
    /**
     * A zero id means the icon has no such variant, so getSelected or getLocked return 0 for these
     * entries and callers must check before using the value as a resource.
     */
    STATS(R.drawable.stats, R.drawable.stats_white, 0, 0),
    EARTH(R.drawable.earth, R.drawable.earth_white, 0, 0),
    BLACKLIST(R.drawable.blacklist, R.drawable.blacklist_white, 0, 0),
    SEARCH(R.drawable.filter, R.drawable.filter_white, 0, 0),
    PLAYLIST(R.drawable.playlist, R.drawable.playlist_white, 0, 0),
    ART(R.drawable.albumart, R.drawable.albumart_white, 0, R.drawable.albumart_locked),
    FILE(R.drawable.filename, R.drawable.filename_white, 0, 0),
    TITLE(R.drawable.title, R.drawable.title_white, 0, 0),
    FOLDER(R.drawable.folder, R.drawable.folder_white, 0, 0),
    GENRE(R.drawable.genre, R.drawable.genre_white, 0, 0),
    YEAR(R.drawable.year, R.drawable.year_white, 0, 0),
    /**
     * FILENAME uses the same drawables as FILE.
     */
    FILENAME(R.drawable.filename, R.drawable.filename_white, 0, 0),
    ;

    private final int grey;
    private final int white;
    private final int selected;
    private final int locked;

    Icon(int grey, int white, int selected, int locked) {
        this.grey = grey;
        this.white = white;
        this.selected = selected;
        this.locked = locked;
    }

    /**
     * White is chosen when the background color reports itself as dark, and grey otherwise, so the
     * icon contrasts with what it is drawn on.
     */
    public int getCode(MatColor color) {
        return (color.isDark()) ? white : grey;
    }

    public int getLockedCode() {
        return locked;
    }

    public int getGrey() {
        return grey;
    }

    public int getWhite() {
        return white;
    }

    public int getSelected() {
        return selected;
    }

    public int getLocked() {
        return locked;
    }
}
