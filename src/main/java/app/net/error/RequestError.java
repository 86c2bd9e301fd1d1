/*
 * Exception for a failed request. Only the NetworkResponse constructor fills networkResponse, and
 * it puts the status in the message, e.g. "HTTP 404".
 */
package app.net.error;

import app.net.http.NetworkResponse;

/** A failed request. */
public class RequestError extends Exception {
    public NetworkResponse networkResponse;

    public RequestError() {
    }

    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }

    public RequestError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        this.networkResponse = response;
    }
}
