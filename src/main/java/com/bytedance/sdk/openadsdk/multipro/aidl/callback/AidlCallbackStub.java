/*
 * Shared binder base for the listener managers. Every register and execute method is an empty
 * default, so each manager overrides only the pair for its own listener kind.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.Binder;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.ICommonPermissionListener;
import com.bytedance.sdk.openadsdk.IFullScreenVideoAdInteractionListener;
import com.bytedance.sdk.openadsdk.IRewardAdInteractionListener;

/** The binder of the listener managers: each manager handles its own kind; the others do nothing. */
public abstract class AidlCallbackStub extends Binder {
    /**
     * Does nothing unless the full-screen video manager overrides it.
     */
    public void executeFullVideoCallback(String dataKey, String act) throws RemoteException {
    }

    public void registerFullVideoListener(String dataKey, IFullScreenVideoAdInteractionListener listener) throws RemoteException {
    }

    /**
     * The reward check, amount, name and error code with message are passed to the reward manager
     * unchanged.
     */
    public void executeRewardVideoCallback(String dataKey, String act, boolean rewardVerify, int rewardAmount,
                                           String rewardName, int code, String msg) throws RemoteException {
    }

    public void registerRewardVideoListener(String dataKey, IRewardAdInteractionListener listener) throws RemoteException {
    }

    /**
     * Only the permission manager acts on this call.
     */
    public void broadcastPermissionListener(String dataKey, String msg) throws RemoteException {
    }

    public void registerPermissionListener(String dataKey, ICommonPermissionListener listener) throws RemoteException {
    }
}
