/*
 * Tests two parts of the web resource cache against a MockWebServer whose dispatcher answers every
 * path with "file <path>". First, a template config set on the config manager makes
 * ResourceCacheManager request the files it lists. Second, an ad's app detail is stored and read
 * back through WebResourceCache by package name. Both tests poll with NetTestSupport.await because
 * the work they check finishes on other threads.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.net.request.NetTestSupport;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.ReportEvent;
import com.bytedance.sdk.openadsdk.core.config.TemplateInfo;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebResourceCacheTest {
    /**
     * A new server is started before each test and shut down after it.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // A dispatcher answers any number of requests on any path, unlike queued responses, which
        // are used up once each.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("file " + request.getPath());
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a template config whose name and version are both the given version string, with one
     * item per md5. Each item's key is the server URL /f<i>.js and its value is the md5, so
     * config("1.0.1", "a", "b") lists /f0.js and /f1.js.
     */
    private TemplateInfo config(String version, String... md5s) {
        TemplateInfo info = new TemplateInfo();
        info.setTemplateId("t");
        info.setTemplateName(version);
        info.setTemplateUrl(server.url("/t").toString());
        info.setTemplateVersion(version);
        List<TemplateInfo.TemplateItem> items = new ArrayList<>();
        for (int i = 0; i < md5s.length; i++) {
            TemplateInfo.TemplateItem item = new TemplateInfo.TemplateItem();
            item.setKey(server.url("/f" + i + ".js").toString());
            item.setValue(md5s[i]);
            items.add(item);
        }
        info.setItems(items);
        return info;
    }

    /** The SDK's start made the template cache; a config listing templates sends their downloads to the server.
     *  (The file write stops at FileDownloadRequest's hidden RandomAccessFile mode, so nothing further is asserted.) */
    @Test
    public void listedTemplatesAreRequestedFromTheServer() throws Exception {
        AppContextProvider.getConfigManager().setConfig(config("1.0.1", "a", "b"));
        final boolean[] done = {false};
        // doUpdate is called repeatedly on a background thread until the server has seen a request
        // or 10 seconds have passed. done is set in either case, so the request checks below
        // decide the outcome.
        new Thread(() -> {
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end && server.getRequestCount() == 0) {
                ResourceCacheManager.getInstance().doUpdate(false);
            }
            done[0] = true;
        }).start();
        assertTrue(NetTestSupport.await(() -> done[0]));
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", first.getMethod());
        // The first request must be for the first listed item, /f0.js, not the template URL /t.
        assertEquals("/f0.js", first.getPath());
        // The update must also leave the second cache directory in place as a directory.
        assertTrue(ResourceCacheManager.getCacheDir2().isDirectory());
    }

    /** An ad with an app detail keeps a landing record that is read back by the app's key. */
    @Test
    public void landingRecordIsKeptAndReadBack() throws Exception {
        AdMaterial ad = new AdMaterial();
        AdMaterial.AppDetail detail = new AdMaterial.AppDetail();
        detail.setPkgName("com.example.game");
        detail.setPermissionUrl("http://127.0.0.1/landing");
        detail.setVersionCode("7");
        detail.setAppVersion("2.0");
        // Only setting the app detail is expected to create the record, which then appears
        // asynchronously; hence the await below.
        ad.setAppDetail(detail);
        assertTrue(NetTestSupport.await(() -> WebResourceCache.getResource("com.example.game") != null));
        ReportEvent record = WebResourceCache.getResource("com.example.game");
        // The record's fields are read through these getters: the permission URL via getAdId, the
        // version code via getSessionId, and the app version via getExtra.
        assertEquals("http://127.0.0.1/landing", record.getAdId());
        assertEquals("7", record.getSessionId());
        assertEquals("2.0", record.getExtra());
        // markAccessed must return something non-null for an ad whose record exists.
        assertNotNull(WebResourceCache.markAccessed(ad));
    }
}
