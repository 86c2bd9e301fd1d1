package app.locate.engine;

import c.t.maploc.lite.tsa.CellSource;

import java.nio.charset.StandardCharsets;

/**
 * Sends a chunk of the debug log (gzipped, ciphered, length-framed) to the location server's
 * address; runs on its own thread.
 */
public final class ResponseVerifyTask implements Runnable {
    private final WifiLogger logger;
    private final String log;
    // true for the closing call (the log it gets is empty)
    private final boolean last;

    public ResponseVerifyTask(WifiLogger logger, String log, boolean last) {
        this.logger = logger;
        this.log = log;
        this.last = last;
    }

    @Override
    public final void run() {
        CellSource host = WifiLogger.getHost();
        if (host == null || log == null || log.length() == 0) {
            return;
        }
        byte[] body = PayloadCompressor.compressAndEncrypt(log.getBytes(StandardCharsets.UTF_8), WifiLogger.getAppTag());
        if (body.length == 0) {
            return;
        }
        try {
            GeoLocation.postBytes(host.serverUrl, body);
        } catch (Throwable ignored) {
        }
    }
}
