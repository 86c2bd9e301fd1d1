package com.bytedance.sdk.openadsdk.core.nativeexpress;

/**
 * What an express view's template asks of the screen that plays the ad's video (the rewarded video screen):
 * start it (N), the skip (O, R), its position (P) and state (Q: 1 not started, 2 playing, 3 paused, 4 failed,
 * 5 done), that it has started (S), play/pause/resume/release (d: 1/5 play, 2 pause, 3 resume, 4 release),
 * the sound (f) and a message (b).
 */
public interface g_2 {
    void N();

    void O();

    long P();

    int Q();

    void R();

    void S();

    void d(int state);

    void f(boolean isMute);

    void b(String msg);
}
