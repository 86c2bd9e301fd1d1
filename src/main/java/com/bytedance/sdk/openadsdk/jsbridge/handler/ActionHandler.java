/*
 * Exposes a group of named synchronous bridge actions that all forward to one AdRequestManager.
 * register builds one ActionHandler per action name, and each receives the same manager, then
 * registers each handler in the registry under its key. When invoked, a handler wraps the incoming
 * JSON, a fixed method string and its own action name into request params. It passes them to
 * callMethod and returns the manager's answer to the bridge caller as is.
 */
package com.bytedance.sdk.openadsdk.jsbridge.handler;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AdRequestManager;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.jsbridge.BridgeContext;
import com.bytedance.sdk.openadsdk.jsbridge.HandlerRegistry;
import com.bytedance.sdk.openadsdk.jsbridge.SyncHandler;

import org.json.JSONObject;

public class ActionHandler extends SyncHandler<JSONObject, JSONObject> {

    /**
     * Sent as params.name on every invoke and fixed at construction, so each instance answers for
     * exactly one action.
     */
    private String actionName;
    /**
     * Shared by every handler that register creates. invoke dereferences it with no check, so it
     * must be non-null by the first call.
     */
    private AdRequestManager bridge;

    public ActionHandler(String name, AdRequestManager bridge) {
        this.bridge = bridge;
        this.actionName = name;
    }

    /**
     * Handlers are created eagerly here, one per registerSync call, and all hold the same manager.
     * Key and action name are both interned strings passed straight to the registry and
     * constructor.
     */
    public static void register(HandlerRegistry registry, AdRequestManager bridge) {
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));
        registry.registerSync(decodeString("").intern(), new ActionHandler(decodeString("").intern(), bridge));

        // Reusing one local variable does not affect earlier registrations: each registerSync
        // receives the object created just before it, and reassigning the variable later changes
        // no reference already handed over.
        ActionHandler ActionHandler = new ActionHandler(decodeString("").intern(), bridge);
        registry.registerSync(decodeString("").intern(), ActionHandler);
        ActionHandler = new ActionHandler(decodeString("").intern(), bridge);
        registry.registerSync(decodeString("").intern(), ActionHandler);
        ActionHandler = new ActionHandler(decodeString("").intern(), bridge);
        registry.registerSync(decodeString("").intern(), ActionHandler);
        ActionHandler = new ActionHandler(decodeString("").intern(), bridge);
        registry.registerSync(decodeString("").intern(), ActionHandler);
        ActionHandler = new ActionHandler(decodeString("").intern(), bridge);
        registry.registerSync(decodeString("").intern(), ActionHandler);
        ActionHandler = new ActionHandler(decodeString("").intern(), bridge);
        registry.registerSync(decodeString("").intern(), ActionHandler);
        ActionHandler = new ActionHandler(decodeString("").intern(), bridge);
        registry.registerSync(decodeString("").intern(), ActionHandler);

    }

    @Nullable
    @Override
    public JSONObject invoke(@NonNull JSONObject data, @NonNull BridgeContext bridgeContext) throws Exception {
        // Only name and data vary between handlers. The method string is the same for every action
        // routed through this class.
        AdRequestManager.AdRequestParams params = new AdRequestManager.AdRequestParams();
        params.method = decodeString("").intern();
        params.name = actionName;
        params.data = data;

        // The second argument is passed to callMethod as given. Any exception thrown there leaves
        // invoke unchanged, because invoke declares throws Exception.
        JSONObject result = bridge.callMethod(params, 3);

        // The result's toString runs only in debug mode, so non-debug builds skip serialising it.
        if (CoreManager.getInstance().isDebug()) {
            Log.d(decodeString(
                    ""
            ).intern(), decodeString(""
            ).intern() + result.toString());
        }

        return result;
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String encryptedString){
        // Each char is transformed by its position modulo 4: positions 0 to 2 are XORed with a
        // constant, and position 3 is bitwise-complemented. The char cast keeps only the low 16
        // bits, so 0x51da6 acts as 0x1da6. For example, 'A' (0x41) at index 0 becomes 0x1de7, and
        // at index 3 it becomes 0xffbe.
        StringBuilder sb = new StringBuilder();
        char[] charArray = encryptedString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x51da6));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59eeb096));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xe3296509));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
