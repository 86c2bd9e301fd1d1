/*
 * Unit tests for HeaderUtil: the charset taken from Content-Type, and the cache entry derived from
 * Cache-Control and ETag. Plain header maps are wrapped in a 200 NetworkResponse.
 */
package app.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.net.http.CacheEntry;
import app.net.http.NetworkResponse;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HeaderUtilTest {
    /**
     * Wraps the headers in a 200 response with an empty body and an empty header list.
     */
    private static NetworkResponse response(Map<String, String> headers) {
        return new NetworkResponse(200, new byte[0], headers, Collections.emptyList());
    }

    @Test
    public void charsetFromContentTypeOrDefault() {
        Map<String, String> h = new HashMap<>();
        // Both the header name and the "Charset" key differ in case from the usual form, yet GBK
        // must still be found.
        h.put("content-type", "text/html; Charset=GBK");
        assertEquals("GBK", HeaderUtil.parseCharset(h, "UTF-8"));
        assertEquals("UTF-8", HeaderUtil.parseCharset(Collections.emptyMap(), "UTF-8"));
        // With no default argument, a null map yields ISO-8859-1.
        assertEquals("ISO-8859-1", HeaderUtil.parseCharset(null));
    }

    @Test
    public void cacheHeadersGiveTtlOrNoEntry() {
        Map<String, String> h = new HashMap<>();
        h.put("Cache-Control", "max-age=60, stale-while-revalidate=30");
        h.put("ETag", "\"v1\"");
        long now = System.currentTimeMillis();
        CacheEntry entry = HeaderUtil.parseCacheHeaders(response(h));
        assertEquals("\"v1\"", entry.etag);
        // max-age=60 puts softTtl 60 000 ms after now; the 5 s window absorbs the time between
        // taking now and parsing.
        assertTrue(entry.softTtl >= now + 60_000 && entry.softTtl < now + 65_000);
        // stale-while-revalidate=30 puts the hard ttl 30 000 ms beyond softTtl.
        assertEquals(entry.softTtl + 30_000, entry.ttl);
        h.put("Cache-Control", "no-store");
        // no-store yields no cache entry at all.
        assertNull(HeaderUtil.parseCacheHeaders(response(h)));
    }
}
