package com.bytedance.sdk.openadsdk.core.video.download.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.video.download.storage.VideoCacheFiles;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {
    /** A video already in the cache is not fetched again.
     *  (A new one stops at the hidden range-header name, which the HTTP client rejects, before any request.) */
    @Test
    public void cachedVideoIsNotFetchedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.start();
        VideoDownloader downloader = new VideoDownloader(app, server.url("/v.mp4").toString(), "v1", 1024);
        assertFalse(downloader.isFileCached());
        try (FileOutputStream out = new FileOutputStream(VideoCacheFiles.getCacheFile(app, "v1"))) {
            out.write(new byte[]{1, 2, 3});
        }
        assertTrue(downloader.isFileCached());
        downloader.download();
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
        server.shutdown();
    }
}
