package com.gartaren.common.img;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the image that a gallery pick returned.
 */
public class GallerySelector {

    /**
     * Decodes the picked image through the ContentResolver; null when there is none.
     */
    public static Bitmap bitmapFromGalleryResultData(Activity activity, Intent data) {
        if ((data == null) || (data.getData() == null)) {
            return null;
        }
        // A picked item is a content URI, so it is opened through the resolver. The stream closes
        // when the block ends, and decodeStream returns null for data that is no image.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
