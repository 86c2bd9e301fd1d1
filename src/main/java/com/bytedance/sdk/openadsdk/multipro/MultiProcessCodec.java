/*
 * Encodes text as UTF-8 URL-safe Base64 for use in a content URI, and decodes it back.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Makes text safe to carry in a content URI (URL-safe Base64) and back. */
public class MultiProcessCodec {
    /**
     * URL_SAFE uses - and _ instead of + and /. NO_WRAP and NO_PADDING leave no newlines or "=".
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encode(String text) {
        // Null passes through as null.
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
