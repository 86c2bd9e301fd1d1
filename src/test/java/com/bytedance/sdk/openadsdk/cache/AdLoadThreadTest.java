/*
 * Tests the thread that uploads cached log events. Each test fills an in-memory store, starts a
 * CacheWorker that wraps an AdLoadThread, and lets the thread post to the loopback server that
 * AdServerRule points the SDK at. It then checks the requests the server received, the rows left
 * in the store and the thread's pending list. The rule's server must be running before start is
 * called, because the thread's requests go to it. tearDown stops the worker each test started, so
 * no worker thread runs into the next test.
 */
package com.bytedance.sdk.openadsdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.openadsdk.core.AdServerRule;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdLoadThreadTest {
    /**
     * Before each test this starts the loopback server and sets the SDK's server property to it.
     * Each test enqueues the single response its upload should get.
     */
    @Rule
    public final AdServerRule ad = new AdServerRule();
    /**
     * Kept in a field so that tearDown can stop the worker a test started; it stays null in
     * sharedWorkersResume, which starts none.
     */
    private CacheWorker<CacheEntry> worker;

    /** An in-memory store, so that the rows the thread keeps can be seen. */
    static class MemoryStore implements CacheStore<CacheEntry> {
        /**
         * The worker thread adds and removes rows while the test thread reads size, so every
         * method that touches this list is synchronized on the store.
         */
        final List<CacheEntry> rows = new ArrayList<>();
        /**
         * Left false unless storedBatchIsDeletedAfterItUploads sets it directly before the worker
         * starts.
         */
        boolean enabled;

        @Override public void setCounter(int count) { }
        /**
         * Ignores count and type and returns a copy of every row, so a batch is all stored rows
         * and later removals do not change the list the thread holds.
         */
        @Override public synchronized List<CacheEntry> queryEvents(int count, String type) { return new ArrayList<>(rows); }
        @Override public synchronized void insert(CacheEntry item) { rows.add(item); }
        /**
         * deleteAndReport and deleteAll both just remove the given events; the status and time are
         * ignored.
         */
        @Override public synchronized void deleteAndReport(List<CacheEntry> events, int status, long time) { rows.removeAll(events); }
        @Override public synchronized void deleteAll(List<CacheEntry> events) { rows.removeAll(events); }
        /**
         * Always 0, whatever the rows hold.
         */
        @Override public int count() { return 0; }
        @Override public void reportMetrics(int type, long time) { }
        @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }
        @Override public boolean isEnabled() { return enabled; }
        /**
         * Synchronized, so waitFor's polls see the inserts and removals made on the worker thread.
         */
        synchronized int size() { return rows.size(); }
    }

    @After
    public void tearDown() {
        // Only a test that called start has a worker to stop.
        if (worker != null) worker.stop();
    }

    /**
     * Passes the store and config to both the thread and the worker, with the SDK's cache provider
     * and a supplier that is always true. It returns the thread so tests can read its pending list
     * and handler.
     */
    private AdLoadThread<CacheEntry> start(MemoryStore store, AdLoadThread.LoadConfig config) {
        AdLoadThread<CacheEntry> thread = new AdLoadThread<>(store, AppContextProvider.getCacheProvider(), config, () -> true);
        worker = new CacheWorker<>(store, null, config, null, thread);
        worker.start();
        return thread;
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, and then asserts, so a condition that never
     * holds fails the test instead of hanging it. The main looper is not idled here.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /** An enqueued event is stored, POSTed to the ad server's log endpoint, and leaves the store on success. */
    @Test
    public void enqueuedEventIsUploadedAndLeavesTheStore() throws Exception {
        // The only queued answer, for the one upload this test expects.
        ad.server.enqueue(new MockResponse().setBody("{\"message\":\"success\"}"));
        Context ctx = RuntimeEnvironment.getApplication();
        MemoryStore store = new MemoryStore();
        AdLoadThread<CacheEntry> thread = start(store, AdLoadThread.LoadConfig.defaultConfig());
        CacheEntry entry = CacheEntry.create(ctx, "t", "l", "7", null);
        worker.enqueue(entry);

        RecordedRequest request = ad.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/log", request.getPath());
        // The body is a JSON array with one element per uploaded event; one was enqueued.
        assertEquals(1, new JSONArray(request.getBody().readUtf8()).length());
        // On success both the stored row and the pending item go; both are polled because they are
        // cleared on the worker thread.
        waitFor(() -> store.size() == 0 && thread.pending.isEmpty());
    }

    /** A server error keeps the row and the pending item, and schedules another try. */
    @Test
    public void serverErrorKeepsTheRowAndSchedulesARetry() throws Exception {
        // A 500 answer for the upload.
        ad.server.enqueue(new MockResponse().setResponseCode(500));
        MemoryStore store = new MemoryStore();
        AdLoadThread<CacheEntry> thread = start(store, AdLoadThread.LoadConfig.defaultConfig());
        worker.enqueue(CacheEntry.create(RuntimeEnvironment.getApplication(), "t", "l", "7", null));

        // Waits for the upload to reach the server before looking for the next try.
        ad.server.takeRequest(5, TimeUnit.SECONDS);
        // Waits for a message with what 3 on the thread's handler, which the test's description
        // calls the scheduled next try.
        waitFor(() -> thread.handler.hasMessages(3));
        // After the failure the row stays and the item remains pending, one each.
        assertEquals(1, store.size());
        assertEquals(1, thread.pending.size());
    }

    /** Rows left from an earlier run are loaded as a batch; after the upload the batch itself is deleted. */
    @Test
    public void storedBatchIsDeletedAfterItUploads() throws Exception {
        ad.server.enqueue(new MockResponse().setBody("{}"));
        Context ctx = RuntimeEnvironment.getApplication();
        MemoryStore store = new MemoryStore();
        store.insert(CacheEntry.create(ctx, "t", "a", "1", null));
        store.insert(CacheEntry.create(ctx, "t", "b", "2", null));
        // Set before start, so the worker sees the store as enabled from its first look.
        store.enabled = true;
        start(store, new AdLoadThread.LoadConfig(1, 120000L, 15000L, 5, 172800000L, 10L));
        // Gives the worker thread time to post its load before the main looper's clock is moved
        // on.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the load is a delayed message

        RecordedRequest request = ad.server.takeRequest(5, TimeUnit.SECONDS);
        // Both rows stored before start arrive in a single request.
        assertEquals(2, new JSONArray(request.getBody().readUtf8()).length());
        // The same two rows that were uploaded are deleted.
        waitFor(() -> store.size() == 0);
    }

    /** The shared no-op workers take a resume as they take a start. */
    @Test
    public void sharedWorkersResume() {
        // Only checks that resume on the shared workers does not throw; no state is asserted.
        CacheWorker.getAdWorker().resume();
        CacheWorker.getEntryWorker().resume();
    }
}
