/*
 * Acts as a CacheWorker for ad events that stores nothing and instead passes each event's data
 * straight to MultiProcessProvider together with a process flag fixed at construction. A call to
 * start registers that flag with the provider once. Later calls to enqueue forward events only
 * after that registration, so start must come first.
 */
package com.bytedance.sdk.openadsdk.cache;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.multipro.provider2.MultiProcessProvider;
import com.bytedance.sdk.openadsdk.stats.event.AdEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class MultiProcessListener extends CacheWorker<AdEvent.AdEventItem> {

    private boolean multiProcess = true;

    /**
     * Set to true by the first start and never reset by anything in this class.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);

    public MultiProcessListener(boolean multiProcess) {
        this.multiProcess = multiProcess;
    }

    @Override
    public void start() {
        // getAndSet lets only the first caller, even among concurrent ones, push the flag to the
        // provider; repeated starts do nothing.
        if (!this.registered.getAndSet(true)) {
            MultiProcessProvider.updateFlag(multiProcess);
        }
    }

    /**
     * stop leaves registered as it is, so events enqueued after stop are still forwarded.
     */
    @Override
    public void stop() {
    }

    @Override
    public void enqueue(@NonNull AdEvent.AdEventItem event) {
        // Events enqueued before start are dropped without any notice.
        if (this.registered.get()) {
            MultiProcessProvider.notifyFlagged(event.getData(), multiProcess);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString8(String s) {
        // Same positional scheme as the other decoders: three XOR constants and a complement,
        // chosen by index modulo 4.
        char[] ch = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ch.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (ch[i] ^ 0x31c65));
                    break;
                case 1:
                    sb.append((char) (ch[i] ^ 0x580ebf43));
                    break;
                case 2:
                    sb.append((char) (ch[i] ^ 0xe8e3bf27));
                    break;
                default:
                    sb.append((char) (~ch[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
