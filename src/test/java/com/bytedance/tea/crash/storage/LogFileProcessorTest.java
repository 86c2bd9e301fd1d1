/*
 * Tests the upload of stored crash reports. setUp starts a mock server, points UploadManager at it
 * through a system property and writes one JSON report, 1.json, into the log folder. process(true)
 * is expected to send that report to /crash by POST and delete the file when the server answers
 * 200, and to keep it when the server answers 500. tearDown clears the property and stops the
 * server so later tests do not inherit the URL.
 */
package com.bytedance.tea.crash.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.crash.AppCrashInfo;
import app.crash.CrashContext;
import app.lib.crash.core.PathUtil;

import com.bytedance.tea.crash.upload.UploadManager;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogFileProcessorTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private File report;

    @Before
    public void setUp() throws Exception {
        server.start();
        // UploadManager reads the upload URL from this system property; it is set to the mock
        // server's /crash address.
        System.setProperty(UploadManager.URL_PROPERTY, server.url("/crash").toString());
        app = RuntimeEnvironment.getApplication();
        CrashContext.init(app, new AppCrashInfo(app));
        report = new File(PathUtil.getLogDir(app), "1.json");
        FileOutputStream out = new FileOutputStream(report);
        // The named-charset form of getBytes throws a checked exception, which setUp's throws
        // clause covers.
        out.write("{\"stack\":\"java.lang.IllegalStateException: x\"}".getBytes("UTF-8"));
        out.close();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(UploadManager.URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void storedReportIsSentAndDeleted() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        new LogFileProcessor(app).process(true);
        // takeRequest without a timeout blocks until a request arrives, so the test hangs rather
        // than fails if nothing is sent.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/crash", request.getPath());
        // Only checks that the stack text appears in the body, not the body's layout.
        assertTrue(request.getBody().readUtf8().contains("java.lang.IllegalStateException: x"));
        assertFalse(report.exists());
    }

    @Test
    public void storedReportIsKeptOnServerError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        new LogFileProcessor(app).process(true);
        // Exactly one request: a 500 is not retried within the same process call.
        assertEquals(1, server.getRequestCount());
        // After the 500 the report file is still on disk.
        assertTrue(report.exists());
    }
}
