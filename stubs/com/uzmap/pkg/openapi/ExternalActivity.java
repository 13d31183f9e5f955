/*
 * Stand-in for the APICloud engine's ExternalActivity (the engine is a host program, not rebuilt
 * here). It shows a UZWebView on the intent's "startUrl", else on the bundled widget; the page's
 * native calls (window.uzapi.access('{"name":..., "extra":{...}}')) arrive at
 * onHtml5AccessRequest, and sendEventToHtml5 dispatches a DOM event of that name to the page.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalActivity extends Activity implements WebViewProvider {

    private UZWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new UZWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "uzapi");
        setContentView(webView);
        String startUrl = getIntent().getStringExtra("startUrl");
        webView.loadUrl(startUrl != null ? startUrl : "file:///android_asset/widget/index.html");
    }

    @JavascriptInterface
    public void access(final String params) throws JSONException {
        final UZModuleContext moduleContext = new UZModuleContext(new JSONObject(params), webView);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onHtml5AccessRequest(ExternalActivity.this, moduleContext);
            }
        });
    }

    protected boolean onHtml5AccessRequest(WebViewProvider provider, UZModuleContext moduleContext) {
        return false;
    }

    /** Hands the event to the page on the UI thread; it may be called from any thread. */
    public void sendEventToHtml5(final String name, final JSONObject extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("document.dispatchEvent(new CustomEvent("
                        + JSONObject.quote(name) + ", {detail: " + extra + "}));", null);
            }
        });
    }
}
