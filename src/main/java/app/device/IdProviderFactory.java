/*
 * Chooses one InfoProvider for the current device by running EmulatorDetector checks and provider
 * availability tests in a fixed order, returning the first match. On API levels above 28, a chain
 * of manufacturer, brand and fingerprint checks ends with OaidServiceProvider as the default. On
 * 28 and below it returns IdsProvider unless a hooking class is found or the device is
 * unsupported, in which case it returns null, so callers must handle a null provider.
 */
package app.device;

import android.content.Context;
import android.os.Build;

import com.bytedance.embedapplog.VendorSdkIdProvider;

public final class IdProviderFactory {
    public static InfoProvider createIdProvider(Context context) {
        // Order matters: this check runs before ReflectIdProvider's own availability test and
        // wraps a ReflectIdProvider in AppSignatureChecker, whether or not that availability test
        // would pass.
        if (EmulatorDetector.isManufacturerKeywordMatch()) {
            return new AppSignatureChecker(new ReflectIdProvider());
        }
        if (ReflectIdProvider.isAvailable()) {
            return new ReflectIdProvider();
        }
        if (VendorSdkIdProvider.isAvailable()) {
            return new VendorSdkIdProvider(context);
        }
        if (EmulatorDetector.isManufacturerSuspicious(context)) {
            return new IdsProvider();
        }
        if (EmulatorDetector.isManufacturerEqualsKeyword()) {
            return new AppSignatureChecker();
        }
        if (EmulatorDetector.isBrandKeywordMatch()) {
            return new ProviderCursorIdReader();
        }
        // SDK_INT above 28 means API 29 and later. Every path in this branch returns a non-null
        // provider.
        if (Build.VERSION.SDK_INT > 28) {
            if (EmulatorDetector.isBrandOrManufacturerEquals()) {
                return new AdIdServiceConnector();
            }
            if (EmulatorDetector.hasKnownManufacturer()) {
                return new BundleIdReader();
            }
            if (EmulatorDetector.isFingerprintSuspicious()) {
                return new RemoteServiceConnector();
            }
            if (EmulatorDetector.hasKnownManufacturerAlt()) {
                return new RemoteServiceIdSource();
            }
            return new OaidServiceProvider();
        } else if (EmulatorDetector.hasXposedClass() || !IdsProvider.isSupportedDevice(context)) {
            return null;
        } else {
            return new IdsProvider();
        }
    }

    /**
     * The same per-index transform as AppConfigStore's helper, with different XOR constants.
     */
    private static String decryptString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x2f7a3));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x56d91f69));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x140690b2));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
