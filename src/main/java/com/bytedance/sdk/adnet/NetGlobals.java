package com.bytedance.sdk.adnet;

import android.content.Context;

import app.net.core.Notifier;
import app.net.listener.TextCodec;

/** The network stack's globals: app/device params, the request queue and the URL rewrite hook. */
public final class NetGlobals {
    private static volatile NetParams params;
    private static volatile TextCodec urlCodec;
    private static Notifier queue;

    private NetGlobals() {
    }

    /** Sets the app/device params (done by the host SDK's init). */
    public static void setParams(NetParams netParams) {
        params = netParams;
    }

    public static NetParams getParams() {
        return params;
    }

    /** The shared request queue. */
    public static synchronized Notifier getRequestQueue(Context context) {
        if (queue == null) {
            queue = new Notifier();
            queue.setUrlCodec(urlCodec);
        }
        return queue;
    }

    /** Registers the hook that rewrites every request URL. */
    public static synchronized void setUrlCodec(TextCodec codec) {
        urlCodec = codec;
        if (queue != null) {
            queue.setUrlCodec(codec);
        }
    }

    /** Whether the config's host lists are used (setting adnet.hostlist). */
    public static boolean useHostList() {
        return Boolean.getBoolean("adnet.hostlist");
    }
}
