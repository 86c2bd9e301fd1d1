/*
 * Reads an identifier through a content provider cursor after checking that the provider is
 * installed. isSupported runs providerCheckTask with the Context, which resolves a provider
 * authority through PackageManager. fetchInfo queries a Uri, and readIdFromCursor takes one named
 * column from the first row. The authority, Uri, selection argument and column name all come from
 * decodeString, and the check task uses its own nested version of it.
 */
package app.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public final class ProviderCursorIdReader implements InfoProvider {
    /**
     * Wraps the provider lookup as an ArgTask whose create passes its arguments to checkProvider,
     * so params[0] must be a Context.
     */
    private ArgTask<Boolean> providerCheckTask = new ArgTask() {
        @Override
        public Object create(Object... params) {
            return checkProvider(params);
        }

        // Resolves the authority with flags 0. A null PackageManager, an unresolved authority or
        // any exception, including a bad cast of params[0], gives false rather than an exception.
        public Boolean checkProvider(Object... objects) {
            try {
                PackageManager packageManager = ((Context) objects[0]).getPackageManager();
                boolean z = false;
                if (packageManager == null) {
                    return Boolean.valueOf(false);
                }
                if (packageManager.resolveContentProvider(decodeString("").intern(), 0) != null) {
                    z = true;
                }
                return Boolean.valueOf(z);
            } catch (Exception e) {
                return Boolean.valueOf(false);
            }
        }

        // Inside the anonymous class this decodeString hides the outer one, so the authority
        // lookup above uses these four constants, not the outer class's.
        private static String decodeString(String encoded) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < encoded.toCharArray().length; i++) {
                char c = encoded.toCharArray()[i];
                switch (i % 4) {
                    case 0:
                        result.append((char) (c ^ 0x35770));
                        break;
                    case 1:
                        result.append((char) (c ^ 0x581f2099));
                        break;
                    case 2:
                        result.append((char) (c ^ 0x1f55fc4b));
                        break;
                    default:
                        result.append((char) (c ^ 65535));
                        break;
                }
            }
            return result.toString();
        }
    };

    @Override
    public boolean isSupported(Context context) {
        // A null Context short-circuits to false without running the task.
        if (context == null) {
            return false;
        }
        return this.providerCheckTask.get(context).booleanValue();
    }

    @Override
    public ProviderInfo fetchInfo(Context context) {
        Uri uri = Uri.parse(decodeString("").intern());
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The query passes no projection, selection or sort order, only a single selection
            // argument.
            cursor = resolver.query(uri, null, null, new String[]{decodeString("").intern()}, null);
            if (cursor == null) {
                return null;
            }
            // Any non-null cursor yields a ProviderInfo, even when readIdFromCursor returns null
            // because the column is absent.
            ProviderInfo info = new ProviderInfo();
            info.identifier = readIdFromCursor(cursor);
            return info;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        } finally {
            // The finally closes the cursor on every path, including the catch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String readIdFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (cursor.isClosed()) {
            return null;
        }
        // On an empty cursor moveToFirst finds no row, so getString below throws and fetchInfo's
        // catch turns that into null.
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(decodeString("").intern());
        // getColumnIndex returns -1 for an unknown column, which becomes a null identifier.
        if (index >= 0) {
            return cursor.getString(index);
        }
        return null;
    }

    private static String decodeString(String encoded) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < encoded.toCharArray().length; i++) {
            char c = encoded.toCharArray()[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x44a9d));
                    break;
                case 1:
                    result.append((char) (c ^ 0x587e7ba8));
                    break;
                case 2:
                    result.append((char) (c ^ 0xb74e47df));
                    break;
                default:
                    result.append((char) (c ^ 65535));
                    break;
            }
        }
        return result.toString();
    }
}
