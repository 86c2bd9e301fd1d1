/*
 * Decides how far a URL is trusted by matching it against regex rules grouped by root domain.
 * Rules arrive as JSON either directly through replaceRules, which also saves them under a key
 * derived from cacheKey, or from the store through an asynchronous load callback. loadRules parses
 * them into rulesByHost and then sets loaded. match normalises a URL to scheme, authority and
 * path, trusts caller-given hosts outright, and otherwise serves from an LRU cache or calls
 * matchUrl, which merges every matching rule and caches the merged RuleResult. A rule lookup that
 * happens before loading finishes throws RulesNotReadyException.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Watchdog {
    // host -> rules
    private final Map<String, List<UrlRule>> rulesByHost = new ConcurrentHashMap<>();
    /**
     * Identifies this rule set in the store; keyFor prefixes it to form the storage key.
     */
    private final String cacheKey;

    // url -> result
    private final LruCache<String, RuleResult> resultCache;
    /**
     * Used both for the initial load and for every replaceRules save.
     */
    private final KeyValueStore.Store store;
    /**
     * Set by loadRules, which may run on the store's callback thread; volatile makes the write
     * visible to threads calling match. It is never reset, so later reloads do not block matching.
     */
    private volatile boolean loaded = false;

    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:
                    result.append((char)(chars[i] ^ 0x26366));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x56a1ad4a));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0x4715485d));
                    break;
                case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Unchecked, since it extends IllegalStateException, so it can pass out of match and matchUrl
     * without being declared or caught.
     */
    public static class RulesNotReadyException extends IllegalStateException {
        public RulesNotReadyException(String s) {
            super(s);
        }

        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4){
                    case 0:
                        result.append((char)(chars[i] ^ 0x3126d));
                        break;
                    case 1:
                        result.append((char)(chars[i] ^ 0x580dc323));
                        break;
                    case 2:
                        result.append((char)(chars[i] ^ 0xe75b852b));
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

    /**
     * Merged outcome of a match. It starts as DEFAULT with empty parameter sets, which is also
     * what callers get when no rule applies.
     */
    public static final class RuleResult {
        public BridgeStatus policy = BridgeStatus.DEFAULT;
        public Set<String> allowed = new HashSet<>();
        public Set<String> blocked = new HashSet<>();

        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4){
                    case 0:
                        result.append((char)(chars[i] ^ 0x36eb3));
                        break;
                    case 1:
                        result.append((char)(chars[i] ^ 0x582b6608));
                        break;
                    case 2:
                        result.append((char)(chars[i] ^ 0x50d4ae3d));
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

    /**
     * One parsed rule, built only by parseRule through the private constructor.
     */
    public static final class UrlRule {
        public Pattern pattern;
        public BridgeStatus policy;
        public List<String> allowedParams;
        public List<String> blockedParams;

        private UrlRule() {}

        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4){
                    case 0:
                        result.append((char)(chars[i] ^ 0x2fe8a));
                        break;
                    case 1:
                        result.append((char)(chars[i] ^ 0x56da0045));
                        break;
                    case 2:
                        result.append((char)(chars[i] ^ 0x1582109d));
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

    @WorkerThread
    public Watchdog(
            @NonNull String cacheKey,
            int cap,
            @NonNull KeyValueStore.Store store,
            @NonNull Executor loader,
            @Nullable JSONObject direct) {
        this.cacheKey = cacheKey;
        // A non-positive cap falls back to 16 entries, because LruCache rejects a maximum size of
        // zero or less.
        if (cap <= 0) {
            resultCache = new LruCache<>(16);
        } else {
            resultCache = new LruCache<>(cap);
        }
        this.store = store;

        // Without direct rules the constructor returns before any rules exist, and loaded stays
        // false until the store callback runs.
        if (direct == null) {
            store.load(keyFor(cacheKey), new KeyValueStore.Store.LoadCallback() {
                @Override
                public void onLoaded(String value) {
                    try {
                        // A missing value is treated as "{}". That parses, but it lacks the hosts
                        // object, so loadRules logs the failure and still marks the set loaded
                        // with no rules.
                        loadRules(new JSONObject(value == null ? "{}" : value));
                    } catch (JSONException e) {
                        // Unparseable stored text skips loadRules entirely, so this callback never
                        // sets loaded and getRules keeps throwing.
                        Logger.error(value, e);
                    }
                }

                private static String decodeString(String str) {
                    StringBuilder result = new StringBuilder();
                    char[] chars = str.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4){
                            case 0:
                                result.append((char)(chars[i] ^ 0x29ca4));
                                break;
                            case 1:
                                result.append((char)(chars[i] ^ 0x56bb8821));
                                break;
                            case 2:
                                result.append((char)(chars[i] ^ 0xabc08a0d));
                                break;
                            case 3:
                            default:
                                result.append((char)~chars[i]);
                                break;
                        }
                    }
                    return result.toString();
                }
            });
        } else {
            // Direct rules are loaded synchronously and also saved, so a later instance created
            // without direct rules can read them from the store.
            replaceRules(direct);
        }
    }

    @WorkerThread
    private void loadRules(JSONObject data) {
        // Cleared first so hosts absent from the new data stop matching; concurrent readers may
        // briefly see an empty map.
        rulesByHost.clear();

        try {
            JSONObject hostsJson = data.getJSONObject(decodeString("").intern());
            Iterator<String> keysIterator = hostsJson.keys();
            while (keysIterator.hasNext()) {
                String host = keysIterator.next();
                JSONArray ruleArray = hostsJson.getJSONArray(host);

                List<UrlRule> rules = new LinkedList<>();
                // The list is put in the map before it is filled. If parseRule fails on a later
                // entry, this host keeps the rules parsed so far and the remaining hosts are
                // skipped.
                rulesByHost.put(host, rules);
                for (int i = 0; i < ruleArray.length(); i++)
                    rules.add(parseRule(ruleArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.error(decodeString("").intern() + data.toString(), e);
        }

        // Reached both after success and after a logged JSONException, so a malformed payload
        // still counts as loaded.
        loaded = true;
    }

    /**
     * @throws RulesNotReadyException 规则未加载
     */
    private List<UrlRule> getRules(String host) throws RulesNotReadyException {
        if (!loaded) throw new RulesNotReadyException(decodeString("").intern());
        // Returns null for hosts with no rule list; matchUrl treats that as DEFAULT.
        return rulesByHost.get(host);
    }

    private static String keyFor(String cacheKey) {
        return decodeString("").intern() + cacheKey;
    }

    /**
     * 应用新规则，并持久化到 store
     */
    public void replaceRules(JSONObject data) {
        // The save happens regardless of how much loadRules managed to parse.
        loadRules(data);
        store.save(keyFor(cacheKey), data.toString());
    }

    @NonNull
    public RuleResult match(String urlStr, Set<String> allowedPkg) {
        Uri url = Uri.parse(urlStr);
        String scheme = url.getScheme();
        String authority = url.getAuthority();
        String path = url.getPath();
        String normalizedUrl =
                new Uri.Builder()
                        .scheme(scheme)
                        .authority(authority)
                        .path(path)
                        .toString();
        // Only the early returns use this object; the cache lookup or matchUrl replaces it
        // otherwise.
        RuleResult result = new RuleResult();
        if (authority == null || authority.isEmpty()) {
            result.policy = BridgeStatus.DEFAULT;
            return result;
        }

        // hosts from the given set (and their subdomains) are trusted without rule lookup
        for (String pkg: allowedPkg) {
            // Trusted results are returned before the cache is consulted, so they are never stored
            // there.
            if (authority.equals(pkg) || authority.endsWith(decodeString("").intern() + pkg)) {
                result.policy = BridgeStatus.TRUSTED;
                return result;
            }
        }

        // Keyed by the normalised URL, so two URLs that differ only in query or fragment share one
        // cached result.
        result = resultCache.get(normalizedUrl);
        if (result != null) return result;

        // May throw RulesNotReadyException if the rules have not finished loading.
        result = matchUrl(normalizedUrl);
        return result;
    }

    @WorkerThread
    private static UrlRule parseRule(JSONObject ruleJson) throws JSONException {
        UrlRule rule = new UrlRule();
        // pattern and policy are required: a missing key makes getString throw JSONException,
        // which ends loadRules' parsing for all remaining entries.
        rule.pattern = Pattern.compile(ruleJson.getString(decodeString("").intern()));
        rule.policy = BridgeStatus.parse(ruleJson.getString(decodeString("").intern()));
        JSONArray allowedJson;
        rule.allowedParams = new ArrayList<>();
        // Parameter arrays are optional; an absent array leaves an empty list, so the merging in
        // matchUrl never sees null.
        allowedJson = ruleJson.optJSONArray(decodeString("").intern());
        if (allowedJson != null) {
            for (int i = 0; i < allowedJson.length(); i++) {
                String param = allowedJson.getString(i);
                rule.allowedParams.add(param);
            }
        }

        rule.blockedParams = new ArrayList<>();
        JSONArray blockedJson = ruleJson.optJSONArray(decodeString("").intern());
        if (blockedJson != null) {
            for (int i = 0; i < blockedJson.length(); i++) {
                String param = blockedJson.getString(i);
                rule.blockedParams.add(param);
            }
        }
        return rule;
    }

    /**
     * Reduces an authority to its last two parts.
     */
    private static String rootDomain(String authority) {
        if (authority == null) return null;
        // split takes a regular expression and drops trailing empty pieces.
        String[] splits = authority.split(decodeString("").intern());
        final int splitCount = splits.length;
        // For example, four pieces p1 to p4 give p3 plus the separator plus p4, two pieces return
        // the authority unchanged, and one piece gives null.
        if (splitCount < 2) {
            // Abnormal host
            return null;
        } else if (splitCount == 2) {
            // Root domain
            return authority;
        } else {
            // Has Subdomain
            return splits[splitCount - 2] + decodeString("").intern() + splits[splitCount - 1];
        }
    }

    @NonNull
    private RuleResult matchUrl(String urlStr) throws RulesNotReadyException {
        RuleResult result = new RuleResult();
        Uri url = Uri.parse(urlStr);
        String scheme = url.getScheme();
        String host = url.getAuthority();
        host = rootDomain(host);

        // rootDomain returns null for an authority with fewer than two pieces, so such URLs end
        // here with DEFAULT.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host) || host == null) {
            result.policy = BridgeStatus.DEFAULT;
            return result;
        }

        List<UrlRule> rules = getRules(host);
        // Hosts without rules return the DEFAULT result uncached, so each such URL repeats this
        // lookup.
        if (rules == null) return result;

        for (UrlRule rule : rules) {
            // find() lets a pattern match any part of the normalised URL, not just the whole
            // string.
            if (rule.pattern.matcher(urlStr).find()) {
                // Keeps the greatest policy under BridgeStatus ordering, starting from DEFAULT.
                // For example, with matching rules whose policies order A before B, the result is
                // B whatever the rule order.
                if (rule.policy.compareTo(result.policy) >= 0) {
                    result.policy = rule.policy;
                }
                // Parameters come from every matching rule, including rules whose policy lost the
                // comparison above.
                result.allowed.addAll(rule.allowedParams);
                result.blocked.addAll(rule.blockedParams);
            }
        }
        // Cached even when no rule matched, as long as the host had a rule list.
        resultCache.put(urlStr, result);
        return result;
    }
}
