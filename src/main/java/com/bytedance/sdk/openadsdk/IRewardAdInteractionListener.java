/*
 * Binder-based form of the rewarded video callbacks, mirroring
 * TTRewardVideoAd.RewardAdInteractionListener and adding onDestroy. An implementation extends
 * Stub, which registers itself under DESCRIPTOR so asInterface can find it again from its IBinder.
 * Only a local object is returned; no proxy for a remote binder is built.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Relays a rewarded video ad's events to the app's listener. The Stub is the binder the SDK hands out; calls reach it directly in the same process. */
public interface IRewardAdInteractionListener extends IInterface {
    void onAdShow() throws RemoteException;

    void onAdVideoBarClick() throws RemoteException;

    void onAdClose() throws RemoteException;

    void onVideoComplete() throws RemoteException;

    void onVideoError() throws RemoteException;

    /**
     * Carries the reward check result: whether it passed, the reward's amount and name, and a code
     * and message.
     */
    void onRewardVerify(boolean verified, int amount, String rewardName, int code, String message) throws RemoteException;

    void onSkippedVideo() throws RemoteException;

    void onDestroy() throws RemoteException;

    abstract class Stub extends Binder implements IRewardAdInteractionListener {
        private static final String DESCRIPTOR = "com.bytedance.sdk.openadsdk.IRewardAdInteractionListener";

        public Stub() {
            // Registering here is what lets queryLocalInterface below return this object for the
            // same descriptor.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRewardAdInteractionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or one registered under another interface, yields
            // null here.
            return local instanceof IRewardAdInteractionListener ? (IRewardAdInteractionListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
