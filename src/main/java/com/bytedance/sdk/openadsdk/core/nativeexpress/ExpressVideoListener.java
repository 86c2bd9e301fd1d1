package com.bytedance.sdk.openadsdk.core.nativeexpress;

/**
 * What an express view's template asks of the screen that plays the ad's video (the rewarded video screen):
 * start it, the skip (press the skip button, or skip), its position and state (1 not started, 2 playing, 3 paused,
 * 4 failed, 5 done), that it has started, play/pause/resume/release (1/5 play, 2 pause, 3 resume, 4 release),
 * the sound and a message.
 */
public interface ExpressVideoListener {
    void startVideo();

    void pressSkip();

    long getVideoPosition();

    int getVideoState();

    void skip();

    void onVideoStarted();

    void controlVideo(int action);

    void onMuteChanged(boolean isMute);

    void onMessage(String msg);
}
