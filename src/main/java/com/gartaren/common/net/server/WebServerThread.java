/*
 * Runs a blocking HTTP server loop on its own thread over a server socket opened by create. Each
 * accepted connection is bound, given one request through the shared HttpService and then shut
 * down. registerRequestHandlers must run before the thread starts so paths can be resolved;
 * stopServer closes the socket, which ends the loop, and waits for the thread.
 */
package com.gartaren.common.net.server;

import com.gartaren.common.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

class WebServerThread extends Thread {
	private static final Logger L = new Logger(WebServerThread.class);

	private final ServerSocket serverSocket;
	private final BasicHttpProcessor httpproc;
	/**
	 * One context object is shared by every connection handled on this thread.
	 */
	private final BasicHttpContext httpContext;

	private final HttpService httpService;

	private WebServerThread(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;

		// The interceptors below fill in the Date, Server when configured, body length or
		// encoding, and Connection headers of each response.
		httpproc = new BasicHttpProcessor();
		httpContext = new BasicHttpContext();
		// Set up the HTTP protocol processor
		httpproc.addInterceptor(new ResponseDate());
		httpproc.addInterceptor(new ResponseServer());
		httpproc.addInterceptor(new ResponseContent());
		httpproc.addInterceptor(new ResponseConnControl());
		httpService = new HttpService(httpproc,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory());
	}

	@Override
	public void run() {
		L.i("run start");
		try {
			serverSocket.setReuseAddress(true);
			// The interrupt check alone cannot stop a thread blocked in accept; stopServer ends
			// the loop by closing the socket instead.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					final Socket socket = serverSocket.accept();
					L.i("run socket accepted", socket.getRemoteSocketAddress());
					DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
					try {
						serverConnection.bind(socket, new BasicHttpParams());
						// Reads one request, resolves its handler by path and writes the response.
						httpService.handleRequest(serverConnection, httpContext);
					} finally {
						// Runs even when handling throws, so a failed request still releases its
						// socket.
						serverConnection.shutdown();
					}
				} catch (IOException e) {
					L.w("run", e.getMessage());
					// An error of one connection ends only that connection; the server stops once
					// its socket is closed.
					if (serverSocket.isClosed()) break;
				} catch (HttpException e) {
					// A protocol error is logged and the loop goes on to the next connection.
					L.e("run", e.getMessage());
					e.printStackTrace();
				}
			}
			serverSocket.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		L.i("run end");
	}

	/**
	 * Blocks until run has returned; called from this thread itself, join would wait for its own
	 * end.
	 */
	void stopServer() {
		L.i("stopServer");
		try {
			serverSocket.close();

			L.i("stopServer join start");
			join();
			L.i("stopServer join done");
		} catch (IOException e) {
			L.e("stopServer", e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			L.e("stopServer", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Opens the socket here, so a bind failure is thrown before any thread exists.
	 */
	static WebServerThread create(int port) throws IOException {
		L.i("create", port);
		try {
			ServerSocket serverSocket = new ServerSocket(port);
			return new WebServerThread(serverSocket);
		} catch (IOException e) {
			L.e("create", e.getMessage());
			throw e;
		}
	}

	/**
	 * A second start on the same thread is logged rather than thrown.
	 */
	public void startServer() {
		L.i("startServer");
		try {
			start();
		} catch (IllegalThreadStateException e) {
			L.w("startServer", e.getMessage());
		}
	}

	/**
	 * Copies the patterns into a new registry and installs it, replacing any earlier one; later
	 * changes to the map are not seen.
	 */
	public void registerRequestHandlers(Map<String, HttpRequestHandler> handlers) {
		HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
		for (Map.Entry<String, HttpRequestHandler> entry : handlers.entrySet()) {
			String match = entry.getKey();
			HttpRequestHandler handler = entry.getValue();
			L.i("registerRequestHandlers", match, handler);
			registry.register(match, handler);
		}
		httpService.setHandlerResolver(registry);
	}
}
