/*
 * Contract of each part behind TTMultiProvider. The provider calls setContext and onCreate once,
 * then routes ContentProvider calls here.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** One part served by the SDK's cross-process ContentProvider (TTMultiProvider), with the provider's calls. */
public interface CrossProcessProvider {
    /**
     * TTMultiProvider picks this part when the URI path starts with "/" plus this name.
     */
    String getAuthority();

    void setContext(Context context);

    void onCreate();

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    String getType(Uri uri);

    Uri insert(Uri uri, ContentValues values);

    int delete(Uri uri, String selection, String[] selectionArgs);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
