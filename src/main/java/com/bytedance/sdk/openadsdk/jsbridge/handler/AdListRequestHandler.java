/*
 * Serves an asynchronous bridge request that loads a list of ads and replies once loading
 * finishes. register installs a factory, so each request gets a fresh handler holding only a weak
 * reference to the manager. handle resolves that reference, calls fail if the manager is gone, and
 * otherwise starts loadAds with a callback. The callback turns the ads into a JSON array and
 * replies through sendResult, or replies with an empty object when loading fails.
 */
package com.bytedance.sdk.openadsdk.jsbridge.handler;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.callback.AdRequestCallback;
import com.bytedance.sdk.openadsdk.core.AdRequestManager;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.jsbridge.AsyncHandler;
import com.bytedance.sdk.openadsdk.jsbridge.BridgeContext;
import com.bytedance.sdk.openadsdk.jsbridge.HandlerRegistry;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdListRequestHandler extends AsyncHandler<JSONObject, JSONObject> {

    /**
     * Held weakly. Once the manager is collected, get returns null and handle reports failure
     * instead of loading.
     */
    private WeakReference<AdRequestManager> bridgeRef ;

    public AdListRequestHandler(AdRequestManager bridge) {
        bridgeRef = new WeakReference<>(bridge);
    }

    public static void register(HandlerRegistry registry, final AdRequestManager bridge) {
        // The anonymous factory captures bridge strongly, so the manager stays reachable while the
        // factory is registered. Only the handlers it creates hold it weakly.
        AsyncHandler.Factory factory = new AsyncHandler.Factory() {
            @Override
            public AsyncHandler create() {
                return new AdListRequestHandler(bridge);
            }
        };
        registry.registerAsync(decodeString("").intern(), factory);
    }

    @Override
    public void handle(@NonNull JSONObject data, @NonNull BridgeContext bridgeContext) throws Exception {
        boolean isDebug = CoreManager.getInstance().isDebug();
        String TAG = decodeString("").intern();
        if (isDebug) {
            // The null check guards the log line even though data is annotated non-null.
            Log.d(TAG, decodeString("").intern() + (data != null ? data.toString():""));
        }
        // Read once into a local, so the manager cannot be collected between the null check and
        // loadAds.
        final AdRequestManager bridge = bridgeRef.get();
        if (null == bridge) {
            Log.e(TAG, decodeString("").intern());
            // No callback is registered on this path, so fail is the only reply the caller gets.
            fail();
            return;
        }
        // The callback replies on the handler that started the request, through
        // AdListRequestHandler.this, not on a newly created one.
        bridge.loadAds(data, new AdRequestCallback() {
            @Override
            public void onResult(boolean isSuccess, List<AdMaterial> ads) {
                String TAG = decodeCallbackString("").intern();
                try {
                    JSONObject result = new JSONObject();
                    if (isSuccess) {
                        // The ad array is stored under one key. A reply without that key is the
                        // failure case.
                        JSONArray jsonArray = AdRequestManager.toJsonArray(ads);
                        result.put(decodeCallbackString("").intern(), jsonArray);
                        dispatchSuccess(AdListRequestHandler.this, result);
                    } else {
                        // Both outcomes reply through sendResult, so the bridge caller receives an
                        // answer either way.
                        dispatchFailure(AdListRequestHandler.this, result);
                    }
                    if (CoreManager.getInstance().isDebug()) {
                        Log.d(TAG, decodeCallbackString("").intern() + result.toString());
                    }
                } catch (Throwable e) {
                    Log.e(TAG, decodeCallbackString("").intern(), e);
                }
            }
        });
    }

    /**
     * Both helpers pass the payload to sendResult unchanged. Success and failure differ only in
     * the payload the callback builds.
     */
    public static void dispatchSuccess(AdListRequestHandler handler, Object data) {
        handler.sendResult(data);
    }

    public static void dispatchFailure(AdListRequestHandler handler, Object data) {
        handler.sendResult(data);
    }


    // Decodes an obfuscated string literal.
    private static String decodeString(String encryptedString){
        // Positions 0 to 2 modulo 4 are XORed with a constant truncated to 16 bits by the char
        // cast, and position 3 is complemented.
        StringBuilder sb = new StringBuilder();
        char[] charArray = encryptedString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x31eaf));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x580f247b));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xe902a4c3));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }

    private static String decodeFactoryString(String encryptedString){
        // Same scheme as decodeString, with its own constants; here 0x5222f acts as 0x222f.
        StringBuilder sb = new StringBuilder();
        char[] charArray = encryptedString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x5222f));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59ef2bfc));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xe3548527));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }

    private static String decodeCallbackString(String encryptedString){
        // Same scheme again, with constants of its own; 0x1c322a25 acts as 0x2a25 after the char
        // cast.
        StringBuilder sb = new StringBuilder();
        char[] charArray = encryptedString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x342a2));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x581ccf22));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x1c322a25));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }

}
