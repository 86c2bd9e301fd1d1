/*
 * Holds a render type, a subtype and a parsed TemplateStyle, and maps the type text to a small
 * integer code through a shared static table. parse fills an instance from JSON and passes the
 * nested style object to TemplateStyle.parse. getTypeCode then looks the type up in typeCodes,
 * first joining the subtype onto one particular type. An empty or unknown type falls back to code
 * 0, and every key string comes from the private decode helper.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RenderConfig {

    /**
     * Public, mutable and shared by all instances. The static block below fills it once, when the
     * class is initialised, with codes from 0 to 7, and several keys share the same code. A later
     * put with an equal key would replace the code stored earlier.
     */
    public static final Map<String, Integer> typeCodes = new HashMap<>();

    static {
        typeCodes.put(decode("").intern(), 0);
        typeCodes.put(decode("").intern(), 0);
        typeCodes.put(decode("").intern(), 0);
        typeCodes.put(decode("").intern(), 0);
        typeCodes.put(decode("").intern(), 0);

        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);
        typeCodes.put(decode("").intern(), 1);

        typeCodes.put(decode("").intern(), 4);

        typeCodes.put(decode("").intern(), 5);

        typeCodes.put(decode("").intern(), 6);

        typeCodes.put(decode("").intern(), 3);
        typeCodes.put(decode("").intern(), 3);
        typeCodes.put(decode("").intern(), 3);

        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);
        typeCodes.put(decode("").intern(), 2);

        typeCodes.put(decode("").intern(), 6);

        typeCodes.put(decode("").intern(), 7);
        typeCodes.put(decode("").intern(), 7);
    }

    private String type;
    private String subType;
    private TemplateStyle style;

    public RenderConfig() {

    }

    /**
     * Returns 0 for a null or empty type, and also when the looked-up text has no entry in the
     * table.
     */
    public int getTypeCode() {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        // For this one type the subtype is concatenated on before the lookup, so type "x" with
        // subtype "y" is looked up as "xy". A null subtype appends the text "null" under Java
        // string concatenation.
        if (type.equals(decode("").intern())) {
            type += subType;
        }
        // The second get is unboxed to int. The non-null check just before it keeps that unboxing
        // from throwing.
        if (typeCodes.get(type) != null) {
            return typeCodes.get(type);
        }
        return 0;
    }

    public String getSubType() {
        return subType;
    }

    public TemplateStyle getStyle() {
        return style;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setStyle(TemplateStyle style) {
        this.style = style;
    }

    /**
     * Does nothing when either argument is null. A missing type key falls back to a decoded
     * default, and a missing subtype falls back to optString's empty default. The style becomes
     * null when the nested object is absent, because TemplateStyle.parse returns null for null
     * input.
     */
    public static void parse(JSONObject json, RenderConfig renderConfig) {
        if (json == null || renderConfig == null) {
            return;
        }

        renderConfig.setType(json.optString(decode("").intern(), decode("").intern()));
        renderConfig.setSubType(json.optString(decode("").intern()));
        renderConfig.setStyle(TemplateStyle.parse(json.optJSONObject(decode("").intern())));
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Uses the same position-modulo-4 XOR scheme. Position 0 keeps 0xbcd6 out of 0x3bcd6, and
        // position 2 keeps 0x6b9e out of 0xe5f6b9e.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (chars[index] ^ 0x3bcd6));
                    break;
                case 1:
                    builder.append((char) (chars[index] ^ 0x58479522));
                    break;
                case 2:
                    builder.append((char) (chars[index] ^ 0xe5f6b9e));
                    break;
                default:
                    builder.append((char) ~chars[index]);
                    break;
            }
        }
        return builder.toString();
    }
}
