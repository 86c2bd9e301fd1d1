package com.bytedance.sdk.openadsdk.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.net.http.HttpResponse;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.MediaInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The playable zip after its download. (In the running app the download itself stops at the hidden file mode,
 * app/net/request/FileDownloadRequest.java:213; the fetch is tested in ExpressInteractionAdTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A downloaded zip is unpacked into the resource folder, the download is deleted and the ad reported ready. */
    @Test
    public void downloadedZipIsUnpackedAndReportedReady() throws Exception {
        ResourceCache cache = ResourceCache.getInstance();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("game/index.html"));
            out.write("<html>play</html>".getBytes(StandardCharsets.UTF_8));
        }
        File download = tmp.newFile("playable.zip");
        Files.write(download.toPath(), bytes.toByteArray());
        AdMaterial ad = new AdMaterial();
        ad.setHighlight(new MediaInfo());
        ad.getHighlight().setDownloadUrl("http://127.0.0.1/playable.zip");
        AtomicReference<Boolean> ready = new AtomicReference<>();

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

        AtomicReference<Boolean> none = new AtomicReference<>();
        cache.preload(new AdMaterial(), none::set); // an ad without a zip is not ready
        assertFalse(none.get());
    }
}
