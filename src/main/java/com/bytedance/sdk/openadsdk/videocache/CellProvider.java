package com.bytedance.sdk.openadsdk.videocache;

import com.bytedance.sdk.openadsdk.proxy.ProxyConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Starts the local video proxy and gives the proxy URLs the player fetches cached videos through. */
public class CellProvider {
    private static final CellProvider instance = new CellProvider();

    public static CellProvider getInstance() {
        return instance;
    }

    public void init() {
        try {
            ProxyServer.getInstance().start();
        } catch (IOException ignored) {
        }
    }

    /** The proxy URL of a video (key, hosts); the first host itself while the proxy is not running. */
    public String getProxyUrl(boolean direct, boolean alias, String key, String... urls) {
        if (urls == null || urls.length == 0) {
            return null;
        }
        int port = ProxyServer.getInstance().getPort();
        if (direct || port == 0) {
            return urls[0];
        }
        String query = ProxyConfig.buildUrl("http", key, new ArrayList<String>(Arrays.asList(urls)));
        return query == null ? urls[0] : "http://127.0.0.1:" + port + "/" + query;
    }
}
