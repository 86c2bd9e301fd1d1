/*
 * Describes a template by id, name, URL, version and a list of keyed, weighted items, and converts
 * it to and from JSON. fromJson reads the fields, passes the version to
 * DynamicLoader.handleVersion and builds the item list. It returns null when a fully parsed
 * template fails isValid. parse wraps fromJson for raw strings. toJson writes the same fields only
 * when isValid passes. Every JSON key is obtained from decrypt.
 */
package com.bytedance.sdk.openadsdk.core.config;

import com.bytedance.sdk.openadsdk.core.dynamic.loader.DynamicLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板信息模块
 * 负责管理广告模板的信息
 */
public class TemplateInfo {
    /**
     * 模板ID
     *
     */
    private String templateId;
    
    /**
     * 模板名称
     *
     */
    private String templateName;
    
    /**
     * Must be non-null for isValid, and therefore for toJson, to succeed.
     */
    private String templateUrl;
    
    /**
     * 模板版本
     *
     */
    private String templateVersion;
    
    /**
     * Can be null only until getItems or setItems runs, because both replace null with an empty
     * list.
     */
    private List<TemplateItem> items;


    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    /**
     * On the first call with no list, creates an empty list and stores it. Callers therefore
     * always get a non-null list, and adding to it changes this template.
     */
    public List<TemplateItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Checks only for null, so empty strings pass. Version and items are not checked. For example,
     * id "1", name "n" and url null gives false.
     */
    public boolean isValid() {
        return getTemplateUrl() != null && getTemplateName() != null && getTemplateId() != null;
    }

    /**
     * Returns null when the template is invalid or any Throwable is thrown while building the
     * JSON. putOpt skips null values, so a null version is simply left out.
     */
    public String toJson() {
        if (!isValid()) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject();
            json.putOpt(decrypt("").intern(), getTemplateId());
            json.putOpt(decrypt("").intern(), getTemplateName());
            json.putOpt(decrypt("").intern(), getTemplateUrl());
            json.putOpt(decrypt("").intern(), getTemplateVersion());
            final JSONArray jsonArray = new JSONArray();
            if (getItems() != null) {
                for (TemplateItem item : getItems()) {
                    final JSONObject itemJson = new JSONObject();
                    itemJson.putOpt(decrypt("").intern(), item.getKey());
                    itemJson.putOpt(decrypt("").intern(), item.getValue());
                    itemJson.putOpt(decrypt("").intern(), item.getWeight());
                    jsonArray.put(itemJson);
                }
            }
            // The items array is always written, even when it is empty.
            json.putOpt(decrypt("").intern(), jsonArray);
            return json.toString();
        } catch (Throwable throwable) {
        }
        return null;
    }
    
    public void setTemplateId(final String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateName(final String templateName) {
        this.templateName = templateName;
    }

    public void setTemplateUrl(final String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public void setTemplateVersion(final String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public void setItems(final List<TemplateItem> items) {
        // A null argument is replaced by a new empty list, so the field never holds null after
        // this call.
        this.items = items == null ? new ArrayList<>() : items;
    }

    /**
     * 解析失败时返回已解析到的部分信息；解析成功但信息不完整时返回 null
     */
    public static TemplateInfo fromJson(final JSONObject json) {
        if (json == null) {
            return null;
        }
        // info is created before any reads, so a throw partway through returns the partly filled
        // object. For example, JSON with id, name and url but no version makes getString throw at
        // the version step. The catch then skips the isValid check and returns info with items
        // still null.
        TemplateInfo info = null;
        try {
            info = new TemplateInfo();
            info.setTemplateId(json.getString(decrypt("").intern()));
            info.setTemplateName(json.getString(decrypt("").intern()));
            info.setTemplateUrl(json.getString(decrypt("").intern()));
            final String version = json.getString(decrypt("").intern());
            info.setTemplateVersion(version);
            // Runs as soon as the version is read, so it has already happened even if item parsing
            // later throws.
            DynamicLoader.handleVersion(version);
            // getJSONArray throws when the key is missing instead of returning null, so a missing
            // items array also produces the partial result.
            final JSONArray jsonArray = json.getJSONArray(decrypt("").intern());
            final List<TemplateItem> items = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject itemJson = jsonArray.getJSONObject(i);
                    final TemplateItem item = new TemplateItem();
                    item.setKey(itemJson.getString(decrypt("").intern()));
                    item.setValue(itemJson.getString(decrypt("").intern()));
                    // getInt throws on a missing or non-numeric weight. One bad item stops the
                    // loop before setItems, and the items parsed so far are discarded.
                    item.setWeight(itemJson.getInt(decrypt("").intern()));
                    items.add(item);
                }
            }

            info.setItems(items);
            // Reached only after a complete parse without exceptions, so only this path can turn
            // an incomplete template into null.
            if (!info.isValid()) {
                return null;
            }
        } catch (Throwable throwable) {
        }
        return info;
    }

    /**
     * Returns null for a null string or text that is not a JSON object. Otherwise the result is
     * exactly that of fromJson, including its partial results.
     */
    public static TemplateInfo parse(final String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject(jsonString);
            return fromJson(json);
        } catch (Exception ignored) {
        }
        return null;
    }
    /**
     * One entry in a template: a key, a value and an integer weight.
     */
    public static class TemplateItem {
        /**
         * 模板标签的键
         *
         */
        private String key;
        
        /**
         * 模板标签的值
         *
         */
        private String value;
        
        /**
         * 模板标签的权重
         *
         */
        private int weight;


        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int getWeight() {
            return weight;
        }

        /**
         * Two items are equal when their keys are non-null and equal; value and weight are
         * ignored. For example, (k, a, 1) equals (k, b, 9). A non-TemplateItem argument falls back
         * to identity comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TemplateItem) {
                return key != null && key.equals(((TemplateItem)obj).getKey());
            }
            return super.equals(obj);
        }

        public void setKey(final String key) {
            this.key = key;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        public void setWeight(final int weight) {
            this.weight = weight;
        }

        /**
         * 解码混淆字符串
         */
        private static String decrypt(final String url) {
            // XORs chars at indexes 0, 1 and 2 (mod 4) with three separate constants and inverts
            // chars at index 3. The char cast keeps the low 16 bits.
            final StringBuilder sb = new StringBuilder();
            final char[] arChar = url.toCharArray();
            char cNext;
            for (int i = 0; i < arChar.length; i++) {
                switch (i % 4) {
                    case 0:
                        cNext = (char) (arChar[i] ^ 0x2e9a5);
                        sb.append(cNext);
                        break;
                    case 3:
                        cNext = (char) ~arChar[i];
                        sb.append(cNext);
                        break;
                    case 1:
                        cNext = (char) (arChar[i] ^ 0x56d75d2d);
                        sb.append(cNext);
                        break;
                    case 2:
                        cNext = (char) (arChar[i] ^ 0xee6b8ae5);
                        sb.append(cNext);
                }
            }
            return sb.toString();
        }
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Same position-cycled scheme as the nested helper but with its own constants: XOR for
        // indexes 0 to 2 mod 4, and bitwise NOT for index 3.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x46c8f);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x588238c8);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xbc1a8ad3);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
