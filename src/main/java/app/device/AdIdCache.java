/*
 * Returns the device advertising ID, fetching it once from Play services' AdvertisingIdClient and
 * keeping it in a static volatile field guarded by double-checked locking. If the lookup fails or
 * gives an empty ID, the value saved earlier in AppConfigStore's settings preferences is used
 * instead. If the lookup gives a fresh ID that differs from the saved one, storeAdId writes it
 * back. The preference key comes from decodeText.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdCache {
    /**
     * Volatile, so the unlocked read at the top of getAdvertisingId sees a value fully published
     * by another thread. A null or empty result is stored as is, so the next call repeats the
     * lookup.
     */
    private static volatile String cachedId;

    /**
     * Reverses the string scrambling: position i mod 4 selects an XOR with one of three constants
     * or a bitwise NOT. The result is cast to char, so only the low 16 bits of each constant take
     * effect. Empty input yields an empty string.
     */
    private static String decodeText(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x37fcf));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x582d951f));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x52ccd46e));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    public static String getAdvertisingId(Context context, AppConfigStore config) {
        // Double-checked locking: the fast path skips the lock once an ID is cached. The second
        // check stops a thread that waited on the lock from repeating a lookup another thread has
        // just finished.
        if (TextUtils.isEmpty(cachedId)) {
            synchronized (AdIdCache.class) {
                if (!TextUtils.isEmpty(cachedId)) {
                    return cachedId;
                }

                String id;
                try {
                    // getAdvertisingIdInfo blocks on a call into Play services and throws when
                    // called on the main thread, so callers should run off it.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null) {
                        id = info.getId();
                    } else {
                        id = null;
                    }
                } catch (Throwable e) {
                    // Play services may be absent; only report other failures
                    if (!(e instanceof ClassNotFoundException) && !(e instanceof NoClassDefFoundError)) {
                        e.printStackTrace();
                    }
                    id = null;
                }

                // Without a live ID, the last persisted one is reused; it is still null if none
                // was ever saved.
                if (TextUtils.isEmpty(id)) {
                    id = config.getSettingsPrefs()
                            .getString(decodeText("").intern(), null);
                } else if (!TextUtils.equals(config.getSettingsPrefs()
                        .getString(decodeText("").intern(), null), id)) {
                    // Writes only when the fresh ID differs from the stored one, so an unchanged
                    // ID causes no preference write.
                    storeAdId(context, id, config);
                }

                cachedId = id;
            }
        }

        return cachedId;
    }

    /**
     * Skips empty IDs and a null context; apply() queues the edit asynchronously rather than
     * blocking.
     */
    private static void storeAdId(Context context, String id, AppConfigStore config) {
        if (!TextUtils.isEmpty(id)) {
            if (context != null) {
                config.getSettingsPrefs()
                        .edit()
                        .putString(decodeText("").intern(), id)
                        .apply();
            }
        }

    }
}
