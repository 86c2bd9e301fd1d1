/*
 * Contract for sending batches of URL strings under a tag and for flushing stored events by key or
 * all at once. LocalEventSender, MultiProcessEventSender and NoOpEventSender implement it.
 */
package com.bytedance.sdk.openadsdk.cache4;

import java.util.List;

public interface EventSender {
    void sendEvents(String tag, List<String> list, boolean direct);

    void flushEvents(String method);

    void flushAll();

    /**
     * Rebuilds a string one char at a time. Chars at positions 0 to 2 of each group of four are
     * XORed with fixed keys, position 3 is bit-inverted, and the char cast keeps the low 16 bits.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x29c27));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x56bb8408));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xabb68949));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
