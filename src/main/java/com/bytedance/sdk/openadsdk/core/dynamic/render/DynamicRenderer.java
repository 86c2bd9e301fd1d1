/*
 * Builds an ad view tree from data produced by the loader. The caller sets material, code id,
 * extra JSON and a render listener through chained setters, then calls render. render hands the
 * loader a JSON string with the extra JSON (plus settings-derived status values), ad meta info and
 * device info, and gets an ElementNode tree back through a callback. On the main thread that tree
 * becomes widgets: the top node is a DynamicBaseWidgetImp and its descendants come from
 * DynamicWidgetFactory. The result goes into the DynamicRootView, which holds the listener and is
 * told of success or failure.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.config.NetConfig;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.dynamic.loader.DynamicLoader;
import com.bytedance.sdk.openadsdk.core.dynamic.api.RenderBuilder;
import com.bytedance.sdk.openadsdk.core.dynamic.api.RenderCallback;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidgetImp;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.dynamic.info.AdMetaInfo;
import com.bytedance.sdk.openadsdk.core.dynamic.info.DeviceInfoJson;
import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;
import com.bytedance.sdk.openadsdk.core.widget.webview.SSWebView;
import com.bytedance.sdk.openadsdk.utils.AppUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：动态渲染器：负责渲染整个动态View树
 *
 */
public class DynamicRenderer implements RenderBuilder {

    private Context context;
    private AdMaterial material;
    private int templateType;
    private String templateId;
    private String userData;
    private String codeId;
    private JSONObject extraJson;
    private DynamicRootView rootView;
    private DynamicLoader loader;

    /**
     * The root view and loader are created once here, so the same root view receives every render
     * result and setRenderListener can be called before render.
     */
    public DynamicRenderer(Context c) {
        this.context=c;
        this.rootView=new DynamicRootView(context);
        this.loader = new DynamicLoader(context);
    }

    @Override
    public RenderBuilder setMaterial(AdMaterial m) {
        this.material = m;
        return this;
    }

    @Override
    public RenderBuilder setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    @Override
    public RenderBuilder setTemplateType(int templateType) {
        this.templateType = templateType;
        return this;
    }

    @Override
    public RenderBuilder setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    @Override
    public RenderBuilder setUserData(String userData) {
        this.userData = userData;
        return this;
    }

    @Override
    public RenderBuilder setExtraJson(JSONObject e) {
        this.extraJson = e;
        return this;
    }

    @Override
    public RenderBuilder setRenderListener(RenderListener l) {
        // The listener is handed straight to the root view rather than kept in this class, so it
        // applies to results that arrive later.
        rootView.setRenderListener(l);
        return this;
    }

    /**
     * 异步获取渲染内容并将动态节点树显示在DynamicRootView中。
     */
    public void render() {
        // The callback is registered first and the request JSON supplied afterwards.
        // buildResultJson reads the material, code id and extra JSON at this moment, so those
        // setters must already have run when render is called.
        loader.load(new RenderCallback() {
            @Override
            public void onNodeLoaded(ElementNode n) {
                // No particular callback thread is assumed. Widget creation and root-view updates
                // are posted to the main looper because Android views may only be touched on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        renderNode(n);
                    }
                });
            }
        });
        loader.setJson(buildResultJson());
    }

    private void renderNode(final ElementNode node) {
        if (node == null) {// node is null : onRenderFail
            rootView.onRenderFail();
            return;
        }
        // The top node always becomes a DynamicBaseWidgetImp whatever its style type, while
        // descendants go through the factory. The root widget is installed just before
        // onRenderSuccess. An exception anywhere while building the subtree skips both and reports
        // failure, so a partly built tree is never installed.
        try {
            DynamicBaseWidgetImp dynamicWidget = new DynamicBaseWidgetImp(context, rootView, node);
            attachChildren(node, dynamicWidget);
            rootView.setDynamicBaseWidget(dynamicWidget);
            rootView.onRenderSuccess();
        } catch (Exception e) {
            rootView.onRenderFail();
        }
    }

    /**
     * 递归绑定所有节点
     */
    private void attachChildren(ElementNode node, DynamicBaseWidget parent) {
        List<ElementNode> children;
        DynamicBaseWidget child;
        if (node == null || parent == null) {
            return;
        }
        children = node.getChildren();
        if (children == null || children.size() <= 0) {
            return;
        }
        // Depth-first: each child's own subtree is attached before the child is added to its
        // parent. Null children are skipped. When the factory returns null for an unknown or
        // styleless node, the recursive call returns at once, so nothing below that node is built.
        for (ElementNode childNode : node.getChildren()) {
            if (childNode == null) {
                continue;
            }
            child = DynamicWidgetFactory.createWidget(context, rootView, childNode);
            attachChildren(childNode, child);
            parent.addChildWidget(child);
        }
    }

    //===================== 回调数据 ====================

    /**
     * 组装返回数据
     */
    private String buildResultJson() {
        JSONObject json = new JSONObject();

        try {
            // extraJson is changed in place by adding the status object, so the caller's object
            // gains that entry.
            if (extraJson != null) {
                JSONObject statusJson = buildStatusJson();
                extraJson.put(decode("").intern(), statusJson);
            }

            // A null extraJson passed to put makes org.json drop the key. Any exception stops the
            // remaining puts and is swallowed, so the string can lack the ad or device info.
            json.put(decode("").intern(), extraJson);

            JSONObject emptyAdInfoJson = new AdMetaInfo(this.material).toJson();
            json.put(decode("").intern(), emptyAdInfoJson);

            JSONObject deviceInfoJson = new DeviceInfoJson().toJson();
            json.put(decode("").intern(), deviceInfoJson);
        } catch (Exception e) {
        }

        String result = json.toString();
        return result;
    }

    private JSONObject buildStatusJson() {
        JSONObject json = new JSONObject();
        // With no settings object the status JSON stays empty. A failure in parseCodeId or any
        // lookup leaves it empty or partly filled, since the exception is swallowed.
        if (AppContextProvider.getSettings() != null) {
            try {
                // The value called templateId here is parsed from codeId, not taken from the
                // templateId field. Its string form keys the ass and download lookups, while the
                // int itself goes to the neighbor-cache lookup.
                int templateId = AppUtils.parseCodeId(codeId);
                int ass = AppContextProvider.getSettings().getAss(String.valueOf(templateId));
                boolean allowDownload = AppContextProvider.getSettings().isAllowDownload(String.valueOf(templateId));
                boolean videoNeighborCache = AppContextProvider.getSettings().isVideoNeighborCache(templateId);
                json.put(decode("").intern(), videoNeighborCache);
                json.put(decode("").intern(), ass);
                json.put(decode("").intern(), allowDownload);
                // Without a material these two entries fall back to false and 0.
                json.put(decode("").intern(), material != null && material.isSettingsFlagEnabled());
                json.put(decode("").intern(), material != null ? material.getErrorCode() : 0);

            } catch (Exception e) {
            }
        }
        return json;
    }

    /** 解码混淆字符串 */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while(i < chars.length) {
            // Same scheme as MediaInfo.decode with different constants. Each character is XORed
            // with one of three values chosen by index modulo 4, every fourth index is
            // complemented instead, and only the low 16 bits are kept.
            switch(i % 4) {
                case 0: {
                    builder.append(((char)(chars[i] ^ 0x247CB)));
                    break;
                }
                case 1: {
                    builder.append(((char)(chars[i] ^ 0x5694EF9A)));
                    break;
                }
                case 2: {
                    builder.append(((char)(chars[i] ^ 0x156C3219)));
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

    @Override
    public RenderBuilder setCacheConfig(NetConfig e) {
        return this;
    }

    @Override
    public RenderBuilder bindWebView(SSWebView w) {
        return this;
    }

    public RenderBuilder attachWebView(SSWebView w) {
        return this;
    }

    public DynamicRootView getRootView()
    {
        // Returns the instance created in the constructor, so a caller can place it in a layout
        // before render delivers content.
        return this.rootView;
    }
}
