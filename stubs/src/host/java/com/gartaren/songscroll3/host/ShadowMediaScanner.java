/*
 * Stand-in for Android's media scanner on the Robolectric host: a shadow of MediaScannerConnection
 * whose scanFile rescans each file into the MediaStore stand-in (MediaStoreProvider) and calls the
 * listener back, on the caller's thread, with the file's uri (null when it isn't read as audio).
 */
package com.gartaren.songscroll3.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        MediaStoreProvider provider = (MediaStoreProvider) ShadowContentResolver.getProvider(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        for (String path : paths) {
            android.net.Uri uri = provider.scan(new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
