package com.gartaren.songscroll3.hmi.main;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.R;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsAndListsTheSampleAlbums() {
        ListView list = (ListView) activity.findViewById(R.id.slf_songlist);
        assertEquals(4, list.getCount());
    }
}
