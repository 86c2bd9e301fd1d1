package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.config.TemplateInfo;

/** Holds the newest template config the ad server announced (what the web template cache should hold). */
public class TemplateConfigManager {
    private volatile TemplateInfo config;

    public TemplateInfo getConfig() {
        return config;
    }

    public void setConfig(TemplateInfo config) {
        this.config = config;
    }

}
