/*
 * Holds one permission listener per data key, registered from another process, and delivers a
 * single grant-or-deny result to it. registerPermissionListener stores the listener in a new
 * RemoteCallbackList under the key; broadcastPermissionListener removes that list, calls onGranted
 * when the message is null or onDenied with the message otherwise, and then kills the list. Each
 * registration therefore gets at most one result, and a broadcast with no registration for its key
 * does nothing.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.ICommonPermissionListener;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashMap;

public class PermissionCallbackManager extends AidlCallbackStub {
    private static volatile PermissionCallbackManager instance;

    /**
     * Double-checked locking with a volatile field, so at most one instance is built even when
     * threads race.
     */
    public static PermissionCallbackManager getInstance() {
        if (instance == null) {
            synchronized (PermissionCallbackManager.class) {
                if (instance == null) {
                    instance = new PermissionCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * An entry lives only from registration until the first broadcast for its key.
     */
    private static HashMap<String, RemoteCallbackList<ICommonPermissionListener>> listeners = new HashMap<>();

    @Override
    public void broadcastPermissionListener(String dataKey, String msg) throws RemoteException {
        Logger.debug(decodeString("").intern(), decodeString("").intern() + String.valueOf(dataKey) + decodeString("").intern() + msg);
        // Using remove makes the result one-shot: a second broadcast for the same key finds null
        // and returns at once.
        RemoteCallbackList<ICommonPermissionListener> callbackList = listeners.remove(dataKey);
        if (callbackList == null) return;
        int i = callbackList.beginBroadcast();
        for (int k = 0; k < i; k++) {
            ICommonPermissionListener iCommonPermissionListener = callbackList.getBroadcastItem(k);
            if (iCommonPermissionListener != null) {
                Logger.debug(decodeString("").intern(), decodeString("").intern() + String.valueOf(dataKey) + decodeString("").intern() + msg);
                // A null message means granted; any non-null message is passed on as the denial
                // reason.
                if (null == msg) {
                    iCommonPermissionListener.onGranted();
                } else {
                    iCommonPermissionListener.onDenied(msg);
                }
            }
        }
        // finishBroadcast closes the beginBroadcast pairing before kill unregisters the listener
        // and stops the list taking new ones.
        callbackList.finishBroadcast();
        //使用后即kill
        callbackList.kill();
    }

    @Override
    public void registerPermissionListener(String dataKey, ICommonPermissionListener listener) throws RemoteException {
        //没有对象的直接无视
        if (listener == null) {
            return;
        }
        Logger.debug(decodeString("").intern(), decodeString("").intern());
        //创建新的RemoteCallbackList对象并放入map中缓存
        RemoteCallbackList<ICommonPermissionListener> callbackList = new RemoteCallbackList<>();
        callbackList.register(listener);
        // put replaces any list already stored for the key, so an earlier listener waiting on that
        // key no longer gets the result.
        listeners.put(dataKey, callbackList);

    }

    //解码混淆后的字符串
    private static String decodeString(String s) {
        // Each character is XORed with one of three keys picked by index modulo 4, or inverted
        // when the index modulo 4 is 3; index 5, for example, uses the second key.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x32e12));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5810f53c));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xebfb2559));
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
