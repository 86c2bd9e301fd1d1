package app.device;

import android.content.Context;

// one way to read the device's advertising id
public interface InfoProvider {
    boolean isSupported(Context context);

    ProviderInfo fetchInfo(Context context);

    class ProviderInfo {
        public String identifier;
        public boolean trackingLimited;
    }
}
