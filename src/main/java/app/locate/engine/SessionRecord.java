/*
 * A Handler bound to a supplied Looper that passes location results and status changes from a
 * LocationController to its registered listener. Each message first reads the current listener
 * under the controller's lock. Message 1001 notifies and then reposts itself after the
 * controller's interval, forming a repeating tick. Message 1002 notifies once, and 1003 forwards
 * provider, status and extra values taken from the message's Bundle.
 */
package app.locate.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.map.geoloclite.tsa.TencentLiteLocationListener;

/**
 * Dispatch handler — notifies the registered TencentLiteLocationListener with
 * location fixes, periodically or on demand, and with status updates.
 */
public final class SessionRecord extends Handler {

    /** Owning controller */
    private LocationController engine;

    /**
     * Messages are handled on the given looper's thread, so listener callbacks run on that thread.
     */
    public SessionRecord(LocationController engine, Looper looper) {
        super(looper);
        this.engine = engine;
    }

    @Override
    public final void handleMessage(Message msg) {
        TencentLiteLocationListener listener;

        // Retrieve current listener from engine
        synchronized (LocationController.getLock(engine)) {
            // The listener is copied under the lock and used after the lock is released, so
            // callbacks run without holding it.
            listener = LocationController.getListener(engine);
        }

        // With no listener, even message 1001 is dropped without being reposted, which ends the
        // periodic loop until another 1001 is sent.
        if (listener != null) {
            Bundle bundle;
            switch (msg.what) {
                case 1001:
                    // Periodic notification while an interval is set
                    boolean shouldNotify = LocationController.getLastLocation(engine) != null
                            && LocationController.getInterval(engine) > 0L
                            && listener != null;
                    if (shouldNotify) {
                        // The status text is looked up in getStatusStrings() using the same error
                        // code.
                        listener.onLocationChanged(LocationController.getLastLocation(engine), LocationController.getErrorCode(engine),
                                (String) LocationController.getStatusStrings().get(LocationController.getErrorCode(engine)));
                    }

                    // Schedule the next tick
                    if (LocationController.getInterval(engine) > 0L) {
                        // The interval is reread on every tick. For example, with 5000 ms the next
                        // tick fires 5 s later, and once the interval is 0 the loop stops after
                        // this tick.
                        sendEmptyMessageDelayed(1001, LocationController.getInterval(engine));
                    }
                    return;
                case 1002:
                    // One-off notification
                    if (LocationController.getLastLocation(engine) != null && listener != null) {
                        listener.onLocationChanged(LocationController.getLastLocation(engine), LocationController.getErrorCode(engine),
                                (String) LocationController.getStatusStrings().get(LocationController.getErrorCode(engine)));
                    }
                    return;
                case 1003:
                    // On status change, notify
                    bundle = msg.getData();
                    if (bundle != null) {
                        // Listener callback params: provider, status, extra
                        String provider = bundle.getString(decode("").intern());
                        // Bundle.getInt yields 0 when the key is absent; only the two strings are
                        // checked below.
                        int status = bundle.getInt(decode("").intern());
                        String extra = bundle.getString(decode("").intern());
                        if (listener != null && provider != null && extra != null) {
                            listener.onStatusUpdate(provider, status, extra);
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        // Each character is changed according to its position modulo 4: either XOR with a
        // per-position constant cut to 16 bits, or bitwise complement at every fourth position, so
        // the output has the same length as the input.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4de95));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59d44eb9));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xa0ffcf36));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
