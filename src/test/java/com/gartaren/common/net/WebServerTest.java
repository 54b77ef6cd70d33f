/*
 * Each test starts a WebServer on a free port, registers one page or asset under a path, and
 * fetches it over a real HTTP connection. The server is stopped in a finally, so the port is freed
 * even when an assertion fails. The free port is found by binding a socket to port 0 and closing
 * it right away.
 */
package com.gartaren.common.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gartaren.common.net.server.FormBuilder;
import com.gartaren.common.net.server.WebServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    @Test
    public void servesARegisteredFormPageAfterAClientThatSentNothing() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WebServer server = new WebServer(port);
        // The form has one integer input n; the served page must show 5 as its value.
        server.registerString("form", new FormBuilder("post", "f", "/set").intInput("n", 5, 1, 9).toString());
        server.startServer();
        try {
            // A client that connects and closes without sending a request comes first; the server
            // must still answer the next one.
            new Socket("127.0.0.1", port).close();
            URLConnection connection = new URL("http://127.0.0.1:" + port + "/form").openConnection();
            // The timeouts make a server that never answers fail the test after 5 s instead of
            // blocking it.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                String page = new String(in.readAllBytes(), UTF_8);
                assertTrue(page, page.contains("value=\"5\""));
            }
        } finally {
            server.stopServer();
        }
    }

    @Test
    public void servesAnImageAssetWholeAndAsAnImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WebServer server = new WebServer(port);
        // Maps /logo to the PNG in the app's assets.
        server.registerAsset(context, "logo", "images/android-logo-mask.png");
        server.startServer();
        try {
            URLConnection connection = new URL("http://127.0.0.1:" + port + "/logo").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream();
                 InputStream asset = context.getAssets().open("images/android-logo-mask.png")) {
                // The type must come out as image/png, and the bytes must match the asset exactly,
                // so nothing is cut off or re-encoded.
                assertEquals("image/png", connection.getContentType());
                assertArrayEquals(asset.readAllBytes(), in.readAllBytes());
            }
        } finally {
            server.stopServer();
        }
    }
}
