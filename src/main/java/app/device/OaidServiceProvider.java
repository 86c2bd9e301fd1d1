/*
 * A ServiceConnector for a remote string service. fetchInfo first starts the target service with
 * an explicit intent carrying this app's package name and a boolean extra, then defers to the
 * parent's fetchInfo. createIntent builds the matching bind intent. createConnector supplies the
 * callback that turns the returned IBinder into a RemoteStringService through its stub and reads
 * getVersion from it. Component names, actions and extra keys are all produced by decryptString at
 * run time.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public final class OaidServiceProvider extends ServiceConnector<RemoteStringService> {

    /**
     * Passes a name built at run time to the ServiceConnector constructor.
     */
    public OaidServiceProvider() {
        super(decryptString(
                ""
        ).intern());
    }

    /**
     * 当启动 OAID 服务的时候, 可以传入一些参数
     */
    private void startOaidService(Context context, String packageName) {
        // setClassName makes this an explicit intent, so it targets exactly one service class.
        Intent intent = new Intent();
        intent.setClassName(
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern()
        );
        intent.setAction(
                decryptString(
                        ""
                ).intern());

        intent.putExtra(
                decryptString(
                        ""
                ).intern(),
                packageName
        );

        // Only the boolean extra and startService sit inside the try. If startService throws, for
        // example a SecurityException or IllegalStateException, the trace is printed and the
        // method returns normally.
        try {
            intent.putExtra(
                    decryptString(
                            ""
                    ).intern(),
                    true
            );

            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ProviderInfo fetchInfo(Context context) {
        String pkg = context.getPackageName();
        /**
         * 启动 OAID 服务
         */
        startOaidService(context, pkg);
        // The start request is always issued before the parent's fetchInfo runs, and a failed
        // start does not stop that call.
        return super.fetchInfo(context);
    }

    @Override
    public Intent createIntent(Context context) {
        // Builds the same component and action as startOaidService, with the package-name extra
        // but without the boolean extra.
        Intent intent = new Intent();
        intent.setClassName(
                decryptString(
                        ""
                ).intern(),
                decryptString(
                        ""
                ).intern()
        );

        intent.setAction(
                decryptString(
                        ""
                ).intern());

        String pkg = context.getPackageName();
        intent.putExtra(
                decryptString(
                        ""
                ).intern(),
                pkg
        );

        return intent;
    }

    @Override
    public ServiceInvoker.ServiceCallback<RemoteStringService, String> createConnector() {
        return new ServiceInvoker.ServiceCallback<RemoteStringService, String>() {
            @Override
            public RemoteStringService convert(IBinder binder) {
                // The stub's asInterface turns the raw binder into the typed service interface.
                return RemoteStringService.StringServiceStub.asInterface(binder);
            }

            @Override
            public String execute(RemoteStringService service) throws RemoteException {
                // A null service yields a null version instead of a NullPointerException. A
                // RemoteException from getVersion propagates to the caller.
                if (null == service) {
                    return null;
                }
                return service.getVersion();
            }
        };
    }

    /**
     * Same per-index XOR scheme as the other helpers, with this class's own masks for positions 0
     * to 2.
     */
    private static String decryptString(String encryptedString) {
        StringBuilder decryptedString = new StringBuilder();
        char[] chars = encryptedString.toCharArray();
        int mask = 0;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    mask = 0x43783;
                    break;
                case 1:
                    mask = 0x5872ade2;
                    break;
                case 2:
                    mask = 0x87222fc0;
                    break;
                default:
                    mask = 0xFFFFFFFF;
                    break;
            }

            decryptedString.append((char) (chars[i] ^ mask));
        }
        return decryptedString.toString();
    }
}
