package app.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Obtains an identifier by connecting to a remote service through an intent.
 *
 * @param <SERVICE> The type of the connected service.
 */
public abstract class ServiceConnector<SERVICE> implements InfoProvider {
    private final String serviceName;
    private ArgTask<Boolean> checker = new ArgTask<Boolean>() {
        @Override
        public Boolean compute(Object[] xs) {
            Context context = (Context) xs[0];
            return AppUtils2.isPackageInstalled(context, serviceName);
        }
    };

    /**
     * Create ServiceConnector.
     * @param serviceName The name checked before connecting.
     */
    public ServiceConnector(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public boolean isSupported(Context context) {
        if (context == null) {
            return false;
        }
        return checker.get(context);
    }

    @Override
    public InfoProvider.ProviderInfo fetchInfo(Context context) {
        Intent intent = createIntent(context);
        ServiceInvoker.ServiceCallback<SERVICE, String> callback = createConnector();
        ServiceInvoker<SERVICE, String> invoker = new ServiceInvoker<>(context, intent, callback);
        String id = invoker.fetch();
        return toResult(id);
    }

    /**
     * Create a ProviderInfo object.
     * @param id The id value. If it is empty, null is returned.
     */
    private InfoProvider.ProviderInfo toResult(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        InfoProvider.ProviderInfo result = new InfoProvider.ProviderInfo();
        result.identifier = id;
        return result;
    }

    /**
     * Create intent used to connect remote service.
     * @param context Context.
     */
    public abstract Intent createIntent(Context context);

    /**
     * Create the callback that reads the value from the connected service.
     */
    public abstract ServiceInvoker.ServiceCallback<SERVICE, String> createConnector();

    public static String getServiceName(ServiceConnector connector) {
        return connector.serviceName;
    }

    // Decodes an obfuscated string constant.
    private static String decodeText(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x45ce5));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5880672d));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xba537bdf));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
