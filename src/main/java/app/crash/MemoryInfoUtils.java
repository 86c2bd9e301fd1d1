/*
 * Reads the device's total memory in bytes from a MemoryInfo, or 0 for null.
 */
package app.crash;

import android.app.ActivityManager;

public final class MemoryInfoUtils {

    public static long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
        return memoryInfo == null ? 0 : memoryInfo.totalMem;
    }
}
