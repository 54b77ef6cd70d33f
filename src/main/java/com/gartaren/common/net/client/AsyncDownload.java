/*
 * Streams the body of one HTTP request into a caller-supplied OutputStream on an AsyncTask
 * background thread, holding a partial wake lock while the task runs. begin parses the URL and
 * starts the task at most once per instance. cancel asks the task to stop, and doInBackground
 * checks isCancelled between steps to stop early. Progress, failure, completion and
 * cancel-completion reach the Observer through mCallbackHandler, so they run on the looper of the
 * thread that built the object. The task closes the output stream when it finishes.
 */
package com.gartaren.common.net.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;

import com.gartaren.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncDownload {

    private static final String TAG = AsyncDownload.class.getSimpleName();
    private static final Logger L = new Logger(TAG);

    // Thrown internally to abort the download as soon as the task is cancelled.
    private static class Cancelled extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private final String mUrl;
    private final OutputStream mOutputStream;
    private final Observer mObserver;
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Bound to the Looper of the thread that constructs this object, which must have one; every
     * Observer callback is posted through it.
     */
    private final Handler mCallbackHandler = new Handler();

    /**
     * Guards the started flag so two concurrent begin calls cannot both execute the task, since an
     * AsyncTask may be executed only once.
     */
    private final MustLock mMustLock = new MustLock();

    private final AsyncTask<URL, Void, Void> mTask = new AsyncTask<URL, Void, Void>() {

        @Override
        protected void onPreExecute() {
            L.d("onPreExecute");
            super.onPreExecute();
            // Acquired here and released in onPostExecute or onCancelled, whichever ends the task.
            mWakeLock.acquire();
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadProgressChanged(AsyncDownload.this, 0);
                }
            });
        }

        @Override
        protected Void doInBackground(URL... params) {
            L.d("doInBackground");
            HttpURLConnection connection = null;
            InputStream is = null;
            boolean complete = false;
            try {
                URL url = params[0];
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // There is a cancel check after each blocking step, so a cancel during connect or
                // the header read stops the task before any of the body is read.
                if (isCancelled()) {
                    throw new Cancelled();
                }
                final int responseCode = connection.getResponseCode();
                if (isCancelled()) {
                    throw new Cancelled();
                }
                // Only 200 counts as success; any other code, including other 2xx codes, takes the
                // SERVER_ERROR branch.
                if (responseCode == 200) {
                    notifyProgress(0);
                    // getContentLength returns -1 when the server sends no length, and then no
                    // percent is reported past the initial 0.
                    final int fileLength = connection.getContentLength();
                    is = connection.getInputStream();
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = is.read(data)) != -1) {
                        // Checked before writing, so a chunk read after a cancel is never written
                        // to the output.
                        if (isCancelled()) {
                            throw new Cancelled();
                        }
                        total += count;
                        // total is a long, so total * 100 does not overflow for large bodies; for
                        // example, 4096 of 10000 bytes gives 40.
                        if (fileLength > 0) {
                            notifyProgress((int)(total * 100 / fileLength));
                        }
                        mOutputStream.write(data, 0, count);
                    }
                    if (isCancelled()) {
                        throw new Cancelled();
                    }
                    L.d("doInBackground download complete");
                    complete = true;
                } else {
                    // This failure is posted before the finally block closes the streams, unlike
                    // completion, which is posted after cleanup.
                    final String responseMessage = connection.getResponseMessage();
                    L.e("doInBackground invalid response code", responseCode, responseMessage, url);
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mObserver.onDownloadFailed(AsyncDownload.this, AsyncDownloadError.SERVER_ERROR);
                        }
                    });
                    // Returning from inside try still runs the finally cleanup.
                    return null;
                }
            } catch (IOException e) {
                L.e("doInBackground", e.getMessage());
                e.printStackTrace();
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onDownloadFailed(AsyncDownload.this, AsyncDownloadError.CONNECTION_ERROR);
                    }
                });
            } catch (Cancelled e) {
                L.w("doInBackground download cancelled");
            } finally {
                L.d("doInBackground closing");
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        L.e("doInBackground close input error", e.getMessage());
                        e.printStackTrace();
                    }
                }
                // The caller's stream is closed on every path through the task, so a buffered
                // stream is flushed before completion is reported.
                try {
                    if (mOutputStream != null) {
                        mOutputStream.close();
                    }
                } catch (IOException e) {
                    L.e("doInBackground close output error", e.getMessage());
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // This runs after the cleanup, so the complete and cancel callbacks come only once the
            // output is closed.
            if (complete) {
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onDownloadComplete(AsyncDownload.this);
                    }
                });
            }
            if (isCancelled()) {
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onDownloadCancelComplete(AsyncDownload.this);
                    }
                });
            }

            return null;
        }

        // Posts rather than calls, because doInBackground runs off the callback thread.
        private void notifyProgress(final int progress) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadProgressChanged(AsyncDownload.this, progress);
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            L.d("onPostExecute");
            mWakeLock.release();
        }

        @Override
        protected void onCancelled(Void result) {
            // Called instead of onPostExecute after a cancel, so the wake lock is released here too.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

    };

    /**
     * Creates the wake lock but does not acquire it; once the task runs, it closes the given
     * output stream.
     */
    public AsyncDownload(String url, OutputStream outputStream, Context context, Observer observer) {
        mUrl = url;
        mOutputStream = outputStream;
        mObserver = observer;
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    }

    /**
     * A bad URL returns INVALID_URL_ERROR without setting started, so begin can be called again.
     * Any call after a successful one returns DOWNLOAD_IN_PROGRESS, even once the download has
     * finished.
     */
    public AsyncStartDownloadResult begin() {
        URL url;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            L.e("begin", e.getMessage());
            e.printStackTrace();
            return AsyncStartDownloadResult.INVALID_URL_ERROR;
        }

        synchronized (mMustLock) {
            if (!mMustLock.started) {
                L.d("begin starting download", mUrl);
                mMustLock.started = true;
                mTask.execute(url);
                return AsyncStartDownloadResult.SUCCESS;
            } else {
                L.e("begin already started");
                return AsyncStartDownloadResult.DOWNLOAD_IN_PROGRESS;
            }
        }
    }

    /**
     * Passing true lets AsyncTask interrupt the worker thread; the task itself notices the cancel
     * at its next isCancelled check.
     */
    public void cancel() {
        L.d("cancel");
        mTask.cancel(true);
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public String getUrl() {
        return mUrl;
    }

    public enum AsyncDownloadError {
        SERVER_ERROR, CONNECTION_ERROR
    }

    public enum AsyncStartDownloadResult {
        SUCCESS, DOWNLOAD_IN_PROGRESS, FILE_ERROR, INVALID_URL_ERROR;
        public boolean success() {
            return this == SUCCESS;
        }
    }

    /**
     * Every method runs on the looper of the thread that constructed the AsyncDownload.
     */
    public interface Observer {
        void onDownloadProgressChanged(AsyncDownload download, int progressPercent);
        void onDownloadFailed(AsyncDownload download, AsyncDownloadError error);
        void onDownloadComplete(AsyncDownload download);
        void onDownloadCancelComplete(AsyncDownload download);
    }

    /**
     * Holds the started flag and is also the monitor that begin synchronizes on.
     */
    private final class MustLock {
        boolean started;
    }
}
