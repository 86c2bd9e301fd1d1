package com.bytedance.sdk.openadsdk.core.dynamic.api;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.NetConfig;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;
import com.bytedance.sdk.openadsdk.core.widget.webview.SSWebView;

import org.json.JSONObject;

/** Sets up a template render: the ad, the template, the slot, extra data and who hears the outcome. */
public interface RenderBuilder {
    RenderBuilder setMaterial(AdMaterial material);

    RenderBuilder setTemplateId(String templateId);

    RenderBuilder setTemplateType(int templateType);

    RenderBuilder setCodeId(String codeId);

    RenderBuilder setUserData(String userData);

    RenderBuilder setExtraJson(JSONObject extra);

    RenderBuilder setRenderListener(RenderListener listener);

    RenderBuilder setCacheConfig(NetConfig config);

    RenderBuilder bindWebView(SSWebView webView);
}
