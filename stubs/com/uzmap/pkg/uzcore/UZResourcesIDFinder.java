/*
 * Stand-in for the APICloud engine's UZResourcesIDFinder (the engine is a host program, not
 * rebuilt here): resource ids by name in the app's own resources.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    private static Context appContext;

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static int find(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResAnimID(String name) {
        return find(name, "anim");
    }
}
