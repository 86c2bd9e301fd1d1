package com.bytedance.sdk.openadsdk.cache4;

import java.util.List;

/** Keeps the tracking URLs that are still to be sent. */
public interface CacheStore {
    List<PendingEvent> loadEntries();

    void insertEntry(PendingEvent event);

    void updateEntry(PendingEvent event);

    void deleteEntry(PendingEvent event);
}
