package app.net.http;

import java.util.Map;

/** Cache metadata of a response, read from its headers. */
public class CacheEntry {
    public byte[] data;
    public String etag;
    public long serverDate;
    public long lastModified;
    /** Time (ms) the entry expires. */
    public long ttl;
    /** Time (ms) the entry should be refreshed. */
    public long softTtl;
    public Map<String, String> responseHeaders;

    public boolean isExpired() {
        return ttl < System.currentTimeMillis();
    }
}
