/*
 * Process-wide holder of a ConfigManager whose enabled config may map hosts to replacement hosts.
 * rewriteUrl applies that map, and returns the URL unchanged whenever the manager, config, map or
 * a matching target is missing.
 */
package app.net.listener;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/** Holds the network config manager and rewrites request hosts by its host map. */
public class NetworkGuard {
    private static final NetworkGuard INSTANCE = new NetworkGuard();
    private volatile ConfigManager configManager;

    public static NetworkGuard getInstance() {
        return INSTANCE;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /** Replaces the URL's host when the config maps it to another one. */
    public String rewriteUrl(String url) {
        ConfigManager manager = configManager;
        if (manager == null || TextUtils.isEmpty(url)) {
            return url;
        }
        Settings2 config = manager.getConfig();
        // A disabled or missing config means no rewriting.
        Map<String, String> hosts = config == null || !config.enabled ? null : config.hostMap;
        if (hosts == null || hosts.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String target = host == null ? null : hosts.get(host);
        if (TextUtils.isEmpty(target)) {
            return url;
        }
        String authority = uri.getPort() > 0 && target.indexOf(':') < 0 ? target + ":" + uri.getPort() : target;
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }
}
