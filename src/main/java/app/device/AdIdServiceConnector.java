/*
 * Configures a ServiceConnector for RemoteStringService. The constructor hands a decoded string to
 * the superclass, and createIntent builds an explicit intent from a decoded package name and class
 * name. createConnector supplies the callback that adapts the bound IBinder through
 * RemoteStringService.StringServiceStub.asInterface and then reads getVersion from it.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public final class AdIdServiceConnector extends ServiceConnector<RemoteStringService> {
    /**
     * Same character-unscrambling scheme as the other classes, with its own constants.
     */
    private static String decodeText(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x51c38));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59ee55a9));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe1e3e2f3));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    /**
     * The superclass receives a string decoded at construction time and interned.
     */
    public AdIdServiceConnector() {
        super(decodeText("")
                .intern());
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        // setClassName(package, class) makes the intent explicit, which Android requires for
        // bindService on current versions.
        intent.setClassName(decodeText("")
                .intern(),
                decodeText("")
                        .intern());
        return intent;
    }

    @Override
    public ServiceInvoker.ServiceCallback<RemoteStringService, String> createConnector() {
        // convert turns a raw binder into the typed interface; execute makes the single remote
        // call, and its String return matches the callback's second type parameter.
        return new ServiceInvoker.ServiceCallback<RemoteStringService, String>() {
            private static String decodeText(String s) {
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();

                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x32bdd));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x58109043));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xeab45570));
                            break;
                        default:
                            builder.append((char) (~chars[i]));
                    }
                }

                return builder.toString();
            }

            @Override
            public String execute(RemoteStringService service) throws RemoteException {
                // Returns whatever the remote getVersion reports; a RemoteException propagates to
                // whoever invoked the callback.
                return service.getVersion();
            }

            @Override
            public RemoteStringService convert(IBinder binder) {
                return RemoteStringService.StringServiceStub.asInterface(binder);
            }
        };
    }
}
