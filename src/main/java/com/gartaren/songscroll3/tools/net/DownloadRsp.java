/*
 * Parses a lyrics download reply into a DownloadRsp holding the server message and a list of
 * songs, finding elements with regular expressions rather than an XML parser. Create locates the
 * getlyricsv1 element and Parse_getlyricsv1 pulls serverRsp and songs from it. Each song element
 * yields one DownloadSong once all seven of its fields pass StrOK, its duration parses as an
 * integer and its lyrics URL-decode. A song that fails any check is logged and skipped, while a
 * missing wrapper, serverRsp, songs or song element makes the whole result null. The private
 * constructor leaves Create as the only way to get an instance.
 */
package com.gartaren.songscroll3.tools.net;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class DownloadRsp {

    public String ServerRsp;

    public ArrayList<DownloadSong> Songs = new ArrayList<DownloadSong>();


    /**
     * A plain holder for one parsed song. Artist, album, title and lyrics must be non-null, which
     * is checked with JUnit assertions, while date is not checked.
     */
    static public class DownloadSong {

        public String Artist;
        public String Album;
        public String Title;
        public int Duration;
        public boolean HasTiming;
        public String Lyrics;
        public String Date;

        public DownloadSong(String artist, String album, String title, int duration,
                            boolean hasTiming, String lyrics, String date)
        {
            Assert.assertNotNull(artist);
            Assert.assertNotNull(album);
            Assert.assertNotNull(title);
            Assert.assertNotNull(lyrics);

            Artist = artist;
            Album = album;
            Title = title;
            Duration = duration;
            HasTiming = hasTiming;
            Lyrics = lyrics;
            Date = date;
        }
    }


    /**
     * Returns null when rspContent has no getlyricsv1 element or its inner parse fails, so callers
     * must check for null.
     */
    public static DownloadRsp Create(String rspContent)
    {
        DownloadRsp rsp = null;

        // Parse the response

        String xmlMain = ParseXml("getlyricsv1", rspContent);

        if (xmlMain != null)
            rsp = Parse_getlyricsv1(xmlMain);
        else
            i("Failed to parse getlyricsv1");

        return rsp;
    }

    /**
     * Returns the text between the first matching pair of opening and closing tags, or null if
     * there is none. Group 1 captures any attributes in the opening tag and group 2 the content,
     * so "<artist id=\"1\">Abba</artist>" gives "Abba". The lazy quantifiers stop at the nearest
     * closing tag, and DOTALL lets the content span lines.
     */
    private static String ParseXml(String tag, String content) {

        String xml = null;

        String openTag = "<" + tag + "(.*?)>";
        String closeTag = "</" + tag + ">";

        Pattern pattern = Pattern.compile(openTag + "(.*?)" + closeTag, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);

        if (matcher.find())
            xml = matcher.group(2);

        return xml;
    }


    /**
     * Uses the same pattern as ParseXml but collects the content of every match in order. It
     * returns null rather than an empty list when nothing matches, and Parse_getlyricsv1 treats
     * that as a parse failure.
     */
    private static ArrayList<String> ParseXmlMultiple(String tag, String content) {

        ArrayList<String> xml = null;

        String openTag = "<" + tag + "(.*?)>";
        String closeTag = "</" + tag + ">";

        String reg = openTag + "(.*?)" + closeTag;

        Pattern pattern = Pattern.compile(reg, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);

        while(matcher.find()) {
            if (xml == null)
                xml = new ArrayList<String>();

            xml.add(matcher.group(2));
        }

        return xml;
    }


    private static DownloadRsp Parse_getlyricsv1(String xml)
    {
        DownloadRsp rsp = null;

        String xmlServerRsp = ParseXml("serverRsp", xml);

        if (xmlServerRsp == null) {
            e("failed to parse serverRsp");
        }
        else {
            String xmlSongs = ParseXml("songs", xml);

            if (xmlSongs == null) {
                e("failed to parse songs");
            }
            else {
                rsp = new DownloadRsp(); // At least serverRsp was parsed

                rsp.ServerRsp = xmlServerRsp;

                // Allow empty songs list
                if (!xmlSongs.replaceAll("\n", "").replaceAll("\n", "").trim().isEmpty()) {

                    // Non-blank songs content must hold at least one song element; otherwise the
                    // whole reply is rejected below.
                    ArrayList<String> xmlSongEls = ParseXmlMultiple("song", xmlSongs);

                    if (xmlSongEls == null) {
                        e("failed to parse song");
                        rsp = null;
                    }
                    else {
                        for (String xmlSongEl : xmlSongEls) {
                            String xmlArtist = ParseXml("artist", xmlSongEl);
                            String xmlAlbum = ParseXml("album", xmlSongEl);
                            String xmlTitle = ParseXml("title", xmlSongEl);
                            String xmlDuration = ParseXml("duration", xmlSongEl);
                            String xmlHasTiming = ParseXml("hastiming", xmlSongEl);
                            String xmlLyrics = ParseXml("songscrolllyrics", xmlSongEl);
                            String xmlDate = ParseXml("date", xmlSongEl);

                            if (StrOK(xmlArtist) && StrOK(xmlAlbum) && StrOK(xmlTitle) &&
                                    StrOK(xmlDuration) && StrOK(xmlHasTiming) && StrOK(xmlLyrics) &&
                                    StrOK(xmlDate)) {
                                Integer duration;

                                try
                                {
                                    // The text is parsed as it stands, so "215" works, but " 215"
                                    // or "3:35" throws and the song is skipped.
                                    duration = Integer.valueOf(xmlDuration);
                                }
                                catch (Exception e)
                                {
                                    duration = null;
                                }

                                if (duration == null) {
                                    e("Failed to convert duration: " + xmlDuration);
                                    continue; // skip to the next song
                                }

                                // Only the value 1, after trimming, means the song has timing;
                                // "0", "yes" or anything else gives false.
                                boolean hastiming = xmlHasTiming.trim().equals("1");

                                String lyrics = null;

                                try {
                                    // Lyrics arrive form-encoded, so "%C3%A9" decodes to é and "+"
                                    // to a space. A malformed escape such as "%G1" throws
                                    // IllegalArgumentException, and the song is skipped.
                                    lyrics = URLDecoder.decode(xmlLyrics, "UTF-8");
                                }
                                catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                    e("Failed to decode lyrics");
                                    continue; // skip to the next song
                                }

                                // Artist, album, title and date are stored exactly as found,
                                // including any surrounding whitespace.
                                rsp.Songs.add(new DownloadSong(xmlArtist, xmlAlbum, xmlTitle,
                                        duration, hastiming, lyrics, xmlDate));
                            }
                            else {
                                e("Failed to parse song:" + xmlSongEl);
                            }
                        }
                    }
                }
            }
        }

        return rsp;
    }


    /**
     * Returns true when s is non-null and contains a character other than whitespace, so "\r\n  "
     * is rejected. Null or blank strings are logged at error level.
     */
    private static boolean StrOK(String s)
    {
        boolean ok = true;

        if (s == null) {
            ok = false;
        }
        else {
            String stripped = s.replaceAll("\r", "");
            stripped = stripped.replaceAll("\n", "");

            if (stripped.trim().isEmpty())
                ok = false;
        }

        if (!ok)
            e("string not ok: " + (s == null ? "<null>" : s));

        return ok;
    }


    private static void i(String msg)
    {
        Log.i("DownloadRsp", msg);
    }


    /**
     * Error-level logging used for every parse failure, while i is used only for the top-level
     * failure in Create.
     */
    private static void e(String msg)
    {
        Log.e("DownloadRse", msg);
    }


    private DownloadRsp()
    {
    }
}
