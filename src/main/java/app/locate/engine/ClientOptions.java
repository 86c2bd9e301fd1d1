/*
 * Gathers app metadata and device identifiers on a background thread (start runs run), and exposes
 * them through getters that fall back to fixed values when empty. run reads the package name,
 * version and label through CellSource, and operator codes through CellInfoMonitor.parseOperator.
 * When telephony is available it also reads IMEI and IMSI, then the MAC from preferences or
 * network interfaces, and each id is checked against a pattern. getSignature hashes IMEI, IMSI and
 * MAC once and caches the result, so a call made before run has filled the ids keeps the
 * fallback-based value for the life of the instance.
 */
package app.locate.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import c.t.maploc.lite.tsa.CellSource;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ClientOptions implements Runnable {

    private static final Pattern imeiPattern = Pattern.compile(decodeString("").intern());
    /**
     * IMSI reuses the IMEI pattern, so both ids must pass the same check.
     */
    private static final Pattern imsiPattern = imeiPattern;
    private static final Pattern macPattern = Pattern.compile(decodeString("").intern());

    private final CellSource source;
    private int phoneType = android.telephony.TelephonyManager.PHONE_TYPE_NONE;
    /**
     * Null until the first getSignature call, then reused for every later call.
     */
    private String cachedSignature;
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public long timestamp;
    // Request timeout, set by the controller from its interval
    public long timeout;

    private String imei;
    private String imsi;
    private String macAddress;
    private int mcc;
    private int mnc;

    public ClientOptions(CellSource source) {
        this.source = source;
    }

    /**
     * Hashes the input's default-charset bytes with the algorithm named by the decoded literal and
     * hex-encodes each byte. b & 255 turns byte -1 into 255 ("ff"), and single-digit results such
     * as 0x0a ("a") get the decoded prefix. Any exception returns the input unchanged.
     */
    private static String digestHex(String input) {
        try {
            StringBuilder builder = new StringBuilder();
            StringBuilder builder2 = new StringBuilder();
            MessageDigest messageDigest = MessageDigest.getInstance(decodeString("").intern());
            messageDigest.update(input.getBytes());
            byte[] byteArray = messageDigest.digest();
            for (byte b : byteArray) {
                int i = b & 255;
                String s = Integer.toHexString(i);
                String result = s.length() == 2 ? s : decodeString("").intern() + s;
                builder2.append(result);
                builder2.append("");
            }
            builder.append(builder2.toString());
            return builder.toString();
        } catch (Exception unused) {
            return input;
        }
    }

    private static String checkIfStringIsValid(String input, Pattern pattern) {
        // matches() needs the whole string to fit the pattern; null or a mismatch yields an empty
        // string.
        return input == null || !pattern.matcher(input).matches() ? "" : input;
    }

    // Signature of ids not read yet (all defaults)
    public static String getDefaultKey() {
        // A null source is safe here because getSignature reads only the getters, which never
        // touch source.
        return new ClientOptions(null).getSignature();
    }

    public final void start() {
        // Each call starts a new thread, so calling twice repeats the whole collection.
        new Thread(this).start();
    }

    public static String getClientTag() {
        return decodeString("").intern();
    }

    public static String getClientLabel() {
        return decodeString("").intern();
    }

    public static String getClientCode() {
        return decodeString("").intern();
    }

    public static String getClientInfo() {
        return decodeString("").intern();
    }

    /**
     * Prefers the value cached in preferences. Otherwise it scans for interfaces with the decoded
     * name, formats each address byte, drops the last character and stores the result. The loop
     * doesn't break, so the last matching interface wins. On any Throwable it returns whatever was
     * found so far.
     */
    private String generateMacAddressPrefs() {
        String macAddress = "";
        try {
            SharedPreferences sharedPreferences = source.preferences;
            String macKey = decodeString("").intern();
            if (sharedPreferences != null) {
                macAddress = sharedPreferences.getString(macKey, "");
            } else {
                macAddress = "";
            }
            if (TextUtils.isEmpty(macAddress)) {
                Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces();
                while (networkInterface.hasMoreElements()) {
                    NetworkInterface n = networkInterface.nextElement();
                    if (n != null && n.getName().equalsIgnoreCase(decodeString("").intern())) {
                        byte[] hardwareAddress = n.getHardwareAddress();
                        if (hardwareAddress != null && hardwareAddress.length != 0) {
                            StringBuilder builder = new StringBuilder();
                            for (byte b : hardwareAddress) {
                                builder.append(String.format(decodeString("").intern(), b));
                            }
                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                            }
                            macAddress = builder.toString();
                            if (sharedPreferences != null) {
                                sharedPreferences.edit().putString(macKey, macAddress).apply();
                            }
                        }
                    }
                }
            }
        } catch (Throwable unused) {
            // ignore
        }
        return macAddress;
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x49c3b));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59c308c2));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x46637569));
                    break;
                case 3:
                    builder.append((char) (chars[i] ^ 0xffffffff));
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    public final String getMacAddress() {
        // Falls back when the MAC is empty or contains the decoded marker text.
        return TextUtils.isEmpty(macAddress) || macAddress.contains(decodeString("").intern())
                ? decodeString("").intern() : macAddress;
    }

    public final String getImei() {
        return TextUtils.isEmpty(imei) ? decodeString("").intern() : imei;
    }

    public final String getImsi() {
        return TextUtils.isEmpty(imsi) ? decodeString("").intern() : imsi;
    }

    public final String getSignature() {
        if (cachedSignature == null) {
            String separator = decodeString("").intern();
            // The string hashed is IMEI, IMSI and MAC joined by the separator, with a fixed
            // suffix; each part is already a fallback if that id was empty.
            cachedSignature = digestHex(new StringBuilder(100).append(getImei()).append(separator).append(getImsi())
                    .append(separator).append(getMacAddress()).append(decodeString("").intern()).toString());
        }
        return cachedSignature;
    }

    /**
     * Any Throwable in the outer block skips every later step; for example, a failed label lookup
     * means the ids and the WifiLogger call never run.
     */
    @Override
    public final void run() {
        String separator = decodeString("").intern();
        String appLabel;
        try {
            Context context = source.context;
            packageName = context.getPackageName();
            PackageInfo packageInfo;
            try {
                packageInfo = source.packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                    versionName = packageInfo.versionName;
                }
            } catch (Throwable ignored) {
            }
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            CharSequence labelSequence = applicationInfo.loadLabel(source.packageManager);
            appLabel = labelSequence != null ? labelSequence.toString() : decodeString("").intern();
            appName = appLabel;
            // The label has the matches of a decoded regex removed before it is kept as appName.
            appName = appLabel.replaceAll(decodeString("").intern(), "");
            if (source.isTelephonyAvailable()) {
                TelephonyManager phone = source.telephonyManager;
                int[] mccMncOut = new int[2];
                CellInfoMonitor.parseOperator(phone, mccMncOut);
                // Stored as parseOperator returns them, with no positivity check, unlike
                // CellInfo2.fillMccMnc.
                mcc = mccMncOut[0];
                mnc = mccMncOut[1];
                phoneType = phone.getPhoneType();
                try {
                    // getDeviceId and getSubscriberId can throw SecurityException; if the second
                    // one throws, imei is set but imsi stays null and getImsi falls back.
                    imei = checkIfStringIsValid(phone.getDeviceId(), imeiPattern)
                            .toUpperCase(Locale.ENGLISH);
                    imsi = checkIfStringIsValid(phone.getSubscriberId(), imsiPattern);
                } catch (Throwable e) {
                }
            }
            // Strips matches of a decoded regex and upper-cases before validation; a value the MAC
            // pattern rejects becomes empty.
            String macAddress = generateMacAddressPrefs().replaceAll(decodeString("").intern(), "")
                    .toUpperCase(Locale.ENGLISH);
            this.macAddress = checkIfStringIsValid(macAddress, macPattern);
            // The assembled description is not used further.
            new StringBuilder(decodeString("").intern())
                    .append(Build.MODEL)
                    .append(separator)
                    .append(Build.VERSION.RELEASE)
                    .append(separator)
                    .append(getImei())
                    .append(decodeString("").intern())
                    .append(mcc)
                    .append(separator)
                    .append(mnc)
                    .append(separator)
                    .append(source.getState())
                    .append(decodeString("").intern())
                    .append(appName)
                    .append(separator)
                    .append(versionCode)
                    .append(separator)
                    .append(versionName)
                    .append(decodeString("").intern());
            // Runs last, and only if every earlier step finished without throwing.
            WifiLogger.init(source.context, decodeString("").intern());
        } catch (Throwable ignored) {
        }
    }
}
