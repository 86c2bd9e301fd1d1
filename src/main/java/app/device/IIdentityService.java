/*
 * A binder interface with one call, getVaid, that returns a string. Stub.asInterface returns the
 * local object when the binder lives in this process and otherwise wraps it in a Proxy. The Proxy
 * marshals the call into parcels, and on the serving side onTransact unpacks it and calls getVaid.
 * Both sides must use the same descriptor and transaction code for a call to match.
 */
package app.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// a vendor id service's binder interface: one call that returns a string
public interface IIdentityService extends IInterface {
    String getVaid() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IIdentityService {
        /**
         * The descriptor is this interface's class name; the serving side's descriptor must equal
         * it, or enforceInterface there rejects the call.
         */
        static final String DESCRIPTOR = IIdentityService.class.getName();
        static final int TRANSACTION_getVaid = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIdentityService asInterface(IBinder binder) {
            // A null binder gives null.
            if (binder == null) {
                return null;
            }
            // For a binder in the same process the object is called directly, without parcels.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIdentityService) {
                return (IIdentityService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code, including the platform's interface queries, goes to Binder's default
            // handling.
            if (code == TRANSACTION_getVaid) {
                data.enforceInterface(DESCRIPTOR);
                String result = getVaid();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IIdentityService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVaid, data, reply, 0);
                    // readException rethrows an exception that the service wrote back, before any
                    // string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
