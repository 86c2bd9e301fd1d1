/*
 * Reads a config from a stream up to the first empty line, then derives a ProxyRules summary from
 * the header URL's query parameters and the entries. Any malformed piece raises ConfigException,
 * so a ProxyConfig returned by parse always has a non-empty host, a non-empty port and at least
 * one fallback. buildUrl goes the other way: it builds a query string from a schema, a file id and
 * numbered proxies, kept under a length cap by dropping proxies.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.network.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a proxy config: a header line followed by key/value entries.
 */
public class ProxyConfig {

    // The first line of this config
    public final ConfigHeader header;
    // The subsequent lines of this config
    public final List<ConfigEntry> rules;
    // The rules parsed from the header URL and the entries
    public final ProxyRules summary;

    public ProxyConfig(ConfigHeader header, List<ConfigEntry> rules, ProxyRules result) {
        this.header = header;
        this.rules = rules;
        this.summary = result;
    }

    public static ProxyConfig parse(InputStream is) throws IOException, ConfigException {
        String line;
        ConfigHeader header = null;
        ArrayList<ConfigEntry> rules = new ArrayList<>();
        // The stream is decoded with the charset supplied by NetworkUtils, and the reader is not
        // closed here, so the caller still owns the stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(is, NetworkUtils.charset));
        // readLine returns null at end of stream and TextUtils.isEmpty treats null as empty, so
        // reading stops at end of stream or at the first blank line. A line of only spaces is not
        // empty here; it trims to nothing and then fails header or entry parsing.
        while (!TextUtils.isEmpty(line = br.readLine())) {
            line = line.trim();
            if (header == null) {
                header = ConfigHeader.parse(line);
            } else {
                rules.add(ConfigEntry.parse(line));
            }
        }
        // Reached only when the stream is empty or its first line is blank.
        if (header == null) {
            throw new ConfigException(xorDecode("").intern());
        }
        // All cross-field checks happen in ProxyRules.parse, so a failure there discards the
        // already parsed header and entries.
        return new ProxyConfig(header, rules, ProxyRules.parse(header, rules));
    }

    @Override
    public String toString() {
        return xorDecode("").intern() + header + xorDecode("").intern() + rules + xorDecode("").intern() + summary + "";
    }

    /**
     * Removes proxies from the end of the caller's list, in place, until the rebuilt string is at
     * most 3072 chars. It returns null if even a single remaining proxy is too long. For example,
     * if four proxies give 3500 chars and three give 2900, the list is left with three and the
     * 2900-char URL is returned.
     */
    public static String buildUrl(String schema, String fileId, List<String> proxies) {
        // One builder is reused for every attempt, and appendUrl clears it before each rebuild.
        StringBuilder sb = new StringBuilder(512);
        String url = null;
        // Drop trailing proxies until the URL is short enough
        while (true) {
            if (url != null) {
                if (proxies.size() == 1) {
                    return null;
                }
                proxies.remove(proxies.size() - 1);
            }
            url = appendUrl(sb, schema, fileId, proxies);
            if (url.length() <= 3072) {
                break;
            }
        }
        return url;
    }

    private static String appendUrl(StringBuilder sb, String schema, String fileId, List<String> proxies) {
        sb.delete(0, sb.length());
        sb.append(xorDecode("").intern());
        String sbEq = xorDecode("").intern();
        sb.append(sbEq);
        sb.append(Uri.encode(schema));
        String sbAnd = xorDecode("").intern();
        sb.append(sbAnd);
        sb.append(xorDecode("").intern());
        sb.append(sbEq);
        sb.append(Uri.encode(fileId));
        String sbProxy = xorDecode("").intern();
        int limit = proxies.size();
        // Each proxy gets its own parameter, named by a shared prefix plus its list index, so
        // proxies 0, 1 and 2 produce three numbered parameters in list order. Every value is
        // percent-encoded by Uri.encode.
        for (int i = 0; i < limit; i++) {
            sb.append(sbAnd);
            sb.append(sbProxy).append(i);
            sb.append(sbEq);
            sb.append(Uri.encode(proxies.get(i)));
        }
        return sb.toString();
    }

    /**
     * Position-modulo-4 char mapping like the other helpers, with constants specific to this
     * class.
     */
    private static String xorDecode(String message) {
        StringBuilder sb = new StringBuilder();
        char[] chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4b0b6));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59c556b3));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x6d5d3c44));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Holds the three space-separated parts of the first config line.
     */
    public final static class ConfigHeader {

        public final String protocol;
        public final String method;
        public final String url;

        private ConfigHeader(String method, String url, String protocol) {
            this.method = method;
            this.url = url;
            this.protocol = protocol;
        }

        /**
         * Splits at the first and the last space, so "GET /a b HTTP/1.1" gives method GET, url "/a
         * b" and protocol HTTP/1.1. The line needs at least two spaces and three non-empty parts;
         * otherwise the ConfigException message includes the line.
         */
        public static ConfigHeader parse(String header) throws ConfigException {
            int urlStart = header.indexOf(' ');
            if (urlStart == -1) {
                throw new ConfigException(xorDecode("").intern() + header);
            }
            int urlEnd = header.lastIndexOf(' ');
            // With exactly one space, the first and last space indexes are equal, so this rejects
            // the line.
            if (urlEnd <= urlStart) {
                throw new ConfigException(xorDecode("").intern() + header);
            }
            String method = header.substring(0, urlStart).trim();
            String url = header.substring(urlStart + 1, urlEnd).trim();
            String protocol = header.substring(urlEnd + 1).trim();
            if (method.length() == 0 || url.length() == 0 || protocol.length() == 0) {
                throw new ConfigException(xorDecode("").intern() + header);
            }
            return new ConfigHeader(method, url, protocol);
        }

        @Override
        public String toString() {
            return xorDecode("").intern() + method + "" + xorDecode("").intern() + url + "" +
                    xorDecode("").intern() + protocol + "";
        }

        private static String xorDecode(String message) {
            StringBuilder sb = new StringBuilder();
            char[] chars = message.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x441d6));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x5873ada5));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0x877963f8));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * A checked exception used for every parse failure in this class; messages append the
     * offending line, value or URL.
     */
    public final static class ConfigException extends Exception {
        public ConfigException(String msg) {
            super(msg);
        }

        private static String xorDecode(String message) {
            StringBuilder sb = new StringBuilder();
            char[] chars = message.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x2e25a));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x56cd3e25));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0xe2b0942c));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                }
            }
            return sb.toString();
        }
    }

    public final static class ConfigEntry {

        public final String key;
        public final String value;

        public ConfigEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Splits at the first occurrence of the separator and skips one char past it, so any later
         * occurrences stay in the value. Both sides are trimmed and must be non-empty.
         */
        public static ConfigEntry parse(String entry) throws ConfigException {
            int pos = entry.indexOf(xorDecode("").intern());
            if (pos == -1) {
                throw new ConfigException(xorDecode("").intern() + entry);
            }
            String key = entry.substring(0, pos).trim();
            String value = entry.substring(pos + 1).trim();
            if (key.length() == 0 || value.length() == 0) {
                throw new ConfigException(xorDecode("").intern() + entry);
            }
            return new ConfigEntry(key, value);
        }

        @Override
        public String toString() {
            return xorDecode("").intern() + key + "" + xorDecode("").intern() +
                    value + "";
        }

        private static String xorDecode(String message) {
            StringBuilder sb = new StringBuilder();
            char[] chars = message.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x3c6ba));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x5848dfd9));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0x10038c50));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * mode is 0 or 1. minRate and maxRate stay 0 unless an entry sets them, and rangeSpec stays
     * null unless an entry matches.
     */
    public final static class ProxyRules {

        public final int mode;
        public final String host;
        public final String port;
        public final int minRate;
        public final int maxRate;
        public final String rangeSpec;
        public final List<String> fallbacks;

        private ProxyRules(int mode, String host, String port, int minRate, int maxRate,
                           String rangeSpec, List<String> fallbacks) {
            this.mode = mode;
            this.host = host;
            this.port = port;
            this.minRate = minRate;
            this.maxRate = maxRate;
            this.rangeSpec = rangeSpec;
            this.fallbacks = fallbacks;
        }

        public static ProxyRules parse(ConfigHeader header, List<ConfigEntry> rules)
                throws ConfigException {
            String host = null;
            String port = null;
            String rangeSpec = null;
            int minRate = 0, maxRate = 0;
            int mode = 0;
            ArrayList<String> fallbacks = new ArrayList<>();
            String url = header.url;
            // The parameters are whatever follows the first occurrence of this one-char separator
            // in the header URL; a URL without it is rejected.
            int pos = url.indexOf(xorDecode("").intern());
            if (pos == -1) {
                throw new ConfigException(xorDecode("").intern() + url);
            }
            String[] params = url.substring(pos + 1).split(xorDecode("").intern());
            for (String param : params) {
                String[] kv = param.split(xorDecode("").intern());
                // A parameter that does not split into exactly two parts is ignored. A value left
                // empty also splits into one part, because String.split drops trailing empty
                // strings. A repeated host or port name overwrites the earlier value, while every
                // name with the fallback prefix appends to the list in order.
                if (kv.length == 2) {
                    if (xorDecode("").intern().equals(kv[0])) {
                        host = Uri.decode(kv[1]);
                    } else if (xorDecode("").intern().equals(kv[0])) {
                        port = Uri.decode(kv[1]);
                    } else if (kv[0].startsWith(xorDecode("").intern())) {
                        fallbacks.add(Uri.decode(kv[1]));
                    } else if (xorDecode("").intern().equals(kv[0]) && NetworkUtils.parseInt(kv[1]) == 1) {
                        mode = 1;
                    }
                }
            }
            // Host and port come only from the URL; the entries cannot supply them.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
                throw new ConfigException(xorDecode("").intern() + url);
            }
            if (rules != null) {
                for (ConfigEntry rule : rules) {
                    if (rule != null) {
                        String ruleValue;
                        // A matching key is compared case-insensitively. Its value must start with
                        // a type before a separator, the type must match, the rest must not
                        // contain a set substring, and it must split at a second separator into a
                        // minimum and a maximum.
                        if (xorDecode("").intern().equalsIgnoreCase(rule.key)) {
                            ruleValue = rule.value;
                            pos = ruleValue.indexOf(xorDecode("").intern());
                            if (pos == -1) {
                                throw new ConfigException(xorDecode("").intern() + rule.value);
                            }
                            String type = ruleValue.substring(0, pos).trim();
                            if (!xorDecode("").intern().equalsIgnoreCase(type)) {
                                throw new ConfigException(xorDecode("").intern() + rule.value);
                            }
                            ruleValue = ruleValue.substring(pos + 1);
                            if (ruleValue.contains(xorDecode("").intern())) {
                                throw new ConfigException(xorDecode("").intern() + rule.value);
                            }
                            pos = ruleValue.indexOf(xorDecode("").intern());
                            if (pos == -1) {
                                throw new ConfigException(xorDecode("").intern() + rule.value);
                            }
                            // Either bound may be blank and then keeps its previous value, 0 at
                            // first. The min-greater-than-max check runs only when a maximum is
                            // given: a minimum of 500 with a maximum of 200 throws, but 500 with a
                            // blank maximum is accepted and leaves maxRate 0.
                            String tmp = ruleValue.substring(0, pos).trim();
                            String range = ruleValue.substring(pos + 1).trim();
                            try {
                                if (tmp.length() > 0) {
                                    minRate = Integer.parseInt(tmp);
                                }
                                if (range.length() > 0) {
                                    maxRate = Integer.parseInt(range);
                                    if (minRate > maxRate) {
                                        throw new ConfigException(xorDecode("").intern() + rule.value);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                throw new ConfigException(xorDecode("").intern() + rule.value);
                            }
                            // When several entries match, each is validated and rangeSpec keeps
                            // the raw value of the last one. A bound left blank in a later entry
                            // keeps the number from an earlier one.
                            rangeSpec = rule.value;
                        }
                    }
                }
            }
            // This is checked after the entries, so a config with no fallback fails even if every
            // entry is valid.
            if (fallbacks.isEmpty()) {
                throw new ConfigException(xorDecode("").intern() + url);
            }
            return new ProxyRules(mode, host, port, minRate, maxRate, rangeSpec, fallbacks);
        }

        @Override
        public String toString() {
            return xorDecode("").intern() + mode + xorDecode("").intern() +
                    host + "" + xorDecode("").intern() + port + "" +
                    xorDecode("").intern() + minRate + xorDecode("").intern() + maxRate +
                    xorDecode("").intern() + fallbacks + "";
        }

        /**
         * Position-modulo-4 char mapping again, with constants specific to ProxyRules.
         */
        private static String xorDecode(String message) {
            StringBuilder sb = new StringBuilder();
            char[] chars = message.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x48a05));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x588f5544));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0xedeb35b9));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                }
            }
            return sb.toString();
        }
    }
}
