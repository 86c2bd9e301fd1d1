package app.net.http;

import java.util.List;
import java.util.Map;

/** Raw result of a request as the network gave it. */
public class NetworkResponse {
    public final int statusCode;
    /** Body bytes; null when the request wrote the body elsewhere (downloads). */
    public final byte[] data;
    public final Map<String, String> headers;
    public final List<Header> allHeaders;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, List<Header> allHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.allHeaders = allHeaders;
    }
}
