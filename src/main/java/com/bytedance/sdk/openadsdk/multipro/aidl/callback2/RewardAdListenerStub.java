/*
 * Receives reward-video ad events through the Binder interface and forwards each one on the main
 * thread to a wrapped RewardAdInteractionListener. Each callback posts unconditionally to a
 * main-looper Handler, and the posted Runnable reads the listener only when it runs, skipping
 * delivery if it is null. onDestroy() clears both fields directly on the calling thread. Events
 * queued before it but run after it are therefore dropped, and getHandler() recreates the handler
 * for any later call.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback2;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.IRewardAdInteractionListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 激励广告回调监听器Binder
 */

public class RewardAdListenerStub extends IRewardAdInteractionListener.Stub {

    /**
     * Read on the main thread by each posted Runnable; set to null by clear() when onDestroy()
     * arrives.
     */
    private TTRewardVideoAd.RewardAdInteractionListener listener;

    /**
     * Main-looper handler; recreated by getHandler() after clear(), so posts made after
     * onDestroy() still succeed and then find no listener.
     */
    private Handler mainHandler;

    public RewardAdListenerStub(TTRewardVideoAd.RewardAdInteractionListener listener) {
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取tt激励广告监听器
     *
     * @param stub 回调Binder
     * @return tt激励广告监听器
     */
    public static TTRewardVideoAd.RewardAdInteractionListener getListener(RewardAdListenerStub stub) {
        return stub.listener;
    }

    /**
     * 获取主线程handler 当mainHandler未实例化时,会使用mainLooper实例化并保存
     *
     * @return 主线程handler
     */
    private Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public void onAdClose() throws RemoteException {
        // No check before posting: every event is queued, and the null test happens on the main
        // thread at run time.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so that the null check and the call use the same
                // reference even if clear() runs in between.
                TTRewardVideoAd.RewardAdInteractionListener l = getListener(RewardAdListenerStub.this);
                if (l != null) {
                    l.onAdClose();
                }
            }
        });
    }

    @Override
    public void onAdShow() throws RemoteException {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TTRewardVideoAd.RewardAdInteractionListener l = getListener(RewardAdListenerStub.this);
                if (l != null) {
                    l.onAdShow();
                }
            }
        });
    }

    @Override
    public void onAdVideoBarClick() throws RemoteException {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TTRewardVideoAd.RewardAdInteractionListener l = getListener(RewardAdListenerStub.this);
                if (l != null) {
                    l.onAdVideoBarClick();
                }
            }
        });
    }

    @Override
    public void onRewardVerify(final boolean verified, final int amount, final String rewardName, final int code, final String message) throws RemoteException {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TTRewardVideoAd.RewardAdInteractionListener l = getListener(RewardAdListenerStub.this);
                if (l != null) {
                    // The five reward values are captured at call time and passed through
                    // unchanged; this stub does not interpret verified, amount or code.
                    l.onRewardVerify(verified, amount, rewardName, code, message);
                }
            }
        });
    }

    @Override
    public void onSkippedVideo() throws RemoteException {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TTRewardVideoAd.RewardAdInteractionListener l = getListener(RewardAdListenerStub.this);
                if (l != null) {
                    l.onSkippedVideo();
                }
            }
        });
    }

    @Override
    public void onVideoComplete() throws RemoteException {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TTRewardVideoAd.RewardAdInteractionListener l = getListener(RewardAdListenerStub.this);
                if (l != null) {
                    l.onVideoComplete();
                }
            }
        });
    }

    @Override
    public void onVideoError() throws RemoteException {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TTRewardVideoAd.RewardAdInteractionListener l = getListener(RewardAdListenerStub.this);
                if (l != null) {
                    l.onVideoError();
                }
            }
        });
    }

    @Override
    public void onDestroy() throws RemoteException {
        // Not posted to the handler, so it takes effect right away, ahead of any Runnables still
        // queued, which then find no listener.
        clear();
    }

    /**
     * 清除所有成员变量
     */
    private void clear() {
        listener = null;
        mainHandler = null;
    }
}
