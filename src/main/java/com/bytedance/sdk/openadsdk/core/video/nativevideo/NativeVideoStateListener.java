package com.bytedance.sdk.openadsdk.core.video.nativevideo;

/** Told when a native video enters or leaves full screen. */
public interface NativeVideoStateListener {
    void onFullScreenChanged(boolean fullScreen);
}
