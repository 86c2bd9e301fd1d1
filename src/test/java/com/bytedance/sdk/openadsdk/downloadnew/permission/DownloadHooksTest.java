/*
 * Exercises three hooks handed to the download library under Robolectric: the HTTP connector
 * against a local MockWebServer, the dialog helper with and without an activity context, and the
 * permission helper against shadow-granted and shadow-denied permissions. Each test builds its own
 * objects, so no state passes between tests; the only shared piece is read, which drains a
 * response stream into a string. The dialog tests idle the main looper after clicks so any work
 * queued there runs before the recorded clicks are checked.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity;
import com.ss.android.download.api.model.DownloadDialogInfo;

import ext.download.lib.api.config.handler.PermissionResultListener;
import ext.download.lib.downloader.core.network.HttpResponse;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The hooks the download library is given: HTTP connector, dialog, permission. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHooksTest {

    @Test
    public void connectorReturnsTheServedBody() throws Exception {
        // Try-with-resources shuts the server down even when an assertion fails part way through.
        try (MockWebServer server = new MockWebServer()) {
            // a repeated header name before the one read
            server.enqueue(new MockResponse().setBody("apk-bytes").addHeader("X-Part", "1").addHeader("X-Part", "2").addHeader("X-Size", "9"));
            // The response is queued before start, so the first request that reaches the server
            // gets it.
            server.start();
            Application app = RuntimeEnvironment.getApplication();
            // Zero as the first argument and an empty header list; the response must come back
            // non-null for the checks below.
            HttpResponse response = new HttpDownloadConnector(app)
                    .downloadWithConnection(0, server.url("/app.apk").toString(), new ArrayList<>());
            assertEquals(200, response.getResponseCode());
            // X-Size comes after two X-Part headers, so this checks that the connector finds the
            // named header rather than returning the first header it sees.
            assertEquals("9", response.getResponseHeaderField("X-Size"));
            // The nine-byte body fits in one pass of read's 256-byte buffer.
            assertEquals("apk-bytes", read(response.getInputStream()));
            response.disconnect();
            // takeRequest returns the request the server recorded; its path shows that the URL
            // reached the server unchanged.
            assertEquals("/app.apk", server.takeRequest().getPath());
            // An empty URL gives null rather than an exception, so callers must check the result
            // before using it.
            assertNull(new HttpDownloadConnector(app).downloadWithConnection(0, "", new ArrayList<>()));
        }
    }

    @Test
    public void dialogShowsTheAppNameAndButtonsReachTheListener() {
        // setup drives the activity through create, start and resume, so its window can host a
        // shown dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // Both dialog types take the same path: with an activity context the dialog is created
        // already showing, and each button reaches the listener.
        for (int type : new int[]{0, 1}) {
            DownloadDialogInfo info = new DownloadDialogInfo();
            info.context = activity;
            info.dialogType = type;
            info.title = "Demo App";
            info.message = "Download it?";
            info.positiveText = "Download";
            info.negativeText = "Cancel";
            // Each callback tags its entry with the type, so the final list shows which dialog
            // produced which click and in what order.
            info.listener = new DownloadDialogInfo.DownloadDialogListener() {
                @Override public void onPositiveClick(DialogInterface d) { clicks.add(type + ":yes"); }
                @Override public void onNegativeClick(DialogInterface d) { clicks.add(type + ":no"); }
                @Override public void onCancel(DialogInterface d) { clicks.add(type + ":cancel"); }
            };
            // With an activity context createDialog returns the dialog itself, which the test
            // casts to AlertDialog to reach its buttons.
            AlertDialog dialog = (AlertDialog) new DownloadDialogHelper(activity).createDialog(info);
            assertTrue(dialog.isShowing());
            assertEquals("Demo App", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The negative click goes to the same dialog after the positive one; the expected list
            // has no cancel entries, so neither click may fire onCancel.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The expected order is yes, then no, for type 0 and then type 1, with no cancel entry.
        assertEquals(List.of("0:yes", "0:no", "1:yes", "1:no"), clicks);
    }

    @Test
    public void dialogWithoutActivityIsShownThroughDialogUtils() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> clicks = new ArrayList<>();
        DownloadDialogInfo info = new DownloadDialogInfo();
        info.context = app;
        info.title = "Demo App";
        info.listener = new DownloadDialogInfo.DownloadDialogListener() {
            @Override public void onPositiveClick(DialogInterface d) { clicks.add("yes"); }
            @Override public void onNegativeClick(DialogInterface d) { clicks.add("no"); }
            @Override public void onCancel(DialogInterface d) { clicks.add("cancel"); }
        };
        // With an application context createDialog returns null; the dialog appears only after the
        // helper starts the delegate activity.
        assertNull(new DownloadDialogHelper(app).createDialog(info));
        // the dialog shows on the see-through activity that the app asks the system for
        Activity delegate = Robolectric.buildActivity(TTDelegateActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The latest alert dialog is the one the delegate showed in its setup, so no reference
        // from the helper is needed.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(shown);
        assertEquals("Demo App", shadowOf(shown).getTitle().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any queued work from the click run before the single "yes" is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("yes"), clicks);
        // The delegate finishes after the click, so it does not stay on screen once the dialog is
        // answered.
        assertTrue(delegate.isFinishing());
    }

    @Test
    public void permissionHookAnswersGrantedOrDenied() {
        Application app = RuntimeEnvironment.getApplication();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String phone = Manifest.permission.READ_PHONE_STATE;
        // The shadow application answers permission checks, so storage is granted and phone state
        // is denied for the whole test.
        shadowOf(app).grantPermissions(storage);
        shadowOf(app).denyPermissions(phone);
        PermissionHelper helper = new PermissionHelper(app);
        assertTrue(helper.hasPermission(app, storage));
        // A null context must not throw; the denied phone permission gives false.
        assertEquals(false, helper.hasPermission(null, phone));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        PermissionResultListener listener = new PermissionResultListener() {
            @Override public void onGranted() { answers.add("granted"); }
            @Override public void onDenied(String p) { answers.add("denied " + p); }
        };
        // Every requested permission is granted, so the listener gets a single onGranted.
        helper.requestPermissions(activity, new String[]{storage}, listener);
        // One permission of the two is denied, so the listener gets onDenied naming it and no
        // onGranted.
        helper.requestPermissions(activity, new String[]{storage, phone}, listener);
        // Exactly two entries with no looper idling shows that both requests answer before
        // requestPermissions returns.
        assertEquals(List.of("granted", "denied " + phone), answers);
    }

    /**
     * Reads until read returns -1 and decodes the bytes as UTF-8; an empty stream gives an empty
     * string.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
