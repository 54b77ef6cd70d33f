/*
 * Reads the display's pixel size from the context's resource display metrics, either the width
 * alone or the width and height together.
 */
package com.gartaren.common.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * The size of the display in pixels.
 */
public class Screen {

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Pair<Integer, Integer> getWidthHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pair holds the width first and the height second.
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }
}
