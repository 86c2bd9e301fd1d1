/*
 * Declares the callbacks a video player uses to report loading, errors, the layout bounds of its
 * rendering view, playback progress and buffer percentage. Only onProgressUpdate returns a value
 * to the caller: a boolean, which it gets alongside the current progress and an end flag.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.view.View;

public interface VideoStateListener {

    void onVideoLoad();

    void onVideoError();

    void onVideoLayout(View view, int left, int top, int right, int bottom);

    boolean onProgressUpdate(long progress, boolean isEnd);

    void onBufferUpdate(int percent);

    /**
     * Converts each character based on its index modulo 4: indexes 0, 1 and 2 are XORed with their
     * own constant, and index 3 is bitwise complemented. Each result is cast back to a 16-bit
     * char, so only the low 16 bits of each constant take effect. An empty input returns an empty
     * string.
     */
    private static String decodeXorTextC(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] historyChars = encoded.toCharArray();
        for (int i = 0; i < historyChars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (historyChars[i] ^ 0x2ab3b));
                    break;
                case 1:
                    sb.append((char) (historyChars[i] ^ 0x56bd0272));
                    break;
                case 2:
                    sb.append((char) (historyChars[i] ^ 0xad6a7567));
                    break;
                default:
                    sb.append((char) ~historyChars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
