package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.view.View;

/** Told when an express template has been drawn (size in dp) or could not be. */
public interface RenderListener {
    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(int code);
}
