/*
 * Tests the widget hot update. A zip served by a local HTTP server is fetched through the
 * "hotUpdate" call, unpacked under the widget folder, recorded as the downloaded widget in
 * SharedPreferencesUtils, and copied into "widget" on the next launch. zip builds archives in
 * memory, with or without folder entries. One test feeds an entry that climbs out of the target
 * folder and checks that unWidgetZip throws and records nothing.
 */
package com.welvorio.qianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welvorio.qianyi.utils.FileUtils;
import com.welvorio.qianyi.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    /** A zip of the given entries; a name ending in "/" is a folder. */
    static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Folder entries get no data; each file holds "content of" followed by its name.
                if (!name.endsWith("/")) {
                    zip.write(("content of " + name).getBytes("UTF-8"));
                }
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void aDownloadedWidgetBecomesTheNextStartPage() throws Exception {
        final byte[] widget = zip("A6000000000001/", "A6000000000001/index.html",
                "A6000000000001/css/", "A6000000000001/css/a.css");
        // Port 0 lets the system pick a free port; the real port is read from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/widget.zip", exchange -> {
            // The length is sent first, so the client reads exactly the zip bytes.
            exchange.sendResponseHeaders(200, widget.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(widget);
            }
        });
        server.start();
        WebPageModule module = LaunchTest.open(new Intent());
        try {
            LaunchTest.call(module, "hotUpdate",
                    "{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/widget.zip\"}");
            // awaitEvent polls the page's evaluated scripts; success arrives as the
            // "hotUpdateListener" event with status true.
            assertTrue(LaunchTest.awaitEvent(module, "hotUpdateListener").contains("{\"status\":true}"));
        } finally {
            // Stopped in finally, so the server thread does not outlive a failing assert.
            server.stop(0);
        }
        // The download thread records the widget just after it tells the page.
        for (int i = 0; i < 50 && SharedPreferencesUtils.getDownloadWidget().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The record is the top folder of the archive under the widget path, with a trailing
        // separator.
        assertEquals(FileUtils.getWidgetPath() + "A6000000000001/", SharedPreferencesUtils.getDownloadWidget());

        // A granted launch after the download must copy the recorded folder into "widget" and
        // start there.
        Intent page = LaunchTest.launchGranting(true);
        assertEquals("file://" + FileUtils.getWidgetPath() + "widget/index.html", page.getStringExtra("startUrl"));
        assertTrue(new File(FileUtils.getWidgetPath() + "widget/css/a.css").exists());
    }

    @Test
    public void aZipWithoutFolderEntriesIsUnpackedToo() throws Exception {
        try (FileOutputStream out = new FileOutputStream(FileUtils.createWidgetFile("widget.zip"))) {
            out.write(zip("A6000000000001/index.html", "A6000000000001/css/a.css"));
        }
        // unWidgetZip runs directly on a file already in the widget folder, with no download.
        LaunchTest.open(new Intent()).unWidgetZip("widget.zip", FileUtils.getWidgetPath());
        assertTrue(new File(FileUtils.getWidgetPath() + "A6000000000001/css/a.css").exists());
        // Even without folder entries, the top folder is recorded, taken from the file paths.
        assertEquals(FileUtils.getWidgetPath() + "A6000000000001/", SharedPreferencesUtils.getDownloadWidget());
    }

    @Test
    public void anEntryOutsideTheWidgetFolderIsRefused() throws Exception {
        try (FileOutputStream out = new FileOutputStream(FileUtils.createWidgetFile("widget.zip"))) {
            out.write(zip("A6000000000001/", "../x"));
        }
        WebPageModule module = LaunchTest.open(new Intent());
        try {
            module.unWidgetZip("widget.zip", FileUtils.getWidgetPath());
            fail("the entry ../x was unpacked");
        } catch (IOException expected) {
        }
        // "../x" would land beside the widget folder, so it must not exist after the refused
        // unpack.
        assertFalse(new File(FileUtils.getWidgetPath() + "../x").exists());
        // A refused archive leaves the record empty.
        assertEquals("", SharedPreferencesUtils.getDownloadWidget());
        // Waits and then runs the main looper, so a late page event would appear before the null
        // check; no event may be sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(LaunchTest.webView(module)).getLastEvaluatedJavascript());
    }
}
