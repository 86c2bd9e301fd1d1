package com.bytedance.sdk.openadsdk.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.net.http.HttpResponse;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.MediaInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static AdMaterial adWithZip(String url) {
        AdMaterial ad = new AdMaterial();
        ad.setUniqueKey("p1");
        MediaInfo media = new MediaInfo();
        media.setDownloadUrl(url);
        ad.setHighlight(media);
        return ad;
    }

    /**
     * Preloading an ad's playable zip fetches it from its URL (the download then stops at the hidden file mode,
     * app/net/request/FileDownloadRequest.java:213); an ad without a zip is reported not ready at once.
     */
    @Test
    public void preloadFetchesTheAdsZip() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("index.html", "<html>play</html>"))));
        ResourceCache.getInstance().preload(adWithZip(server.url("/playable.zip").toString()), null);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("/playable.zip", request.getPath());

        AtomicReference<Boolean> none = new AtomicReference<>();
        ResourceCache.getInstance().preload(new AdMaterial(), none::set);
        assertFalse(none.get());
    }

    /** A downloaded zip is unpacked into the resource folder, the download is deleted and the ad reported ready. */
    @Test
    public void downloadedZipIsUnpackedAndReportedReady() throws Exception {
        ResourceCache cache = ResourceCache.getInstance();
        File download = tmp.newFile("playable.zip");
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write(zip("game/index.html", "<html>play</html>"));
        }
        AtomicReference<Boolean> ready = new AtomicReference<>();
        AdMaterial ad = adWithZip("http://127.0.0.1/playable.zip");
        new ResourceDownloadCallback(cache, "k", "http://127.0.0.1/playable.zip", ad, tmp.newFolder("k"), ready::set)
                .onResponse(HttpResponse.success(download, null));

        for (int i = 0; i < 100 && ready.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, ready.get());
        File page = new File(ResourceCache.resourceDirOf(cache), "game/index.html");
        assertEquals("<html>play</html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        assertFalse(download.exists());
    }

    private static byte[] zip(String name, String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }
}
