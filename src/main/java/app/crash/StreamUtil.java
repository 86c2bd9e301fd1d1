/*
 * Forwards to IoUtil.closeQuietly, so null and close failures are ignored.
 */
package app.crash;

import java.io.Closeable;

public final class StreamUtil {

    public static void closeQuietly(Closeable closeable) {
        IoUtil.closeQuietly(closeable);
    }
}
