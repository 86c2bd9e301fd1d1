package com.bytedance.sdk.openadsdk.core.dynamic.loader;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.dynamic.api.RenderCallback;
import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a template's render JSON into its element tree, off the main thread. */
public class DynamicLoader {
    private static volatile String templateVersion;

    private final Context context;
    private RenderCallback callback;

    public DynamicLoader(Context context) {
        this.context = context;
    }

    /** The version of the template files now in use. */
    public static void handleVersion(String version) {
        templateVersion = version;
    }

    public void load(RenderCallback callback) {
        this.callback = callback;
    }

    /** Parses the JSON into the tree and hands it to the callback; JSON that does not parse gives null. */
    public void setJson(final String json) {
        final RenderCallback cb = callback;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ElementNode root = null;
                try {
                    JSONObject data = new JSONObject(json);
                    root = new ElementNode();
                    ElementNode.parseNode(data, root);
                } catch (JSONException e) {
                    root = null;
                }
                cb.onNodeLoaded(root);
            }
        });
    }
}
