/*
 * Serves preference reads and writes across processes by turning provider-style URI calls into
 * PreferenceCache calls. Each call splits the URI path on a fixed separator, uses the third piece
 * as the action or type and the fourth as the entry key, and reads the preferences file name from
 * a query parameter. query lists a whole file as rows, getType returns a single value or a
 * presence flag as text, insert and update store one value, and delete removes a key or clears a
 * file.
 */
package com.bytedance.sdk.openadsdk.multipro.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.multipro.CrossProcessProvider;

import java.util.Map;
import java.util.Set;

public class SharedPrefsProvider implements CrossProcessProvider {

    private Context context;

    /**
     * Prefers a context set through setContext and falls back to the application context
     * otherwise.
     */
    private Context getContext() {
        return context == null ? AppContextProvider.getContext() : context;
    }

    @NonNull
    @Override
    public String getAuthority() {
        return decodeString("").intern();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {

    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        // Index 2 is the action; the path must split into at least three pieces or this throws.
        String[] pathSegments = uri.getPath().split(decodeString("").intern());
        String action = pathSegments[2];
        if (action.equals(decodeString("").intern())) {
            String fileName = uri.getQueryParameter(decodeString("").intern());
            Map<String, ?> all = PreferenceCache.getAll2(getContext(), fileName);
            if (all != null) {
                // Three columns in row order: the entry key, its type name and its value.
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                        decodeString("").intern(),
                        decodeString("").intern(),
                        decodeString("").intern()
                });

                // 每行：key、类型名、值
                for (String key : (Set<String>) all.keySet()) {
                    Object[] obj = new Object[3];
                    obj[0] = key;
                    obj[2] = all.get(key);
                    // A value of any other type leaves the type column null but still adds the
                    // row.
                    if (obj[2] instanceof Boolean) {
                        obj[1] = decodeString("").intern();
                    } else if (obj[2] instanceof String) {
                        obj[1] = decodeString("").intern();
                    } else if (obj[2] instanceof Integer) {
                        obj[1] = decodeString("").intern();
                    } else if (obj[2] instanceof Long) {
                        obj[1] = decodeString("").intern();
                    } else if (obj[2] instanceof Float) {
                        obj[1] = decodeString("").intern();
                    }
                    matrixCursor.addRow(obj);
                }

                return matrixCursor;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns data rather than a MIME type: pieces 2 and 3 must both exist, holding the type
        // name and the entry key.
        String[] pathSegments = uri.getPath().split(decodeString("").intern());
        String objType = pathSegments[2];
        String key = pathSegments[3];
        // For the presence marker the answer is the text of a boolean; this branch always uses the
        // application context, not one given to setContext.
        if (objType.equals(decodeString("").intern())) {
            return "" + PreferenceCache.contains(AppContextProvider.getContext(), uri.getQueryParameter(decodeString("").intern()), key);
        } else {
            // Any other type name goes to getString as its type selector, so an unknown name
            // yields the text "null".
            return "" + PreferenceCache.getString(getContext(), uri.getQueryParameter(decodeString("").intern()), key, objType);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values == null) {
            return null;
        }
        String[] pathSegments = uri.getPath().split(decodeString("").intern());
        String type = pathSegments[2];
        String key = pathSegments[3];
        // The value is read from one fixed column; a missing value stores nothing, and the method
        // always returns null.
        Object value = values.get(decodeString("").intern());
        if (value != null) {
            PreferenceCache.put2(getContext(), uri.getQueryParameter(decodeString("").intern()), key, value);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String[] pathSegments = uri.getPath().split(decodeString("").intern());
        String type = pathSegments[2];
        // The marker clears the whole file; otherwise the key in piece 3 is removed only if
        // present, and 0 is returned either way.
        if (type.equals(decodeString("").intern())) {
            PreferenceCache.clear(getContext(), uri.getQueryParameter(decodeString("").intern()));
        } else {
            String key = pathSegments[3];
            if (PreferenceCache.contains(getContext(), uri.getQueryParameter(decodeString("").intern()), key)) {
                PreferenceCache.remove(getContext(), uri.getQueryParameter(decodeString("").intern()), key);
            }
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (values == null) {
            return 0;
        }
        // Update is handled exactly as insert, so put2 still skips the write when the cached value
        // is equal.
        insert(uri, values);
        return 0;
    }

    /**
     * Same per-index scheme as in PreferenceCache, but with different masks, so strings encoded
     * for one class do not decode with the other.
     */
    private static String decodeString(String encodedString) {
        StringBuilder decodedString = new StringBuilder();

        char[] chars = encodedString.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: decodedString.append((char) (chars[i] ^ 0x00048b3e)); break;
                case 1: decodedString.append((char) (chars[i] ^ 0x588f60be)); break;
                case 2: decodedString.append((char) (chars[i] ^ 0xedf61de5)); break;
                case 3: decodedString.append((char) (~chars[i])); break;
            }
        }

        return decodedString.toString();
    }
}
