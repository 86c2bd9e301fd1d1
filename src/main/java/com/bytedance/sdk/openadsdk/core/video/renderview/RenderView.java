package com.bytedance.sdk.openadsdk.core.video.renderview;

/** The view a video is drawn on (a TextureView or SurfaceView; the controller sizes it by its type). */
public interface RenderView {
}
