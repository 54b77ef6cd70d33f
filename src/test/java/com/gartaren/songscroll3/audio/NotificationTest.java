/*
 * Starts a song and takes the first notification the service posted. It inflates that
 * notification's remote layout with apply, so its skip and stop buttons can be clicked like real
 * views. Skip must move on to the album's next song, and stop must end playback.
 */
package com.gartaren.songscroll3.audio;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest extends AppTest {

    @Test
    public void notificationButtonsSkipAndStop() throws Exception {
        // The album row is tapped first so its songs are listed, then the song itself.
        tap(row("Northern Lights"));
        tap(row("First Snow"));
        waitFor(() -> PlayerService.IsPlaying());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        View controls = notification.contentView.apply(activity, null);

        controls.findViewById(R.id.but_notifskip).performClick();
        waitFor(() -> "Polar Night".equals(PlayerService.getSong().getTitle()));
        controls.findViewById(R.id.but_notifstop).performClick();
        idle();
        assertFalse(PlayerService.IsPlaying());
    }
}
