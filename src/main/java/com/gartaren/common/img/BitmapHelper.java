package com.gartaren.common.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, scaling and saving of bitmaps kept in files.
 */
public class BitmapHelper {

    /**
     * Decodes the image file that the uri names, subsampled to about the given size so that a
     * large picture costs no more memory than needed; null when it can't be read.
     */
    public static Bitmap fromUri(Uri uri, int width, int height) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive bounds mean the file is missing or is not a decodable image.
        if ((options.outWidth <= 0) || (options.outHeight <= 0)) {
            return null;
        }
        int sample = 1;
        // Doubles while both halved sides still reach the target. For 4000x3000 and a target of
        // 1000x700: 2 (2000x1500), then 4 (1000x750), and 8 stops because 500 < 1000.
        while ((options.outWidth / (sample * 2) >= width) && (options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a new bitmap of the given size; the source is left as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can hand back the source itself when the size is unchanged. The copy
        // keeps the promise of a separate bitmap.
        return (resized == bitmap) ? bitmap.copy(bitmap.getConfig(), true) : resized;
    }

    public static boolean saveAsFile(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
