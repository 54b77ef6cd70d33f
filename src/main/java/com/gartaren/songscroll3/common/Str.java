/*
 * Static helpers for locale-aware case conversion, for formatting durations, dates and byte sizes
 * as text, and for concatenation with quoting.
 */
package com.gartaren.songscroll3.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Str {

    public static String Up(String s) {
        return s.toUpperCase(Locale.getDefault());
    }

    public static String Lo(String s) {
        return s.toLowerCase(Locale.getDefault());
    }

    /**
     * Whole days are dropped because hours wrap at 24. Minutes and seconds always have two digits,
     * and hours appear only when nonzero. Example: 3,725,000 ms gives 1:02:05, and 65,000 ms gives
     * 01:05.
     */
    static public String MinSec(int ms) {
        int seconds = (ms / 1000) % 60;
        int minutes = (ms / (1000 * 60)) % 60;
        int hours = (ms / (1000 * 60 * 60)) % 24;

        StringBuilder b = new StringBuilder();
        if (hours > 0) {
            b.append(hours).append(":");
        }
        if (minutes < 10) {
            b.append("0");
        }
        b.append(minutes).append(":");
        if (seconds < 10) {
            b.append("0");
        }
        b.append(seconds);

        return b.toString();
    }

    static public String Date(int seconds_since_1970) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        // The value is widened to long before multiplying by 1000, so the millisecond value cannot
        // overflow int.
        long since1970 = seconds_since_1970;
        return format.format(new java.util.Date(since1970 * 1000));
    }

    static public String append(String str1, String str2) {
        return str1 + str2;
    }

    static public String append(String str1, String str2, String str3) {
        return str1 + str2 + str3;
    }

    static public String quotes(String str) {
        return append("\"", str, "\"");
    }

    static public String ByteToMb(float b) {
        // Uses decimal megabytes. String.format uses the default locale, so the separator may be a
        // comma. Example: 1,500,000 gives 1.50MB.
        float mb = b / 1000000f;
        String str = String.format("%.2f", mb);
        str += "MB";
        return str;
    }

}
