/*
 * Carries a 2xx download response whose body is still unread. Notifier passes the status, every
 * header value, the Content-Length (-1 when the server gives none) and the open stream to
 * writeBody, and disconnects once writeBody returns.
 */
package app.net.http;

import java.io.InputStream;
import java.util.List;

/** An open response: status, headers and the body stream. */
public class ResponseBody {
    private final int statusCode;
    private final List<Header> headers;
    private final long contentLength;
    private final InputStream content;

    public ResponseBody(int statusCode, List<Header> headers, long contentLength, InputStream content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.contentLength = contentLength;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InputStream getContent() {
        return content;
    }
}
