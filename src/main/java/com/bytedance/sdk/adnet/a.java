package com.bytedance.sdk.adnet;

import android.content.Context;

import app.net.core.Notifier;
import app.net.listener.TextCodec;

/** The network stack's globals: app/device params, the request queue and the URL rewrite hook. */
public final class a {
    private static volatile NetParams params;
    private static volatile TextCodec urlCodec;
    private static Notifier queue;

    private a() {
    }

    /** Sets the app/device params (done by the host SDK's init). */
    public static void a(NetParams netParams) {
        params = netParams;
    }

    public static NetParams a() {
        return params;
    }

    /** The shared request queue. */
    public static synchronized Notifier b(Context context) {
        if (queue == null) {
            queue = new Notifier();
            queue.setUrlCodec(urlCodec);
        }
        return queue;
    }

    /** Registers the hook that rewrites every request URL. */
    public static synchronized void e(TextCodec codec) {
        urlCodec = codec;
        if (queue != null) {
            queue.setUrlCodec(codec);
        }
    }

    /** Whether the config's host lists are used (setting adnet.hostlist). */
    public static boolean i() {
        return Boolean.getBoolean("adnet.hostlist");
    }
}
