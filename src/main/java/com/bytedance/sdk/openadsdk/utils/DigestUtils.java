/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents and returns them as
 * lowercase hex. Any failure yields null instead of an exception.
 */
package com.bytedance.sdk.openadsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Covers a missing MD5 provider; null text already returned null above.
            return null;
        }
    }

    /** MD5 of a file's bytes; null when it can't be read. */
    public static String digest(File file) {
        // Folders and missing files give null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes in 8 KB chunks, so a large file is never loaded whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] hash) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Each signed byte prints as two lowercase hex digits, for example -1 as "ff" and 10
            // as "0a". A 16-byte MD5 therefore gives 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
