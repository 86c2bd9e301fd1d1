/*
 * Covers both sides of a cross-process settings query. On the caller side, static helpers build
 * URIs under a decoded base and call ContentResolver.getType; on the provider side, the instance's
 * getType answers by consulting AppContextProvider's settings manager. The answer travels in the
 * type string, either as one of two decoded markers meaning yes or no or as a raw value. Only
 * getType does any work: update and delete return 0, query and insert return null, and onCreate is
 * empty.
 */
package com.bytedance.sdk.openadsdk.multipro.provider2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.multipro.CrossProcessProvider;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessConfig;
import com.bytedance.sdk.openadsdk.utils.Logger;

public class SettingsProvider implements CrossProcessProvider {
    /**
     * Stored by setContext but not read by any method of this class.
     */
    private Context context;

    /**
     * True only when getType returns exactly the decoded marker; a null answer, the other marker,
     * a missing context or any Throwable all give false.
     */
    public static boolean isFlagSet(String key) {
        if (AppContextProvider.getContext() == null) {
            return false;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + decodeKey("").intern() + decodeKey("").intern() + key);
                String type = resolver.getType(uri);
                return decodeKey("").intern().equals(type);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Same check as isFlagSet but with a fixed route and no key appended.
     */
    public static boolean isProviderEnabled() {
        if (AppContextProvider.getContext() == null) {
            return false;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + decodeKey("").intern());
                String type = resolver.getType(uri);
                return decodeKey("").intern().equals(type);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Returns the provider's raw answer, or null when there is no context, no resolver or the call
     * throws.
     */
    public static String getProviderType() {
        if (AppContextProvider.getContext() == null) {
            return null;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + decodeKey("").intern());
                return resolver.getType(uri);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Unlike the cache helper, this depends only on AppContextProvider's context, with no init
     * step.
     */
    private static ContentResolver getResolver() {
        try {
            if (AppContextProvider.getContext() != null) {
                return AppContextProvider.getContext().getContentResolver();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String getBaseUri() {
        return MultiProcessConfig.baseUri + decodeKey("").intern() + decodeKey("").intern() + decodeKey("").intern();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        Logger.debug(decodeKey("").intern(), decodeKey("").intern() + uri);
        // The route name is element 2 of the path split on a decoded separator; it is compared
        // with three decoded names in turn, and an unmatched route returns null.
        String host = uri.getPath().split(decodeKey("").intern())[2];
        String presettings = decodeKey("").intern();
        String noSettings = decodeKey("").intern();
        if (decodeKey("").intern().equals(host)) {
            // The flag route takes its argument from a query parameter rather than from the path
            // and maps the manager's answer to one of the two markers.
            String processFlag = uri.getQueryParameter(decodeKey("").intern());
            return AppContextProvider.getSettingsManager().isFlagSet(processFlag) ? presettings : noSettings;
        } else if (decodeKey("").intern().equals(host)) {
            return AppContextProvider.getSettingsManager().isEnabled() ? presettings : noSettings;
        } else if (decodeKey("").intern().equals(host)) {
            // The third route passes the manager's value through unchanged, so the caller receives
            // whatever string it holds, including null.
            return AppContextProvider.getSettingsManager().getValue();
        }
        return null;
    }

    /**
     * Same position-based transform as the cache helper's decoder, using different XOR constants.
     */
    private static String decodeKey(String raw) {
        StringBuilder sb = new StringBuilder();
        char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x5c23e));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5a27fe07));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x8d94948));
                    break;
                default:
                    sb.append((char) ~chars[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionInfo) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionInfo) {
        return 0;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    @NonNull
    public String getAuthority() {
        // Authority under which this provider is registered, decoded on each call.
        return decodeKey("").intern();
    }

    @Override
    public void onCreate() {
    }
}
