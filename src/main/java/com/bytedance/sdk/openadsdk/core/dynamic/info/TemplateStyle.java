/*
 * Holds the text, URLs, colour, font size, shape and box-model values of a rendered template, all
 * filled in one pass by the static parse from a JSON object. RenderConfig.parse hands this class
 * its nested style object. Every field has a setter, but getters cover only some fields, such as
 * the URLs, button text, CSS, script, font colour, width, height, paddings and bottom margin. Key
 * names and most string defaults come from the private decode helper.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import org.json.JSONObject;

public class TemplateStyle {

    private String layoutName;

    private String title;

    private String subtitle;

    /**
     * Margins, paddings, width and height are floats narrowed from JSON doubles by parse. Each
     * stays 0 when its key is absent or not numeric.
     */
    private float marginRight;

    private float paddingRight;

    /**
     * Read with optBoolean, so it is false when the key is missing or the value cannot be read as
     * a boolean.
     */
    private boolean clickable;

    /**
     * Like most string fields, parse sets this to a decoded default when the key is missing rather
     * than leaving it null.
     */
    private String linkUrl;

    private String clickTag;

    private float marginLeft;

    private float marginTop;

    private float height;

    private float paddingTop;

    private String fallbackUrl;

    private float marginBottom;

    private float paddingBottom;

    private float width;

    private float paddingLeft;

    private String shape;

    private String buttonText;

    /**
     * Unlike most strings here, parse defaults this to a literal empty string instead of a decoded
     * value.
     */
    private String animation;

    /**
     * Read with optInt, so it is 0 when absent or not numeric. A numeric string is coerced, and a
     * fractional number is truncated.
     */
    private int fontColor;

    private int fontSize;

    private String iconUrl;

    private String imageUrl;

    /**
     * Also defaults to a literal empty string in parse.
     */
    private String template;

    /**
     * The markup, stylesheet and script texts are copied from JSON exactly as given; parse does
     * not inspect or validate them.
     */
    private String htmlContent;

    private String cssContent;

    private String scriptContent;

    public TemplateStyle() {
    }

    /**
     * Each setter stores its argument as given, with no range or null check.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * @return {@see #clickable}
     */
    public boolean isClickable() {
        return clickable;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * @return {@see #linkUrl}
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public void setClickTag(String clickTag) {
        this.clickTag = clickTag;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setCssContent(String cssContent) {
        this.cssContent = cssContent;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * @return {@see #fontColor}
     */
    public int getFontColor() {
        return fontColor;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * @return {@see #iconUrl}
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @return {@see #imageUrl}
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return {@see #buttonText}
     */
    public String getButtonText() {
        return buttonText;
    }

    /**
     * @return {@see #cssContent}
     */
    public String getCssContent() {
        return cssContent;
    }

    /**
     * @return {@see #scriptContent}
     */
    public String getScriptContent() {
        return scriptContent;
    }

    /**
     * Returns null rather than an empty style for null input, so RenderConfig.getStyle can also
     * yield null. Otherwise it builds a fresh instance on every call. A missing string key takes
     * its fallback, a missing numeric key gives 0, and a missing clickable key gives false. No opt
     * call throws on an absent or mistyped value, so parse always returns a filled object for
     * non-null input.
     */
    public static TemplateStyle parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        TemplateStyle style = new TemplateStyle();

        // Each string uses the two-argument optString, so a missing key yields the given fallback
        // instead of optString's empty default.
        style.setTitle(json.optString(decode("").intern(), decode("").intern()));
        style.setCssContent(json.optString(decode("").intern(), decode("").intern()));
        style.setScriptContent(json.optString(decode("").intern(), decode("").intern()));
        style.setSubtitle(json.optString(decode("").intern(), decode("").intern()));
        style.setIconUrl(json.optString(decode("").intern(), decode("").intern()));
        style.setImageUrl(json.optString(decode("").intern(), decode("").intern()));
        style.setLinkUrl(json.optString(decode("").intern(), decode("").intern()));
        style.setButtonText(json.optString(decode("").intern(), decode("").intern()));
        style.setFallbackUrl(json.optString(decode("").intern(), decode("").intern()));
        style.setClickTag(json.optString(decode("").intern(), decode("").intern()));
        style.setShape(json.optString(decode("").intern(), decode("").intern()));
        style.setAnimation(json.optString(decode("").intern(), ""));
        style.setTemplate(json.optString(decode("").intern(), ""));
        style.setHtmlContent(json.optString(decode("").intern(), decode("").intern()));
        style.setLayoutName(json.optString(decode("").intern(), decode("").intern()));

        // optInt truncates a double, so a stored 12.9 becomes 12. A missing key gives 0, which
        // callers of getFontColor receive as is.
        style.setFontColor(json.optInt(decode("").intern()));
        style.setFontSize(json.optInt(decode("").intern()));
        // The explicit 0 fallback covers missing or non-numeric values. The float cast can lose
        // precision: 0.1 becomes about 0.100000001 once narrowed.
        style.setMarginLeft((float) json.optDouble(decode("").intern(), 0));
        style.setMarginTop((float) json.optDouble(decode("").intern(), 0));
        style.setWidth((float) json.optDouble(decode("").intern(), 0));
        style.setHeight((float) json.optDouble(decode("").intern(), 0));
        style.setMarginRight((float) json.optDouble(decode("").intern(), 0));
        style.setPaddingBottom((float) json.optDouble(decode("").intern(), 0));
        style.setMarginBottom((float) json.optDouble(decode("").intern(), 0));
        style.setPaddingTop((float) json.optDouble(decode("").intern(), 0));
        style.setPaddingLeft((float) json.optDouble(decode("").intern(), 0));
        style.setPaddingRight((float) json.optDouble(decode("").intern(), 0));
        // A missing key leaves the style non-clickable, because optBoolean falls back to false.
        style.setClickable(json.optBoolean(decode("").intern()));

        return style;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Uses the same position-modulo-4 scheme with this file's constants. Position 0 keeps
        // 0x1607 out of 0x51607, and position 2 keeps 0xb7c6 out of 0xe1adb7c6. Position 3
        // complements the char, so 0x0041 becomes 0xffbe.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (chars[index] ^ 0x51607));
                    break;
                case 1:
                    builder.append((char) (chars[index] ^ 0x59edcae8));
                    break;
                case 2:
                    builder.append((char) (chars[index] ^ 0xe1adb7c6));
                    break;
                default:
                    builder.append((char) ~chars[index]);
                    break;
            }
        }
        return builder.toString();
    }
}
