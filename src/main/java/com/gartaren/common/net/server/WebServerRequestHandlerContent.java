/*
 * Base for handlers that answer every request with an HTML string that a subclass supplies through
 * getContent.
 */
package com.gartaren.common.net.server;

import com.gartaren.common.log.Logger;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

abstract public class WebServerRequestHandlerContent implements HttpRequestHandler {

	/**
	 * Called once per handled request; its result is encoded as UTF-8 only when the response is
	 * written.
	 */
	protected abstract String getContent();
	
	private static final Logger L = new Logger(WebServerRequestHandlerContent.class);
	
	public WebServerRequestHandlerContent() {
		super();
	}

	/**
	 * The content is fetched here, before the body is written, so it reflects the subclass state
	 * at handle time.
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext aHttpContext) throws HttpException, IOException {
		L.i("handle request", request);
		response.setHeader("Content-Type", "text/html; charset=UTF-8");
		response.setEntity(HtmlHelper.entity(getContent()));
	}

	@Override
	public String toString() {
		return "WebServerRequestHandlerString []";
	}

}
