/*
 * Maps each method name to a sync command or an async factory; BridgeHandler reads both maps.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import java.util.HashMap;
import java.util.Map;

/** Commands by name. */
public class HandlerRegistry {
    final Map<String, SyncHandler<?, ?>> syncHandlers = new HashMap<>();
    final Map<String, AsyncHandler.Factory> asyncHandlers = new HashMap<>();

    /**
     * The command takes this name. A second registration under the same name replaces the first.
     */
    public void registerSync(String name, SyncHandler<?, ?> handler) {
        handler.setName(name);
        syncHandlers.put(name, handler);
    }

    /**
     * Factories are not named here; BridgeHandler names each instance it creates.
     */
    public void registerAsync(String name, AsyncHandler.Factory factory) {
        asyncHandlers.put(name, factory);
    }
}
