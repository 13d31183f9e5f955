/* Stand-in for the Aliyun player's log (a renderer, not rebuilt here): onto android.util.Log. */
package com.alivc.player;

import android.util.Log;

public class VcPlayerLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
