/*
 * A sender that accepts every call and does nothing, shared as a single lazily created instance
 * that LocalEventSender.getDefault returns.
 */
package com.bytedance.sdk.openadsdk.cache4;

import java.util.List;

public class NoOpEventSender implements EventSender {
    /**
     * The field is volatile, so a thread that sees a non-null instance also sees it fully
     * constructed, which the double-checked lock in getInstance relies on.
     */
    private static volatile NoOpEventSender instance;

    private NoOpEventSender() {
    }

    @Override
    public void sendEvents(String tag, List<String> list, boolean replaceDynamic) {
        // do nothing here
    }

    @Override
    public void flushEvents(String method) {
        // do nothing here
    }

    @Override
    public void flushAll() {
        // do nothing here
    }

    /**
     * The first check skips the lock once the instance exists. The second check inside the lock
     * keeps two racing threads from each creating one.
     */
    public static NoOpEventSender getInstance() {
        if (instance == null) {
            synchronized (NoOpEventSender.class) {
                if (instance == null) {
                    instance = new NoOpEventSender();
                }
            }
        }
        return instance;
    }

    /**
     * Character transform by position modulo 4 with its own fixed keys.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x5c899));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5a28d81b));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xa4a6200));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
