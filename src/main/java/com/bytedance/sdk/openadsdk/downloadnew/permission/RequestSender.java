/*
 * Carries out the g_2 HTTP call by turning the method name into a request method code, building a
 * StringRequest whose parameters are the stringified values of the given map, and adding it to the
 * ImageLoader's shared request queue. It then waits on a RequestFuture for the response. A
 * successful response passes its result string to the p_2 listener. Any other outcome passes the
 * listener an Exception that describes the error.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.net.ImageLoader;
import app.net.request.RequestFuture;
import app.net.request.StringRequest;
import h.n.a.a.a.a.g_2;
import h.n.a.a.a.a.p_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RequestSender implements g_2 {
    /**
     * Held weakly; the request itself is built with the application context from
     * AppContextProvider.
     */
    private final WeakReference<Context> contextRef;

    public RequestSender(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void a(String method, String url, final Map<String, Object> params, final p_2 listener) {
        // Method code: the first matching name gives 0, the second gives 1, and any other name
        // falls back to 0.
        int methodInt;
        if (method.equals(decodeStr("").intern())) {
            methodInt = 0;
        } else if (method.equals(decodeStr("").intern())) {
            methodInt = 1;
        } else {
            methodInt = 0;
        }
        RequestFuture future = RequestFuture.create();
        StringRequest request = new StringRequest(methodInt, url, future) {
            @Override
            public Map<String, String> getParams() throws app.net.error.AuthError {
                // Each value goes through String.valueOf, so a null value is sent as the text
                // "null".
                Map<String, String> map = new HashMap<>();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    map.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                return map;
            }

            // Decodes an obfuscated string literal.
            private String decodeStr(String source) {
                StringBuilder decodeBuilder = new StringBuilder();
                char[] charArray = source.toCharArray();
                for (int i = 0; i < charArray.length; i++) {
                    switch (i % 4) {
                        case 0:
                            decodeBuilder.append((char) (charArray[i] ^ 0x4546d));
                            break;
                        case 1:
                            decodeBuilder.append((char) (charArray[i] ^ 0x587f774c));
                            break;
                        case 2:
                            decodeBuilder.append((char) (charArray[i] ^ 0xb8cca338));
                            break;
                        default:
                            decodeBuilder.append((char) (~charArray[i]));
                            break;
                    }
                }
                return decodeBuilder.toString();
            }
        };
        // Uses the application context's request queue, not the context given to the constructor.
        request.build(ImageLoader.getInstance(AppContextProvider.getContext()).getRequestQueue());
        app.net.http.HttpResponse response = null;
        try {
            // Any failure while waiting is swallowed, leaving response null so the failure branch
            // runs.
            response = (app.net.http.HttpResponse) future.getResult();
        } catch (Throwable e) {
        }
        // Success requires both a non-null response and response.isSuccess().
        boolean isSuccess = response != null && response.isSuccess();
        if (isSuccess) {
            if (listener != null) {
                listener.a((String) response.result);
            }
        } else {
            String message = null;
            // True only when a response exists, its error is non-null, and that error's message is
            // non-empty.
            boolean hasErrorMessage = !TextUtils.isEmpty((response != null && response.error != null) ? response.error.getMessage() : message);
            if (listener != null) {
                String errorMsg;
                if (hasErrorMessage) {
                    errorMsg = response.error.getMessage();
                } else {
                    // Fallback message: String.valueOf(response.error), which gives "null" when
                    // error is null, or an empty string when there was no response at all.
                    errorMsg = response != null ? String.valueOf(response.error) : "";
                }
                // The listener gets a new Exception carrying only the message; the original error
                // is not attached as a cause.
                listener.a(new Exception(errorMsg));
            }
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeStr(String source) {
        // Applies the same four-way per-position transform as the other decoders, using different
        // XOR constants.
        StringBuilder decodeBuilder = new StringBuilder();
        char[] charArray = source.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    decodeBuilder.append((char) (charArray[i] ^ 0x48087));
                    break;
                case 1:
                    decodeBuilder.append((char) (charArray[i] ^ 0x588e5d25));
                    break;
                case 2:
                    decodeBuilder.append((char) (charArray[i] ^ 0xed94e9bf));
                    break;
                default:
                    decodeBuilder.append((char) (~charArray[i]));
                    break;
            }
        }
        return decodeBuilder.toString();
    }
}
