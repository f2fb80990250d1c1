/*
 * Stand-in for MVPArt's device helper (me.jessyan.art): status bar height and pixel to dp.
 */
package me.jessyan.art.utils;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtils {
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static float pixelsToDp(Context context, float pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }
}
