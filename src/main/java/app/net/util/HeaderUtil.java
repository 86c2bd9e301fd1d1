/*
 * Turns response headers into the values requests need. parseCharset pulls the charset parameter
 * out of Content-Type. parseCacheHeaders builds a CacheEntry in which Cache-Control takes
 * precedence over Expires, with dates read in the HTTP GMT format. Header lookups ignore case, and
 * an unparsable date or number falls back to 0.
 */
package app.net.util;

import app.net.http.CacheEntry;
import app.net.http.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Reads the charset and the cache metadata of a response from its headers. */
public final class HeaderUtil {
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    private HeaderUtil() {
    }

    /**
     * A linear case-insensitive search, so it works on any map, not only the case-insensitive one
     * Notifier builds.
     */
    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The charset of the Content-Type header, or the given default. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            // For example, "text/html; charset=utf-8" splits into "text/html" and "charset=utf-8",
            // which returns "utf-8".
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }

    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, DEFAULT_CHARSET);
    }

    static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It reads
        // dates such as "Sun, 06 Nov 1994 08:49:37 GMT".
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Cache entry from Date, Cache-Control, Expires, ETag and Last-Modified; null when the response must not be cached. */
    public static CacheEntry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDate(header(headers, "Date"));
        long expires = parseDate(header(headers, "Expires"));
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;
        String cacheControl = header(headers, "Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // Either directive stops parsing, and the response gets no cache entry.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // 8 is the length of "max-age="; an unparsable number leaves 0.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        // 23 is the length of "stale-while-revalidate=".
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        if (hasCacheControl) {
            // For example, max-age=60 with stale-while-revalidate=30 gives softTtl now+60000 and
            // ttl now+90000. With must-revalidate, ttl stays at now+60000.
            entry.softTtl = now + maxAge * 1000;
            entry.ttl = mustRevalidate ? entry.softTtl : entry.softTtl + staleWhileRevalidate * 1000;
        } else if (serverDate > 0 && expires >= serverDate) {
            entry.softTtl = now + (expires - serverDate);
            entry.ttl = entry.softTtl;
        }
        entry.data = response.data;
        entry.etag = header(headers, "ETag");
        entry.serverDate = serverDate;
        entry.lastModified = parseDate(header(headers, "Last-Modified"));
        entry.responseHeaders = headers;
        return entry;
    }
}
