package com.bytedance.sdk.openadsdk.multipro;

/** Where the SDK's other processes reach the main one: the content URI of TTMultiProvider (see the manifest). */
public class MultiProcessConfig {
    public static final String AUTHORITY = "cn.mahua.vod.TTMultiProvider";
    public static String baseUri = "content://" + AUTHORITY + "/";
}
