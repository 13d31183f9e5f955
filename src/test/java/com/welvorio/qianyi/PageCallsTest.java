/*
 * Robolectric tests that drive three page calls of WebPageModule: appVersions, firstInstallation
 * and photoBrowser. Each test opens the module with an empty intent and sends a call with a JSON
 * argument. It then checks either the event the module sends back or the activity the call starts.
 * The two static helpers write test pictures into the cache folder and wait for Glide to put a
 * bitmap into an ImageView, and VideoTest reuses awaitGlide.
 */
package com.welvorio.qianyi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {

    @Test
    public void appVersionsGivesTheManifestVersionName() throws Exception {
        WebPageModule module = LaunchTest.open(new Intent());
        LaunchTest.call(module, "appVersions", "{}");
        // The expected version is the versionName of the test manifest; the event text only has to
        // contain this JSON fragment.
        assertTrue(LaunchTest.awaitEvent(module, "aVersions").contains("{\"Version\":\"1.0.0\"}"));
    }

    @Test
    public void firstInstallationGivesTheExternalFilesFolder() throws Exception {
        WebPageModule module = LaunchTest.open(new Intent());
        LaunchTest.call(module, "firstInstallation", "{}");
        // The expected text is built with JSONObject so that its slashes are escaped as "\/"
        // exactly as in the event's JSON; the folder is reported with a trailing slash.
        String path = new JSONObject().put("path", module.getExternalFilesDir(null) + "/").toString();
        assertTrue(LaunchTest.awaitEvent(module, "getFirstInstallation").contains(path));
    }

    /** A picture file; the browser tells the two apart by their shapes. */
    static String image(WebPageModule module, String name, int width, int height) throws Exception {
        // The file goes into the module's cache folder and overwrites any earlier file of that
        // name; the pixels are blank, so only width and height differ.
        File file = new File(module.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Waits for Glide to show a picture in the view. */
    static Bitmap awaitGlide(ImageView view) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, about 5 s in all, and runs the main looper each time
        // so that Glide's result, delivered on the main thread, can reach the view.
        for (int i = 0; i < 50 && !(view.getDrawable() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no Glide drawable arrived within the 50 tries, the cast or getBitmap throws and the
        // test fails here.
        return ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
    }

    static boolean showsWide(ImageView view) throws InterruptedException {
        Bitmap shown = awaitGlide(view);
        // With tall.png at 20x40 and wide.png at 40x20, this tells the two files apart.
        return shown.getWidth() > shown.getHeight();
    }

    @Test
    public void photoBrowserShowsTheActiveImageThenTheNextOnATap() throws Exception {
        WebPageModule module = LaunchTest.open(new Intent());
        LaunchTest.call(module, "photoBrowser", "{\"imgs\": [], \"activeIndex\": 0}");
        // An empty imgs list must start no activity.
        assertNull(shadowOf(module).getNextStartedActivity());

        String tall = image(module, "tall.png", 20, 40);
        String wide = image(module, "wide.png", 40, 20);
        // activeIndex 1 points at wide.png, so the gallery must first show the wide picture.
        LaunchTest.call(module, "photoBrowser", "{\"imgs\": [\"" + tall + "\", \"" + wide + "\"], \"thumbnails\": [],"
                + " \"orgImgs\": [], \"placeholderImg\": \"\", \"activeIndex\": 1}");
        Intent gallery = shadowOf(module).getNextStartedActivity();
        WebGalleryActivity activity = Robolectric.buildActivity(WebGalleryActivity.class, gallery).setup().get();
        ImageView view = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(showsWide(view));
        // Clearing the drawable makes the next awaitGlide wait for the newly loaded picture
        // instead of returning the wide one still shown.
        view.setImageDrawable(null);
        view.performClick();
        // The tap after the last image must show tall.png at index 0, so the browser wraps around.
        assertFalse(showsWide(view));
    }
}
