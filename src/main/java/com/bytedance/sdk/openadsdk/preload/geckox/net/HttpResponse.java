/*
 * Holds the result of one HttpFetcher.request call: header map, body text, status code and reason
 * message. All four fields are public and final, set once in the constructor, and the map
 * reference is stored as given rather than copied. As filled by HttpDownloader, body is null for
 * any status other than 200 and headers is null only when OkHttp supplied no Headers object.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.net;

import java.util.Map;

public class HttpResponse {
    public final Map<String, String> headers;
    public final String body;
    public final int statusCode;
    public final String message;

    public HttpResponse(Map<String, String> headers, String body, int statusCode, String message) {
        this.headers = headers;
        this.body = body;
        this.statusCode = statusCode;
        this.message = message;
    }

    // Decodes an obfuscated string literal
    private static String decodeString2(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int c = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x2FF1E));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x56DA049F));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x15828B6B));
                    break;
                default:
                    sb.append((char) (~c));
                    break;
            }
        }
        return sb.toString();
    }
}
