/*
 * Keeps bitmaps in an LruCache whose budget and entry sizes are both measured in kilobytes, with
 * the budget set as a fraction of the VM's maximum heap. Adding past the budget evicts the least
 * recently used entries. A deprecated static helper loads a bitmap from a content Uri.
 */
package com.gartaren.songscroll3.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import com.gartaren.common.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapCache {

    private static final Logger L = new Logger(BitmapCache.class.toString());

    private final LruCache<Object, Bitmap> bitmaps;

    public BitmapCache(Context context, float percentMemory) {
        // make sizeOf return > 0
        int maxMemoryKB = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 262144 KB heap limit with percentMemory 0.125 gives 32768 KB.
        int cacheSizeKB = (int) (maxMemoryKB * percentMemory);
        L.v("maxMemoryKB=" + maxMemoryKB, "cacheSizeKB=" + cacheSizeKB);

        bitmaps = new LruCache<Object, Bitmap>(cacheSizeKB) {
            @Override
            protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                L.v("entryRemoved");
            }

            @Override
            protected int sizeOf(Object key, Bitmap bitmap) {
                // Integer division rounds down, so a 4,000,000-byte bitmap counts as 3906 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void addBitmap(Object key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public void clear() {
        bitmaps.evictAll();
    }

    public Bitmap getBitmap(Object key) {
        return bitmaps.get(key);
    }

    @Deprecated
    // get bitmap loader
    public static Bitmap loadBitmap(Context context, Uri uri) {

        Bitmap bitmap = null;
        // Load failures are printed and yield null, so callers must check the result.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
