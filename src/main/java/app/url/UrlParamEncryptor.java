/*
 * Moves selected query parameters of a URL into one encrypted Base64 value. encryptUrl parses the
 * query into an ordered multimap and pulls five named parameters out with collectParam. It joins
 * them without encoding, encrypts the bytes with TTEncryptUtils, then rebuilds the URL from an
 * optional signature parameter followed by the remaining encoded parameters. An empty URL, a null
 * config, the disabled flag or any failure returns the input unchanged.
 */
package app.url;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.bytedance.embedapplog.util.TTEncryptUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlParamEncryptor {

    private static boolean disabled = false;
    /**
     * encryptUrl returns early while this is null, and collectParam reads it without checking,
     * relying on that early return.
     */
    private static EncryptConfig config;

    /**
     * isSignEnabled adds the encrypted value as a query parameter, isAppendEncodedEnabled adds its
     * encoded form to the caller's list, and isKeepParams leaves collected parameters in the query
     * as well.
     */
    public interface EncryptConfig {
        private static String decodeXor(String input) {
            StringBuilder builder = new StringBuilder();
            char[] chars = input.toCharArray();

            for (int i = 0; i < chars.length; ++i) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x19f5f));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x565b307e));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xee6a8a61));
                        break;
                    default:
                        builder.append((char) (~chars[i]));
                }
            }

            return builder.toString();
        }

        boolean isSignEnabled();
        boolean isAppendEncodedEnabled();
        boolean isKeepParams();
    }

    /**
     * Reassembles the parts into a string and then parses it. The port is written only when
     * positive, since Uri.getPort gives -1 when there is none. A '/' is inserted when the path is
     * null or lacks the prefix tested below.
     */
    private static Uri buildUri(String scheme, String host, int port, String path, String query, String fragment) {
        StringBuilder original = new StringBuilder();
        if (host != null) {
            if (scheme != null) {
                original.append(scheme);
                original.append(decodeXor("").intern());
            }

            original.append(host);
            if (port > 0) {
                original.append(':');
                original.append(port);
            }
        }

        if (path == null || !path.startsWith(decodeXor("").intern())) {
            original.append('/');
        }

        if (path != null) {
            original.append(path);
        }

        if (query != null) {
            original.append('?');
            original.append(query);
        }

        if (fragment != null) {
            original.append('#');
            original.append(fragment);
        }

        return Uri.parse(original.toString());
    }

    /**
     * A null charset falls back to a default name; an unsupported one becomes an unchecked
     * IllegalArgumentException, which encryptUrl's catch then turns into returning the input.
     */
    private static String urlEncode(String content, String charEncoding) {
        try {
            return URLEncoder.encode(content, charEncoding == null ? decodeXor("").intern() : charEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String encryptUrl(String url, List<Pair<String,String>> appendParam) {
        final String charset = decodeXor("").intern();
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (config == null) {
            return url;
        }
        if (disabled) {
            return url;
        }
        // LinkedHashMap keeps first-seen key order, so untouched parameters keep their original
        // order in the rebuilt query.
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        try {
            Uri uri = Uri.parse(url);
            parseQuery(uri, params);

            LinkedList<Pair<String,List<String>>> signedParams = new LinkedList<Pair<String,List<String>>>();

            // Collected in this fixed order whatever their order in the URL; absent names are
            // skipped.
            collectParam(params, signedParams, decodeXor("").intern());
            collectParam(params, signedParams, decodeXor("").intern());
            collectParam(params, signedParams, decodeXor("").intern());
            collectParam(params, signedParams, decodeXor("").intern());
            collectParam(params, signedParams, decodeXor("").intern());

            String content = buildParamString(signedParams, false, charset);
            // No collected parameters means nothing to encrypt.
            if (TextUtils.isEmpty(content)) {
                return url;
            }

            // getBytes uses the platform default charset, not the charset variable.
            byte[] data = content.getBytes();
            byte[] encrypt = TTEncryptUtils.a(data, data.length);
            if (encrypt == null) {
                return url;
            }
            // NO_WRAP keeps the Base64 text on one line.
            String base64Content = Base64.encodeToString(encrypt, Base64.NO_WRAP);

            // The signature parameter, when enabled, comes before all remaining parameters.
            List<Pair<String,List<String>>> allParams = new LinkedList<Pair<String, List<String>>>();
            if (config.isSignEnabled()) {
                List<String> signParam = new LinkedList<String>();
                signParam.add(base64Content);
                allParams.add(new Pair<String,List<String>>(decodeXor("").intern(), signParam));
            }
            // The caller's list is mutated, so it must be modifiable.
            if (config.isAppendEncodedEnabled() && appendParam != null) {
                appendParam.add(new Pair<String,String>(decodeXor("").intern(), urlEncode(base64Content, charset)));
            }

            if (!params.isEmpty()) {
                for (Map.Entry<String, List<String>> p : params.entrySet()) {
                    if (p == null) {
                        continue;
                    }
                    allParams.add(new Pair<String,List<String>>(p.getKey(), p.getValue()));
                }
            }

            String finalQuery = buildParamString(allParams, true, charset);
            // Built from host and port rather than the full authority, so any userinfo in the
            // original URL is dropped.
            Uri finalUri = buildUri(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath(), finalQuery, uri.getFragment());
            return finalUri.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Writes one key/value entry per value, with separators between entries but none before the
     * first. With b=[2,3], b appears twice. A pair whose list is null or empty adds nothing. When
     * encoding, a null value becomes an empty string.
     */
    private static String buildParamString(List<Pair<String,List<String>>> params, boolean encode, String charset) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String,List<String>> p : params) {
            final String k = encode?urlEncode(p.first, charset):p.first;
            List<String> values = p.second;
            if (values != null && values.size() > 0) {
                for (String originalValue : values) {
                    final String v = encode?(originalValue != null ? urlEncode(originalValue, charset) : ""):originalValue;
                    if (sb.length() > 0) {
                        sb.append(decodeXor("").intern());
                    }
                    sb.append(k);
                    sb.append(decodeXor("").intern());
                    sb.append(v);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Splits the raw encoded query and decodes each key and value separately. It appends to any
     * existing list, so repeated keys keep every value. An entry without the separator maps to an
     * empty value. A null uri throws, a null map or missing query returns with nothing added, and
     * any decoding error becomes an IOException.
     */
    public static void parseQuery(Uri uri, Map<String, List<String>> params) throws IOException {
        if (uri == null) {
            throw new IOException(decodeXor("").intern());
        }

        if (params == null) {
            return;
        }
        try {
            String query = uri.getEncodedQuery();
            if (query == null) {
                return;
            }
            String[] parts = query.split(decodeXor("").intern());
            for (final String part : parts) {
                // indexOf finds the first separator, so later ones stay inside the value.
                int p = part.indexOf(decodeXor("").intern());
                final String charset = decodeXor("").intern();
                if (p >= 0) {
                    final String k = URLDecoder.decode(part.substring(0, p), charset);
                    List<String> values = params.get(k);
                    if (values == null) {
                        values = new LinkedList<String>();
                    }
                    values.add(URLDecoder.decode(part.substring(p + 1), charset));
                    params.put(k, values);
                } else {
                    final String k = URLDecoder.decode(part, charset);
                    List<String> values = params.get(k);
                    if (values == null) {
                        values = new LinkedList<String>();
                    }
                    values.add("");
                    params.put(k, values);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException(decodeXor("").intern());
        }
    }

    /**
     * Adds the named key with its whole value list to the container and returns true. It returns
     * false for an empty name, a null container or an absent key.
     */
    private static boolean collectParam(Map<String, List<String>> params, List<Pair<String,List<String>>> container, String name) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (container == null) {
            return false;
        }
        if (params.containsKey(name)) {
            container.add(new Pair<String,List<String>>(name, params.get(name)));
            if (!config.isKeepParams()) {
                params.remove(name);
            }
            return true;
        }
        return false;
    }

    /**
     * Index modulo 4 chooses either a 16-bit XOR with a fixed constant or bitwise inversion.
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x402d1));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5862d7c9));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x50dc9601));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

}
