package com.bytedance.sdk.openadsdk.core.widget;

/** The video's control prompt (the mobile-network tip): the actions its buttons ask of the player. */
public class VideoControlWidget {
    public enum VideoControlAction {
        PAUSE, RELEASE, BACKGROUND
    }
}
