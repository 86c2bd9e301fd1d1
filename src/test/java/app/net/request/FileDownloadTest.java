/*
 * Runs `FileDownloadRequest` and `ImageLoader` against a local mock web server through the shared
 * request queue from `NetGlobals`. One test checks that an already complete file is resumed as
 * complete; the other checks that two loads of one URL are merged into one download. Each test
 * gets a fresh server started in @Before and shut down in @After. Results arrive on other threads,
 * so the tests poll with `NetTestSupport.await` before asserting.
 */
package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.net.http.HttpResponse;

import com.bytedance.sdk.adnet.NetGlobals;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
    /**
     * Sixteen ASCII bytes serve both as the served body and as the pre-written file content, so 16
     * is both the complete size and the expected final progress.
     */
    private static final String BODY = "0123456789abcdef";
    private MockWebServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A target that already holds all served bytes is kept (resumed as complete) and handed back. */
    @Test
    public void completeFileIsResumedWithFullProgress() throws Exception {
        server.enqueue(new MockResponse().setBody(BODY));
        File target = new File(ctx.getCacheDir(), "dl/file.bin");
        // `Files.write` does not create missing directories, so the parent directory is made
        // first.
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), BODY.getBytes(StandardCharsets.US_ASCII));
        List<long[]> progress = new ArrayList<>();
        List<HttpResponse<File>> results = new ArrayList<>();
        new FileDownloadRequest(target.getPath(), server.url("/f").toString(), new FileDownloadRequest.ProgressListener() {
            @Override public void onProgress(long current, long total) { progress.add(new long[]{current, total}); }
            @Override public void onResponse(HttpResponse<File> response) { results.add(response); }
            @Override public void onErrorResponse(HttpResponse<File> response) { results.add(response); }
        }).build(NetGlobals.getRequestQueue(ctx));
        // `await` returns false on timeout, which fails the test here instead of reading an empty
        // list.
        assertTrue(NetTestSupport.await(() -> !results.isEmpty()));
        assertTrue(results.get(0).isSuccess());
        assertEquals(target, results.get(0).result);
        // The file still holds exactly the 16 bytes, so the served body was not appended to the
        // complete file.
        assertEquals(BODY, new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII));
        // The last progress report must be (16, 16): current equals total.
        assertEquals(BODY.length(), progress.get(progress.size() - 1)[0]);
        assertEquals(BODY.length(), progress.get(progress.size() - 1)[1]);
    }

    /** Two loads of one key make one download; each waiting callback gets the file once. */
    @Test
    public void imageLoaderHandsFileToEveryWaitingCallbackOnce() throws Exception {
        server.enqueue(new MockResponse().setBody(BODY));
        File cached = new File(ctx.getCacheDir(), "img/a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), BODY.getBytes(StandardCharsets.US_ASCII));
        AtomicInteger responses = new AtomicInteger();
        AtomicInteger saves = new AtomicInteger();
        ImageLoader loader = new ImageLoader(ctx, NetGlobals.getRequestQueue(ctx));
        String url = server.url("/img").toString();
        // Both loads use the same URL, and each has its own callback that counts responses and
        // saves.
        for (int i = 0; i < 2; i++) {
            loader.load(url, new ImageLoader.ImageCallback() {
                @Override public File findFile(String key) { return null; }
                @Override public void saveFile(String key, File file) { saves.incrementAndGet(); }
                @Override public File getCachedFile(String key) { return cached; }
                @Override public void onProgress(long current, long total) { }
                @Override public void onResponse(HttpResponse<File> response) { responses.incrementAndGet(); }
                @Override public void onErrorResponse(HttpResponse<File> response) { }
            });
        }
        assertTrue(NetTestSupport.await(() -> responses.get() == 2));
        // After settling, the counts are checked again, so a late duplicate callback would push
        // one of them above 2.
        NetTestSupport.settle();
        assertEquals(2, responses.get());
        assertEquals(2, saves.get());
        // A single request reached the server, so the second load was joined to the first
        // download.
        assertEquals(1, server.getRequestCount());
    }
}
