package com.bytedance.sdk.openadsdk.preload.geckox.listener;

/**
 * Hears how a check for updates goes, channel by channel.
 */
public abstract class UpdateListener {
    // the channel is being updated by another run: skipped
    public void onChannelSkipped(String channel) {
    }

    public void onChannelFailed(String channel, Exception e) {
    }

    // the channel's new version is installed
    public void onUpdateSuccess(String channel, long version) {
    }

    public void onUpdateFailed(String channel, Throwable e) {
    }

    // the check itself failed (network, reply)
    public void onCheckFailed(Throwable e) {
    }
}
