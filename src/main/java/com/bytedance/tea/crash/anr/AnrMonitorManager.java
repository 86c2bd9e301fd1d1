/*
 * Holds one process-wide AnrMonitor behind a lazily created singleton. The first context given to
 * getInstance builds the monitor and later contexts are ignored; start() forwards to the monitor,
 * which itself ignores repeat starts.
 */
package com.bytedance.tea.crash.anr;

import android.content.Context;

import androidx.annotation.NonNull;

public class AnrMonitorManager {

    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile AnrMonitorManager instance;
    private final AnrMonitor monitor;

    private static String decryptString(String value) {
        StringBuilder builder = new StringBuilder();
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    builder.append((char) (chars[i] ^ 0x434e1));
                    break;
                }
                case 1: {
                    builder.append((char) (chars[i] ^ 0x5872451f));
                    break;
                }
                case 2: {
                    builder.append((char) (chars[i] ^ 0x85d1600a));
                    break;
                }
                default: {
                    builder.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * AnrMonitor throws for a non-Application context, so getInstance propagates it and instance
     * stays null, letting a later call retry.
     */
    private AnrMonitorManager(@NonNull Context context) {
        this.monitor = new AnrMonitor(context);
    }

    /**
     * The second null check inside the lock stops two racing threads from each building a monitor.
     */
    public static AnrMonitorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AnrMonitorManager.class) {
                if (instance == null) {
                    instance = new AnrMonitorManager(context);
                }
            }
        }
        return instance;
    }

    public void start() {
        this.monitor.start();
    }

}
