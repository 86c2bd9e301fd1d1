// Stand-in for the analytics SDK's native encryption library (libEncryptor), not in the app:
// the library cannot be loaded, so nothing is encrypted and callers take their "no result" path.
package com.bytedance.embedapplog.util;

public final class TTEncryptUtils {
    private TTEncryptUtils() {
    }

    // encrypted bytes, or null when the native library is not there (always, here)
    public static byte[] a(byte[] data, int length) {
        return null;
    }
}
