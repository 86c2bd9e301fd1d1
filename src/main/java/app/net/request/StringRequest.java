package app.net.request;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import app.net.http.HttpRequest;
import app.net.http.HttpResponse;
import app.net.http.NetworkResponse;

import app.net.util.HeaderUtil;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends HttpRequest<String> {

    /** Lock to guard listener as it is cleared on cancel() and read on delivery. */
    private final Object lock = new Object();

    @Nullable
    @GuardedBy("mLock")
    private HttpResponse.ResponseListener<String> listener;

    /**
     * Creates a new request with the given method.
     * @param method the request method to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     */
    public StringRequest(int method, String url, @Nullable HttpResponse.ResponseListener<String> listener) {
        super(method, url, listener);
        this.listener = listener;
    }


    @Override
    public void deliverResponse(HttpResponse<String> response) {
        HttpResponse.ResponseListener<String> responseListener;
        synchronized (lock) {
            responseListener = this.listener;
        }
        if(responseListener != null){
            responseListener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            this.listener = null;
        }
    }

    @Override
    public HttpResponse<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HeaderUtil.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return HttpResponse.success(parsed, HeaderUtil.parseCacheHeaders(response));
    }

    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 259341));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1482152922));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ 1154384264));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }
}
