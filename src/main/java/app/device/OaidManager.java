/*
 * Static helpers for OAID values. They read a stored value from SharedPreferences through
 * OaidStore, pull one out of a JSON header, and query OaidLookup instances created by the FACTORY
 * task. The two worker-thread reads measure their duration with SystemClock.elapsedRealtime and
 * write it to the debug log. release and getOaidMap both go through FACTORY.get(context), and
 * setOaidObserver hands the observer to OaidLookup's static setter.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bytedance.embedapplog.IOaidObserver;
import com.bytedance.embedapplog.OaidLookup;

import java.util.Map;

import org.json.JSONObject;

public final class OaidManager {

    /**
     * Log prefix made of the simple class name followed by a suffix computed at run time.
     */
    private static final String TAG = OaidManager.class.getSimpleName()
            + decryptString(
            ""
    ).intern();


    /**
     * create casts args[0] to Context. A non-Context first argument throws ClassCastException, and
     * an empty array throws ArrayIndexOutOfBoundsException.
     */
    private static ArgTask<OaidLookup> FACTORY = new ArgTask<OaidLookup>() {
        @Override
        public OaidLookup create(Object... args) {
            return new OaidLookup((Context) args[0]);
        }
    };

    @WorkerThread
    public static String readOaid(SharedPreferences sp) {
        // elapsedRealtime is monotonic, so the logged duration is unaffected by wall-clock
        // changes.
        long start = SystemClock.elapsedRealtime();
        String val = OaidStore.read(sp);
        LogHelper.debug(decryptString(
                ""
        ).intern(), TAG + decryptString(
                ""
        ).intern() + (SystemClock.elapsedRealtime() - start)
                + decryptString(
                ""
        ).intern());
        return val;
    }

    @AnyThread
    @Nullable
    public static String parseOaid(@Nullable JSONObject header) {
        if (header != null) {
            // Returns null both when the header is null and when the key is absent, because null
            // is the fallback given to optString.
            String oaid = header.optString(decryptString(
                    ""
            ).intern(), null);
            return oaid;
        }

        return null;
    }

    /**
     * 获取 OAID 相关数据
     */
    @WorkerThread
    @Nullable
    public static Map<String, String> getOaidMap(@NonNull Context context, @NonNull SharedPreferences sp) {
        long start = SystemClock.elapsedRealtime();

        // The map from OaidLookup is returned unchanged and, as the annotation allows, may be
        // null.
        Map<String, String> ret = FACTORY.get(context)
                .getOaidMap(100L);

        LogHelper.debug(decryptString(
                ""
        ).intern(), TAG + decryptString(
                ""
        ).intern() + (SystemClock.elapsedRealtime() - start)
                + decryptString(
                ""
        ).intern());
        return ret;
    }

    @AnyThread
    public static void release(@NonNull Context context) {
        // Goes through the same FACTORY.get(context) path as getOaidMap.
        FACTORY.get(context).release();
    }

    /**
     * 设置 OAID 变化监听器
     */
    @AnyThread
    public static void setOaidObserver(@Nullable IOaidObserver observer) {
        // Null is accepted, as the annotation states.
        OaidLookup.setObserver(observer);
    }

    /**
     * Same per-index XOR scheme as the other helpers, with this class's own masks for positions 0
     * to 2.
     */
    private static String decryptString(String encryptedString) {
        StringBuilder decryptedString = new StringBuilder();
        char[] chars = encryptedString.toCharArray();
        int mask = 0;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    mask = 0x42f23;
                    break;
                case 1:
                    mask = 0x5871c0e3;
                    break;
                case 2:
                    mask = 0x859bc09a;
                    break;
                default:
                    mask = 0xFFFFFFFF;
                    break;
            }

            decryptedString.append((char) (chars[i] ^ mask));
        }
        return decryptedString.toString();
    }
}
