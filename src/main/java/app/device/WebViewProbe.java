/*
 * Inspects a WebView through reflection to decide whether its internal provider looks altered.
 * isWebViewHooked reads a private field of WebView and branches on the runtime class name of the
 * provider it finds. For one class name it reports whether a provider field is null. Otherwise it
 * calls a private int-argument method on a nested object and uses its Boolean result. Any
 * reflection failure is logged and reported as false.
 */
package app.device;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewProbe {

    // 判断 WebView 是否有被 HOOK
    public static boolean isWebViewHooked(WebView webView) {
        boolean webViewHooken = false;
        try {
            // getDeclaredField searches only WebView itself and not its superclasses, so the field
            // must be declared there.
            Field WebViewProvider = WebView.class.getDeclaredField(decodeString("").intern());
            WebViewProvider.setAccessible(true);
            Object _WebViewProvider = WebViewProvider.get(webView);
            if (decodeString("").intern().equals(_WebViewProvider.getClass().getName())) {
                return isProviderFieldNull(_WebViewProvider);
            } else {
                Field mContent = _WebViewProvider.getClass().getDeclaredField(decodeString("").intern());
                mContent.setAccessible(true);
                Object _mContent = mContent.get(_WebViewProvider);
                Method method = _mContent.getClass().getDeclaredMethod(decodeString("").intern(), int.class);
                method.setAccessible(true);
                // A non-Boolean return value leaves the result false.
                Object result = method.invoke(_mContent, 0);
                if (result instanceof Boolean) {
                    webViewHooken = (boolean) result;
                }
            }
        } catch (Exception e) {
            // Missing fields or methods and a null provider all land here and give false.
            Logger.error(decodeString("").intern(), e);
            webViewHooken = false;
        }
        return webViewHooken;
    }

    /**
     * Throws instead of catching, so lookup failures reach the caller's catch block and count as
     * not altered.
     */
    private static boolean isProviderFieldNull(Object _WebViewProvider) throws IllegalAccessException, NoSuchFieldException {
        Field getProviderField = _WebViewProvider.getClass().getDeclaredField(decodeString("").intern());
        getProviderField.setAccessible(true);
        Object _getProvider =getProviderField.get(_WebViewProvider);
        return _getProvider == null;
    }

    // Reverses the per-position XOR/complement string obfuscation.
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        // Each char is XORed with a constant or complemented according to its position modulo 4,
        // so the output length always equals the input length.
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x56588));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5a0a05e0));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xa061c03e));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
