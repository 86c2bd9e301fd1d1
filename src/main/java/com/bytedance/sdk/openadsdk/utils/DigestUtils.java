package com.bytedance.sdk.openadsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 digests as hex. */
public final class DigestUtils {
    private DigestUtils() {
    }

    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
