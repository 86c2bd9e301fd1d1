/*
 * Fetches an identifier from a content provider by calling a provider method and reading the
 * Bundle it returns; isSupported limits this to SDK 29 and later. fetchInfo takes the Uri and
 * method name from decodeString and calls the provider in whatever way the SDK level allows. It
 * treats an int status of 0 as success and copies one string into a new ProviderInfo. A missing
 * provider, a null Bundle, a nonzero status or an exception all end in null.
 */
package app.device;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.embedapplog.OaidLookup;

public final class BundleIdReader implements InfoProvider {
    @Override
    public boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT > 28;
    }

    @Override
    public ProviderInfo fetchInfo(Context context) {
        Throwable e;
        Uri uri = Uri.parse(decodeString("").intern());
        String method = decodeString("").intern();
        int ver = Build.VERSION.SDK_INT;
        Bundle bundle;
        try {
            // Above SDK 17 a ContentProviderClient is acquired explicitly, and a null client means
            // no provider answers the Uri.
            if (ver > 17) {
                ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(uri);
                if (provider == null) {
                    return null;
                }
                bundle = provider.call(method, null, null);
                // ContentProviderClient.close() exists only from SDK 24, so older levels use
                // release() instead.
                if (ver >= 24) {
                    provider.close();
                } else {
                    provider.release();
                }
            } else {
                bundle = context.getContentResolver().call(uri, method, null, null);
            }
            if (bundle == null) {
                return null;
            }
            // A missing status key reads as -1, so only an explicit 0 counts as success.
            if (bundle.getInt(decodeString("").intern(), -1) == 0) {
                ProviderInfo pi = new ProviderInfo();
                pi.identifier = bundle.getString(decodeString("").intern());
                return pi;
            }
            // On any other status the Bundle may carry a message, which is logged under the
            // OaidLookup tag when it is non-empty.
            String msg = bundle.getString(decodeString("").intern());
            if (!TextUtils.isEmpty(msg)) {
                Log.e(OaidLookup.TAG, msg);
            }
            return null;
        } catch (Exception ex) {
            // Every path inside the try returns, so the lines after the catch run only for a
            // caught exception.
            e = ex;
        }
        e.printStackTrace();
        return null;
    }

    private static String decodeString(String encoded) {
        // Each char is XORed with the constant picked by its index modulo 4 and narrowed back to a
        // 16-bit char.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < encoded.toCharArray().length; i++) {
            char c = encoded.toCharArray()[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x3a766));
                    break;
                case 1:
                    result.append((char) (c ^ 0x583bb0d8));
                    break;
                case 2:
                    result.append((char) (c ^ 0xde2717ff));
                    break;
                default:
                    result.append((char) (c ^ 65535));
                    break;
            }
        }
        return result.toString();
    }
}
