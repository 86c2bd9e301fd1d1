/*
 * Builds one delimited crash-info string from three sources: a string extra on the reporter in
 * CrashContext, a value from CrashContext's crash store, and a long field of the report JSON. It
 * then attaches that string to the report. parseIntSafe turns a missing or malformed extra into 0,
 * and appendCrashInfo treats 0 as a reason to skip. Key names, the prefix and the separator come
 * from decode at each call.
 */
package app.crash;

import android.text.TextUtils;

import app.crash2.ReportBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReportHelper {

    /**
     * Returns null if there is no reporter, no extras map, no entry for the key, or a value that
     * is not a String. For example, an Integer 5 stored under the key gives null, not "5".
     */
    public static String getCustomValue(String key) {
        if (CrashContext.getReporter() != null) {
            Map<String, Object> map = CrashContext.getReporter().getExtras();
            if (map != null) {
                Object value = map.get(key);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        }
        return null;
    }

    public static void appendCrashInfo(ReportBuilder reportBuilder, com.bytedance.tea.crash.info.DeviceInfoCollector deviceInfoCollector, ErrorType errorType) {
        String separator = decode("").intern();
        if (reportBuilder != null && reportBuilder.getJson() != null && errorType != null) {
            JSONObject json = reportBuilder.getJson();
            long optLong = json.optLong(decode("").intern());
            int parseIntSafe = parseIntSafe(getCustomValue(decode("").intern()));
            String id = CrashContext.getCrashStore().getStoredValue();
            // optLong gives 0 when the field is absent, and parseIntSafe gives 0 for a missing
            // extra, so either one leaves the report unchanged. An id equal to the decoded
            // sentinel also skips.
            if (optLong <= 0 || parseIntSafe <= 0 || TextUtils.isEmpty(id) || decode("").intern().equals(id) || TextUtils.isEmpty(errorType.getName())) {
                return;
            }
            try {
                // Layout is prefix, then the parsed int, the id and the long, each joined by the
                // separator, then errorType's toString. For example 3, "abc" and 42 give prefix +
                // "3" + sep + "abc" + sep + "42" + sep + type.
                String crashInfo = decode("").intern() + parseIntSafe + separator + id + separator + optLong + separator + "" + errorType;
                String infoKey = decode("").intern();
                if (deviceInfoCollector == null) {
                    json.put(infoKey, crashInfo);
                    return;
                }
                JSONObject info = deviceInfoCollector.getInfo();
                if (info != null) {
                    info.put(infoKey, crashInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example "12" gives 12. Null or "" gives 0 without logging. "12a", or "99999999999"
     * (which overflows int), gives 0 after a warning.
     */
    public static int parseIntSafe(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Logger.logWarning(e);
            return 0;
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String str) {
        // XORs each char with one of four keys picked by index mod 4, and the char cast keeps only
        // the low 16 bits. The output has the same length as the input.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x499fc));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59c2a3bf));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x463b5600));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ -1));
                    break;
            }
        }
        return sb.toString();
    }
}
