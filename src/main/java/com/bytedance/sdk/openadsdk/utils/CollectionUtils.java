/*
 * Null-tolerant emptiness checks for collections; a null collection counts as empty.
 */
package com.bytedance.sdk.openadsdk.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
