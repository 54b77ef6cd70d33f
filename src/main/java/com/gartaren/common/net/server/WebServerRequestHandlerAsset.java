package com.gartaren.common.net.server;

import android.content.Context;

import com.gartaren.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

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
		
			// The asset is opened and read when the body is written, not when handle runs, so a
			// missing asset surfaces only then.
			HttpEntity entity = new EntityTemplate(new ContentProducer() {
				@Override
				public void writeTo(final OutputStream outstream) throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
					BufferedReader br = null;
					try {
						// Reads with the platform default charset but writes UTF-8.
						br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFilename)));
						String line = br.readLine();
						// readLine strips line terminators, so every line of the asset is joined
						// without newlines.
						while (line != null) {
							writer.write(line);
							line = br.readLine();
						}
					} catch (IOException e) {
						L.e("handle", e.getMessage());
						e.printStackTrace();
						// On a read error the message text goes into the body; the response status
						// is not changed.
						writer.write("IOException: " + e.getMessage());
					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException e) {
							}
						}
					}
					writer.flush();
				}
			});
			
			// Every asset is served as text/html whatever its file type.
			response.setHeader("Content-Type", "text/html");
			response.setEntity(entity);
		
	}
	
	@Override
	public String toString() {
		return "WebServerRequestHandlerAsset [assetFilename=" + assetFilename
				+ "]";
	}

}
