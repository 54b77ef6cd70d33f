/*
 * Checks that ASyncHttpRequest reports failure when a response body ends before its declared
 * length, using the JDK's HttpServer on the loopback address. The result reaches the callback
 * through the main looper, so the test idles the looper in a loop until a result arrives.
 */
package com.gartaren.songscroll3.tools.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ASyncHttpRequestTest {

    @Test
    public void aBodyCutShortIsNoSuccess() throws Exception {
        // a local server that promises 100 bytes and closes after 5
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The headers declare a 100-byte body, but only the 5 bytes of "lyric" follow before the
        // exchange closes.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("lyric".getBytes());
            exchange.close();
        });
        server.start();
        try {
            AtomicReference<ASyncHttpRequest.Result> result = new AtomicReference<>();
            // The anonymous subclass keeps the result handed to its callback.
            new ASyncHttpRequest() {
                @Override
                public void onHttpRspRcvd(Result r) {
                    result.set(r);
                }
            }.get("http://127.0.0.1:" + server.getAddress().getPort() + "/", 5000);
            // Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
            // a posted callback can run.
            for (int i = 0; i < 1000 && result.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A short body gives a result that is not OK and carries no content.
            assertFalse(result.get().OK());
            assertNull(result.get().Content);
        } finally {
            // Port 0 let the system pick a free port, read back for the url; the server is stopped
            // at once, even when an assertion fails.
            server.stop(0);
        }
    }
}
