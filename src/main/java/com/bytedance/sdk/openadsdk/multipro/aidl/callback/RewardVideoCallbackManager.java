/*
 * Relays reward video events, delivered by key through executeRewardVideoCallback, to the
 * IRewardAdInteractionListener registered for that key in another process.
 * registerRewardVideoListener puts a new single-listener RemoteCallbackList in a shared static
 * map, and dispatchRewardVideoEvent looks it up, broadcasts the event by name and finishes the
 * broadcast. The reward fields travel with every event but reach only onRewardVerify. One event
 * removes the key from the map before dispatch and another kills the list after it, so those end
 * the key's registration.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.IRewardAdInteractionListener;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * getInstance hands out one shared instance, and the static map holds registrations for every
 * instance.
 */
public class RewardVideoCallbackManager extends AidlCallbackStub {
    private static volatile RewardVideoCallbackManager instance;

    /**
     * The unlocked null test avoids locking once built, the locked second test stops a racing
     * thread creating a second instance, and volatile publishes the finished object.
     */
    public static RewardVideoCallbackManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoCallbackManager.class) {
                if (instance == null) {
                    instance = new RewardVideoCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a data key to its callback list; synchronizedMap makes each single put, get and remove
     * atomic.
     */
    private static Map<String, RemoteCallbackList<IRewardAdInteractionListener>> listeners = Collections.synchronizedMap(new HashMap<String, RemoteCallbackList<IRewardAdInteractionListener>>()
    );

    @Override
    public void executeRewardVideoCallback(String dataKey, String act, boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) throws RemoteException {
        // All seven arguments pass through unchanged, and since the dispatcher catches every
        // Throwable, no exception leaves this method.
        dispatchRewardVideoEvent(dataKey, act, rewardVerify, rewardAmount, rewardName, code, msg);
    }

    @Override
    public synchronized void registerRewardVideoListener(String dataKey, IRewardAdInteractionListener listener) throws RemoteException {
        // A new list per registration replaces any earlier list for the key, so only the latest
        // listener for a key is called.
        RemoteCallbackList<IRewardAdInteractionListener> callbackList = new RemoteCallbackList<>();
        callbackList.register(listener);
        listeners.put(dataKey, callbackList);
    }

    /**
     * Synchronized on the instance so concurrent dispatches cannot overlap beginBroadcast and
     * finishBroadcast on the same list.
     */
    private synchronized void dispatchRewardVideoEvent(String dataKey, String event, boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
        try {
            if (listeners != null) {
                RemoteCallbackList<IRewardAdInteractionListener> callbackList;
                // This event removes the list so later events for the key find nothing; all others
                // use get and keep it registered.
                if (decodeString("").intern().equals(event)) {
                    //此事件取出后即从map中移除
                    callbackList = listeners.remove(dataKey);
                } else {
                    callbackList = listeners.get(dataKey);
                }
                if (callbackList != null) {
                    // beginBroadcast returns the count of live callbacks, 1 for a single
                    // registered listener or 0 if its process died, and must be paired with
                    // finishBroadcast below.
                    int i = callbackList.beginBroadcast();
                    for (int k = 0; k < i; k++) {
                        try {
                            IRewardAdInteractionListener iRewardAdInteractionListener = callbackList.getBroadcastItem(k);
                            // The first branch whose event name equals event is called; an
                            // unmatched event calls nothing.
                            if (iRewardAdInteractionListener != null) {
                                if (decodeString("").intern().equals(event)) {
                                    iRewardAdInteractionListener.onAdShow();
                                } else if (decodeString("").intern().equals(event)) {
                                    iRewardAdInteractionListener.onAdClose();
                                } else if (decodeString("").intern().equals(event)) {
                                    iRewardAdInteractionListener.onVideoComplete();
                                } else if (decodeString("").intern().equals(event)) {
                                    iRewardAdInteractionListener.onVideoError();
                                } else if (decodeString("").intern().equals(event)) {
                                    iRewardAdInteractionListener.onAdVideoBarClick();
                                } else if (decodeString("").intern().equals(event)) {
                                    // The only branch that uses rewardVerify, rewardAmount,
                                    // rewardName, code and msg; every other event ignores them.
                                    iRewardAdInteractionListener.onRewardVerify(rewardVerify, rewardAmount, rewardName, code, msg);
                                } else if (decodeString("").intern().equals(event)) {
                                    iRewardAdInteractionListener.onSkippedVideo();
                                } else if (decodeString("").intern().equals(event)) {
                                    iRewardAdInteractionListener.onDestroy();
                                }
                            }
                        } catch (Throwable e) {
                            // Catching per listener keeps one failing remote call from skipping
                            // the rest or bypassing finishBroadcast.
                            Logger.error(decodeString("").intern(), decodeString("").intern() + event + decodeString("").intern(), e);
                        }
                    }
                    callbackList.finishBroadcast();
                    // Kill runs after finishBroadcast and unregisters the listener so the list
                    // cannot be used again.
                    if (decodeString("").intern().equals(event)) {
                        //使用后即kill
                        callbackList.kill();
                    }
                }
            }
        } catch (Throwable e) {
            // Failures outside the per-listener loop are logged here rather than thrown to the
            // caller.
            Logger.error(decodeString("").intern(), decodeString("").intern() + event + decodeString("").intern(), e);
        }
    }

    //解码混淆后的字符串
    private static String decodeString(String s) {
        // Each character is changed by its index modulo 4: indexes 0 to 2 are XORed with their own
        // key and index 3 is inverted, the char cast keeping the low 16 bits. Index 10, for
        // example, gives 10 % 4 = 2 and uses the third key.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x4f76a));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x59e0a0b8));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xaeb35dec));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
