/*
 * Stores an album art URI for album id 7 through a Library on one Database, then closes it. It
 * reads the URI back through a new Database on the same context, which shows the value reached
 * storage and was not only held in memory. The Album read back carries the same id 7.
 */
package com.gartaren.songscroll3.data.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void albumArtUriIsKeptAcrossANewDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/art/cover.jpg");
        Database database = new Database(context);
        new Library(database).setAlbumArtUri(7, uri);
        database.close();

        Database reopened = new Database(context);
        assertEquals(uri, new Library(reopened).getAlbumArtUri(new Album("Static", "2008", 7, "Static::2008")));
        reopened.close();
    }
}
