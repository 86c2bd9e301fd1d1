package com.bytedance.sdk.openadsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A main-thread Handler that hands its messages to a callback it holds weakly (the player's owner may go away first). */
public class WeakHandler extends Handler {
    public interface WeakHandlerCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<WeakHandlerCallback> callbackRef;

    public WeakHandler(WeakHandlerCallback callback) {
        super(Looper.getMainLooper());
        callbackRef = new WeakReference<WeakHandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        WeakHandlerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
