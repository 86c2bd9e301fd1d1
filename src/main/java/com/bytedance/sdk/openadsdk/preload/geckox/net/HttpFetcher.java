/*
 * Declares the two network operations of this package: request, which returns an HttpResponse, and
 * download, which writes a fetched resource into a BufferOutputStream. HttpDownloader implements
 * them with OkHttp, as a POST and a streamed GET, and implementations signal failure by throwing.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.net;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;

public interface HttpFetcher {
    // Decodes an obfuscated string literal
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x2EE17));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x56D82727));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x13B090A0));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }

    HttpResponse request(String url, String params) throws Exception;

    void download(String url, long id, BufferOutputStream outputStream) throws Exception;
}
