/*
 * Holds one queued tracking URL with its id and a flag for whether dynamic macros apply; the retry
 * count is the only field that can change after construction.
 */
package com.bytedance.sdk.openadsdk.cache4;

/** A tracking URL to send and the tries it has left. */
public class PendingEvent {
    private final String id;
    private final String url;
    private final boolean dynamic;
    private int retryCount;

    public PendingEvent(String id, String url, boolean dynamic, int retryCount) {
        this.id = id;
        this.url = url;
        this.dynamic = dynamic;
        this.retryCount = retryCount;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean needsDynamicMacros() {
        return dynamic;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Changes only the in-memory count; the store's updateEntry writes it back by id.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
