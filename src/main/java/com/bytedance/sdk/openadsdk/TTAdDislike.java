package com.bytedance.sdk.openadsdk;

/** The "not interested" choice on an ad. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
