package com.bytedance.sdk.adnet;

import android.content.Context;
import android.location.Address;

/** What the host SDK tells the network stack about the app and device (set through {@link NetGlobals#setParams(NetParams)}). */
public interface NetParams {
    /** Last known address, or null. */
    Address getAddress(Context context);

    /** App id. */
    int getAppId();

    /** Install id. */
    String getInstallId();

    /** Device id. */
    String getDeviceId();

    /** App version code. */
    int getVersionCode();

    /** Region. */
    String getRegion();

    /** Config server URLs, tried in order. */
    String[] getConfigUrls();
}
