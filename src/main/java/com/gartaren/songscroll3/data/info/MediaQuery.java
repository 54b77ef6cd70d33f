package com.gartaren.songscroll3.data.info;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Genres;

import com.gartaren.common.log.Logger;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queries and deletes on Android's MediaStore audio tables.
 */
public class MediaQuery {
    private static final Logger L = new Logger(MediaQuery.class);

    /**
     * Removes the song's row from the MediaStore; the file itself stays.
     */
    public static int deleteSong(Context context, int songId) {
        // Bound argument. Returns the number of rows removed, which is 0 when no song has this id.
        int count = context.getContentResolver().delete(Audio.Media.EXTERNAL_CONTENT_URI,
                Audio.Media._ID + "=?", new String[]{Integer.toString(songId)});
        L.v("deleteSong " + songId + ": " + count + " deleted");
        return count;
    }

    /**
     * The where text goes to the provider as it is, with no arguments.
     */
    public static int delete(Context context, Uri uri, String where) {
        // The caller writes where in full and quotes any values in it itself. A null where applies
        // to every row of the uri.
        int count = context.getContentResolver().delete(uri, where, null);
        L.v("delete " + uri + " " + where + ": " + count + " deleted");
        return count;
    }

    /**
     * The album's art file as a file:// Uri, or null when the album has none.
     */
    public static Uri GetAlbumArtUri(Context context, int androidAlbumId) {
        Uri uri = null;
        // Fetches only the ALBUM_ART column. A null cursor or no matching row leaves the result
        // null.
        Cursor cursor = context.getContentResolver().query(Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{Audio.Albums.ALBUM_ART}, Audio.Albums._ID + "=?",
                new String[]{Integer.toString(androidAlbumId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // An empty path counts as no art, the same as a null one.
                if (path != null && !path.isEmpty()) uri = Uri.fromFile(new File(path));
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * A cursor of genre id and name, in that column order; the caller closes it.
     */
    public static Cursor getGenres(Context context) {
        return context.getContentResolver().query(Genres.EXTERNAL_CONTENT_URI,
                new String[]{Genres._ID, Genres.NAME}, null, null, null);
    }

    /**
     * Every non-null column of the first matching row, by column name in the provider's order;
     * empty when nothing matches.
     */
    static Map<String, String> queryValues(Context context, Uri uri, String selection, String[] selectionArgs) {
        Map<String, String> values = new LinkedHashMap<>();
        // A null projection asks the provider for all of its columns.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read, even when several match.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String value = cursor.getString(i);
                    // Null columns are left out, so a key is present only when it has a value.
                    if (value != null) values.put(cursor.getColumnName(i), value);
                }
            }
            cursor.close();
        }
        return values;
    }
}
