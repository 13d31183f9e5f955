/*
 * Small stateless helpers for blank checks, the picked picture's Uri and screen sizes in pixels.
 */
package com.welvorio.qianyi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtil {

    public static boolean isBlank(String s) {
        // trim removes surrounding whitespace, so " \t" counts as blank.
        return s == null || s.trim().length() == 0;
    }

    /** Null, or a blank string. */
    public static boolean isBlank(Object o) {
        // Any non-String object that is not null counts as not blank.
        return o == null || (o instanceof String && isBlank((String) o));
    }

    /** The picture that the gallery picker returned. */
    public static Uri getPictureUri(Intent data, Context context) {
        return data.getData();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5
        // = 28 px instead of 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
