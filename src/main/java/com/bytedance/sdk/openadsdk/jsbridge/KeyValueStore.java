/*
 * Storage the URL rules use between runs: a cache size, a key-value store, and an executor for
 * work.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import java.util.concurrent.Executor;

/** Where URL rules are kept between runs. */
public interface KeyValueStore {
    int getCacheSize();

    Store getStore();

    Executor getExecutor();

    interface Store {
        /**
         * Answers through the callback, not a return value.
         */
        void load(String key, LoadCallback callback);

        void save(String key, String value);

        interface LoadCallback {
            void onLoaded(String value);
        }
    }
}
