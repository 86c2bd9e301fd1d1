/*
 * Replaces the thread-based worker with calls to MultiProcessProvider. start signals an update
 * once, and enqueue forwards each entry's JSON text after that, dropping entries sent earlier.
 */
package com.bytedance.sdk.openadsdk.cache;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.multipro.provider2.MultiProcessProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class MultiProcessCacheWorker extends CacheWorker<CacheEntry> {
    private AtomicBoolean started = new AtomicBoolean(false);
    @Override
    public void start() {
        // getAndSet lets only the first caller proceed, even under concurrent calls; later calls
        // return at once.
        if (started.getAndSet(true)) {
            // 重入时不处理
            return;
        }
        MultiProcessProvider.notifyUpdate();
    }

    @Override
    public void enqueue(@NonNull CacheEntry cacheItem) {
        // 启动之前不进行任何数据操作
        if (!started.get()) {
            return;
        }
        // toJson returns null for an entry with no id or no payload, and that null is passed on
        // unchanged.
        MultiProcessProvider.notifyEvent(cacheItem.toJson());
    }

    @Override
    public void stop() {
        // 不做任何处理
    }
    private static String decodeString(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i]     ^ 0x0003b250));
                    break;
                case 1:
                    builder.append((char) (chars[i]     ^ 0x58469223));
                    break;
                case 2:
                    builder.append((char) (chars[i]     ^ 0x0dfe3e63));
                    break;
                default:
                    builder.append((char) ~(chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
