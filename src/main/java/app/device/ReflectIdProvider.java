/*
 * Gets an identifier by calling a method through reflection on a class looked up by name. At class
 * load, the static block resolves the class, creates one instance with its no-arg constructor and
 * finds a method that takes a Context. If any step throws, the message is logged under
 * OaidLookup.TAG and the remaining fields stay null. isSupported reports whether all three were
 * found, and fetchInfo wraps the method's String result in a ProviderInfo.
 */
package app.device;

import android.content.Context;

import com.bytedance.embedapplog.OaidLookup;

import java.lang.reflect.Method;

public final class ReflectIdProvider
        implements InfoProvider {
    private static Class<?> providerClass;
    private static Object providerInstance;
    private static Method idMethod;

    static {
        // Runs once per class load. A failure partway leaves the earlier fields set, which is why
        // isAvailable checks all three.
        try {
            providerClass = Class.forName(decodeString("").intern());
            providerInstance = providerClass.newInstance();
            idMethod = providerClass.getMethod(decodeString("").intern(), new Class[]{Context.class});
        } catch (Exception localException) {
            LogHelper.error(OaidLookup.TAG, decodeString("").intern() + localException.getMessage());
        }
    }


    public static boolean isAvailable() {
        return (providerClass != null) && (providerInstance != null) && (idMethod != null);
    }

    @Override
    public boolean isSupported(Context context) {
        return isAvailable();
    }

    /**
     * Returns null in three cases: the instance or method is missing, invoke throws (including a
     * wrapped exception from the target), or the target returns null. A non-String result throws
     * ClassCastException, which the catch also turns into null.
     */
    private static String invokeIdMethod(Context context, Method idMethod) {
        if ((providerInstance == null) || (idMethod == null)) {
            return null;
        }
        try {
            Object localObject = idMethod.invoke(providerInstance, new Object[]{context});
            if (localObject != null) {
                return (String) localObject;
            }
        } catch (Exception localException) {
            return null;
        }
        return null;
    }

    @Override
    public InfoProvider.ProviderInfo fetchInfo(Context context) {
        try {
            InfoProvider.ProviderInfo localProviderInfo = new InfoProvider.ProviderInfo();
            localProviderInfo.identifier = invokeIdMethod(context, idMethod);
            return localProviderInfo;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * XORs each char with one of four constants, chosen by index % 4, keeping the low 16 bits.
     */
    private static String decodeString(String result) {
        StringBuilder localBuilder = new StringBuilder();
        char[] arrayOfChar1 = result.toCharArray();
        for (int i = 0; i < arrayOfChar1.length; i++) {
            switch (i % 4) {
                case 0:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x355BA));
                    break;
                case 1:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x581F111B));
                    break;
                case 2:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x1F547CA5));
                    break;
                default:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return localBuilder.toString();
    }
}
