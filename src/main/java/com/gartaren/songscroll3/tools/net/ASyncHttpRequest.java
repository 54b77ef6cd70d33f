/*
 * Runs one HTTP GET or form POST on a background thread and hands the outcome to onHttpRspRcvd on
 * the main thread. Each call builds a fresh AsyncTask with its own client, whose connect and read
 * timeouts both equal timeoutMs. The task fills a Result with the status code, the reason phrase
 * and, for a 200 reply, the body text, and shuts the client's connection manager down on every
 * path. Callers subclass and override onHttpRspRcvd to receive the Result, since the base version
 * does nothing. Protocol and I/O failures are not thrown to the caller but come back as a Result
 * whose Message describes the failure.
 */
package com.gartaren.songscroll3.tools.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ASyncHttpRequest {

    /**
     * The URL goes through execute and is read back as args[0] in doInBackground, while timeoutMs
     * is captured from the enclosing call. An AsyncTask instance runs only once, so each request
     * creates a new one.
     */
    public void get(final String codedUrl, final int timeoutMs)
    {
        v("get: " + codedUrl);

        AsyncTask<String, String, Result> task =
                new AsyncTask<String, String, Result>()
                {
                    @Override
                    protected ASyncHttpRequest.Result doInBackground(String ... args)
                    {
                        v("get: doInBackground");

                        ASyncHttpRequest.Result r = new Result();

                        String url = args[0];

                        HttpParams httpParameters = new BasicHttpParams();
                        // The connection timeout limits opening the socket and the socket timeout
                        // limits each wait for data. With timeoutMs 5000, a slow transfer can take
                        // longer than 5 seconds overall, as long as no single wait exceeds 5
                        // seconds.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMs);
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutMs);

                        HttpClient httpClient = new DefaultHttpClient(httpParameters);
                        HttpGet httpGet = new HttpGet(url);

                        try {

                            HttpResponse httpResponse = httpClient.execute(httpGet);

                            r.StatusCode = httpResponse.getStatusLine().getStatusCode();
                            r.Message = httpResponse.getStatusLine().getReasonPhrase();

                            // Only a 200 reply has its body read. Any other status leaves Content
                            // null, so Content is meaningful only when OK() is true.
                            if (r.StatusCode == HttpStatus.SC_OK) {
                                v("download: doInBackground: ok");
                                HttpEntity httpEntity = httpResponse.getEntity();
                                r.Content = EntityUtils.toString(httpEntity);
                            }

                        } catch (ClientProtocolException e) {
                            // Caught before IOException because it is a subclass of it. It is
                            // thrown by execute, so StatusCode is still the default -1 here.
                            e.printStackTrace();
                            r.Message = "Error while communicating with server";
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Also reached when reading the body of a 200 reply fails, so the code
                            // is reset to -1 even though the server answered.
                            r.StatusCode = -1;
                            r.Message = "Failed to communicate with server";
                        } finally {
                            // Runs on success and failure alike, so the per-request client always
                            // releases its connections.
                            httpClient.getConnectionManager().shutdown();
                        }

                        return r;
                    }

                    @Override
                    protected void onPostExecute(Result rspContent)
                    {
                        v("get: onPostExecute");

                        super.onPostExecute(rspContent);

                        // AsyncTask calls onPostExecute on the main thread, so onHttpRspRcvd is
                        // also called there, once per request.
                        onHttpRspRcvd(rspContent);
                    }
                };

        task.execute(codedUrl);
    }


    /**
     * Sends content as a single URL-encoded form field named "upload", so content "a b&c" becomes
     * the body upload=a+b%26c. The URL and content pass through execute and come back as args[0]
     * and args[1].
     */
    public void post(final String codedUrl, final String content, final int timeoutMs)
    {
        v("post: " + codedUrl);

        AsyncTask<String, String, ASyncHttpRequest.Result> task =
                new AsyncTask<String, String, ASyncHttpRequest.Result>()
                {
                    @Override
                    protected Result doInBackground(String ... args)
                    {
                        v("get: doInBackground");

                        Result r = new Result();

                        String url = args[0];
                        String strContent = args[1];

                        HttpParams httpParameters = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMs);
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutMs);

                        HttpClient httpClient = new DefaultHttpClient(httpParameters);
                        HttpPost httpPost = new HttpPost(url);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("upload", strContent));

                        try {
                            // The form entity constructor can throw UnsupportedEncodingException,
                            // which is an IOException. It therefore sits inside the try, and such
                            // a failure ends as a StatusCode -1 result.
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            r.StatusCode = httpResponse.getStatusLine().getStatusCode();
                            r.Message = httpResponse.getStatusLine().getReasonPhrase();

                            if (r.StatusCode == HttpStatus.SC_OK) {
                                v("download: doInBackground: ok");
                                HttpEntity httpEntity = httpResponse.getEntity();
                                r.Content = EntityUtils.toString(httpEntity);
                            }

                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                            r.Message = "Error while communicating with server";
                        } catch (IOException e) {
                            e.printStackTrace();
                            r.StatusCode = -1;
                            r.Message = "Failed to communicate with server";
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }

                        return r;
                    }

                    @Override
                    protected void onPostExecute(Result rspContent)
                    {
                        v("post: onPostExecute");

                        super.onPostExecute(rspContent);

                        onHttpRspRcvd(rspContent);
                    }
                };

        task.execute(codedUrl, content);
    }


    /**
     * Receives the finished Result of each get or post. Subclasses override it, since the base
     * body is empty.
     */
    public void onHttpRspRcvd(Result result)
    {
        // Override me
    }


    /**
     * A non-static inner class, so the anonymous tasks create it through the enclosing
     * ASyncHttpRequest instance.
     */
    public class Result {
        /**
         * -1 means no HTTP response was received or its body could not be read, which
         * toHumanString uses to leave out the status code.
         */
        public int StatusCode = -1;
        /**
         * Holds the server's reason phrase when a response arrived, or a fixed error text when the
         * request failed.
         */
        public String Message;
        /**
         * The body text, set only for status 200.
         */
        public String Content;

        public boolean OK()
        {
            return StatusCode == HttpStatus.SC_OK;
        }

        /**
         * For example, status 404 with Message "Not Found" gives "Status Code 404. Not Found",
         * while an I/O failure gives just "Failed to communicate with server".
         */
        public String toHumanString()
        {
            String msg = "Request succeeded";

            if (!OK()) {
                msg = "";

                if (StatusCode != -1)
                    msg += "Status Code " + StatusCode + ". ";

                msg += Message;
            }

            return msg;
        }

        @Override
        public String toString()
        {
            return "StatusCode=" + StatusCode + ", Message=" + Message + ", Content=" + Content;
        }
    }


    protected static void v(String msg)
    {
        Log.v("AsynkHttpRequest", msg);
    }


    /**
     * The error-level counterpart of v, logged under the same tag.
     */
    protected static void e(String msg)
    {
        Log.e("AsynkHttpRequest", msg);
    }
}
