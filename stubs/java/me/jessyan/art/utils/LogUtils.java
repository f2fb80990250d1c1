/*
 * Stand-in for MVPArt's logging helper (me.jessyan.art): debug lines to logcat.
 */
package me.jessyan.art.utils;

import android.util.Log;

public class LogUtils {
    private static final String DEFAULT_TAG = "MVPArt";
    private static final int MAX_LINE = 3000;

    public static void debugInfo(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debugInfo(String msg) {
        debugInfo(DEFAULT_TAG, msg);
    }

    /** Logs a long text in pieces, as logcat cuts long lines. */
    public static void debugLongInfo(String tag, String msg) {
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += MAX_LINE) {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + MAX_LINE)));
        }
    }
}
