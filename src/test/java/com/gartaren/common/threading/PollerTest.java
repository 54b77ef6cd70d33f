/*
 * Runs a poller with a period of 100 on the paused main looper and counts its polls. 350 ms of
 * looper time must give 3, so the first poll comes one period after start (at 100, 200 and 300).
 * After stop, another 500 ms must add none.
 */
package com.gartaren.common.threading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PollerTest {

    @Test
    public void pollsEveryPeriodUntilStopped() {
        int[] polls = {0};
        Poller poller = new Poller(100) {
            @Override
            protected void onPoll() {
                polls[0]++;
            }
        };
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        poller.start();
        looper.idleFor(Duration.ofMillis(350));
        assertEquals(3, polls[0]);
        poller.stop();
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(3, polls[0]);
    }
}
