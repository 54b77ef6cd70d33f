/*
 * Downloads a URL into memory and hands the body to its Observer as a String. The constructor
 * builds one AsyncDownload over a ByteArrayOutputStream, so begin succeeds only once per instance
 * and later calls return DOWNLOAD_IN_PROGRESS. Inner callbacks are reposted through this object's
 * Handler to its Observer; cancel completion is only logged.
 */
package com.gartaren.common.net.client;

import android.content.Context;
import android.os.Handler;

import com.gartaren.common.log.Logger;

import java.io.ByteArrayOutputStream;

public class AsyncStringDownload {

    private static final String TAG = AsyncStringDownload.class.getSimpleName();
    private static final Logger L = new Logger(TAG);

    private final Observer mObserver;
    private final Handler mCallbackHandler = new Handler();
    private final AsyncDownload mDownload;

    private final AsyncDownload.Observer mDownloadObserver = new AsyncDownload.Observer() {
        @Override
        public void onDownloadProgressChanged(AsyncDownload download, final int progressPercent) {
            L.d("<< onDownloadProgressChanged", progressPercent);
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadProgressChanged(AsyncStringDownload.this, progressPercent);
                }
            });
        }

        @Override
        public void onDownloadFailed(AsyncDownload download, final AsyncDownload.AsyncDownloadError error) {
            L.e("<< onDownloadFailed", error);
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadFailed(AsyncStringDownload.this, error);
                }
            });
        }

        @Override
        public void onDownloadComplete(AsyncDownload download) {
            L.d("<< onDownloadComplete");
            // The cast holds because the constructor passes a ByteArrayOutputStream, and reading
            // it after the task closed it works because closing that class has no effect.
            final ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream)download.getOutputStream();
            // Decodes with the platform default charset, whatever charset the response declared.
            final String content = new String(byteArrayOutputStream.toByteArray());
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadComplete(AsyncStringDownload.this, content);
                }
            });
        }

        @Override
        public void onDownloadCancelComplete(AsyncDownload download) {
            L.d("<< onDownloadCancelComplete");
        }
    };

    public AsyncStringDownload(String url, Context context, Observer observer) {
        mObserver = observer;
        // The inner download and this object both post callbacks to this constructor's thread,
        // which must therefore have a Looper.
        mDownload = new AsyncDownload(url, new ByteArrayOutputStream(), context, mDownloadObserver);
    }

    public AsyncDownload.AsyncStartDownloadResult begin() {
        L.d("begin");
        return mDownload.begin();
    }

    public void cancel() {
        L.d("cancel");
        mDownload.cancel();
    }

    public interface Observer {
        void onDownloadProgressChanged(AsyncStringDownload stringDownload, int progressPercent);
        void onDownloadFailed(AsyncStringDownload stringDownload, AsyncDownload.AsyncDownloadError error);
        void onDownloadComplete(AsyncStringDownload stringDownload, String content);
    }

}
