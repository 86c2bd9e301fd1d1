/*
 * Follows a click on a download ad through DownloadController to a finished file. The click opens
 * a confirmation dialog titled with the app name, and only the idle state is reported at that
 * point. Pressing the positive button starts the fetch from a MockWebServer, and the
 * TTAppDownloadListener then reports active and finished in that order. Finally, the test reads
 * the file from DownloaderManager's download folder and checks the path that was requested.
 */
package com.bytedance.sdk.openadsdk.downloadnew.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.downloadnew.DownloadUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import vendor.download.sdk.downloader.service.DownloaderManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A click on a download ad: its controller hands the ad to DownloadHelper's download library, which asks, fetches and tells. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {

    @Test
    public void clickedDownloadAdEndsWithTheServedFileInTheDownloadFolder() throws Exception {
        // MockWebServer is Closeable, so try-with-resources shuts it down even when an assertion
        // fails. The single enqueued response serves the one expected request.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("DEMO-APK"));
            server.start();
            Application app = RuntimeEnvironment.getApplication();
            // Storage permission is granted beforehand; the test expects the dialog directly after
            // the click.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AdMaterial ad = new AdMaterial();
            ad.setUniqueKey("4242");
            ad.setActionType(4);
            ad.setAppName("Demo Game");
            // The link is the served URL, whose path is checked against the recorded request at
            // the end.
            ad.setLink(server.url("/demo.apk").toString());
            AdMaterial.AppDetail detail = new AdMaterial.AppDetail();
            detail.setPkgName("com.demo.game");
            ad.setAppDetail(detail);
            // Listener calls can come from download threads while the test thread reads the list,
            // so a copy-on-write list keeps each read consistent.
            List<String> calls = new CopyOnWriteArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            DownloadController controller = DownloadUtils.createController(app, ad, "embeded_ad");
            controller.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
            controller.setDownloadListener(new TTAppDownloadListener() {
                @Override public void onIdle() { calls.add("idle"); }
                @Override public void onDownloadActive(long total, long current, String file, String name) { calls.add("active " + name); }
                @Override public void onDownloadPaused(long total, long current, String file, String name) { calls.add("paused"); }
                // Failure and finish both release the latch, so a failed download ends the wait;
                // the list comparison then shows which one happened.
                @Override public void onDownloadFailed(long total, long current, String file, String name) { calls.add("failed"); done.countDown(); }
                @Override public void onDownloadFinished(long total, String file, String name) { calls.add("finished " + file + " " + total); done.countDown(); }
                @Override public void onInstalled(String file, String name) { calls.add("installed"); }
            });

            controller.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Demo Game", shadowOf(dialog).getTitle().toString());
            // Before confirmation, the only report is idle; nothing has been fetched yet.
            assertEquals(List.of("idle"), calls);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Draining the main looper runs the work the button click posted.
            ShadowLooper.idleMainLooper();

            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The file name is the package name plus ".apk", and the total of 8 is the byte length
            // of the served body "DEMO-APK".
            assertEquals(List.of("idle", "active Demo Game", "finished com.demo.game.apk 8"), calls);
            File apk = new File(DownloaderManager.getInstance().getDownloadDir(), "com.demo.game.apk");
            assertEquals("DEMO-APK", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
            assertEquals("/demo.apk", server.takeRequest().getPath());
        }
    }
}
