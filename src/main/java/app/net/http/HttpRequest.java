/*
 * Holds what Notifier needs to run one request and what it calls back. The method, URL, headers
 * and body are read on a worker thread, where parseNetworkResponse also turns a 2xx response into
 * a result. deliverResponse or deliverError then run on the main thread unless
 * setResponseOnMain(false) was called. Subclasses supply parsing and success delivery, while
 * errors go to the listener given at construction. cancel may be called from any thread and stops
 * later delivery.
 */
package app.net.http;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.net.core.Notifier;
import app.net.error.AuthError;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** Base of every request: method, URL, headers, body, retry policy; parses and delivers its response. */
public abstract class HttpRequest<T> {

    /** Request methods. */
    public interface Method {
        /**
         * Notifier sends this as POST when getBody returns bytes and as GET otherwise.
         */
        int DEPRECATED_GET_OR_POST = -1;
        /**
         * Values 0 to 4 index Notifier's method-name array in this order.
         */
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final int method;
    private final String url;
    /**
     * Only error callbacks use it, and cancel clears it under this object's lock.
     */
    @Nullable
    private HttpResponse.ResponseListener<T> errorListener;
    /**
     * volatile because worker and main threads read it while another thread may cancel.
     */
    private volatile boolean canceled;
    private RetryPolicy retryPolicy = new RetryPolicy();
    private boolean shouldCache = true;
    private String tag;
    private boolean responseOnMain = true;

    public HttpRequest(String url, @Nullable HttpResponse.ResponseListener<T> listener) {
        this(Method.DEPRECATED_GET_OR_POST, url, listener);
    }

    public HttpRequest(int method, String url, @Nullable HttpResponse.ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        canceled = true;
        // deliverError copies the listener under the same lock, so a deliverError that starts
        // after cancel returns finds none.
        synchronized (this) {
            errorListener = null;
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() throws AuthError {
        return Collections.emptyMap();
    }

    /** Form parameters sent as the body when a request gives no body of its own; null for none. */
    public Map<String, String> getParams() throws AuthError {
        return null;
    }

    /** The body to send (the form-encoded params by default), or null for none. */
    public byte[] getBody() {
        Map<String, String> params;
        try {
            params = getParams();
        } catch (AuthError e) {
            // When the params cannot be given, the request has no body instead of failing.
            return null;
        }
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are percent-encoded and joined in map order, e.g. {a=1, q=x y} gives
            // a=1&q=x%20y.
            body.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        // UTF-8 matches the charset named by getBodyContentType.
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Deprecated
    public byte[] getPostBody() {
        return getBody();
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** Download progress; requests that write their body override it. */
    public void onProgress(long current, long total) {
    }

    public HttpRequest<T> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public HttpRequest<T> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public HttpRequest<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    /** Whether the listener is called on the main thread (default) or on the worker. */
    public HttpRequest<T> setResponseOnMain(boolean responseOnMain) {
        this.responseOnMain = responseOnMain;
        return this;
    }

    public boolean isResponseOnMain() {
        return responseOnMain;
    }

    /** Adds this request to the queue. */
    public HttpRequest<T> build(Notifier queue) {
        // Returns this same request, which remains the handle for cancel.
        queue.add(this);
        return this;
    }

    public void deliverError(HttpResponse<T> response) {
        HttpResponse.ResponseListener<T> listener;
        synchronized (this) {
            listener = errorListener;
        }
        if (listener != null) {
            listener.onErrorResponse(response);
        }
    }

    /**
     * Notifier calls it only with a success response, and only if the request has not been
     * canceled by then.
     */
    public abstract void deliverResponse(HttpResponse<T> response);

    /**
     * Called on a worker thread and only for status 200–299. A thrown exception or a returned
     * error response goes to deliverError.
     */
    public abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response);
}
