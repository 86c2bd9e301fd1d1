/*
 * Closes a Closeable and swallows anything that close throws.
 */
package app.crash;

import java.io.Closeable;

public final class IoUtil {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        // Closing null does nothing.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
