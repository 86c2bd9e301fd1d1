/*
 * Holds a process-wide state code that starts at 1 and acts only when it changes. A change to 1
 * resumes services through AppContextProvider; a change to 2 stops the event, stats, log and task
 * managers and disables crash reporting. ConfigLoader.verifyAndApplyLevel is the caller shown
 * here.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import android.util.Log;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * SdkStateManager 负责管理 SDK 的状态（1=Active，2=Pause）。
 * 支持原子读写，并在状态变化时触发相应模块操作。
 */
public class SdkStateManager {
    /**
     * Starting at 1 means services count as active until a change to 2 arrives.
     */
    private static AtomicInteger state = new AtomicInteger(1);


    public static boolean isActive() {
        return state.get() == 1;
    }

    /**
     * 设置 SDK 状态。
     * @param mode 新的状态码，1=Active, 2=Pause
     */
    public static void setState(int mode) {
        // Codes other than 1 and 2 are dropped without logging.
        if (mode != 1 && mode != 2) return;
        boolean change = false;
        try {
            // Repeating the current code returns early, so stop and resume calls run only on a
            // transition.
            if (state.get() == mode) return;
            state.set(mode);
            change = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (change) {
            // The log line records whether the new state is active.
            String msg = decodeString("").intern() + isActive();
            String tag = decodeString("").intern();
            Log.e(tag, msg);

            if (isActive()) {
                AppContextProvider.resumeServices();
            } else {
                // 状态 2：停止各模块
                try {
                    // These three stops share one try, so a failure skips the managers after it;
                    // crash reporting and the task manager have their own try blocks and still
                    // run.
                    if (AppContextProvider.getEventManager() != null)
                        AppContextProvider.getEventManager().stop();
                    if (AppContextProvider.getStatsManager() != null)
                        AppContextProvider.getStatsManager().stop();
                    if (AppContextProvider.getLogManager() != null)
                        AppContextProvider.getLogManager().stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    if (AppContextProvider.getCrashReporter() != null)
                        AppContextProvider.getCrashReporter().disable();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    if (AppContextProvider.getTaskManager() != null)
                        AppContextProvider.getTaskManager().stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // 还原混淆字符串
    private static String decodeString(String s) {
        // Same per-position XOR and complement scheme as ConfigLoader's decoders, with its own
        // constants.
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: sb.append((char) (chars[i] ^ 0x3b213)); break;
                case 1: sb.append((char) (chars[i] ^ 0x58468edd)); break;
                case 2: sb.append((char) (chars[i] ^ 0xdfe1ff6)); break;
                default: sb.append((char) ~chars[i]); break;
            }
        }
        return sb.toString();
    }
}
