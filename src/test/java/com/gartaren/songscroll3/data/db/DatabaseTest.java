package com.gartaren.songscroll3.data.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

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
        database.getAlbumArtTable().addRow(new RAlbumArt(7, uri));
        database.close();

        Database reopened = new Database(context);
        RAlbumArt row = (RAlbumArt) reopened.getAlbumArtTable().queryRow("7");
        assertEquals(uri, row.getUri());
        reopened.close();
    }
}
