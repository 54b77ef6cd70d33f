/*
 * Sends media-button keys and a media-scanner-finished broadcast to the app's receivers and checks
 * how playback and the library respond. press delivers each key as a down and an up event
 * addressed straight to IntentReceiver. lockScreenMetadata reads, by reflection, the metadata the
 * service last applied to the platform's remote-control client. The scan test calls the manifest
 * receiver's onReceive itself and waits until the library lists the copied file.
 */
package com.gartaren.songscroll3.tools.mediabutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.host.AppHost;
import com.gartaren.songscroll3.tools.remotecontrol.RemoteControlClientCompat;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

public class IntentReceiverTest extends AppTest {

    @Test
    public void headsetKeysTogglePlayStopAndTheLockScreenShowsTheSong() throws Exception {
        // The first sorted song, started by its path through the DO_PLAYNEWSONG broadcast.
        Song song = PlayerService.getSortedSongs(false).get(0);
        activity.sendBroadcast(new Intent(Actions.DO_PLAYNEWSONG).putExtra("path", song.getPath()));
        waitFor(PlayerService::IsPlaying);

        // The headset hook key stops the playing song.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(PlayerService.IsPlaying());

        // a press within a second of the stop would skip to the next song ("bluetooth skip")
        AppHost.runUntil(() -> false, 1100);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(PlayerService.IsPlaying());
        // The same Song object resumes, not another song.
        assertSame(song, PlayerService.getSong());

        Bundle lockScreen = lockScreenMetadata();
        // The Bundle's keys are MediaMetadataRetriever's constants written as strings.
        assertEquals(song.getTitle(), lockScreen.getString("" + MediaMetadataRetriever.METADATA_KEY_TITLE));
        assertEquals(song.getArtist().getName(), lockScreen.getString("" + MediaMetadataRetriever.METADATA_KEY_ARTIST));
        assertEquals(song.getAlbum().getName(), lockScreen.getString("" + MediaMetadataRetriever.METADATA_KEY_ALBUM));

        // a key the receiver has no command for is ignored
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertTrue(PlayerService.IsPlaying());
    }

    @Test
    public void theEndOfAMediaScanReloadsTheLibrary() throws Exception {
        // A copy of the m4a song in a new folder, indexed by the media scanner, so the library
        // gains a new path.
        File copy = new File(music, "Copies/Night Bus.m4a");
        copy.getParentFile().mkdirs();
        Files.copy(new File(music, "Leo Marsh/Demo Tape/04 Night Bus.m4a").toPath(), copy.toPath());
        MediaScannerConnection.scanFile(activity, new String[] { copy.getPath() }, null, null);

        // as the system delivers it to the manifest's receivers (Robolectric's own delivery drops
        // the filters' data schemes, so an intent with a uri would reach no one)
        Intent finished = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(music));
        // The manifest must declare exactly one receiver for this action and file uri.
        List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(finished, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(activity.getApplicationContext(), finished);
        // The copy's path resolves once the receiver's reload has run.
        waitFor(() -> PlayerService.getSong(copy.getPath()) != null);
    }

    /** A key press as the system hands it to the media button receiver: down, then up. */
    private void press(int keyCode) throws Exception {
        // Each event is sent as an explicit broadcast to IntentReceiver's component.
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(activity, IntentReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        // Lets the main looper deliver both broadcasts before the caller checks playback.
        idle();
    }

    /** What the service last applied to the platform's lock-screen client. */
    private static Bundle lockScreenMetadata() throws Exception {
        // Neither the service's field nor the platform client's mMetadata is public, so both are
        // read through setAccessible.
        Field field = PlayerService.class.getDeclaredField("remoteControlClient");
        field.setAccessible(true);
        Object client = ((RemoteControlClientCompat) field.get(PlayerService.getContext())).getActualRemoteControlClientObject();
        Field metadata = client.getClass().getDeclaredField("mMetadata");
        metadata.setAccessible(true);
        return (Bundle) metadata.get(client);
    }
}
