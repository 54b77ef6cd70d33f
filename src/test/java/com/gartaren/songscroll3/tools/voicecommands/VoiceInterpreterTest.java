/*
 * Checks that a random-artist or random-album voice command with no name after it sends the
 * matching play-random broadcast.
 */
package com.gartaren.songscroll3.tools.voicecommands;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceInterpreterTest {

    @Test
    public void aBareRandomArtistOrAlbumPlaysARandomOne() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceInterpreter.HandleCommand("Play random artist", app);
        VoiceInterpreter.HandleCommand("random album", app);

        // The application's recorded broadcasts, in sending order; the play actions are expected
        // at indices 1 and 3.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("DO_PLAYRANDOMARTIST", sent.get(1).getAction());
        assertEquals("DO_PLAYRANDOMALBUM", sent.get(3).getAction());
    }
}
