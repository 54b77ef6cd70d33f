package com.gartaren.songscroll3.data.info;

import android.content.Context;
import android.provider.MediaStore.Audio;

import java.util.Map;

/**
 * The MediaStore's album row, for the details screen.
 */
public class AlbumInfo {

    /**
     * Column name to value; empty when the MediaStore has no album with this id.
     */
    public static Map<String, String> query(Context context, int androidAlbumId) {
        // The id is bound as an argument rather than pasted into the selection. Only the first
        // matching row is read.
        return MediaQuery.queryValues(context, Audio.Albums.EXTERNAL_CONTENT_URI,
                Audio.Albums._ID + "=?", new String[]{Integer.toString(androidAlbumId)});
    }
}
