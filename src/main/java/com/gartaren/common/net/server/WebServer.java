/*
 * Controls one HTTP server on a fixed port: handlers are collected by path pattern, and
 * startServer hands a snapshot of them to a new WebServerThread before starting it. The thread and
 * the handler map share one lock, so start, stop and registration never interleave, and handlers
 * added after a start are served only after a stop and a new start.
 */
package com.gartaren.common.net.server;

import android.content.Context;

import com.gartaren.common.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.HttpRequestHandler;

public class WebServer {
	private final Logger L = new Logger(WebServer.class);
	
	/**
	 * Groups the state that may be touched only while holding this object's monitor.
	 */
	private static class MustLock {
		WebServerThread webServerThread;
		final Map<String, HttpRequestHandler> handlers = new HashMap<String, HttpRequestHandler>();
	}
	
	private final MustLock ML = new MustLock();
	
	
	private final int port;

	public WebServer(int port) {
		super();
		this.port = port;
	}
	
	
	
	/**
	 * An IOException from opening the socket, such as a port in use, reaches the caller and leaves
	 * the stored thread as it was.
	 */
	public void startServer() throws IOException {
		synchronized (ML) {
			if (ML.webServerThread != null && ML.webServerThread.isAlive()) {
				L.i("startServer already running");
			} else {
				L.i("startServer");
				ML.webServerThread = WebServerThread.create(port);
				ML.webServerThread.registerRequestHandlers(ML.handlers);
				ML.webServerThread.start();
			}
		}
	}
	
	/**
	 * Holds the lock until the thread has ended, so registration calls wait meanwhile.
	 */
	public void stopServer() {
		synchronized (ML) {
			if (ML.webServerThread != null && ML.webServerThread.isAlive()) {
				L.i("stopServer");
				ML.webServerThread.stopServer();
				ML.webServerThread = null;
			} else {
				L.i("stopServer already stopped");
			}
		}
	}
	
	/**
	 * Each entry of the www asset folder is served under its own name, e.g. www/index.html at
	 * /index.html; a listing failure is only printed.
	 */
	public void registerAssets(Context context) {
		try {
			String[] assetNames = context.getAssets().list("www");
			for (String assetName : assetNames) {
				L.i("registerAssets",assetName);
				registerAsset(context, "/"+assetName, "www/"+assetName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void registerString(String match, String string) {
		L.i("registerString", match, string);
		registerHandler(match, new WebServerRequestHandlerString(string));
	}

	public void registerAsset(Context context, String match, String assetFilename) {
		L.i("registerAsset", match, assetFilename);
		registerHandler(match, new WebServerRequestHandlerAsset(context, assetFilename));
	}
	public void registerHandler(String match, HttpRequestHandler handler) {
		L.i("registerHandler", match, handler);
		// Adds a leading slash, so "status" is stored as "/status"; a repeated pattern replaces
		// the earlier handler.
		if (!match.startsWith("/")) match = "/" + match;
		synchronized (ML) {
			ML.handlers.put(match, handler);
		}
	}

}
