// Stand-in for the ad SDK's download library (not served): one request header.
package com.ss.android.socialbase.downloader.model;

public class HttpHeaderPair {
    private final String name;
    private final String value;

    public HttpHeaderPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
