/*
 * Stand-in for the APICloud engine's UZModuleContext (the engine is a host program, not rebuilt
 * here): one native call's parameters, and its answer to the page's callback.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {

    private final JSONObject params;
    private final UZWebView webView;

    public UZModuleContext(JSONObject params, UZWebView webView) {
        this.params = params;
        this.webView = webView;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    /** Calls the page's callback (the call's "callback" function name) with ret. */
    public void success(final JSONObject ret, final boolean delete) {
        final String callback = params.optString("callback");
        if (webView == null || callback.isEmpty()) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callback + "(" + ret + ", " + delete + ");", null);
            }
        });
    }
}
