/*
 * Stand-in for the APICloud engine's UZWebView (the engine is a host program, not rebuilt here):
 * the page's web view. Creating it readies UZResourcesIDFinder for the app.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
        UZResourcesIDFinder.init(context);
    }
}
