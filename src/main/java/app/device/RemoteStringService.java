/*
 * Binder plumbing for a one-method remote interface that returns a string: StringServiceStub is
 * the service-side base that answers the transaction, and its Proxy is the client side that sends
 * it. asInterface picks between the two, and both sides tag their parcels with the same
 * descriptor, the interface's class name.
 */
package app.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// a vendor id service's binder interface: one call that returns a string
public interface RemoteStringService extends IInterface {
    String getVersion() throws RemoteException;

    abstract class StringServiceStub extends android.os.Binder implements RemoteStringService {
        static final String DESCRIPTOR = RemoteStringService.class.getName();
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;

        public StringServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteStringService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the binder holds the local implementation, which is returned
            // directly with no parceling; otherwise calls go through a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteStringService) {
                return (RemoteStringService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getVersion) {
                // Rejects a parcel whose token does not match DESCRIPTOR; writeNoException must
                // come before the result because the Proxy calls readException before readString.
                data.enforceInterface(DESCRIPTOR);
                String result = getVersion();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // Codes other than getVersion's go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements RemoteStringService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call; the finally recycles both parcels
                    // even when transact or readException throws.
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
