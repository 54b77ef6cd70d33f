package com.gartaren.common.net;

import android.os.AsyncTask;

import com.gartaren.common.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * This class is assumed to be used by asynchronous requests - GET, PUT, POST
 * and DELETE
 * 
 */
public class ASyncHttpRequest {
	/**
	 * Uses toString, so the tag includes the "class " text with spaces turned into dashes.
	 */
	private static final Logger L = new Logger(ASyncHttpRequest.class.toString());

	public static class Param {
		public String name;
		public String value;

		public Param(String n, String v) {
			name = n;
			value = v;
		}
	}

	/**
	 * General result
	 * 
	 */
	public class Result {
		@Override
		public String toString() {
			return "Result [StatusCode=" + StatusCode + ", Message=" + Message + ", Content=" + Content + "]";
		}

		/**
		 * Stays -1 when no response arrived, which toHumanString uses to omit the status code.
		 */
		public int StatusCode = -1;
		public String Message;
		public String Content;

		public boolean OK() {
			// Only exactly 200 counts as success; other 2xx codes are treated as failures.
			return StatusCode == 200;
		}

		public String toHumanString() {
			String msg = OK() ? "Request succeeded" : "";
			if (!OK()) {
				// Example: status 404 with message "Not Found" gives "Status Code 404. Not Found".
				msg += StatusCode != -1 ? "Status Code " + StatusCode + ". " : "";
				msg += Message;
			}
			return msg;
		}
	}

	/**
	 * This method is called to deliver HTTP response to the caller in the same
	 * simplified way for every method
	 * 
	 * @param result
	 *            - contains status code, message and content as strings
	 */
	public void onHttpRspRcvd(Result result) {

	}

	/**
	 * POST request.
	 */
	public final void post(final String codedUrl, final Map<String, String> headers, final List<Param> params,
			final int timeoutMs) {
		putpost(codedUrl, true, headers, params, timeoutMs);
	}

	/**
	 * PUT request.
	 */
	public final void put(final String codedUrl, final Map<String, String> headers, final List<Param> params,
			final int timeoutMs) {
		putpost(codedUrl, false, headers, params, timeoutMs);
	}

	/**
	 * PUT/POST request.
	 */
	public final void putpost(final String codedUrl, final boolean post, final Map<String, String> headers,
			final List<Param> params, final int timeoutMs) {
		// Used as the first log argument so every message from this request names its method.
		final String func = "putpost:" + (post ? "post" : "put");
		L.v(func, codedUrl);
		// A new task per call because an AsyncTask can execute only once.
		AsyncTask<String, String, Result> task = new AsyncTask<String, String, Result>() {
			private static final String HTTP_HEAD_ENCODING = "UTF-8";

			@Override
			protected Result doInBackground(String... args) {
				L.v(func, "doInBackground");
				Result result = new Result();

				/*
				 * The things to do with logic in this body:
				 */
				{
					// 1. create a connection
					final HttpParams httpConnParams = new BasicHttpParams();
					// Same value bounds both connecting and each socket read, so a request can
					// take longer than timeoutMs overall.
					HttpConnectionParams.setConnectionTimeout(httpConnParams, timeoutMs);
					HttpConnectionParams.setSoTimeout(httpConnParams, timeoutMs);
					HttpClient httpClient = new DefaultHttpClient(httpConnParams);

					// 2. create an object for storing HTTP response and set
					// it to null
					HttpResponse httpResponse = null;

					// 3. create the HttpPost or HttpPut object
					final HttpEntityEnclosingRequestBase request = post ? new HttpPost(codedUrl) : new HttpPut(codedUrl);

					// 4. add HTTP headers if any
					if (headers != null) {
						for (final Map.Entry<String, String> header : headers.entrySet()) {
							L.v(func, "header", header.getKey(), header.getValue());

							try {
								// Header names and values are URL-encoded, so characters such as
								// spaces arrive as '+' or percent escapes, not as sent.
								request.setHeader(URLEncoder.encode(header.getKey(), HTTP_HEAD_ENCODING),
										URLEncoder.encode(header.getValue(), HTTP_HEAD_ENCODING));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					// 5. convert input Param list to name/value pairs
					List<NameValuePair> postParameters = null;
					// A null list sends no body at all, while an empty list sends an empty form
					// body.
					if (params != null) {
						postParameters = new ArrayList<NameValuePair>();
						for (final Param param : params) {
							L.v(func, "param", param.name, param.value);
							postParameters.add(new BasicNameValuePair(param.name, param.value));
						}
					}

					try {
						/*
						 * 6. append payload to the request if any
						 */
						if (postParameters != null)
							request.setEntity(new UrlEncodedFormEntity(postParameters));

						/*
						 * 7 execute the request and wait for the request
						 * completion (blocking call)
						 */
						httpResponse = httpClient.execute(request);

						/*
						 * 8. retrieve the status code of the request
						 */
						result.StatusCode = httpResponse.getStatusLine().getStatusCode();
						result.Message = httpResponse.getStatusLine().getReasonPhrase();

						/*
						 * 9. Read HTTP content if any
						 */
						result.Content = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity()) : null;
						L.v(func, "" + result.StatusCode, result.Message);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// On failure StatusCode stays -1 and Content stays null; only Message is
						// set.
						result.Message = "Protocol error while communicating with server";
					} catch (IOException e) {
						e.printStackTrace();
						result.Message = "Failed to communicate with server";
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}

				return result;
			}

			protected void onPostExecute(Result rspContent) {
				L.v(func, "onPostExecute");
				super.onPostExecute(rspContent);
				onHttpRspRcvd(rspContent);
			}
		};

		// No arguments are passed; the URL is read from the captured parameter instead.
		task.execute();
	}

	/**
	 * GET request.
	 */
	public final void get(final String codedUrl, final Map<String, String> headers, final int timeoutMs) {
		L.v("get", codedUrl);
		AsyncTask<String, String, Result> task = new AsyncTask<String, String, Result>() {
			private static final String HTTP_HEAD_ENCODING = "UTF-8";

			@Override
			protected Result doInBackground(String... args) {
				L.v("get: doInBackground");
				Result result = new Result();

				/*
				 * The things to do with logic in this body:
				 */

				// 1. Extract the URL from passed data
				String url = args[0];
				{
					HttpParams httpConnParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpConnParams, timeoutMs);
					HttpConnectionParams.setSoTimeout(httpConnParams, timeoutMs);

					// 2. create a connection
					HttpClient httpClient = new DefaultHttpClient(httpConnParams);

					// 3. create an object for storing HTTP response and set
					// it to null
					HttpResponse httpResponse = null;

					// 4. create the GET object
					HttpGet request = new HttpGet(url);

					// 5. add headers if any
					if (headers != null) {
						for (final Map.Entry<String, String> header : headers.entrySet()) {
							L.v("get", "header", header.getKey(), header.getValue());

							try {
								request.setHeader(URLEncoder.encode(header.getKey(), HTTP_HEAD_ENCODING),
										URLEncoder.encode(header.getValue(), HTTP_HEAD_ENCODING));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					try {
						/*
						 * 6. execute the request and wait for the request
						 * completion (blocking call)
						 */
						httpResponse = httpClient.execute(request);

						/*
						 * 7. retrieve the status code of the request
						 */
						result.StatusCode = httpResponse.getStatusLine().getStatusCode();
						result.Message = httpResponse.getStatusLine().getReasonPhrase();

						/*
						 * 8. Read HTTP content if any
						 */
						result.Content = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity()) : null;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						result.Message = "Error while communicating with server";
					} catch (IOException e) {
						e.printStackTrace();
						result.Message = "Failed to communicate with server";
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}

				return result;
			}

			// Runs on the main thread, so onHttpRspRcvd may touch the UI.
			protected void onPostExecute(Result rspContent) {
				L.v("get: onPostExecute");
				super.onPostExecute(rspContent);
				onHttpRspRcvd(rspContent);
			}
		};

		// The URL must be passed here because doInBackground reads args[0].
		task.execute(codedUrl);
	}

	/**
	 * DELETE request.
	 */
	public final void delete(final String codedUrl, final Map<String, String> headers, final int timeoutMs) {
		L.v("delete", codedUrl);
		AsyncTask<String, String, Result> task = new AsyncTask<String, String, Result>() {
			private static final String HTTP_HEAD_ENCODING = "UTF-8";

			@Override
			protected Result doInBackground(String... args) {
				L.v("delete", "doInBackground");
				Result result = new Result();

				/*
				 * The things to do with logic in this body:
				 */
				{
					// 1. create a connection
					final HttpParams httpConnParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpConnParams, timeoutMs);
					HttpConnectionParams.setSoTimeout(httpConnParams, timeoutMs);
					HttpClient httpClient = new DefaultHttpClient(httpConnParams);

					// 2. create an object for storing HTTP response and set
					// it to null
					HttpResponse httpResponse = null;

					// 3. create the HttpDelete object
					final HttpDelete request = new HttpDelete(codedUrl);

					// 4. add HTTP headers if any
					if (headers != null) {
						for (final Map.Entry<String, String> header : headers.entrySet()) {
							L.v("delete", "header", header.getKey(), header.getValue());

							try {
								request.setHeader(URLEncoder.encode(header.getKey(), HTTP_HEAD_ENCODING),
										URLEncoder.encode(header.getValue(), HTTP_HEAD_ENCODING));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					try {
						/*
						 * 5 execute the request and wait for the request
						 * completion (blocking call)
						 */
						httpResponse = httpClient.execute(request);

						/*
						 * 6. retrieve the status code of the request
						 */
						result.StatusCode = httpResponse.getStatusLine().getStatusCode();
						result.Message = httpResponse.getStatusLine().getReasonPhrase();

						/*
						 * 7. Read HTTP content if any
						 */
						result.Content = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity()) : null;
						L.v("delete", "" + result.StatusCode, result.Message);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						result.Message = "Protocol error while communicating with server";
					} catch (IOException e) {
						e.printStackTrace();
						result.Message = "Failed to communicate with server";
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}

				return result;
			}

			protected void onPostExecute(Result rspContent) {
				L.v("delete", "onPostExecute");
				super.onPostExecute(rspContent);
				onHttpRspRcvd(rspContent);
			}
		};

		task.execute();
	}
}
