/*
 * Keeps, per data key, a RemoteCallbackList holding a full-screen video interaction listener
 * registered from another process, and relays named events sent through executeFullVideoCallback
 * to that listener's matching callback. registerFullVideoListener stores a fresh list under the
 * key, and each later event for that key looks the list up, broadcasts to it and finishes the
 * broadcast. One event name takes the list out of the map before the broadcast and another kills
 * it afterwards, so registration must come before events and a key can stop getting events once
 * those arrive. Event names, log tags and log text all come from decodeString.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.IFullScreenVideoAdInteractionListener;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * getInstance hands out one shared instance, and the listener map is static, so every instance
 * would see the same registrations.
 */
public class FullScreenVideoCallbackManager extends AidlCallbackStub {
    private static volatile FullScreenVideoCallbackManager instance;

    /**
     * The unlocked null test skips the lock once the instance exists, the second test inside the
     * lock stops two threads that both saw null from each building one, and volatile makes the
     * finished object visible to other threads.
     */
    public static FullScreenVideoCallbackManager getInstance() {
        if (instance == null) {
            synchronized (FullScreenVideoCallbackManager.class) {
                if (instance == null) {
                    instance = new FullScreenVideoCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a data key to its callback list; the synchronizedMap wrapper makes each single put, get
     * and remove atomic, on top of the synchronized methods below.
     */
    private static Map<String, RemoteCallbackList<IFullScreenVideoAdInteractionListener>> listeners = Collections.synchronizedMap(new HashMap<String, RemoteCallbackList<IFullScreenVideoAdInteractionListener>>());

    @Override
    public void executeFullVideoCallback(String dataKey, String act) throws RemoteException {
        // The dispatcher catches every Throwable, so no exception leaves this method.
        dispatchFullVideoEvent(dataKey, act);
    }

    @Override
    public synchronized void registerFullVideoListener(String dataKey, IFullScreenVideoAdInteractionListener listener) throws RemoteException {
        // Each registration builds a new list holding only this listener and replaces whatever
        // list the key had, so only the latest registration for a key gets events.
        RemoteCallbackList<IFullScreenVideoAdInteractionListener> callbackList = new RemoteCallbackList<>();
        callbackList.register(listener);
        listeners.put(dataKey, callbackList);
    }

    /**
     * Synchronized on the instance so two dispatches cannot interleave their beginBroadcast and
     * finishBroadcast pairs on the same list.
     */
    private synchronized void dispatchFullVideoEvent(String dataKey, String event) {
        try {
            if (listeners != null) {
                RemoteCallbackList<IFullScreenVideoAdInteractionListener> callbackList;
                // For this event, remove takes the list out so later events for the key find
                // nothing; every other event reads it with get and leaves it registered.
                if (decodeString("").intern().equals(event)) {
                    //此事件取出后即从map中移除
                    callbackList = listeners.remove(dataKey);
                } else {
                    callbackList = listeners.get(dataKey);
                }
                if (callbackList != null) {
                    // beginBroadcast returns how many live callbacks the list holds and must be
                    // matched by finishBroadcast below; with one registered listener this is 1, or
                    // 0 if its process has died.
                    int i = callbackList.beginBroadcast();
                    for (int k = 0; k < i; k++) {
                        try {
                            IFullScreenVideoAdInteractionListener iFullScreenVideoAdInteractionListener = callbackList.getBroadcastItem(k);
                            // The chain calls the first callback whose event name equals event; an
                            // event matching none of them calls nothing.
                            if (iFullScreenVideoAdInteractionListener != null) {
                                if (decodeString("").intern().equals(event)) {
                                    iFullScreenVideoAdInteractionListener.onAdShow();
                                } else if (decodeString("").intern().equals(event)) {
                                    iFullScreenVideoAdInteractionListener.onAdClose();
                                } else if (decodeString("").intern().equals(event)) {
                                    iFullScreenVideoAdInteractionListener.onVideoComplete();
                                } else if (decodeString("").intern().equals(event)) {
                                    iFullScreenVideoAdInteractionListener.onSkippedVideo();
                                } else if (decodeString("").intern().equals(event)) {
                                    iFullScreenVideoAdInteractionListener.onAdVideoBarClick();
                                } else if (decodeString("").intern().equals(event)) {
                                    iFullScreenVideoAdInteractionListener.onDestroy();
                                }
                            }
                        } catch (Throwable e) {
                            // Catching per listener keeps one failing remote call from skipping
                            // the others or bypassing finishBroadcast.
                            Logger.error(decodeString("").intern(), decodeString("").intern() + event + decodeString("").intern(), e);
                        }
                    }
                    callbackList.finishBroadcast();
                    // Kill runs only after finishBroadcast and unregisters the listener, so the
                    // list cannot be used again.
                    if (decodeString("").intern().equals(event)) {
                        //使用后即kill
                        callbackList.kill();
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure outside the per-listener loop is logged here instead of reaching the
            // caller.
            Logger.error(decodeString("").intern(), decodeString("").intern() + event + decodeString("").intern(), e);
        }
    }

    //解码混淆后的字符串
    private static String decodeString(String s) {
        // Each character is transformed by its index modulo 4: indexes 0, 1 and 2 are XORed with
        // their own key, index 3 is bitwise inverted, and the char cast keeps the low 16 bits. For
        // example, index 6 gives 6 % 4 = 2 and uses the third key, while index 7 is inverted.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x31e59));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x580f20dd));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xe90233e1));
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
