/*
 * Wraps an HttpURLConnection to the video host so the proxy can relay it. The status is fetched
 * once at construction, and headers are flattened into ConfigEntry pairs. The body comes from the
 * input stream or the error stream depending on the status.
 */
package com.bytedance.sdk.openadsdk.proxy.http;

import com.bytedance.sdk.openadsdk.proxy.ProxyConfig.ConfigEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An upstream (video host) answer the proxy relays: status, headers and body of a connection. */
public class HttpResponse {
    private final HttpURLConnection connection;
    private final ConnectionInfo connectionInfo;
    private final int code;

    public HttpResponse(HttpURLConnection connection, ConnectionInfo connectionInfo) throws IOException {
        this.connection = connection;
        this.connectionInfo = connectionInfo;
        // getResponseCode sends the request if it has not been sent and can throw IOException, so
        // constructing this object may fail.
        this.code = connection.getResponseCode();
    }

    public boolean isSuccessful() {
        // Only 2xx codes count: 206 is successful, 304 is not.
        return code >= 200 && code < 300;
    }

    public String getMethod() {
        return connection.getRequestMethod();
    }

    public int getCode() {
        return code;
    }

    public String getPath() {
        return connection.getURL().getPath();
    }

    public List<ConfigEntry> getHeaders() {
        List<ConfigEntry> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection keeps the status line under a null key, which is skipped. A header
            // with several values becomes several entries.
            if (e.getKey() != null && e.getValue() != null) {
                for (String value : e.getValue()) {
                    headers.add(new ConfigEntry(e.getKey(), value));
                }
            }
        }
        return headers;
    }

    public String getHeader(String name, String defaultValue) {
        String value = connection.getHeaderField(name);
        return value == null ? defaultValue : value;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /** The body stream, or null when there is none. */
    public InputStream getBody() {
        try {
            // Codes from 400 up use the error stream, which may itself be null. An IOException
            // also gives null.
            return code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
