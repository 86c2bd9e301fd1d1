package app.net.request;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.net.http.HttpRequest;
import app.net.http.HttpResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Lets a thread block until a request's response arrives. It is registered as the response
 * listener, and both callbacks set done, store the response and notifyAll. Waiters sleep on the
 * same monitor in awaitResult. Cancellation acts only when a request is attached; with none, both
 * cancel and isCancelled report false.
 */
public class RequestFuture<T> implements HttpResponse.ResponseListener<T>, Future {

    private boolean done = false;
    private HttpResponse<T> result;

    private HttpRequest<?> request;

    private RequestFuture() {}

    public static <E> RequestFuture<E> create() {
        return new RequestFuture<E>();
    }

    /** Waits for the result; a null timeout waits without limit. */
    private synchronized HttpResponse<T> awaitResult(Long timeout)
            throws InterruptedException, TimeoutException {
        // An answer that is already stored returns at once, even after a cancel.
        if (done)
            return result;
        if (timeout == null) {
            // wait(0) waits until notified, and the loop re-checks after each wakeup, including
            // spurious ones.
            while (!isDone()) {
                wait(0L);
            }
        } else if (timeout > 0) {
            // With a timeout of 500 and now at 1000, the deadline is 1500. A wakeup at 1200 with
            // no answer waits again for the remaining 300.
            long now = SystemClock.uptimeMillis();
            long deadline = now + timeout;
            while (!isDone() && now < deadline) {
                wait(deadline - now);
                now = SystemClock.uptimeMillis();
            }
        }
        // A zero or negative timeout does not wait at all. A loop that ends because the request
        // was cancelled also leaves done false, so both cases throw TimeoutException.
        if (!done)
            throw new TimeoutException();
        return result;
    }

    @Override
    public synchronized void onResponse(HttpResponse<T> response) {
        done = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(HttpResponse<T> result) {
        // An error response is stored exactly like a success, so get returns it rather than
        // throwing ExecutionException.
        done = true;
        this.result = result;
        notifyAll();
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (request == null)
            return false;
        if (!isDone()){
            request.cancel();
            return true;
        }
        return false;
    }

    public HttpResponse<T> getResultTimeout(long time, @NonNull TimeUnit unit) throws InterruptedException, TimeoutException {
        // Normalises the timeout to milliseconds for the uptime arithmetic; for example, 2 SECONDS
        // becomes 2000.
        Long timeout = TimeUnit.MILLISECONDS.convert(time, unit);
        return awaitResult(timeout);
    }

    public HttpResponse<T> getResult()
            throws InterruptedException{
        try{
            return awaitResult(null);
        }catch(TimeoutException e){
            // With no time limit, a TimeoutException can come only from a cancelled request, and
            // it is rethrown here as an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return getResult();
    }

    @Override
    public boolean isCancelled() {
        if (request == null)
            return false;
        return request.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        // This method is also true after a cancel with no answer, which is why awaitResult checks
        // done separately.
        return done || isCancelled();
    }

    @Override
    public Object get(long time, @NonNull TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        return getResultTimeout(time, timeUnit);
    }

    /**
     * For each char, index mod 4 selects an XOR constant, or a bitwise NOT for the fourth slot.
     */
    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 212598));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1478252385));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ 470252293));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }
}
