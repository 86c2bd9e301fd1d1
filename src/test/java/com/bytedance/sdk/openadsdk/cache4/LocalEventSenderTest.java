package com.bytedance.sdk.openadsdk.cache4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalEventSenderTest {
    /** The SDK's store, recording the retry count of each call. */
    static class RecordingStore extends SqlCacheStore {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        RecordingStore() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override public void insertEntry(PendingEvent e) { calls.add("insert " + e.getRetryCount()); super.insertEntry(e); }
        @Override public void updateEntry(PendingEvent e) { calls.add("update " + e.getRetryCount()); super.updateEntry(e); }
        @Override public void deleteEntry(PendingEvent e) { calls.add("delete " + e.getRetryCount()); super.deleteEntry(e); }
    }

    /**
     * A tracking URL that does not answer is stored, tried the coded 5 times (the count kept in the store after each
     * miss), then dropped from the store.
     */
    @Test
    public void failingUrlIsTriedFiveTimesThenDropped() throws Exception {
        AppContextProvider.getUrlPrefetchCache(); // the app's sender exists once the SDK started
        RecordingStore store = new RecordingStore();
        new LocalEventSender(RuntimeEnvironment.getApplication(), store)
                .sendEvents("t", Collections.singletonList("http://127.0.0.1:9/track"), false);

        for (int i = 0; i < 200 && !store.calls.contains("delete 0"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle(); // responses are delivered on the main thread
        }
        assertEquals(List.of("insert 5", "update 4", "update 3", "update 2", "update 1", "delete 0"), store.calls);
        assertTrue(store.loadEntries().isEmpty());
    }
}
