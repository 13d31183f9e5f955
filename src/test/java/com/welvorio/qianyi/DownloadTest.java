/*
 * Robolectric test of the "DownloadNewVersion" native call. It checks the request queued with the
 * download manager and that exactly one completion receiver is registered. It then checks that the
 * completion broadcast starts the package installer on a FileProvider Uri of the downloaded file,
 * and that destroying the page unregisters the receiver.
 */
package com.welvorio.qianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void theDownloadedApkIsHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so FileProvider builds its roots from this test's folders.
        LaunchTest.forgetFileProviderRoots();
        ActivityController<WebPageModule> controller = Robolectric.buildActivity(WebPageModule.class, new Intent()).setup();
        WebPageModule module = controller.get();
        LaunchTest.call(module, "DownloadNewVersion", "{}");
        // The repeated call checks that a second request does not register a second completion
        // receiver; the assert below expects exactly one.
        LaunchTest.call(module, "DownloadNewVersion", "{}");

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(1));
        // The download is allowed on Wi-Fi only, is visible in the system downloads list and
        // carries the given title.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertTrue(request.getVisibleInDownloadsUi());
        assertEquals("千蚁更新下载", request.getTitle());
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        assertEquals(1, shadowOf(app).getReceiversForIntent(complete).size());

        app.sendBroadcast(complete);
        // Broadcast receivers run on the main looper, so it is idled before the installer intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The read grant lets the installer open the content Uri that FileProvider hands out.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The Uri is rebuilt from the request's destination through the same authority, so the
        // installer must get exactly the file that was queued.
        Uri queued = FileProvider.getUriForFile(app, "com.welvorio.qianyi.provider", new File(request.getDestination().getPath()));
        assertEquals(queued, installer.getData());

        // Taking the activity through pause, stop and destroy must remove the receiver.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(complete).size());
    }
}
