// Stand-in for Google Play services' advertising-id client (a host service, not on this machine):
// it looks for the Play services package and, as on a device without it, finds no advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.pm.PackageManager;
import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("Google Play services not available", e);
        }
        // Play services is installed but its id service is not reachable here
        throw new IOException("advertising id service not reachable");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
