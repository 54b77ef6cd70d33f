/*
 * Downloads a URL into a file by wrapping a fresh AsyncDownload around a buffered FileOutputStream
 * each time begin runs. begin recreates the file, creating parent folders, before starting. The
 * inner download's callbacks are relayed to this class's Observer through a second Handler, and
 * the file is passed on completion. A failed or cancelled download deletes the partial file.
 * cancel reaches the latest inner download through the lock-guarded MustLock holder.
 */
package com.gartaren.common.net.client;

import android.content.Context;
import android.os.Handler;

import com.gartaren.common.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncFileDownload {

    private static final String TAG = AsyncFileDownload.class.getSimpleName();
    private static final Logger L = new Logger(TAG);

    private final String mUrl;
    private final File mFile;
    private final Observer mObserver;
    private final Context mContext;
    private final Handler mCallbackHandler = new Handler();

    /**
     * Holds the most recent inner download so that cancel, possibly on another thread, sees what
     * begin stored.
     */
    private static class MustLock {
        AsyncDownload download;
    }

    private final MustLock mMustLock = new MustLock();

    /**
     * These callbacks already arrive on the inner download's handler thread; posting again moves
     * them to the thread that built this object.
     */
    private final AsyncDownload.Observer mDownloadObserver = new AsyncDownload.Observer() {

        @Override
        public void onDownloadProgressChanged(AsyncDownload download, final int progressPercent) {
            L.d("<< onDownloadProgressChanged", progressPercent);
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadProgressChanged(AsyncFileDownload.this, progressPercent);
                }
            });
        }

        @Override
        public void onDownloadFailed(AsyncDownload download, final AsyncDownload.AsyncDownloadError error) {
            L.d("<< onDownloadFailed", error);
            // The partial file is deleted before the failure is relayed.
            mFile.delete();
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadFailed(AsyncFileDownload.this, error);
                }
            });
        }

        @Override
        public void onDownloadComplete(AsyncDownload download) {
            L.d("<< onDownloadComplete");
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onDownloadComplete(AsyncFileDownload.this, mFile);
                }
            });
        }

        @Override
        public void onDownloadCancelComplete(AsyncDownload download) {
            L.d("<< onDownloadCancelComplete");
            // A cancel deletes the file but passes nothing on, because this class's Observer has
            // no cancel method.
            mFile.delete();
        }
    };

    public AsyncFileDownload(String url, File file, Context context, Observer observer) {
        mUrl = url;
        mFile = file;
        mContext = context;
        mObserver = observer;
    }

    /**
     * Unlike AsyncDownload, this can be called again: each call recreates the file and builds a
     * new inner download, replacing the one that cancel targets.
     */
    public AsyncDownload.AsyncStartDownloadResult begin() {
        if (mFile.exists()) {
            L.d("begin deleting", mFile);
            mFile.delete();
        }
        try {
            mFile.getParentFile().mkdirs();
            // createNewFile returns false rather than throwing when the file already exists; that
            // result is ignored, and FileOutputStream below truncates the file anyway.
            mFile.createNewFile();
        } catch (IOException e) {
            L.e("begin create file FAILED", e.getMessage());
            e.printStackTrace();
            return AsyncDownload.AsyncStartDownloadResult.FILE_ERROR;
        }
        try {
            final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mFile));
            AsyncDownload download = new AsyncDownload(mUrl, outputStream, mContext, mDownloadObserver);
            synchronized (mMustLock) {
                // Stored before the inner begin, so a cancel that races with the start still finds
                // it.
                mMustLock.download = download;
            }
            return download.begin();
        } catch (FileNotFoundException e) {
            L.e("begin open output stream FAILED", e.getMessage());
            e.printStackTrace();
            return AsyncDownload.AsyncStartDownloadResult.FILE_ERROR;
        }
    }

    public void cancel() {
        L.d("cancel");
        AsyncDownload download;
        synchronized (mMustLock) {
            download = mMustLock.download;
        }
        // Before any begin there is no inner download, so cancel does nothing.
        if (download != null) {
            download.cancel();
        }
    }

    public interface Observer {
        void onDownloadProgressChanged(AsyncFileDownload fileDownload, int progressPercent);
        void onDownloadFailed(AsyncFileDownload fileDownload, AsyncDownload.AsyncDownloadError error);
        void onDownloadComplete(AsyncFileDownload fileDownload, File file);
    }

}
