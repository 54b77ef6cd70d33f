/*
 * Renders one HTML element as a string from a tag, a map of attributes and accumulated body text;
 * callers chain addAttribute and addBody, then call toString.
 */
package com.gartaren.common.net.server;

import java.util.HashMap;
import java.util.Map;

public class HtmlElementBuilder {
	private final Map<String,String> attributes;
	private final String tag;
	private final StringBuilder body;
	
	public HtmlElementBuilder(String tag) {
		super();
		body = new StringBuilder();
		attributes = new HashMap<String,String>();
		this.tag = tag;
	}
	
	/**
	 * Joins entries as key="value" separated by spaces in HashMap order, which is unspecified;
	 * trim drops the trailing space.
	 */
	private String getAttributes() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String,String> entry : this.attributes.entrySet()) {
			sb.append(entry.getKey()).append("=\"").append(entry.getValue()).append("\" ");
		}
		return sb.toString().trim();
	}
	
	@Override
	public String toString() {
		return "<" + tag + " " + getAttributes() + ">" + body.toString() + "</"+tag+">";
	}
	public HtmlElementBuilder addBody(String body) {
		this.body.append(body);
		return this;
	}
	
	/**
	 * Adding the same name again replaces its earlier value.
	 */
	public HtmlElementBuilder addAttribute(String name, String value) {
		this.attributes.put(name, value);
		return this;
	}
	
	
	

}
