/*
 * Downloads an image on its own thread and delivers the decoded Bitmap, or an error code, to an
 * observer on the thread that built the request. The constructor starts the work at once, and each
 * outcome goes through notifyBitmap or notifyError, which post to the handler.
 */
package com.gartaren.common.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class is to download Bitmap from the given URL.
 * 
 */
public class ASyncHttpBitmapRequest {
	public static interface Observer {
		public void handleBitmap(ASyncHttpBitmapRequest source, Bitmap bitmap);

		public void handleError(ASyncHttpBitmapRequest source, Error error);
	}

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL realUrl = new URL(url);
				final URLConnection conn = realUrl.openConnection();
				// Read timeout in milliseconds, so a stalled read fails after 10 s and ends in the
				// IOException branch.
				conn.setReadTimeout(10000);

				final InputStream in = (InputStream) conn.getContent();
				final Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}

				/*
				 * Notify observer of the bitmap, or of a decoding failure
				 */
				if (bitmap != null)
					notifyBitmap(bitmap);
				else
					notifyError(Error.BitmapDecodeFailed);
			} catch (MalformedURLException e) {
				// MalformedURLException extends IOException, so its branch must stay before the
				// IOException one.
				e.printStackTrace();
				notifyError(Error.MalformedURLException);
			} catch (IOException e) {
				e.printStackTrace();
				notifyError(Error.IOException);
			} catch (Exception e) {
				e.printStackTrace();
				notifyError(Error.Exception);
			}
		}
	};
	private final Thread thread;
	private final String url;
	private final Handler handler;
	private final Observer observer;

	public static enum Error {
		BitmapDecodeFailed, MalformedURLException, IOException, Exception,
	}

	public ASyncHttpBitmapRequest(String url, Observer observer) {
		this.thread = new Thread(runnable);
		// Handler() binds to the constructing thread's Looper, so the request must be built on a
		// thread that has one, such as the main thread.
		this.handler = new Handler();
		this.url = url;
		this.observer = observer;
		// Started last, after url and observer are set, because the worker reads them.
		this.thread.start();
	}

	protected void notifyError(final Error error) {
		final Observer o = observer;
		handler.post(new Runnable() {
			@Override
			public void run() {
				o.handleError(ASyncHttpBitmapRequest.this, error);
			}
		});
	}

	public String getUrl() {
		return url;
	}

	protected void notifyBitmap(final Bitmap bitmap) {
		final Observer o = observer;
		handler.post(new Runnable() {
			@Override
			public void run() {
				o.handleBitmap(ASyncHttpBitmapRequest.this, bitmap);
			}
		});
	}

}
