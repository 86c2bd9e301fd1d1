package com.bytedance.sdk.openadsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Relays a full-screen video ad's events to the app's listener. The Stub is the binder the SDK hands out; calls reach it directly in the same process. */
public interface IFullScreenVideoAdInteractionListener extends IInterface {
    void onAdShow() throws RemoteException;

    void onAdVideoBarClick() throws RemoteException;

    void onAdClose() throws RemoteException;

    void onVideoComplete() throws RemoteException;

    void onSkippedVideo() throws RemoteException;

    void onDestroy() throws RemoteException;

    abstract class Stub extends Binder implements IFullScreenVideoAdInteractionListener {
        private static final String DESCRIPTOR = "com.bytedance.sdk.openadsdk.IFullScreenVideoAdInteractionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFullScreenVideoAdInteractionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFullScreenVideoAdInteractionListener ? (IFullScreenVideoAdInteractionListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
