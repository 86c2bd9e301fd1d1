/*
 * Binder IPC interface with two calls, getId and isLimited, laid out in the usual AIDL shape.
 * asInterface returns the in-process implementation when the binder's local interface matches the
 * descriptor; otherwise it wraps the binder in AdIdServiceProxy. The proxy writes the interface
 * token and sends transaction code 1 or 2. On the stub side, onTransact checks the token, runs the
 * matching method and writes a no-exception header followed by the result, which the proxy reads
 * back in the same order. The stub and the proxy each derive the descriptor with their own
 * decodeText, and the token the proxy writes must equal the one onTransact enforces.
 */
package app.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    /**
     * Served as transaction 1; the reply carries a single string.
     */
    String getId() throws RemoteException;

    /**
     * Served as transaction 2; the value travels as an int, where nonzero means true.
     */
    boolean isLimited() throws RemoteException;

    /**
     * Server-side base: a subclass supplies getId and isLimited, and onTransact dispatches
     * incoming parcels to them.
     */
    public static abstract class AdIdServiceStub extends Binder implements AdIdService {
        private static String decodeText(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();

            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x3b064));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x584630a6));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xe8e2177a));
                        break;
                    default:
                        builder.append((char) (~chars[i]));
                }
            }

            return builder.toString();
        }


        /**
         * A null binder gives null. queryLocalInterface returns an object only when the binder
         * lives in this process and was registered under that descriptor, so a same-process caller
         * gets direct calls with no parceling.
         */
        public static AdIdService asInterface(IBinder binder) {
            AdIdService service;
            if (binder == null) {
                service = null;
            } else {
                IInterface local = binder.queryLocalInterface(decodeText("")
                        .intern());
                if (local != null && local instanceof AdIdService) {
                    service = (AdIdService) local;
                } else {
                    service = new AdIdServiceStub.AdIdServiceProxy(binder);
                }
            }

            return service;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = decodeText("").intern();
            boolean result;
            // These codes must match the ones the proxy sends: 1 for getId, 2 for isLimited.
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException if the caller's token differs
                    // from the descriptor.
                    data.enforceInterface(descriptor);
                    String id = this.getId();
                    // The no-exception header has to come before the payload, because the proxy
                    // calls readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(id);
                    result = true;
                    break;
                case 2:
                    data.enforceInterface(descriptor);
                    boolean limited = this.isLimited();
                    reply.writeNoException();
                    // A boolean is encoded as 1 or 0; the proxy decodes it with readInt() != 0.
                    reply.writeInt(limited ? 1 : 0);
                    result = true;
                    break;
                // INTERFACE_TRANSACTION
                case 1598968902:
                    // Answers the descriptor query without enforceInterface, since such queries
                    // carry no token.
                    reply.writeString(descriptor);
                    result = true;
                    break;
                default:
                    // Any other code falls through to Binder's default handling.
                    result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        public static class AdIdServiceProxy implements AdIdService {
            private static String decodeText(String s) {
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();

                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x584e7));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x5a17378c));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xd23e4c10));
                            break;
                        default:
                            builder.append((char) (~chars[i]));
                    }
                }

                return builder.toString();
            }

            /**
             * The remote endpoint. asBinder returns it, so the interface can be passed on as a
             * binder again.
             */
            private IBinder binder;

            public AdIdServiceProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public String getId() throws RemoteException {
                String id;
                // Parcels are taken from a pool. The finally block recycles both, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(decodeText("")
                            .intern());
                    // Flags 0 make the call synchronous: it blocks until the remote onTransact has
                    // filled the reply.
                    this.binder.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side wrote in place of the no-exception
                    // header.
                    reply.readException();
                    id = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return id;
            }

            @Override
            public boolean isLimited() throws RemoteException {
                boolean limited;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(decodeText("")
                            .intern());
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    // Nonzero means true, mirroring writeInt(limited ? 1 : 0) in onTransact.
                    limited = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return limited;
            }
        }
    }
}
