package com.bytedance.sdk.openadsdk.proxy.http;

import java.util.Map;

/** Where an upstream answer came from: the host and the request headers sent to it. */
public class ConnectionInfo {
    public final String host;
    public final Map<String, String> headers;

    public ConnectionInfo(String host, Map<String, String> headers) {
        this.host = host;
        this.headers = headers;
    }
}
