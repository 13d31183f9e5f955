/*
 * Robolectric test that builds a WebPageModule page, takes its web view as the first child of the
 * content frame, and drives APIModuleDemo's start and stop animating calls against it. overlays
 * counts the content children that hold a loading view. The test uses it to assert that repeated
 * starts leave one overlay and that repeated stops do no harm.
 */
package com.welvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.welvorio.qianyi.R;
import com.welvorio.qianyi.WebPageModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIModuleDemoTest {

    /** The overlays over the page: the window's views that hold a "loading" image. */
    static int overlays(ViewGroup content) {
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // findViewById searches the child and all its descendants, so an overlay counts once
            // however deep its loading view sits.
            if (content.getChildAt(i).findViewById(R.id.loading) != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startsLeaveOneSpinningOverlayAndStopsTakeItOff() throws Exception {
        WebPageModule page = Robolectric.buildActivity(WebPageModule.class, new Intent()).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        UZWebView webView = (UZWebView) content.getChildAt(0);
        APIModuleDemo module = new APIModuleDemo(webView);
        UZModuleContext call = new UZModuleContext(new JSONObject(), webView);

        // A stop before any start must do nothing; the asserts below would catch anything it left
        // behind.
        module.jsmethod_stopAnimating(call);
        module.jsmethod_startAnimating(call);
        // The second start must replace or keep the overlay, not add one, so exactly one is
        // counted.
        module.jsmethod_startAnimating(call);
        assertEquals(1, overlays(content));
        View loading = content.findViewById(R.id.loading);
        Animation spin = loading.getAnimation();
        // The spin repeats without end and is still running while the overlay is up.
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        assertFalse(spin.hasEnded());
        // A clickable parent takes the touches that land on the overlay.
        assertTrue(((View) loading.getParent()).isClickable());

        module.jsmethod_stopAnimating(call);
        assertEquals(0, overlays(content));
        // A second stop with no overlay left must still leave zero.
        module.jsmethod_stopAnimating(call);
        assertEquals(0, overlays(content));
    }
}
