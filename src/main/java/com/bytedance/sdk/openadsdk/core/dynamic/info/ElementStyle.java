/*
 * Converts a RenderConfig into the attributes a renderer needs: text, font and image sources,
 * margins, text size and spacing, colors, alignment and decoration codes. The constructor copies
 * the type code and subtype value and keeps a reference to the TemplateStyle. Each getter then
 * reads one TemplateStyle value and either casts it, maps a string to a small integer code, or
 * hands it to parseColor. The type code decides which one of the text, font or image accessors
 * exposes the stored value.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ElementStyle {
    public int type;
    public String value;
    private TemplateStyle style;

    /**
     * Getters use the style reference without a null check, so they assume getStyle returned a
     * non-null TemplateStyle.
     */
    public ElementStyle(@NonNull RenderConfig renderConfig) {
        this.type = renderConfig.getTypeCode();
        this.value = renderConfig.getSubType();
        this.style = renderConfig.getStyle();
    }

    /**
     * The margin getters truncate toward zero with an int cast, so a value of 3.9 becomes 3.
     */
    public int getMarginLeft() {
        return (int) style.getMarginBottom();
    }

    public int getMarginTop() {
        return (int) style.getPaddingRight();
    }

    public int getMarginRight() {
        return (int) style.getPaddingTop();
    }

    public int getMarginBottom() {
        return (int) style.getPaddingLeft();
    }

    public float getTextSize() {
        return style.getPaddingBottom();
    }

    public String getTextContent() {
        // Type code 0 means the value is text, 1 a font URL and 2 an image URL. Any other code
        // makes all three of these accessors return an empty string.
        if (this.type == 0) {
            return this.value;
        }
        return "";
    }

    public int getTextColor() {
        return parseColor(style.getImageUrl());
    }

    public int getTextAlign() {
        // Three decoded constants map to codes 2, 4 and 3. Comparing on the constant side keeps a
        // null style value safe, and any unmatched value falls back to 2.
        String iconUrl = style.getIconUrl();
        if (decodeString("").intern().equals(iconUrl)) {
            return 2;
        } else if (decodeString("").intern().equals(iconUrl)) {
            return 4;
        }
        else if (decodeString("").intern().equals(iconUrl)) {
            return 3;
        }
        return 2;
    }

    public String getImageUrl() {
        if (this.type == 2) {
            return this.value;
        }
        return "";
    }

    public String getFontUrl() {
        if (this.type == 1) {
            return this.value;
        }
        return "";
    }

    public int getMaxLines() {
        return style.getFontColor();
    }

    public float getLetterSpacing() {
        return style.getWidth();
    }

    public int getBorderColor() {
        return parseColor(style.getButtonText());
    }

    public float getBorderWidth() {
        return style.getHeight();
    }

    public boolean isBold() {
        return style.isClickable();
    }

    public int getTextDecoration() {
        String cssContent = style.getCssContent();
        // An empty value or the first constant gives 0, and the next three constants give 1, 2 and
        // 4. Any other value defers to the script content, where one constant gives 2 and
        // everything else gives 0.
        if (TextUtils.isEmpty(cssContent) || cssContent.equals(decodeString("").intern())) {
            return 0;
        } else if (cssContent.equals(decodeString("").intern())) {
            return 1;
        } else if (cssContent.equals(decodeString("").intern())) {
            return 2;
        } else if (cssContent.equals(decodeString("").intern())) {
            return 4;
        } else {
            String scriptContent = style.getScriptContent();
            if (decodeString("").intern().equals(scriptContent)) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    public int getBackgroundColor() {
        return parseColor(style.getLinkUrl());
    }

    private int parseColor(String iconUrl) {
        // A missing color string yields opaque black, 0xff000000, which is also the result for any
        // format this method does not recognise.
        if (TextUtils.isEmpty(iconUrl)) {
            return 0xff000000;
        }
        if (iconUrl.equals(decodeString("").intern())) {
            return 0x00000000;
        }
        // Only the seven-character "#RRGGBB" form goes to Color.parseColor, which returns it fully
        // opaque.
        if (iconUrl.charAt(0) == '#' && iconUrl.length() == 7) {
            return Color.parseColor(iconUrl);
        }
        if (!iconUrl.startsWith(decodeString("").intern())) {
            return 0xff000000;
        }
        // The component list is the text between the first occurrence of an opening delimiter and
        // the first occurrence of a closing delimiter. It must split into exactly four parts, and
        // a non-numeric part makes Float.parseFloat throw NumberFormatException, which is not
        // caught here.
        String rgbaStr = iconUrl.substring(iconUrl.indexOf(decodeString("").intern()) + 1, iconUrl.indexOf(decodeString("").intern()));
        String[] rgba = rgbaStr.split(decodeString("").intern());
        if (rgba == null || rgba.length != 4) {
            return 0xff000000;
        }
        int r = (int) Float.parseFloat(rgba[0]);
        int g = (int) Float.parseFloat(rgba[1]);
        int b = (int) Float.parseFloat(rgba[2]);
        // Red, green and blue are truncated floats, while alpha is a 0 to 1 fraction scaled and
        // rounded. For components 255, 128, 0 and 0.5, alpha is (int)(127.5 + 0.5) = 128, giving
        // 0x80FF8000.
        int a = (int) (Float.parseFloat(rgba[3]) * 255f + 0.5f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String encodedString) {
        // Uses the same position mod 4 scheme as the other decoder, but with its own three XOR
        // constants, so strings encoded for one class do not decode in the other.
        StringBuilder result = new StringBuilder();
        char[] array = encodedString.toCharArray();
        for (int i = 0; i < array.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (array[i] ^ 0x0004034d));
                    break;
                case 1:
                    result.append((char) (array[i] ^ 0x5862dbcc));
                    break;
                case 2:
                    result.append((char) (array[i] ^ 0x50dd0d45));
                    break;
                default:
                    result.append((char) (~array[i]));
                    break;
            }
        }
        return result.toString();
    }
}
