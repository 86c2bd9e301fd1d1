package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** Looks resources up by name in the app's package; 0 when there is none. */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
