/*
 * Creates non-daemon threads in one ThreadGroup per factory, each named from a fixed prefix, the
 * caller's prefix and a running number. The priority argument matters only when it equals
 * Thread.MIN_PRIORITY. Otherwise the final priority depends on what the new thread inherited.
 */
package com.bytedance.sdk.openadsdk.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义的线程工厂，线程名由前缀加序号组成
 */
public class NamedThreadFactory implements ThreadFactory {

    private final ThreadGroup group;

    /**
     * Starts at 1 and is read with getAndIncrement, so the first thread gets suffix 1 and the next
     * gets 2, even when threads are created concurrently.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    private final String namePrefix;

    private final int priority;

    public NamedThreadFactory(int priority, @NonNull String namePrefix) {
        this.priority = priority;
        this.group = new ThreadGroup(decodeString("").intern() + namePrefix);
        this.namePrefix = decodeString("").intern() + namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // A new Thread inherits its daemon status and priority from the thread that calls
        // newThread, which is why both are adjusted below.
        Thread thread = new Thread(
                this.group,
                runnable,
                this.namePrefix + decodeString("").intern() + this.threadCount.getAndIncrement()
        );

        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        // 指定最低优先级时直接使用；否则非普通优先级的线程设为 3
        if (this.priority == Thread.MIN_PRIORITY) {
            thread.setPriority(Thread.MIN_PRIORITY);
        } else {
            // Example: a factory built with priority 10 and called from a thread at priority 8
            // gives a thread that inherits 8. That is not 5, so it drops to 3; an inherited 5
            // stays 5.
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(3);
            } else {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
        }

        return thread;
    }

    /**
     * Per-position character transform with its own XOR keys; the fourth char of each group is
     * inverted.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x3723d));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x582bd6c1));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x50fe7c21));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
