/*
 * Holds what the server offers for one channel: the new version, the full package and an optional
 * patch, each a Package with id, md5, length and download URLs. The access key and the installed
 * version are set after the object is built. PackageRouteTask reads getPatch and getLocalVersion
 * to choose between the patch route and the full route.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.model;

import java.util.List;

/**
 * A channel's new version as the server offers it: the full package and, if any, a patch from the
 * local version.
 */
public class UpdatePackage {
    private String channel;
    private long version;
    private String groupName;
    private Package fullPackage;
    private Package patch;
    private String accessKey;
    /**
     * The version installed on the device. PackageRouteTask takes the patch route only when this
     * is above 0, so 0 sends the full package even when a patch is present.
     */
    private long localVersion;

    public String getChannel() {
        return channel;
    }

    public long getVersion() {
        return version;
    }

    public String getGroupName() {
        return groupName;
    }

    public Package getFullPackage() {
        return fullPackage;
    }

    public Package getPatch() {
        return patch;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public long getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(long localVersion) {
        this.localVersion = localVersion;
    }

    public static class Package {
        private long id;
        private String md5;
        private long length;
        private List<String> urlList;

        public long getId() {
            return id;
        }

        public String getMd5() {
            return md5;
        }

        public long getLength() {
            return length;
        }

        public List<String> getUrlList() {
            return urlList;
        }
    }
}
