/*
 * Runs Id3Editor's background tag edits on one song and reads the file back with jaudiotagger to
 * see what was written. Each test starts the thread with a map of one field, then waits until
 * EditInProgress turns false before reading the file.
 */
package com.gartaren.songscroll3.tools.id3;

import static org.junit.Assert.assertEquals;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.data.Song;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;

import java.io.File;
import java.util.Collections;

public class Id3EditorTest extends AppTest {

    @Test
    public void genreEditReachesTheId3v1Tag() throws Exception {
        Song lowTide = null;
        for (Song song : PlayerService.getSortedSongs(true)) {
            if (song.getTitle().equals("Low Tide")) lowTide = song;
        }
        // The file is an mp3, read back below as MP3File; the new genre must also reach its ID3v1
        // tag.
        Id3Editor.StartId3Thread(Collections.singletonList(lowTide), Collections.singletonMap(FieldKey.GENRE, "Blues"));
        waitFor(() -> !Id3Editor.EditInProgress());

        MP3File file = (MP3File) AudioFileIO.read(new File(lowTide.getPath()));
        assertEquals("Blues", file.getID3v1Tag().getFirst(FieldKey.GENRE));
    }

    @Test
    public void clearingTheTrackOfAnM4aDeletesIt() throws Exception {
        // Looked up by path, as the m4a file of that name.
        Song nightBus = PlayerService.getSong(new File(music, "Leo Marsh/Demo Tape/04 Night Bus.m4a").getPath());
        // An empty value for the track field clears it, so reading it back gives an empty string.
        Id3Editor.StartId3Thread(Collections.singletonList(nightBus), Collections.singletonMap(FieldKey.TRACK, ""));
        waitFor(() -> !Id3Editor.EditInProgress());

        assertEquals("", AudioFileIO.read(new File(nightBus.getPath())).getTag().getFirst(FieldKey.TRACK));
    }
}
