/*
 * normalizeUrl trims the input and adds a decoded prefix depending on how it starts. It then
 * classifies the result as numeric, internal link or header-fixed. Non-internal input is
 * URL-encoded and wrapped between decoded markers, and internal input that lacks a recognized
 * header gets primaryPrefix.
 */
package app.date;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    public static final String prefix = "";
    public static final String suffix = "";

    /**
     * A null url throws NullPointerException at trim. The first prefix step runs before the flags
     * are computed, so every flag sees the already-prefixed string.
     */
    public static String normalizeUrl(String url) {
        String normalizedUrl = url.trim();
        String secondaryPrefix = decodeString("").intern();
        String primaryPrefix = decodeString("").intern();

        // The checks are exclusive, so only the first matching start adds a prefix.
        if (normalizedUrl.startsWith(decodeString("").intern())) {
            normalizedUrl = primaryPrefix + normalizedUrl;
        } else if (normalizedUrl.startsWith(decodeString("").intern())) {
            normalizedUrl = secondaryPrefix + normalizedUrl;
        }

        String separator = decodeString("").intern();
        boolean hasSeparator = normalizedUrl.contains(separator);
        // 去掉分隔符后为至少4位的纯数字，且包含分隔符
        boolean isNumeric = TextUtils.isDigitsOnly(normalizedUrl.replace(separator, "")) && normalizedUrl.replace(separator, "").length() >= 4 && normalizedUrl.contains(separator);

        // A decoded keyword anywhere in the string makes it an internal link regardless of the
        // separator.
        boolean hasKeyword = normalizedUrl.contains(decodeString("").intern());

        String otherPrefix = decodeString("").intern();
        // 头部检查
        boolean isHeaderFix = normalizedUrl.startsWith(secondaryPrefix) || normalizedUrl.startsWith(primaryPrefix)
                || normalizedUrl.startsWith(otherPrefix)
                || isNumeric;


        // 内链检查
        boolean isInternalLink = (!normalizedUrl.contains(decodeString("").intern()) && hasSeparator) || hasKeyword;

        // isNumeric was computed before this prepend, so it keeps its value afterwards.
        if (isNumeric && (!normalizedUrl.startsWith(primaryPrefix) || !normalizedUrl.startsWith(otherPrefix))) {
            normalizedUrl = primaryPrefix + normalizedUrl;
        }
        // 非内链的内容进行UrlEncode并加上首尾标记
        if (!isInternalLink) {
            try {
                // UrlEncode
                normalizedUrl = URLEncoder.encode(normalizedUrl, decodeString("").intern());

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 加上标记
            normalizedUrl = decodeString("").intern() + normalizedUrl + decodeString("").intern();
        } else if (!isHeaderFix) { // 根据头部来添加前缀
            normalizedUrl = primaryPrefix + normalizedUrl;
        }

        return normalizedUrl;
    }




    /**
     * Same per-position XOR and complement scheme as the other decoders, with its own keys.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x45430));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587f7406));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb8cc3356));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

}
