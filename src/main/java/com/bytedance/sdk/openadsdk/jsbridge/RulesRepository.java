/*
 * Hands out one Watchdog rule set per name, creating it lazily from the shared KeyValueStore
 * config (cache size, store, executor). It keeps each one in rulesByName, so later calls return
 * the same instance. getRules accepts only names listed in names or one fixed extra key, and
 * throws IllegalArgumentException for anything else. Listeners are collected in a set through
 * addListener; nothing in this class reads them.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class RulesRepository {

    /**
     * Declares no abstract methods; implementations are only stored by addListener.
     */
    public interface RulesListener {
        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4){
                    case 0:
                        result.append((char)(chars[i] ^ 0x27a8e));
                        break;
                    case 1:
                        result.append((char)(chars[i] ^ 0x56adefe9));
                        break;
                    case 2:
                        result.append((char)(chars[i] ^ 0x78934220));
                        break;
                    case 3:
                    default:
                        result.append((char)~chars[i]);
                        break;
                }
            }
            return result.toString();
        }
    }

    private KeyValueStore config;
    /**
     * A HashSet, so registering the same listener twice keeps one entry.
     */
    private Set<RulesListener> listeners = new HashSet<>();
    private Map<String, Watchdog> rulesByName;
    private Collection<String> names;

    public Watchdog getRules(@NonNull String key) {
        // A key is rejected only when both checks fail: a key in names passes, and so does the
        // fixed key even when names lacks it.
        if (!names.contains(key) && !TextUtils.equals(key, decodeString("").intern())) {
            throw new IllegalArgumentException(decodeString("").intern() + key + decodeString("").intern());
        }
        // Passing null means an existing rule set is returned unchanged, while a new one starts
        // loading its rules from the store.
        return getOrCreate(key, null);
    }

    public void addListener(RulesListener l) {
        listeners.add(l);
    }

    /**
     * With direct rules, a cached instance receives them through replaceRules, which also persists
     * them, while a new instance receives them in its constructor.
     */
    private Watchdog getOrCreate(String key, @Nullable JSONObject direct) {
        Watchdog rules = rulesByName.get(key);
        if (rules == null) {
            rules = new Watchdog(key, config.getCacheSize(), config.getStore(), config.getExecutor(), direct);
            // Stored right after construction, so later calls for the same key reuse this instance
            // instead of starting another store load.
            rulesByName.put(key, rules);
        } else if (direct != null) {
            rules.replaceRules(direct);
        }
        return rules;
    }

    /**
     * Same position-based character transform as the other helpers, with its own constants.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:
                    result.append((char)(chars[i] ^ 0x33bf6));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x581bf18a));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0x1bdf0524));
                    break;
                case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
