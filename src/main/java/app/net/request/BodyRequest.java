/*
 * Provides a base for requests that send an optional string body and hand a parsed result to a
 * listener. The body is turned into bytes only when getBody is called. The content type is built
 * once per class load and shared by every instance. cancel and deliverResponse coordinate through
 * a private lock, so once cancel returns, a later delivery finds no listener. Subclasses supply
 * only parseNetworkResponse.
 */
package app.net.request;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import app.net.http.HttpRequest;
import app.net.http.HttpResponse;
import app.net.http.NetworkResponse;
import app.net.http.HttpLog;

import java.io.UnsupportedEncodingException;

/**
 * BodyRequest can be derived from to add a string body to the request
 * and deliver the parsed response to a listener.
 */
public abstract class BodyRequest<T> extends HttpRequest<T> {

    /** Lock to guard listener as it is cleared on cancel() and read on delivery */
    private final Object lock = new Object();

    @Nullable
    @GuardedBy("mLock")
    private HttpResponse.ResponseListener<T> listener;

    /**
     * Set in the static block below by formatting one decoded string into another, so it is fixed
     * before any instance exists.
     */
    private static final String contentType;
    static {
        String decoded = decodeString("").intern();
        contentType = String.format(decodeString("").intern(), decoded);
    }

    @Nullable
    private final String body;

    /**
     * The listener goes both to the superclass and to this field; only this copy is cleared by
     * cancel.
     */
    public BodyRequest(int method, String url, @Nullable String requestBody, @Nullable HttpResponse.ResponseListener<T> listener){
        super(method, url, listener);
        this.listener = listener;
        this.body = requestBody;
    }


    @Override
    public void deliverResponse(HttpResponse<T> response) {
        // Reads the listener under the lock but calls it outside, so a slow callback never blocks
        // cancel. If cancel ran first, the copy is null and nothing is delivered.
        HttpResponse.ResponseListener<T> responseListener;
        synchronized (lock) {
            responseListener = this.listener;
        }
        if(responseListener != null){
            responseListener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        // Marks the request cancelled in the superclass first, then drops the listener so a
        // pending delivery becomes a no-op.
        super.cancel();
        synchronized (lock) {
            this.listener = null;
        }
    }

    /**
     * Returns the bytes stored as the body payload
     * @return body bytes, or null if there is no body or its encoding is unsupported
     */
    @Override
    public byte[] getBody() {
        String encoding = decodeString("").intern();
        try {
            // A null body returns null before the encoding is used, so a bodyless request never
            // reaches the catch.
            return this.body == null ? null : this.body.getBytes(encoding);
        } catch (UnsupportedEncodingException uee) {
            // On an unsupported encoding, logs the body text with the encoding name and sends no
            // body rather than throwing.
            Object[] objectArray = new Object[] { this.body, encoding };
            HttpLog.error(decodeString("").intern(), objectArray);
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    /**
     * Kept for callers of the older name; it returns exactly what getBody returns.
     */
    @Override
    @Deprecated
    public byte[] getPostBody() {
        return getBody();
    }

    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 257282));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1482092504));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ 1129445293));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }

    @Override
    public abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response);
}
