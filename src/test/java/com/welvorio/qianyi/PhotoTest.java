/*
 * Robolectric tests of the picture upload flow. A page call (openAlbum or openSetCover) opens a
 * chooser dialog, and the chosen item starts the gallery or the camera. The test feeds the result
 * back through receiveResult, and the module then posts the picture as multipart to a local
 * HttpServer. The server's answer reaches the page as an openAlbumListener event. Gallery is
 * registered under MediaStore's authority so that the picked content URI resolves to a file path.
 * The server is started before each test and stopped after it, and uploaded holds the last request
 * body for the asserts.
 */
package com.welvorio.qianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvorio.qianyi.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** The gallery's MediaStore: one row, whose DATA is the picked picture's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; every query
         * answers with this one value.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // This works only when the projection has exactly one column: MatrixCursor.addRow
            // throws when the row length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        /**
         * The remaining operations report nothing and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A fresh server per test, created in startUploadServer and closed in stopUploadServer.
     */
    HttpServer server;
    /**
     * Holds the port the system chose, so it is known only after the server is created.
     */
    String uploadUrl;
    /**
     * Written on the server's handler thread when a request arrives; it stays null if nothing was
     * posted to /upload.
     */
    byte[] uploaded;

    @Before
    public void startUploadServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Stores the raw body and always answers 200 with a fixed JSON whose ok field the page
        // later receives as url.
        server.createContext("/upload", exchange -> {
            uploaded = readAll(exchange.getRequestBody());
            byte[] answer = "{\"ok\": \"http://127.0.0.1/pic.jpg\"}".getBytes("UTF-8");
            // The exact byte count is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
        uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @After
    public void stopUploadServer() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KiB at a time until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A blank JPEG at quality 90 in the application's cache folder; an existing file of that name
     * is overwritten.
     */
    static File picture(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void chooseItem(int which) {
        // Clicks the item at index which in the latest alert dialog, then idles the main looper so
        // the click's work finishes before the test goes on. The asserts show that item 0 leads to
        // the gallery and item 1 to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginThenAnAlbumPictureGoesToTheUsersUploadUrl() throws Exception {
        // The login goes to a first module that is then finished; the later module still uploads
        // to this URL, so the login outlives its activity.
        WebPageModule first = LaunchTest.open(new Intent());
        LaunchTest.call(first, "login", "{\"token\": \"t\", \"id\": \"1\", \"uploadImgUrl\": \"" + uploadUrl + "\"}");
        first.finish();

        File picked = picture("picked.jpg", 30, 20);
        Gallery.picture = picked.getPath();
        // Registering Gallery under MediaStore.AUTHORITY makes the picked image URI resolve
        // through it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // Granting both permissions up front means no permission prompt interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebPageModule module = LaunchTest.open(new Intent());
        LaunchTest.call(module, "openAlbum", "{\"crop\": 0}");
        chooseItem(0);
        Intent gallery = shadowOf(module).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The result URI ends in row id 1, but Gallery ignores it and returns the picked file's
        // path.
        shadowOf(module).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        assertTrue(LaunchTest.awaitEvent(module, "openAlbumListener").contains("{\"url\":\"http:\\/\\/127.0.0.1\\/pic.jpg\"}"));
        // ISO-8859-1 maps each byte to one char, so the binary body can be searched as text
        // without loss.
        String body = new String(uploaded, "ISO-8859-1");
        assertTrue(body.contains("name=\"file\"; filename=\"picked.jpg\""));
        // The file's bytes must appear unchanged in the body, so the album picture is sent without
        // re-encoding.
        assertTrue(body.contains(new String(Files.readAllBytes(picked.toPath()), "ISO-8859-1")));
    }

    @Test
    public void aCameraPictureIsClippedSquareAndGoesToTheCoverUrlAfterLogin() throws Exception {
        LaunchTest.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebPageModule module = LaunchTest.open(new Intent());
        // The login URL points at /general, which has no context on the server; uploaded gets set
        // only if the cover call's own url, /upload, is used.
        LaunchTest.call(module, "login", "{\"token\": \"t\", \"uploadImgUrl\": \"" + uploadUrl.replace("/upload", "/general") + "\"}");
        // crop 1 asks for the clipping step after the camera.
        LaunchTest.call(module, "openSetCover", "{\"crop\": 1, \"url\": \"" + uploadUrl + "\"}");
        chooseItem(1);
        Intent camera = shadowOf(module).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The module prepared a cache file ending in _Avatar.jpg as the camera's target; the first
        // match is filled with an 80x40 picture, as a camera would write it.
        File[] shots = module.getCacheDir().listFiles((dir, name) -> name.endsWith("_Avatar.jpg"));
        picture(shots[0].getName(), 80, 40);
        // The result intent is null, so the module has to read the picture from that file.
        shadowOf(module).receiveResult(camera, Activity.RESULT_OK, null);

        Intent clip = shadowOf(module).getNextStartedActivityForResult().intent;
        ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
        clipper.findViewById(R.id.confirm).performClick();
        // The clipper's own result code and intent are passed back to the module as its activity
        // result.
        shadowOf(module).receiveResult(clip, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());

        // Only waits for the upload to finish; the event's contents are not checked here.
        LaunchTest.awaitEvent(module, "openAlbumListener");
        String body = new String(uploaded, "ISO-8859-1");
        // A JPEG starts with the bytes FF D8. Under ISO-8859-1 they appear as these two chars, so
        // the string index equals the byte offset of the image in the body.
        int start = body.indexOf("\u00ff\u00d8");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded, start, uploaded.length - start));
        // 80x40 clipped square keeps the shorter side, so both sides must be 40.
        assertEquals(40, image.getWidth());
        assertEquals(40, image.getHeight());
    }

    @Test
    public void aRefusedPermissionOpensTheAppDetailsDialog() throws Exception {
        WebPageModule module = LaunchTest.open(new Intent());
        LaunchTest.call(module, "openAlbum", "{\"crop\": 0}");
        // No permissions are granted in this test, so choosing the camera leads to a permission
        // request.
        chooseItem(1);
        ShadowActivity.PermissionsRequest request = shadowOf(module).getLastRequestedPermission();
        // Only the first permission is denied; the other entries stay 0, which is
        // PERMISSION_GRANTED.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message must name storage and camera ("储存和相机").
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("储存和相机"));
        LaunchTest.click(DialogInterface.BUTTON_POSITIVE);
        // The settings screen is started from the application context, so it is read from the
        // application's shadow.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
