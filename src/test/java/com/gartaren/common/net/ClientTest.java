/*
 * Each test starts a fresh JDK HTTP server on the loopback address and lets one of the client
 * classes talk to it. It then waits for the answer through await, which pumps the Robolectric main
 * looper so that callbacks queued there can run. Results go into AtomicReferences set from those
 * callbacks, so a null value means no callback arrived in time. Failure callbacks store text too,
 * so a failure shows in the assertion message instead of as a timeout. The server is stopped after
 * every test so its port is released.
 */
package com.gartaren.common.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gartaren.common.net.client.AsyncDownload;
import com.gartaren.common.net.client.AsyncFileDownload;
import com.gartaren.common.net.client.AsyncStringDownload;
import com.gartaren.common.net.client.UrlBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloads and requests against a local server that answers /big with 10,000 bytes, /none with
 * 204 and no body, and anything else with "method uri body".
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    /**
     * Gives the file download a scratch directory that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, handed to the download classes as their context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * The port the server really bound, read in startServer because the server asks for port 0.
     */
    private int port;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // binding to loopback keeps the server off outside interfaces.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context receives every path, so this one handler answers /big, /none and all
        // others.
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/none")) {
                // A length of -1 sends the 204 with no body at all, which the PUT and DELETE test
                // relies on to see null content.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            // The echo uses the raw request URI, so the query stays in it: a GET of /?q=1 with no
            // body yields "GET /?q=1 " with a trailing space.
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // For /big the body is 10000 zero bytes instead of the echo.
            byte[] body = exchange.getRequestURI().getPath().equals("/big") ? new byte[10000] : echo.getBytes(UTF_8);
            // Sending the exact length makes the response fixed-length, so the client can tell
            // when all 10000 bytes have come.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until the callbacks have set ref, for at most 10 s. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Idles and sleeps in turns: the work itself runs on other threads, and only its posted
        // callbacks need the looper. A reference that is never set returns null.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    @Test
    public void stringDownloadOfABuiltUrlWithoutAPath() throws Exception {
        AtomicReference<String> content = new AtomicReference<>();
        // The builder gets no path; the expected echo shows the request arrived for /, so the
        // empty path is sent as the root.
        String url = new UrlBuilder().setHost("127.0.0.1").setPort(port).addQuery("q", "1").buildUrl();
        new AsyncStringDownload(url, context, new AsyncStringDownload.Observer() {
            public void onDownloadProgressChanged(AsyncStringDownload download, int percent) {}
            // A failure is stored as text so the assertion prints the error instead of comparing
            // against null.
            public void onDownloadFailed(AsyncStringDownload download, AsyncDownload.AsyncDownloadError error) {
                content.set("failed " + error);
            }
            public void onDownloadComplete(AsyncStringDownload download, String text) {
                content.set(text);
            }
        }).begin();
        // The trailing space is the empty GET body after the echo's last separator.
        assertEquals("GET /?q=1 ", await(content));
    }

    @Test
    public void fileDownloadIsWholeOnDiskAtItsCompletion() throws Exception {
        // A response cache whose close takes 300 ms makes the download's input close slowly, so
        // a completion posted before the file is closed is seen while its last bytes are unwritten.
        ResponseCache.setDefault(new ResponseCache() {
            // Returning null means nothing is served from the cache, so every request reaches the
            // server.
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                return null;
            }
            // Offering a cache request for every response routes each body through the
            // slow-closing stream below.
            public CacheRequest put(URI uri, URLConnection connection) {
                return new CacheRequest() {
                    public OutputStream getBody() {
                        return new OutputStream() {
                            // The copied bytes are thrown away; only the delay on close matters.
                            public void write(int b) {}
                            public void close() {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    // Restores the interrupt flag that the sleep cleared, so the
                                    // thread still sees it.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        };
                    }
                    public void abort() {}
                };
            }
        });
        // The finally resets the process-wide default cache, which would otherwise slow every
        // later connection in the JVM.
        try {
            AtomicReference<String> length = new AtomicReference<>();
            // The file goes into a subfolder d that the test never creates.
            new AsyncFileDownload("http://127.0.0.1:" + port + "/big", new File(tmp.getRoot(), "d/big"), context,
                    new AsyncFileDownload.Observer() {
                public void onDownloadProgressChanged(AsyncFileDownload download, int percent) {}
                public void onDownloadFailed(AsyncFileDownload download, AsyncDownload.AsyncDownloadError error) {
                    length.set("failed " + error);
                }
                public void onDownloadComplete(AsyncFileDownload download, File file) {
                    // The length is read at the moment of completion, so a file still being
                    // written reports fewer than 10000 bytes.
                    length.set(file.length() + " bytes");
                }
            }).begin();
            assertEquals("10000 bytes", await(length));
        } finally {
            ResponseCache.setDefault(null);
        }
    }

    @Test
    public void postSendsItsParamsAndDeliversTheAnswer() throws Exception {
        // The Result is compared through its toString, which spells out status, message and
        // content.
        AtomicReference<ASyncHttpRequest.Result> result = new AtomicReference<>();
        // Posts one form parameter whose value has a space; the expected echo shows it arrives
        // encoded as n=v+w.
        new ASyncHttpRequest() {
            @Override
            public void onHttpRspRcvd(Result r) {
                result.set(r);
            }
        }.post("http://127.0.0.1:" + port + "/p", null,
                Collections.singletonList(new ASyncHttpRequest.Param("n", "v w")), 5000);
        // String.valueOf turns a missing result into "null", so the failure message stays
        // readable.
        assertEquals("Result [StatusCode=200, Message=OK, Content=POST /p n=v+w]", String.valueOf(await(result)));
    }

    @Test
    public void putAndDeleteAnsweredWithoutABodyDeliverTheirStatus() throws Exception {
        AtomicReference<ASyncHttpRequest.Result> put = new AtomicReference<>();
        AtomicReference<ASyncHttpRequest.Result> delete = new AtomicReference<>();
        // /none answers 204 without a body for every method.
        String url = "http://127.0.0.1:" + port + "/none";
        new ASyncHttpRequest() {
            @Override
            public void onHttpRspRcvd(Result r) {
                put.set(r);
            }
        }.put(url, null, null, 5000);
        // Both requests are started before either is awaited, so they can run at the same time.
        new ASyncHttpRequest() {
            @Override
            public void onHttpRspRcvd(Result r) {
                delete.set(r);
            }
        }.delete(url, null, 5000);
        // Content=null shows that a response without a body is delivered as null, not as an empty
        // string.
        assertEquals("Result [StatusCode=204, Message=No Content, Content=null]", String.valueOf(await(put)));
        assertEquals("Result [StatusCode=204, Message=No Content, Content=null]", String.valueOf(await(delete)));
    }
}
