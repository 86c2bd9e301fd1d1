/*
 * Binder interface with one call, fetchRemoteConfig, which takes three strings and returns a
 * string. asInterface returns the local object when the binder lives in this process, and
 * otherwise wraps it in RemoteConfigProxy. The proxy writes the interface token and the three
 * strings into a Parcel and sends FIRST_CALL_TRANSACTION. The stub's onTransact checks the token,
 * reads the strings in the same order, calls the implementation and writes the result back. Both
 * sides must agree on descriptor and argument order, or the call fails or reads the wrong values.
 */
package app.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteConfigService extends IInterface {

    String fetchRemoteConfig(String params, String body, String privateKey) throws RemoteException;

    /**
     * Receiving side: a service extends this and implements fetchRemoteConfig, and the Binder base
     * hands incoming calls to onTransact.
     */
    abstract class RemoteConfigStub extends Binder implements RemoteConfigService {

        public static RemoteConfigService asInterface(IBinder obj) {
            // A null binder gives null rather than a proxy.
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(decodeStubKey("")
                    .intern());

            // queryLocalInterface returns non-null only for a binder attached in this process;
            // calls then go straight to the object without parceling.
            if (iin != null && iin instanceof RemoteConfigService) {
                return (RemoteConfigService) iin;
            }

            return new RemoteConfigProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = decodeStubKey("")
                    .intern();
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is the framework's descriptor query; the answer lets
                    // the caller check what it is bound to.
                    reply.writeString(descriptor);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION:
                    // enforceInterface throws if the caller's token does not match the descriptor,
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    String params = data.readString();
                    String body = data.readString();
                    String privateKey = data.readString();
                    String fetchResult = fetchRemoteConfig(params, body, privateKey);
                    // writeNoException must come before the result because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(fetchResult);
                    return true;
            }

            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static String decodeStubKey(String string) {
            StringBuilder buf = new StringBuilder();
            char[] charArray = string.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                switch (i % 4) {
                    case 0 : buf.append((char) (charArray[i] ^ 0x3d9dc));
                        break;
                    case 1 : buf.append((char) (charArray[i] ^ 0x5854adbc));
                        break;
                    case 2 : buf.append((char) (charArray[i] ^ 0x1d81cd40));
                        break;
                    default : buf.append((char) (~charArray[i]));
                        break;
                }
            }
            return buf.toString();
        }


        public static class RemoteConfigProxy implements RemoteConfigService {
            private IBinder remote;

            public RemoteConfigProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String fetchRemoteConfig(String params, String body, String privateKey) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(decodeProxyKey("")
                            .intern());
                    _data.writeString(params);
                    _data.writeString(body);
                    _data.writeString(privateKey);
                    // Flags 0 makes this a blocking two-way call: the thread waits until the
                    // remote side replies.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; otherwise the
                    // result string follows.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            private static String decodeProxyKey(String string) {
                StringBuilder buf = new StringBuilder();
                char[] charArray = string.toCharArray();
                for (int i = 0; i < charArray.length; i++) {
                    switch (i % 4) {
                        case 0 : buf.append((char) (charArray[i] ^ 0x39b62));
                            break;
                        case 1 : buf.append((char) (charArray[i] ^ 0x583a503c));
                            break;
                        case 2 : buf.append((char) (charArray[i] ^ 0xdc804bfd));
                            break;
                        default : buf.append((char) (~charArray[i]));
                            break;
                    }
                }
                return buf.toString();
            }
        }

    }

    private static String decodeRemoteKey(String string) {
        StringBuilder buf = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0 : buf.append((char) (charArray[i] ^ 0x2bb10));
                    break;
                case 1 : buf.append((char) (charArray[i] ^ 0x56bed4a1));
                    break;
                case 2 : buf.append((char) (charArray[i] ^ 0xaf3b146b));
                    break;
                default : buf.append((char) (~charArray[i]));
                    break;
            }
        }
        return buf.toString();
    }

}
