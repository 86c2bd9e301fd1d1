package com.bytedance.embedapplog;

import android.content.Context;
import app.device.InfoProvider;

// a vendor's id provider reached through its own SDK; that SDK is not in the app, so it is never available
public class VendorSdkIdProvider implements InfoProvider {
    public VendorSdkIdProvider(Context context) {
    }

    public static boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public ProviderInfo fetchInfo(Context context) {
        return null;
    }
}
