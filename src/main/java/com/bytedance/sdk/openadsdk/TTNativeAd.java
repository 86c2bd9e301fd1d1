package com.bytedance.sdk.openadsdk;

/** A native (self-drawn) ad; the click handlers only pass it on. */
public interface TTNativeAd {
}
