package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.video.renderview.RenderView;

/** The surface a native ad's video is drawn on; it tells the controller when the surface comes and goes and when it is tapped. */
public class NativeVideoView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    /** The view's modes (plain, or with the extended controls). */
    public enum NativeVideoViewMode {
        NORMAL, EXTENDED
    }

    private NativeVideoClickListener listener;

    public NativeVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClick(NativeVideoView.this, v);
                }
            }
        });
    }

    public void setClickListener(NativeVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onSurfaceTextureAvailable(this, surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (listener != null) {
            listener.onSurfaceTextureDestroyed(this, surface);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
