/*
 * Checks that DownloadRsp.Create leaves out a song whose lyrics fail URL decoding and keeps the
 * other songs.
 */
package com.gartaren.songscroll3.tools.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRspTest {

    @Test
    public void aSongWhoseLyricsDoNotDecodeIsSkipped() {
        // "100%" ends in an incomplete escape and fails to decode; "la+la%0A" decodes to "la la\n"
        // and is the one song kept.
        DownloadRsp rsp = DownloadRsp.Create("<getlyricsv1><serverRsp>2 found</serverRsp><songs>"
                + song("100%") + song("la+la%0A") + "</songs></getlyricsv1>");
        assertEquals(1, rsp.Songs.size());
        assertEquals("la la\n", rsp.Songs.get(0).Lyrics);
    }

    /**
     * One song element with fixed tags and the given encoded lyrics.
     */
    private static String song(String lyrics) {
        return "<song><artist>Anna Berg</artist><album>Harbour Songs</album><title>Low Tide</title>"
                + "<duration>180</duration><hastiming>0</hastiming><songscrolllyrics>" + lyrics
                + "</songscrolllyrics><date>2014-01-01</date></song>";
    }
}
