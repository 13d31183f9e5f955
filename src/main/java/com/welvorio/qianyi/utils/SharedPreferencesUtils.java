/*
 * Reads and writes the downloaded-widget path under key "sp_widget", in a private preferences file
 * of the same name reached through MyApplication. An unset value reads as an empty string, and
 * commit writes synchronously.
 */
package com.welvorio.qianyi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvorio.qianyi.MyApplication;

public class SharedPreferencesUtils {

    public static final String SP_WIDGET = "sp_widget";

    public static String getDownloadWidget() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(SP_WIDGET, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SP_WIDGET, "");
    }

    public static void setDownloadWidget(String widget) {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(SP_WIDGET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_WIDGET, widget);
        editor.commit();
    }
}
