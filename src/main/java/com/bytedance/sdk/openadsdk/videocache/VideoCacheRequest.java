/*
 * Serializable request holding the URL to preload, an optional alias that becomes the cache key,
 * and a size limit. The setters return this so calls can be chained.
 */
package com.bytedance.sdk.openadsdk.videocache;

import java.io.Serializable;

public class VideoCacheRequest implements Serializable {

    public String url;
    /**
     * 204800 = 200 * 1024. This value stays unless setSizeLimit is given a positive number.
     */
    public int sizeLimit = 204800;
    public String alias;

    public VideoCacheRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public VideoCacheRequest setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public VideoCacheRequest setSizeLimit(int sizeLimit) {
        // Zero or negative limits are ignored and the current value is kept.
        if (sizeLimit > 0) {
            this.sizeLimit = sizeLimit;
        }
        return this;
    }

    @Override
    public String toString() {
        // Joins three labels from decodeText with url, sizeLimit and alias; a null field prints as
        // "null".
        return decodeText("").intern() + url + "" + decodeText("").intern() + sizeLimit + "" + decodeText("").intern() + alias + "";
    }

    /**
     * Same position-modulo-four character mapping as the other decodeText helpers, with its own
     * constants.
     */
    private static String decodeText(String text) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = text.toCharArray();
        int charArrayIndex = 0;

        while (charArrayIndex < charArray.length) {

            switch (charArrayIndex % 4) {
                case 0:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x49cf9));
                    break;
                case 1:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x59c31025));
                    break;
                case 2:
                    sb.append((char) (charArray[charArrayIndex] ^ 0x46645a48));
                    break;
                default:
                    sb.append((char) (~charArray[charArrayIndex]));
                    break;
            }

            charArrayIndex++;
        }

        return sb.toString();
    }

}
