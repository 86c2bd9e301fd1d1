package com.bytedance.sdk.openadsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Relays a permission request's result. The Stub is the binder the SDK hands out; calls reach it directly in the same process. */
public interface ICommonPermissionListener extends IInterface {
    void onGranted() throws RemoteException;

    void onDenied(String permission) throws RemoteException;

    abstract class Stub extends Binder implements ICommonPermissionListener {
        private static final String DESCRIPTOR = "com.bytedance.sdk.openadsdk.ICommonPermissionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommonPermissionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICommonPermissionListener ? (ICommonPermissionListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
