package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;

/**
 * The local version of a channel: the highest numbered version dir in it, null when there is none.
 */
public class SizeUtils {
    public static Long getSize(File channelDir) {
        String[] names = channelDir.list();
        if (names == null) {
            return null;
        }
        Long latest = null;
        for (String name : names) {
            if (!new File(channelDir, name).isDirectory()) {
                continue;
            }
            try {
                long version = Long.parseLong(name);
                if (latest == null || version > latest) {
                    latest = version;
                }
            } catch (NumberFormatException ignored) {
                // a temporary or removed version
            }
        }
        return latest;
    }
}
