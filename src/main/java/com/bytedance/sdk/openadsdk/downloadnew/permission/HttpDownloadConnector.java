/*
 * Opens HTTP download connections with HttpURLConnection and wraps a successful one as an
 * HttpResponse for the downloader library. downloadWithConnection calls openConnection, which sets
 * two fixed request properties plus the caller's headers and connects. On a 3xx response it calls
 * itself with the next URL and a raised hop count. Only a final 2xx status reaches the wrapper.
 * readHeaders copies the headers once into a map, and the body stream is wrapped in a
 * GZIPInputStream when the content encoding matches.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.model.HttpHeaderPair;

import ext.download.lib.downloader.core.network.HttpConnector;
import ext.download.lib.downloader.core.network.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpDownloadConnector implements HttpConnector {

    public final WeakReference<Context> contextRef;
    /**
     * Hops are counted from 0, so after 20 followed redirects the 21st 3xx response is returned
     * unfollowed, and downloadWithConnection then returns null for it.
     */
    private static final int MAX_REDIRECTS = 20;

    private static String decodeString(String string_decrypt) {
        StringBuilder string_decrypt_builder = new StringBuilder();
        char[] string_decrypt_array = string_decrypt.toCharArray();
        for (int string_decrypt_index = 0; string_decrypt_index < string_decrypt_array.length; string_decrypt_index++) {
            switch (string_decrypt_index % 4) {
                case 0: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x36994)); // Integer mask.
                    break;
                case 1: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x582ae646)); // Integer mask.
                    break;
                case 2: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x50a915da)); // Integer mask.
                    break;
                default: // Mask method.
                    string_decrypt_builder.append((char) ~string_decrypt_array[string_decrypt_index]);
                    break;
            }
        }
        return string_decrypt_builder.toString();
    }

    public HttpDownloadConnector(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public HttpResponse downloadWithConnection(int chunkIndex, String url, List<HttpHeaderPair> extraHeaders) throws IOException {
        final HttpURLConnection httpURLConnection = openConnection(url, extraHeaders, 0);
        // Null here means an empty URL at some hop, including a redirect whose response carried no
        // target header.
        if (httpURLConnection == null) {
            return null;
        }
        // On a connection returned from openConnection's exception path this call may throw, and
        // the IOException reaches the caller.
        final int responseCode = httpURLConnection.getResponseCode();
        // Anything outside 2xx returns null, including a 3xx left over at the redirect cap.
        if (responseCode < 200 || responseCode >= 300) {
            return null;
        }
        final Map<String, String> headerMap = readHeaders(httpURLConnection);
        InputStream responseStream = httpURLConnection.getInputStream();
        String contentEncoding = httpURLConnection.getContentEncoding();
        // Matching uses contains, so an encoding list that includes the token also triggers
        // decompression; a null or empty encoding leaves the stream raw.
        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains(decodeString("").intern())) {
            responseStream = new GZIPInputStream(responseStream);
        }
        final InputStream inputStream = responseStream;
        // cancel does nothing; only disconnect releases the connection, and it swallows any error.
        // Header lookups use the map built above, so they match only the server's exact spelling.
        return new HttpResponse() {
            @Override
            public void cancel() {
            }

            @Override
            public void disconnect() {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                }
            }

            @Override
            public InputStream getInputStream() {
                return inputStream;
            }

            @Override
            public int getResponseCode() {
                return responseCode;
            }

            @Override
            public String getResponseHeaderField(String header) {
                return (String) headerMap.get(header);
            }
        };
    }

    @Nullable
    private HttpURLConnection openConnection(String url, List<HttpHeaderPair> headers, int redirects) {
        // Returns null for a null or empty URL, which also ends a redirect chain whose response
        // had no target header.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Automatic redirects are off so each hop passes back through this method, which
            // reapplies the same headers and counts the hop.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty(decodeString("").intern(), decodeString("").intern());
            urlConnection.setRequestProperty(decodeString("").intern(), decodeString("").intern());
            // Caller headers are set after the two fixed properties, so a caller header with the
            // same name replaces the fixed value.
            if (!(headers == null || headers.isEmpty())) {
                for (HttpHeaderPair headerPair : headers) {
                    urlConnection.setRequestProperty(headerPair.getName(), headerPair.getValue());
                }
            }
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                return urlConnection;
            }
            // Non-3xx codes such as 4xx or 5xx, and a 3xx at the cap, are handed back unfollowed
            // for the caller to reject.
            if (responseCode < 300 || responseCode >= 400 || redirects >= MAX_REDIRECTS) {
                return urlConnection;
            }
            // Redirects are followed manually via the redirect header, up to MAX_REDIRECTS of them.
            return openConnection(urlConnection.getHeaderField(decodeString("").intern()), headers, redirects + 1);
        } catch (Exception e) {
            // Any failure while opening or connecting returns whatever connection was created, or
            // null if the URL could not be parsed or opened.
            return urlConnection;
        }
    }

    /**
     * Walks header fields by index until the value is null. Index 0 is usually the status line,
     * whose key is null, and HashMap stores it under a null key. A repeated header name keeps only
     * its last value.
     */
    private Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new HashMap<>();
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            headers.put(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
        }
        return headers;
    }
}
