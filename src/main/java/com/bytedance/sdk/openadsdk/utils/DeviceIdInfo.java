package com.bytedance.sdk.openadsdk.utils;

/** A device id and the kind of id it is. */
public class DeviceIdInfo {
    public String id;
    public String idType;

    public DeviceIdInfo(String id, String idType) {
        this.id = id;
        this.idType = idType;
    }
}
