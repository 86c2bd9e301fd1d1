/*
 * A plain data holder with four public, mutable fields for a cache entry: key, file path, MIME
 * type and an integer status, none of which are set or checked here.
 */
package com.bytedance.sdk.openadsdk.core.video.model;

public class VideoCacheInfo {
    public String cacheKey;
    public String filePath;
    public String mimeType;
    public int status;

    /**
     * Each character is XORed with one of three constants chosen by its index modulo 4, or
     * complemented at index 3, and truncated to a char.
     */
    private static String decodeXorTextB(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] historyChars = encoded.toCharArray();
        for (int i = 0; i < historyChars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (historyChars[i] ^ 0x3a2f5));
                    break;
                case 1:
                    sb.append((char) (historyChars[i] ^ 0x583b383f));
                    break;
                case 2:
                    sb.append((char) (historyChars[i] ^ 0xdcd4c278));
                    break;
                default:
                    sb.append((char) ~historyChars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
