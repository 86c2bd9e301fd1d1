package com.bytedance.sdk.openadsdk.preload.geckox.model;

import java.util.List;
import java.util.Map;

/**
 * The check reply's data: the packages to update per access key, and the server's clean orders.
 */
public class ComponentModel {
    private Map<String, List<UpdatePackage>> packages;
    private Map<String, Map<String, Object>> universalStrategies;

    public Map<String, List<UpdatePackage>> getPackages() {
        return packages;
    }

    public Map<String, Map<String, Object>> getUniversalStrategies() {
        return universalStrategies;
    }
}
