/*
 * Turns a JSON description of a layout element into a tree of ElementNode objects, each holding a
 * type string, position, size, rotation, a RenderConfig style and child nodes. parseNode fills a
 * node the caller supplies. It reads the scalar fields first, then builds a fresh RenderConfig
 * through RenderConfig.parse, then calls itself once for each nested child object. Every JSON key
 * is produced at runtime by decodeString and interned before lookup.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementNode {
    private String type;
    private float x;
    private float y;
    private float width;
    private float height;
    private RenderConfig style;
    private float rotation;
    private List<ElementNode> children;

    public void setType(String type) {
        this.type = type;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public List<ElementNode> getChildren() {
        return children;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public RenderConfig getStyle() {
        return style;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setStyle(RenderConfig style) {
        this.style = style;
    }

    /**
     * The children list is created lazily here, so getChildren returns null for a node that never
     * received a child rather than an empty list.
     */
    public void addChild(ElementNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public static void parseNode(JSONObject json, ElementNode node) {
        // A null JSON object or null target returns without touching the node, which is also how a
        // null child object ends up as an all-default node.
        if (json == null || node == null) return;
        node.setType(json.optString(decodeString("").intern(), decodeString("").intern()));
        // optDouble yields 0.0 when a key is missing or not numeric, so absent geometry fields
        // become 0 after the narrowing cast to float.
        node.setX((float) json.optDouble(decodeString("").intern(), 0.0));
        node.setY((float) json.optDouble(decodeString("").intern(), 0.0));
        node.setWidth((float) json.optDouble(decodeString("").intern(), 0.0));
        node.setHeight((float) json.optDouble(decodeString("").intern(), 0.0));
        node.setRotation((float) json.optDouble(decodeString("").intern(), 0.0));
        // Each node gets its own RenderConfig instance, so styles are never shared between nodes.
        RenderConfig style = new RenderConfig();
        RenderConfig.parse(json.optJSONObject(decodeString("").intern()), style);
        node.setStyle(style);
        final JSONArray children = json.optJSONArray(decodeString("").intern());
        // Children are expected as an array of arrays: only entries that are themselves JSONArray
        // are walked, and any other entry, or one whose string form equals a certain decoded
        // constant, is skipped. For example [[{a},{b}],[{c}]] adds three children in the order a,
        // b, c.
        if (children != null && children.length() > 0) {
            for (int i = 0; i < children.length(); i++) {
                Object object = children.opt(i);
                if (null != object) {
                    String objectStr = object.toString();
                    if (!decodeString("").intern().equals(objectStr)) {
                        if (object instanceof JSONArray) {
                            for (int j = 0; j < ((JSONArray) object).length(); j++) {
                                // optJSONObject returns null for a non-object entry, and parseNode
                                // then leaves the new node at its defaults, so such an entry still
                                // adds an empty child.
                                JSONObject jsonObject = ((JSONArray) object).optJSONObject(j);
                                ElementNode childElement = new ElementNode();
                                parseNode(jsonObject, childElement);
                                node.addChild(childElement);
                            }
                        }
                    }
                }
            }
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String encodedString) {
        // The transform depends on the character's position mod 4: positions 0 to 2 are XORed with
        // fixed constants and position 3 is bitwise complemented, with the char cast keeping only
        // the low 16 bits.
        StringBuilder result = new StringBuilder();
        char[] array = encodedString.toCharArray();
        for (int i = 0; i < array.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (array[i] ^ 0x0003f3b1));
                    break;
                case 1:
                    result.append((char) (array[i] ^ 0x58577e9e));
                    break;
                case 2:
                    result.append((char) (array[i] ^ 0x44a74834));
                    break;
                default:
                    result.append((char) (~array[i]));
                    break;
            }
        }
        return result.toString();
    }
}
