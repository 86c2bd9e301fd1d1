/*
 * Routes an UpdatePackage into one of two configured nodes and runs that node's steps in a branch
 * of the same invocation. The branch keeps this step's key and shares the recorded inputs and
 * outputs, so its steps can resolve what earlier steps recorded.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.pipeline.Invocation;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.RoutingStep;

import java.util.Map;

/**
 * Sends a package down the "patch" node when the server offers a patch from an installed version,
 * else down the "full" node.
 */
public class PackageRouteTask extends RoutingStep<UpdatePackage, Object> {
    public static final String FULL = "full";
    public static final String PATCH = "patch";

    @Override
    public Object run(Pipeline<Object> pipeline, UpdatePackage input) throws Throwable {
        Map<String, Node> nodes = getNodes();
        // The patch route needs all three: a patch, an installed version above 0 and a configured
        // "patch" node. For example, a package with a patch but local version 0 goes to "full".
        Node node = input.getPatch() != null && input.getLocalVersion() > 0 && nodes.containsKey(PATCH)
                ? nodes.get(PATCH) : nodes.get(FULL);
        Object result;
        try {
            result = ((Invocation<Object>) pipeline).branch(node.steps, getKey()).invoke(input);
        } catch (Invocation.InvocationException e) {
            // Rethrows the failing step's own error rather than the wrapper.
            throw e.getCause();
        }
        // If the node ends the run, the branch's result is returned as is; otherwise it is handed
        // to the step after this one.
        return hasFinalStep(node.steps) ? result : pipeline.proceed(result);
    }
}
