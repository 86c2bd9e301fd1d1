package com.bytedance.sdk.openadsdk.core.video.progress;

/** Play progress as a percentage. */
public class ProgressUtils {
    /** position of duration in percent (0..100); 0 while the duration is unknown. */
    public static int getPercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.min(100, Math.max(0, position * 100 / duration));
    }
}
