/*
 * Process-wide singleton storing when refresh was last called, in epoch milliseconds. It stays 0
 * until the first call and is volatile for cross-thread reads.
 */
package app.net.listener;

/** Tracks when the network config was last refreshed. */
public class CellProvider {
    private static final CellProvider INSTANCE = new CellProvider();
    private volatile long lastRefresh;

    public static CellProvider getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        lastRefresh = System.currentTimeMillis();
    }

    public long getLastRefresh() {
        return lastRefresh;
    }
}
