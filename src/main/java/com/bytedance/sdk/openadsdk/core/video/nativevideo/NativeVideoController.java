package com.bytedance.sdk.openadsdk.core.video.nativevideo;

/** The player of a native ad's video (the click handlers only hold it). */
public class NativeVideoController {
}
