/*
 * Handler that returns the same string, fixed at construction, as the HTML body of every response.
 */
package com.gartaren.common.net.server;

public class WebServerRequestHandlerString extends WebServerRequestHandlerContent {

	private final String content;

	public WebServerRequestHandlerString(String content) {
		super();
		this.content = content;
	}


	@Override
	public String toString() {
		return "WebServerRequestHandlerString []";
	}

	@Override
	protected String getContent() {
		return this.content;
	}

}
