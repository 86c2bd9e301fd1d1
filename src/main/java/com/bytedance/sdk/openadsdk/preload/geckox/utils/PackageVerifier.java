/*
 * Hashes a stream with MD5 and throws a RuntimeException when the result differs from the expected
 * hex string. The stream is read to its end but not closed.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a stream's md5 against the one the server gave.
 */
public class PackageVerifier {
    public static void verifyMd5(InputStream in, String md5) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] data = new byte[8192];
        int n;
        while ((n = in.read(data, 0, data.length)) != -1) {
            digest.update(data, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Writes two lowercase hex digits per byte, 32 in all. The comparison below ignores
            // case, and a null expected value always throws.
            hex.append(String.format("%02x", b & 0xff));
        }
        if (md5 == null || !md5.equalsIgnoreCase(hex.toString())) {
            throw new RuntimeException("md5 mismatch, expected " + md5 + ", got " + hex);
        }
    }
}
