package app.net.http;

/** Timeout and retry count of a request; each retry multiplies the timeout by (1 + backoff). */
public class RetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    private int timeout;
    private int retryCount;
    private final float backoff;

    public RetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, 1, 1.0F);
    }

    public RetryPolicy(int timeout, int retryCount, float backoff) {
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.backoff = backoff;
    }

    public RetryPolicy setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public RetryPolicy setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Timeout for the given attempt (0 = first try). */
    public int timeoutFor(int attempt) {
        float t = timeout;
        for (int i = 0; i < attempt; i++) {
            t += t * backoff;
        }
        return (int) t;
    }
}
