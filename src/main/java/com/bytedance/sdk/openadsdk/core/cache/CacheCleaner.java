package com.bytedance.sdk.openadsdk.core.cache;

import com.bytedance.sdk.openadsdk.disk.CellMonitor;
import com.bytedance.sdk.openadsdk.utils.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CacheCleaner extends CellMonitor {

    public CacheCleaner(int maxSize, int maxCount) {
        super(maxSize, maxCount);
    }

    @Override
    public void trimFiles(List<File> files) {
        int remaining = files.size();
        if (isWithinLimits(0L, remaining)) {
            return;
        }
        // Delete files one by one until the remaining ones fit the limits
        for (File file : files) {
            FileUtils.deleteFile(file);
            remaining--;
            if (isFileWithinLimits(file, 0L, remaining)) {
                return;
            }
        }
    }

    private static String decodeString(String input) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x21976));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5685f397));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xe097b114));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
