package com.welvorio.qianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvorio.qianyi.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static ActivityController<MainActivity> main;

    /** Starts MainActivity from the launcher intent and answers its permission prompt. */
    static Intent launchGranting(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return shadowOf(app).getNextStartedActivity();
    }

    static WebPageModule open(Intent page) {
        return Robolectric.buildActivity(WebPageModule.class, page).setup().get();
    }

    static WebView webView(WebPageModule module) {
        return (WebView) ((ViewGroup) module.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void grantedOpensTheBundledPageAndFinishes() {
        Intent page = launchGranting(true);
        assertEquals(WebPageModule.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/widget/index.html", page.getStringExtra("startUrl"));
        assertTrue(main.get().isFinishing());
        assertEquals("file:///android_asset/widget/index.html", shadowOf(webView(open(page))).getLastLoadedUrl());
        assertTrue(PermissionUtils.checkPermissionAllGranted(main.get(), PermissionUtils.INIT));
    }
}
