/*
 * Robolectric tests of the launch screen MainActivity, plus the helpers the other tests share.
 * launchGranting builds MainActivity from the launcher intent, answers its permission request by
 * granting or refusing, and returns the next activity started. When the launch goes through, that
 * is the WebPageModule intent carrying "startUrl". The tests cover the bundled start page, an
 * earlier copied widget, a waiting hot update that is copied in and cleared, and the refusal
 * dialog's confirm, cancel and return-from-Settings paths. call, awaitEvent and webView let other
 * tests drive WebPageModule the way the page engine would.
 */
package com.welvorio.qianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.welvorio.qianyi.utils.FileUtils;
import com.welvorio.qianyi.utils.PermissionUtils;
import com.welvorio.qianyi.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Static, so tests can click the dialog and pause or resume the same activity after
     * launchGranting returns.
     */
    static ActivityController<MainActivity> main;

    /** Starts MainActivity from the launcher intent and answers its permission prompt. */
    static Intent launchGranting(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The request MainActivity made during setup; its code and permissions are passed back
        // below.
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        // Taking this intent off the queue makes the return value below the activity started after
        // the answer.
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt
        // When granting, results stays all zeros; PERMISSION_GRANTED is 0, so the array already
        // reads as all granted.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granting in the shadow also makes later checkSelfPermission calls report granted,
            // which the first test checks.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Null when nothing was started, as after a refusal.
        return shadowOf(app).getNextStartedActivity();
    }

    static WebPageModule open(Intent page) {
        return Robolectric.buildActivity(WebPageModule.class, page).setup().get();
    }

    static WebView webView(WebPageModule module) {
        // The page's web view is the first child of the content frame.
        return (WebView) ((ViewGroup) module.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void grantedOpensTheBundledPageAndFinishes() {
        Intent page = launchGranting(true);
        assertEquals(WebPageModule.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/widget/index.html", page.getStringExtra("startUrl"));
        // The launch activity finishes once it has handed off to the page.
        assertTrue(main.get().isFinishing());
        // Opening the returned intent shows that the page loads exactly startUrl.
        assertEquals("file:///android_asset/widget/index.html", shadowOf(webView(open(page))).getLastLoadedUrl());
        assertTrue(PermissionUtils.checkPermissionAllGranted(main.get(), PermissionUtils.INIT));
    }

    /** The engine's call of a native method by name; a null extra sends the call without one. */
    static void call(WebPageModule module, String name, String extra) throws JSONException {
        // JSONObject.put with a null value removes the key, so in that case params has no "extra"
        // at all.
        JSONObject params = new JSONObject().put("name", name).put("extra", extra == null ? null : new JSONObject(extra));
        module.onHtml5AccessRequest(module, new UZModuleContext(params, null));
    }

    /** Waits for the page to hear the event, and gives the script that delivered it. */
    static String awaitEvent(WebPageModule module, String name) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about ten seconds, before failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round first idles the main looper so posted scripts run, then looks for the
            // quoted event name in the latest script.
            String script = shadowOf(webView(module)).getLastEvaluatedJavascript();
            if (script != null && script.contains('"' + name + '"')) {
                return script;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no event " + name);
    }

    /**
     * The support FileProvider caches its roots in a static map, which outlives a test's own
     * folders here; each test that hands out a file forgets the last test's roots first.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reached by reflection because the field is private.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(String path, String text) throws IOException {
        // Parent folders are made first, since FileWriter does not create them.
        new File(path).getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(text);
        }
    }

    @Test
    public void aWaitingHotUpdateIsCopiedInAndOpened() throws IOException {
        String download = FileUtils.getWidgetPath() + "A6000000000001/";
        write(download + "index.html", "<html>new</html>");
        write(download + "css/a.css", "body{}");
        // Records the folder as a waiting hot update, the same state a finished download leaves.
        SharedPreferencesUtils.setDownloadWidget(download);

        Intent page = launchGranting(true);
        String widget = FileUtils.getWidgetPath() + "widget/";
        assertEquals("file://" + widget + "index.html", page.getStringExtra("startUrl"));
        assertTrue(new File(widget + "css/a.css").exists());
        // After the copy, the download folder is deleted and the record is set back to empty.
        assertFalse(new File(download).exists());
        assertEquals("", SharedPreferencesUtils.getDownloadWidget());
    }

    @Test
    public void anEarlierCopyIsOpened() throws IOException {
        // Only the copied widget exists and no download is recorded, so the launch must prefer the
        // copy to the bundled asset page.
        write(FileUtils.getWidgetPath() + "widget/index.html", "<html>old</html>");
        Intent page = launchGranting(true);
        assertEquals("file://" + FileUtils.getWidgetPath() + "widget/index.html", page.getStringExtra("startUrl"));
    }

    @Test
    public void refusedThenConfirmedAndGrantedInTheSettingsOpensThePage() {
        // A refusal starts no page; it shows the refusal dialog instead.
        assertNull(launchGranting(false));
        click(DialogInterface.BUTTON_POSITIVE);
        Application app = RuntimeEnvironment.getApplication();
        // Confirm opens this app's details screen in Settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        main.pause();
        // Granting while paused and then resuming imitates a user who grants in Settings and comes
        // back.
        shadowOf(app).grantPermissions(PermissionUtils.storage);
        main.resume();
        assertEquals(WebPageModule.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void refusedThenCancelledCloses() {
        launchGranting(false);
        // Cancel finishes the launch activity and starts nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aCancelledPromptCountsAsRefusal() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Empty arrays are what the system passes when the prompt is dismissed. The activity must
        // treat this as a refusal, show the dialog and stay open.
        main.get().onRequestPermissionsResult(shadowOf(main.get()).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void refusedAgainInTheSettingsCloses() {
        launchGranting(false);
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Coming back from Settings with the permission still refused finishes the activity
        // without starting the page.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
