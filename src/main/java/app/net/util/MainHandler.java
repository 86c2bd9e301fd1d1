/*
 * A Handler bound to the given looper that forwards each message to the callback on that looper's
 * thread. With a null callback, messages are dropped.
 */
package app.net.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A Handler that hands its messages to a callback. */
public class MainHandler extends Handler {

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final MessageCallback callback;

    public MainHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
