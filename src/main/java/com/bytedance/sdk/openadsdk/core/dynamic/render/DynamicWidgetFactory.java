/*
 * Maps one ElementNode to the widget class for its style's type code, giving each new widget the
 * shared DynamicRootView. DynamicRenderer calls it for every descendant of the top node while
 * walking the tree. A null result stops the walk below that node.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.render;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidgetImp;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicButton;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicDislike;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicImageView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicLogoAd;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicLogoUnion;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicTextView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicVideoView;
import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;

/**
 * 类描述：动态View的工厂类
 *
 */
public class DynamicWidgetFactory {
    /** 解码混淆字符串 */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while(i < chars.length) {
            // Same position-based scheme as in the renderer, with its own three XOR constants and
            // a bitwise complement at every index of the form 4k+3.
            switch(i % 4) {
                case 0: {
                    builder.append(((char)(chars[i] ^ 0x400E4)));
                    break;
                }
                case 1: {
                    builder.append(((char)(chars[i] ^ 0x5862C520)));
                    break;
                }
                case 2: {
                    builder.append(((char)(chars[i] ^ 0x50D11D93)));
                    break;
                }
                default: {
                    builder.append(((char)(~chars[i])));
                }
            }

            ++i;
        }

        return builder.toString();
    }

    /**
     * 根据配置中的tag，创建对应的子节点
     *
     */
    public static DynamicBaseWidget createWidget(Context context, @NonNull DynamicRootView rootView, @NonNull ElementNode childNode) {
        // The @NonNull annotations only document intent, so nulls are still checked here at
        // runtime. A node without a style returns null because its type code cannot be read.
        if (context == null || rootView == null || childNode == null || childNode.getStyle() == null) {
            return null;
        }

        DynamicBaseWidget widget = null;
        // Codes 0 to 7 each map to exactly one widget class. Code 6 builds the same
        // DynamicBaseWidgetImp that the renderer uses for the top node.
        switch (childNode.getStyle().getTypeCode()) {
            case 0:
                widget = new DynamicTextView(context, rootView, childNode);
                break;

            case 1:
                widget = new DynamicImageView(context, rootView, childNode);
                break;

            case 2:
                widget = new DynamicButton(context, rootView, childNode);
                break;

            case 3:
                widget = new DynamicDislike(context, rootView, childNode);
                break;

            case 4:
                widget = new DynamicLogoAd(context, rootView, childNode);
                break;

            case 5:
                widget = new DynamicLogoUnion(context, rootView, childNode);
                break;

            case 6:
                widget = new DynamicBaseWidgetImp(context, rootView, childNode);
                break;

            case 7: {
                widget = new DynamicVideoView(context, rootView, childNode);
                break;
            }

            // Any other code, negatives included, leaves widget null. The node and its whole
            // subtree are then left out of the view tree without raising an error.
            default:// 忽略未知类型
                break;
        }
        return widget;
    }
}
