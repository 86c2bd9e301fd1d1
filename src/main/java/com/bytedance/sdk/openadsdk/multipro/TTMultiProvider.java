/*
 * The main process's ContentProvider. It fans out to three parts: shared preferences, the
 * multi-process provider and settings. At creation it gives each part the context and lets it set
 * up. Each call goes to the first part whose name starts the URI path; unmatched URIs get null or
 * 0.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.multipro.cache.SharedPrefsProvider;
import com.bytedance.sdk.openadsdk.multipro.provider2.MultiProcessProvider;
import com.bytedance.sdk.openadsdk.multipro.provider2.SettingsProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's ContentProvider in the main process: hands each call to the part whose name starts the URI's path
 * (shared preferences, then the event caches and tracking sender, then the settings).
 */
public class TTMultiProvider extends ContentProvider {
    /**
     * The order is the match order, so the first part whose name is a prefix of the path wins.
     */
    private final List<CrossProcessProvider> parts = Arrays.asList(new SharedPrefsProvider(), new MultiProcessProvider(),
            new SettingsProvider());

    @Override
    public boolean onCreate() {
        for (CrossProcessProvider part : parts) {
            // The context is set before each part's onCreate, so setup can use it.
            part.setContext(getContext());
            part.onCreate();
        }
        return true;
    }

    private CrossProcessProvider partOf(Uri uri) {
        // A URI with no path matches no part.
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (CrossProcessProvider part : parts) {
            // For example, the path "/sp/get" goes to a part named "sp".
            if (path.startsWith("/" + part.getAuthority())) {
                return part;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        CrossProcessProvider part = partOf(uri);
        // An unmatched URI gives a null cursor, and the caller sees no data.
        return part == null ? null : part.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        CrossProcessProvider part = partOf(uri);
        // Null means no MIME type is known for the URI.
        return part == null ? null : part.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        CrossProcessProvider part = partOf(uri);
        // An unmatched insert stores nothing and returns null.
        return part == null ? null : part.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        CrossProcessProvider part = partOf(uri);
        // Zero rows are reported when no part matches, the same as a delete that removed nothing.
        return part == null ? 0 : part.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        CrossProcessProvider part = partOf(uri);
        // Like delete, an unmatched update reports zero rows changed.
        return part == null ? 0 : part.update(uri, values, selection, selectionArgs);
    }
}
