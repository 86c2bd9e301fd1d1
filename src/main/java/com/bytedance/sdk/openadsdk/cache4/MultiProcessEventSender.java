/*
 * Forwards sends and flushes unchanged to MultiProcessProvider's static notify methods and sends
 * nothing from this object itself; flushAll does nothing.
 */
package com.bytedance.sdk.openadsdk.cache4;

import com.bytedance.sdk.openadsdk.multipro.provider2.MultiProcessProvider;

import java.util.List;

public class MultiProcessEventSender implements EventSender {
    /**
     * Passes the tag, URLs and flag straight through, with no SdkStateManager check here, unlike
     * LocalEventSender.
     */
    @Override
    public void sendEvents(String tag, List<String> urls, boolean forceSend) {
        MultiProcessProvider.notifyList(tag, urls, forceSend);
    }

    /**
     * Only the key reaches the provider; nothing is loaded or sent locally.
     */
    @Override
    public void flushEvents(String key) {
        MultiProcessProvider.notifyKey(key);
    }

    @Override
    public void flushAll() {

    }

    /**
     * Per-position character transform with its own keys; each XOR result is cut to 16 bits by the
     * char cast.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x321f4));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x580f945c));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xea545880));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
