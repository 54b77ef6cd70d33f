package com.gartaren.songscroll3.data.info;

import android.content.Context;
import android.provider.MediaStore.Audio;

import java.util.Map;

/**
 * The MediaStore's artist row, for the details screen.
 */
public class ArtistInfo {

    /**
     * Column name to value; empty when the MediaStore has no artist with this id.
     */
    public static Map<String, String> query(Context context, int androidArtistId) {
        // The id is passed as a bound argument. Only the first row the provider returns is used.
        return MediaQuery.queryValues(context, Audio.Artists.EXTERNAL_CONTENT_URI,
                Audio.Artists._ID + "=?", new String[]{Integer.toString(androidArtistId)});
    }
}
