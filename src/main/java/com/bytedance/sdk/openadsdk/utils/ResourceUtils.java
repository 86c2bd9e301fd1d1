/*
 * Resolves resource ids by name and type with getIdentifier, which returns 0 when nothing matches.
 * getInteger also reads the resource's value.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** The SDK's resources looked up by name (0 when there is none). */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * Looks only in the package the context names, so a name defined elsewhere gives 0.
     */
    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    /**
     * Same lookup as getId.
     */
    public static int getViewId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        // A null context or a null or empty name gives 0 without a lookup. getId, getLayoutId and
        // getInteger have no such guard.
        return context == null || name == null || name.isEmpty() ? 0 : find(context, name, "string");
    }

    /** An integer resource by name; 0 when there is none. */
    public static int getInteger(Context context, String name) {
        int id = find(context, name, "integer");
        // 0 is both the missing-resource answer and a possible stored value, so callers cannot
        // tell the two apart.
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }

    public static int getStyleId(Context context, String name) {
        // Same guard as getResourceId, for style resources.
        return context == null || name == null || name.isEmpty() ? 0 : find(context, name, "style");
    }
}
