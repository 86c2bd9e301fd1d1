/*
 * Runs the download library's DownloadManager with the project's PermissionHelper,
 * DownloadDialogHelper, DownloadInstallListener and HttpDownloadConnector plugged into its
 * builder, and follows one action from the dialog to the install. The download folder points into
 * the app's cache, the bytes come from a MockWebServer, and a DownloadEventListener records each
 * stage. The test checks that the stages arrive as requested, started, completed. The last step
 * searches the started activities for an ACTION_VIEW intent that carries the package-archive MIME
 * type.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.ss.android.downloadlib.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.exception.DownloadError;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import ext.download.lib.api.config.model.DownloadDialogButton;
import h.n.a.b.a.a.c_2;
import vendor.download.sdk.api.common.model.DownloadConfig;
import vendor.download.sdk.api.common.model.DownloadSettings;
import vendor.download.sdk.api.common.model.listener.DownloadEventListener;
import vendor.download.sdk.downloader.service.DownloaderManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The download library run with the project's hooks plugged in as DownloadHelper plugs them: dialog, permission, HTTP, install. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    @Test
    public void confirmedDownloadLeavesTheServedFileInTheDownloadFolder() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("APK-CONTENT"));
            server.start();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The download folder is set before the manager is used, so the saved file lands where
            // the test reads it back.
            File folder = new File(app.getCacheDir(), "Download");
            DownloaderManager.getInstance().setDownloadDir(folder.getPath());
            DownloadManager manager = DownloadManager.getInstance(app);
            // The hooks are installed on the builder before any action. The connector is handed to
            // the DownloaderBuilder, so the fetch goes through the project's HTTP code.
            manager.getBuilder().setPermissionHelper(new PermissionHelper(app))
                    .setDialogHelper(new DownloadDialogHelper(app))
                    .setInstallListener(new DownloadInstallListener(app))
                    .setDownloaderBuilder(new DownloaderBuilder(app).setConnector(new HttpDownloadConnector(app)));
            // Events can arrive on download threads while the test thread reads the list, so a
            // copy-on-write list is used.
            List<String> steps = new CopyOnWriteArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            manager.addEventListener(new DownloadEventListener() {
                @Override public void onDownloadRequested(DownloadDialogButton b, DownloadSettings s, DownloadConfig c) { steps.add("requested"); }
                @Override public void onDownloadStarted(DownloadTask t) { steps.add("started"); }
                @Override public void onDownloadPaused(DownloadTask t, String url) { steps.add("paused"); }
                // Failure and completion both release the latch; the steps list then shows which
                // one occurred.
                @Override public void onDownloadFailed(DownloadTask t, DownloadError e, String url) { steps.add("failed"); done.countDown(); }
                @Override public void onDownloadCompleted(DownloadTask t, String url) { steps.add("completed"); done.countDown(); }
            });
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            // The model passed to action carries the "Demo App" string that the dialog title is
            // expected to show.
            manager.action(activity, new c_2.b().i(7).t("demo").x("Demo App").z(server.url("/demo.apk").toString()).a());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Demo App", shadowOf(dialog).getTitle().toString());
            // Before confirmation, only the request event has fired.
            assertEquals(List.of("requested"), steps);

            // The positive button confirms the dialog. Idling the main looper runs the posted
            // work, and the latch then waits up to 10 seconds for completion.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(List.of("requested", "started", "completed"), steps);
            // The file is saved as demo.apk in the folder set above, and its contents must equal
            // the served body.
            File apk = new File(folder, "demo.apk");
            assertEquals("APK-CONTENT", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
            assertEquals("/demo.apk", server.takeRequest().getPath());
            // getNextStartedActivity removes intents in the order they were started. The loop
            // skips any that are not ACTION_VIEW and yields null if it runs out.
            Intent install = shadowOf(app).getNextStartedActivity();
            while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
                install = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // This is the standard MIME type for an Android package archive, the type an install
            // intent carries.
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }
}
