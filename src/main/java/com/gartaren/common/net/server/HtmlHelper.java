/*
 * Static helpers that build small HTML fragments, and that wrap an HTML string as an HTTP response
 * body written in UTF-8.
 */
package com.gartaren.common.net.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

public class HtmlHelper {
	public static String link(String href, String name) {
		return String.format("<a href=\"%s\">%s</a>",href,name);
	}
	/**
	 * Uses the same text as both the link target and its label.
	 */
	public static String link(String name) {
		return String.format("<a href=\"%s\">%s</a>",name,name);
	}
	public static String br() {
		return br(1);
	}
	/**
	 * A count of zero or less yields an empty string; br(3) gives three <br> tags.
	 */
	public static String br(int count) {
		String br = "";
		for (int i = 0; i < count; i++) {
			br+="<br>";
		}
		return br;
	}
	public static String h1(String h1) {
		return String.format("<h1>%s</h1>",h1);
	}
	
	/**
	 * The content is encoded only when the entity is written; the flush pushes the writer's
	 * buffered characters into the stream, which is left open.
	 */
	public static HttpEntity entity(final String content) {
		return new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				writer.write(content);
				writer.flush();
			}
		});
	}
	public static void populateHtml(HttpResponse response, String html) {
		// The header names the UTF-8 charset that the body is written in.
		response.setHeader("Content-Type", "text/html; charset=UTF-8");
		response.setEntity(entity(html));
	}
}
