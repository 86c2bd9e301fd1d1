/*
 * Obtains an identifier from a bound remote service through the IIdentityService AIDL interface.
 * The superclass is built with a name from decodeString. createIntent supplies an explicit Intent
 * whose action and component also come from decodeString. createConnector supplies a callback that
 * turns the bound IBinder into the interface and then reads getVaid from it.
 */
package app.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public final class RemoteServiceIdSource extends ServiceConnector<IIdentityService> {
    public RemoteServiceIdSource() {
        super(decodeString("").intern());
    }

    @Override
    public ServiceInvoker.ServiceCallback<IIdentityService, String> createConnector() {
        // The callback works in two steps: convert wraps the raw binder, then execute makes the
        // remote call on the wrapped result.
        return new ServiceInvoker.ServiceCallback<IIdentityService, String>() {
            @Override
            public IIdentityService convert(IBinder service) {
                // Stub.asInterface returns the local object when the binder is in-process and a
                // proxy otherwise; for a null binder it returns null.
                return IIdentityService.Stub.asInterface(service);
            }

            @Override
            public String execute(IIdentityService remote) throws RemoteException {
                // A null interface, such as asInterface gives for a null binder, yields null
                // rather than a NullPointerException.
                if (remote == null) {
                    return null;
                }
                // getVaid is a cross-process call, and any RemoteException it raises is declared
                // and passed to the caller.
                return remote.getVaid();
            }

            private static String decodeString(String encoded) {
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < encoded.toCharArray().length; i++) {
                    char c = encoded.toCharArray()[i];
                    switch (i % 4) {
                        case 0:
                            result.append((char) (c ^ 0x4b62b));
                            break;
                        case 1:
                            result.append((char) (c ^ 0x59c5d9fe));
                            break;
                        case 2:
                            result.append((char) (c ^ 0x6d88f68a));
                            break;
                        default:
                            result.append((char) (c ^ 65535));
                            break;
                    }
                }
                return result.toString();
            }
        };
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(decodeString("").intern());
        // Setting a ComponentName makes the Intent explicit, so only the named package and class
        // can receive it.
        intent.setComponent(new ComponentName(decodeString("").intern(), decodeString("").intern()));
        return intent;
    }

    private static String decodeString(String encoded) {
        // Each char is XORed with one of four constants by index modulo 4; the last constant,
        // 65535, flips all 16 bits.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < encoded.toCharArray().length; i++) {
            char c = encoded.toCharArray()[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x2cdac));
                    break;
                case 1:
                    result.append((char) (c ^ 0x56ca9e4d));
                    break;
                case 2:
                    result.append((char) (c ^ 0xe08ea29a));
                    break;
                default:
                    result.append((char) (c ^ 65535));
                    break;
            }
        }
        return result.toString();
    }
}
