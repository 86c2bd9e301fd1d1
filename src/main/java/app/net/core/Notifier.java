/*
 * Runs each request on a fixed pool of worker threads and hands the result back to that request.
 * add queues run, which skips canceled requests and calls perform: open, retried on IOException as
 * the request's RetryPolicy allows. run turns a non-2xx status or any throwable into an error
 * response, and otherwise asks the request to parse. deliver then calls deliverResponse or
 * deliverError on the main looper or on the worker, as the request chooses. One optional URL
 * codec, shared by all workers, rewrites each URL just before it is opened.
 */
package app.net.core;

import android.os.Handler;
import android.os.Looper;

import app.net.error.RequestError;
import app.net.http.Header;
import app.net.http.HttpLog;
import app.net.http.HttpRequest;
import app.net.http.HttpResponse;
import app.net.http.NetworkResponse;
import app.net.http.ResponseBody;
import app.net.request.FileDownloadRequest;
import app.net.listener.TextCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The request queue: runs requests over HttpURLConnection on worker threads and delivers their results. */
public class Notifier {
    /**
     * Indexed by HttpRequest.Method values 0 to 4, which follow this order; -1 never indexes it.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD"};

    private final ExecutorService workers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so a codec set on any thread reaches the workers.
     */
    private volatile TextCodec urlCodec;

    public Notifier() {
        this(4);
    }

    public Notifier(int threads) {
        AtomicInteger count = new AtomicInteger();
        // Core and maximum size are equal and the queue is unbounded, so at most threads requests
        // run at once while the rest wait. The threads are daemons named net-1, net-2 and so on,
        // and each ends after 30 idle seconds.
        workers = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "net-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        ((ThreadPoolExecutor) workers).allowCoreThreadTimeOut(true);
    }

    /** Hook that rewrites each URL before it is opened. */
    public void setUrlCodec(TextCodec codec) {
        this.urlCodec = codec;
    }

    public <T> HttpRequest<T> add(HttpRequest<T> request) {
        workers.execute(() -> run(request));
        return request;
    }

    private <T> void run(HttpRequest<T> request) {
        if (request.isCanceled()) {
            return;
        }
        HttpResponse<T> response;
        try {
            NetworkResponse networkResponse = perform(request);
            // Any status outside 200–299, 304 and 404 alike, becomes a RequestError that holds the
            // raw response, and the body is not parsed.
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                response = HttpResponse.error(new RequestError(networkResponse));
            } else {
                response = request.parseNetworkResponse(networkResponse);
            }
        } catch (Throwable e) {
            HttpLog.error(e, "request failed: %s", request.getUrl());
            // A thrown RequestError, such as an AuthError from getHeaders, keeps its own type; any
            // other throwable is wrapped.
            response = HttpResponse.error(e instanceof RequestError ? (RequestError) e : new RequestError(e));
        }
        deliver(request, response);
    }

    private <T> void deliver(HttpRequest<T> request, HttpResponse<T> response) {
        Runnable r = () -> {
            // Checked again because cancel may come while the request ran or while this runnable
            // waited on the main queue.
            if (request.isCanceled()) {
                return;
            }
            if (response != null && response.isSuccess()) {
                request.deliverResponse(response);
            } else {
                request.deliverError(response != null ? response : HttpResponse.error(new RequestError("no response")));
            }
        };
        if (request.isResponseOnMain()) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }

    private NetworkResponse perform(HttpRequest<?> request) throws Exception {
        int attempt = 0;
        while (true) {
            try {
                return open(request, request.getRetryPolicy().timeoutFor(attempt));
            } catch (IOException e) {
                // With the default policy (retry count 1), a first IOException retries with
                // timeoutFor(1) = 5000 ms and a second is thrown. Other exceptions are never
                // retried.
                if (attempt++ >= request.getRetryPolicy().getRetryCount() || request.isCanceled()) {
                    throw e;
                }
                HttpLog.log("retry %d: %s", attempt, request.getUrl());
            }
        }
    }

    private NetworkResponse open(HttpRequest<?> request, int timeout) throws Exception {
        String url = request.getUrl();
        // Read once so a concurrent setUrlCodec cannot swap the codec between the null check and
        // the call.
        TextCodec codec = urlCodec;
        if (codec != null) {
            url = codec.transform(url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            int method = request.getMethod();
            byte[] body = request.getBody();
            conn.setRequestMethod(method < 0 ? (body != null ? "POST" : "GET") : METHODS[method]);
            // Only POST, PUT or -1 send the body, and this Content-Type replaces any one given by
            // getHeaders.
            if (body != null && (method == HttpRequest.Method.POST || method == HttpRequest.Method.PUT || method < 0)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            List<Header> all = new ArrayList<>();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // The status line is listed under a null key.
                if (e.getKey() == null) {
                    continue;
                }
                for (String v : e.getValue()) {
                    all.add(new Header(e.getKey(), v));
                }
                // A repeated header keeps only its last value here, while every value stays in
                // all.
                headers.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
            }
            // The error stream may be null, which leaves data null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = null;
            // A 2xx download consumes the stream itself, and the bytes it returns become data.
            if (request instanceof FileDownloadRequest && code >= 200 && code <= 299) {
                data = ((FileDownloadRequest) request).writeBody(new ResponseBody(code, all, conn.getContentLengthLong(), in));
            } else if (in != null) {
                try (InputStream is = in) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = is.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    data = out.toByteArray();
                }
            }
            return new NetworkResponse(code, data, headers, all);
        } finally {
            conn.disconnect();
        }
    }
}
