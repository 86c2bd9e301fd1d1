package app.net.http;

import app.net.error.RequestError;

/** Parsed result of a request: a value (with its cache entry) or an error. */
public class HttpResponse<T> {

    /** Receives the parsed response or the error. */
    public interface ResponseListener<T> {
        void onResponse(HttpResponse<T> response);

        void onErrorResponse(HttpResponse<T> response);
    }

    public final T result;
    public final CacheEntry cacheEntry;
    public final RequestError error;

    private HttpResponse(T result, CacheEntry cacheEntry, RequestError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> HttpResponse<T> success(T result, CacheEntry cacheEntry) {
        return new HttpResponse<>(result, cacheEntry, null);
    }

    public static <T> HttpResponse<T> error(RequestError error) {
        return new HttpResponse<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
