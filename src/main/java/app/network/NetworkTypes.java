/*
 * Posts crash-SDK reports. send writes a JSON string to a URL over HttpURLConnection,
 * gzip-compressed if asked, and wraps the status in a Result. The NetworkType enum and the
 * classFound flag are shared values kept alongside it.
 */
package app.network;

import app.crash.IoUtil;
import app.crash.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * Network types of the crash SDK, the ROM check flag, and the report sender.
 */
public final class NetworkTypes {

    public enum NetworkType {
        NONE, MOBILE, MOBILE_3G, WIFI, MOBILE_4G
    }

    // Set by RomDetector once its ROM class was found.
    public static boolean classFound;

    /**
     * Success means a 2xx status; send uses -1 for a missing URL or any failure.
     */
    public static final class Result {
        private final int code;

        Result(int code) {
            this.code = code;
        }

        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }
    }

    // POSTs a JSON report to url; gzip: compress the body.
    public static Result send(String url, String body, boolean gzip) {
        if (url == null || url.length() == 0) {
            return new Result(-1);
        }
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes("UTF-8");
            if (gzip) {
                // The header is set before getOutputStream, after which request properties can no
                // longer be changed.
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            out = connection.getOutputStream();
            if (gzip) {
                out = new GZIPOutputStream(out);
            }
            out.write(bytes);
            // Closing here finishes the gzip trailer and sends the whole body before the status is
            // read. The finally block closes out again for paths that skipped this.
            out.close();
            return new Result(connection.getResponseCode());
        } catch (Throwable t) {
            Logger.logWarning(t);
            return new Result(-1);
        } finally {
            IoUtil.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
