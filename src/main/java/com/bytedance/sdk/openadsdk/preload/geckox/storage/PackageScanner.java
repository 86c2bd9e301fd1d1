/*
 * Removes local channel directories in two ways and exposes the stored cleaning statistics.
 * applyStrategies deletes each channel the server names and writes one StatisticDatabase record
 * per deletion. scanAll passes every channel directory under each access key to
 * FileCleaner.cleanAsync. scan returns what StatisticDatabase.popPackageStatistics gives.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.storage;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.SizeUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Cleans the local channels: on the server's order, after a check with nothing to update, and
 * hands on the records of such cleanings for the statistics.
 */
public class PackageScanner {
    /**
     * Clean type passed with every record that applyStrategies writes.
     */
    private static final int CLEAN_TYPE_SERVER = 1;

    // strategies: access key -> (channel -> strategy code); each named channel is removed
    public static void applyStrategies(Context context, Map<String, Map<String, Object>> strategies,
                                       File resRootDir, UpdateListener listener) {
        if (strategies == null) {
            return;
        }
        for (Map.Entry<String, Map<String, Object>> accessKey : strategies.entrySet()) {
            if (accessKey.getValue() == null) {
                continue;
            }
            for (Map.Entry<String, Object> channel : accessKey.getValue().entrySet()) {
                File accessDir = new File(resRootDir, accessKey.getKey());
                File channelDir = new File(accessDir, channel.getKey());
                // Skips names that resolve outside their parent, such as "..". The check requires
                // the parent's path plus a separator as a prefix, so a name that resolves to the
                // parent itself is skipped too.
                if (!isInside(resRootDir, accessDir) || !isInside(accessDir, channelDir)) {
                    continue;
                }
                Long version = SizeUtils.getSize(channelDir);
                // getSize gives the highest numbered version directory, for example 12 when the
                // directories are 3 and 12. Null means the channel is absent or holds no version,
                // so nothing is removed or recorded.
                if (version == null) {
                    continue;
                }
                // A non-numeric or null strategy is recorded as 0; a Double of 2.9 becomes 2.
                int strategy = channel.getValue() instanceof Number ? ((Number) channel.getValue()).intValue() : 0;
                long start = SystemClock.uptimeMillis();
                boolean removed = FileCleaner.removeVersionDirectory(channelDir.getAbsolutePath());
                // Passes status 0 on success, or 1 with "clean failed" otherwise, together with
                // the elapsed uptime in milliseconds.
                StatisticDatabase.getInstance(context).insertStatistic(accessKey.getKey(), channel.getKey(),
                        CLEAN_TYPE_SERVER, 0, version, removed ? 0 : 1, removed ? null : "clean failed",
                        SystemClock.uptimeMillis() - start, strategy);
            }
        }
    }

    // nothing to update: clean the old versions of every channel
    public static void scanAll(GeckoClient client) {
        for (String accessKey : client.getAccessKeys()) {
            File[] channels = new File(client.getResRootDir(), accessKey).listFiles();
            // listFiles gives null when the access key directory is missing or unreadable.
            if (channels == null) {
                continue;
            }
            for (File channel : channels) {
                if (channel.isDirectory()) {
                    FileCleaner.cleanAsync(channel.getAbsolutePath());
                }
            }
        }
    }

    public static List<StatisticModel.PackageStatisticModel> scan(Context context) {
        return StatisticDatabase.getInstance(context).popPackageStatistics();
    }

    private static boolean isInside(File parent, File child) {
        try {
            return child.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
