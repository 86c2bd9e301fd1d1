package com.bytedance.sdk.adnet;

import android.content.Context;
import android.location.Address;

/** What the host SDK tells the network stack about the app and device (set through {@link NetGlobals#setParams(NetParams)}). */
public interface NetParams {
    /** Last known address, or null. */
    Address a(Context context);

    /** App id. */
    int a();

    /** Install id. */
    String b();

    /** Device id. */
    String c();

    /** App version code. */
    int d();

    /** Region. */
    String e();

    /** Config server URLs, tried in order. */
    String[] f();
}
