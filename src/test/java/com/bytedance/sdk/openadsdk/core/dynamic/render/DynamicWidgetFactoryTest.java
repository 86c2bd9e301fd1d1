/*
 * Exercises the dynamic template path from JSON to views. DynamicLoader parses a template into an
 * ElementNode tree, DynamicWidgetFactory turns each node into a widget under a DynamicRootView,
 * and the root view's RenderListener reports the outcome. A second test runs DynamicRenderer end
 * to end, from an ad's material to a reported root view. A third test checks that unparseable text
 * yields no tree and that a null node yields no widget.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidgetImp;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicTextView;
import com.bytedance.sdk.openadsdk.core.dynamic.info.ElementNode;
import com.bytedance.sdk.openadsdk.core.dynamic.loader.DynamicLoader;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DynamicWidgetFactoryTest {
    /**
     * Robolectric's application context, used to build every view and loader in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Hands the JSON to a fresh DynamicLoader and waits up to five seconds for its callback. It
     * returns whatever node the callback delivered, including null, and fails the test if the
     * callback never arrives.
     */
    private ElementNode load(String json) throws InterruptedException {
        // The one-element array and the latch let the lambda pass its result out, since a lambda
        // can only capture effectively final locals.
        final ElementNode[] got = {new ElementNode()};
        final CountDownLatch done = new CountDownLatch(1);
        DynamicLoader loader = new DynamicLoader(context);
        loader.load(node -> {
            got[0] = node;
            done.countDown();
        });
        // The callback is registered with load before the JSON is supplied, and the latch covers
        // the case where the answer arrives on another thread.
        loader.setJson(json);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return got[0];
    }

    @Test
    public void templateBecomesAWidgetTreeWithItsElements() throws Exception {
        // keys are hidden (empty): a group holds its children under "", a leaf's one value sets its place and size
        ElementNode root = load("{\"\":[[{\"\":\"40\"},{\"\":\"20\"}]]}");
        // The root's list under the empty key holds two objects, so the parsed root carries two
        // child nodes.
        assertEquals(2, root.getChildren().size());

        DynamicRootView rootView = new DynamicRootView(context);
        final List<String> rendered = new ArrayList<>();
        rootView.setRenderListener(new RenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                rendered.add(width + "x" + height);
            }

            @Override
            public void onRenderFail(int code) {
                rendered.add("fail " + code);
            }
        });
        // The root node becomes the group widget. Each child goes through the factory and is added
        // in order, so child index 0 corresponds to the JSON's first leaf, "40".
        DynamicBaseWidget group = new DynamicBaseWidgetImp(context, rootView, root);
        for (ElementNode child : root.getChildren()) {
            group.addChildWidget(DynamicWidgetFactory.createWidget(context, rootView, child));
        }
        rootView.setDynamicBaseWidget(group);
        // Success is reported by hand with no layout pass, which is why the listener is expected
        // to receive "0.0x0.0".
        rootView.onRenderSuccess();

        assertEquals(2, group.getChildCount());
        assertTrue(group.getChildAt(0) instanceof DynamicTextView);
        // Template sizes are dp values scaled by density and truncated to int. At density 1.5, for
        // example, 40 becomes 60 and 20 becomes 30.
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals((int) (40 * density), group.getChildAt(0).getLayoutParams().width);
        assertEquals((int) (20 * density), group.getChildAt(1).getLayoutParams().height);
        assertEquals("0.0x0.0", rendered.get(0));
    }

    @Test
    public void rendererDrawsTheAdsTemplateAndReportsSuccess() throws Exception {
        AdMaterial ad = new AdMaterial();
        ad.setAdTitle("Summer sale");
        DynamicRenderer renderer = new DynamicRenderer(context);
        final List<View> rendered = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // Each setter returns the renderer, so material, code id and listener are configured in
        // one chain.
        renderer.setMaterial(ad).setCodeId("901").setRenderListener(new RenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                rendered.add(view);
                done.countDown();
            }

            @Override
            public void onRenderFail(int code) {
                // Failure also releases the latch so the wait ends promptly; the size check below
                // then tells failure apart from success.
                done.countDown();
            }
        });
        // The loop allows up to 50 rounds of 20 ms, draining the main looper each round so that
        // work posted there can deliver the result.
        renderer.render();
        for (int i = 0; i < 50 && done.getCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the render data (ad, device) is keyed by hidden, so empty, names: the tree is the root element alone
        assertEquals(1, rendered.size());
        // Checked by identity: the view handed to onRenderSuccess must be the renderer's own root
        // view.
        assertTrue(rendered.get(0) == renderer.getRootView());
        assertTrue(renderer.getRootView().getDynamicBaseWidget() instanceof DynamicBaseWidgetImp);
    }

    @Test
    public void brokenTemplateGivesNoTree() throws Exception {
        // Unparseable text must reach the callback as null rather than throwing.
        assertNull(load("not json"));
        assertNull(DynamicWidgetFactory.createWidget(context, new DynamicRootView(context), null));
    }
}
