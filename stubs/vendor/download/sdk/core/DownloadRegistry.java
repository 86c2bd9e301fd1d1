// Stand-in for the ad SDK's download library (not served): the requested downloads by id.
package vendor.download.sdk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vendor.download.sdk.data.store.model.DownloadInfo;

public class DownloadRegistry {
    private static final DownloadRegistry INSTANCE = new DownloadRegistry();
    private final Map<String, DownloadInfo> infos = new ConcurrentHashMap<>();

    public static DownloadRegistry getInstance() {
        return INSTANCE;
    }

    public DownloadInfo getDownloadInfo(String id) {
        return id == null ? null : infos.get(id);
    }

    public void put(String id, DownloadInfo info) {
        infos.put(id, info);
    }

    public void clear() {
        infos.clear();
    }
}
