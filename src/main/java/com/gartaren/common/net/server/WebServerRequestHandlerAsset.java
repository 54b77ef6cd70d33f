/*
 * Serves one file from the app's assets as the response body, with a content type guessed from the
 * file name. The body is produced lazily: the asset is opened and copied only when the server
 * writes the response, and it is opened again on each write.
 */
package com.gartaren.common.net.server;

import android.content.Context;

import com.gartaren.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class WebServerRequestHandlerAsset implements HttpRequestHandler {
	private static final Logger L = new Logger(WebServerRequestHandlerAsset.class);
	
	private final Context context;
	private final String assetFilename;
	

	public WebServerRequestHandlerAsset(Context context, String assetFilename) {
		super();
		this.context = context;
		this.assetFilename = assetFilename;
	}


	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext aHttpContext) throws HttpException, IOException {
		
			HttpEntity entity = new EntityTemplate(new ContentProducer() {
				@Override
				public void writeTo(final OutputStream outstream) throws IOException {
					// The writer is used only for an error message; asset bytes go straight to the
					// stream.
					OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
					InputStream in = null;
					try {
						// The asset's bytes are copied as they are.
						in = context.getAssets().open(assetFilename);
						// Copies in 8192-byte chunks until read returns -1 at the end of the
						// asset.
						byte[] buffer = new byte[8192];
						int count = in.read(buffer);
						while (count != -1) {
							outstream.write(buffer, 0, count);
							count = in.read(buffer);
						}
					} catch (IOException e) {
						L.e("handle", e.getMessage());
						e.printStackTrace();
						writer.write("IOException: " + e.getMessage());
					} finally {
						// Closing is attempted on every path and its own failure is ignored, so it
						// cannot replace an earlier error.
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
					}
					// Pushes any buffered error text into the stream; with no error it writes
					// nothing.
					writer.flush();
				}
			});
			
			// The type follows the file name, e.g. text/css for "www/style.css"; unknown names are
			// served as text/html.
			String contentType = URLConnection.guessContentTypeFromName(assetFilename);
			response.setHeader("Content-Type", contentType != null ? contentType : "text/html");
			response.setEntity(entity);
		
	}
	
	@Override
	public String toString() {
		return "WebServerRequestHandlerAsset [assetFilename=" + assetFilename
				+ "]";
	}

}
