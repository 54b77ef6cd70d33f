/*
 * PingService listens for one broadcast action and records it. The test builds the service with
 * Robolectric and makes the shadow application hand that service's binder to any bind for its
 * component. It then binds through MServiceConnection and sends the broadcast. After one idle of
 * the main looper, the observer must be connected, the connection must return the very same
 * service instance, and the service must have received the action.
 */
package com.gartaren.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    public static class PingService extends MService {
        /**
         * Set by handleBroadcast; it stays null until the broadcast arrives.
         */
        String received;

        @Override
        protected void registerIntents(IntentFilter intentFilter) {
            intentFilter.addAction("test.PING");
        }

        @Override
        protected void handleBroadcast(Intent intent) {
            received = intent.getAction();
        }
    }

    @Test
    public void connectionHandsOverTheServiceThatGetsItsBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        PingService service = Robolectric.buildService(PingService.class).create().get();
        // Registering the service's own binder for this component lets the connection's bind reach
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PingService.class),
                service.onBind(null));
        // An array, so the anonymous observer can change it.
        boolean[] connected = {false};
        MServiceConnection connection = new MServiceConnection(PingService.class, app, new MServiceConnection.Observer() {
            public void handleServiceConnected() {
                connected[0] = true;
            }
            public void handleServiceDisconnected() {
                connected[0] = false;
            }
        });
        app.sendBroadcast(new Intent("test.PING"));
        // One idle delivers both the connection callback and the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);
        assertSame(service, connection.getService());
        assertEquals("test.PING", service.received);
        // Unbinds before the service is destroyed.
        connection.unbind(app);
        service.onDestroy();
    }
}
