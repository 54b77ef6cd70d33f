/*
 * Checks two lyrics behaviours on Robolectric without launching the app: how a LyricLine cleans up
 * its text and reads its time tag, and how LyricsAdapter trims the connected EditText when the
 * text shrinks on update.
 */
package com.gartaren.songscroll3.hmi.lyrics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    @Test
    public void linesLoseTrailingPunctuationAndKeepOddTimeTagsAsText() {
        assertEquals("Hello, world", new LyricLine("Hello, world,").toString());
        assertEquals("The end", new LyricLine("The end.").toString());
        // An empty bracket pair yields no time offset, reported as -1.
        assertEquals(-1, new LyricLine("[]la la").getTimeOffset());
        // An eleven-digit tag is not taken as a time and stays in the line's text unchanged.
        assertEquals("[12345678901] la", new LyricLine("[12345678901] la").toString());
    }

    @Test
    public void textThatShrinksOnUpdateKeepsTheCursorInside() {
        Context context = RuntimeEnvironment.getApplication();
        LyricsAdapter adapter = new LyricsAdapter(context);
        EditText edit = new EditText(context);
        adapter.connect(new ListView(context), edit);
        edit.setText("la\n\n\n");
        // Offset 5 is the end of the five-character text; the update cuts it to "la\n", three
        // characters, so the old cursor would lie past the end, and the test passes only if the
        // update does not fail on it.
        edit.setSelection(5);
        adapter.updateFromEditText();
        assertEquals("la\n", edit.getText().toString());
    }
}
