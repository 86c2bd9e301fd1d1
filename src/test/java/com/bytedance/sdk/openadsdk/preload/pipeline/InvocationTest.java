/*
 * Tests Invocation running a chain of three steps: UpdatePackageTask, then FullPackageLoader, then
 * FakeDownload, which the chain reaches through pipeline.proceed. FakeDownload writes each URL it
 * gets into the shared static calls list and throws for chosen URLs, so the tests can see which
 * URLs the loader tried and in what order. Listeners attached to the loader or the download step
 * gather retry, error, success and failure events. Each test clears calls first, because the list
 * outlives a single test.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.adapter.AdapterRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.DownloadException;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.task.FullPackageLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.task.UpdatePackageTask;
import com.bytedance.sdk.openadsdk.preload.pipeline.error.AggregateException;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvocationTest {
    /**
     * Static because the steps are given only as classes, so the test cannot hand a FakeDownload
     * instance a list of its own.
     */
    static final List<String> calls = new ArrayList<>();

    // stands for the download: fails on URLs holding "bad", with a retryable error unless "fatal"
    public static class FakeDownload extends PipelineStep<Pair<Uri, UpdatePackage>, String> {
        @Override
        public Object run(Pipeline<String> pipeline, Pair<Uri, UpdatePackage> input) throws Throwable {
            String url = input.first.toString();
            calls.add(url);
            // An IllegalStateException is not a DownloadException; the second test expects such an
            // error to stop the loader from trying the package's other URLs.
            if (url.contains("fatal")) throw new IllegalStateException("fatal");
            if (url.contains("bad")) throw new DownloadException("bad " + url, null);
            // proceed hands the URL on; as the last step, its value is what the invocation returns
            // for this item.
            return pipeline.proceed(url);
        }
    }

    static UpdatePackage pkg(String channel, String... urls) {
        String json = "{\"channel\":\"" + channel + "\",\"version\":2,\"fullPackage\":{\"urlList\":"
                + AdapterRegistry.getInstance().getAdapters().toJson(Arrays.asList(urls)) + "}}";
        return AdapterRegistry.getInstance().getAdapters().fromJson(json, UpdatePackage.class);
    }

    /**
     * The first listener goes on the loader step and the second on the download step; either may
     * be null when a test does not watch that step.
     */
    static List<StepDefinition> steps(PipelineListener loaderListener, PipelineListener downloadListener) {
        return Arrays.asList(
                StepDefinition.StepDefinitionBuilder.builder().stepClass(UpdatePackageTask.class).build(),
                StepDefinition.StepDefinitionBuilder.builder().stepClass(FullPackageLoader.class).listener(loaderListener).build(),
                StepDefinition.StepDefinitionBuilder.builder().stepClass(FakeDownload.class).listener(downloadListener).build());
    }

    @Test
    public void stepsRunInOrderAndTheLoaderRetriesTheNextUrl() throws Exception {
        calls.clear();
        final List<String> events = new ArrayList<>();
        PipelineListener listener = new PipelineListener() {
            @Override
            public <T> void onRetry(Pipeline<T> pipeline, PipelineStep step) {
                // getInput(FullPackageLoader.class) gives the pair the loader produced, so the
                // recorded URL is the one about to be downloaded.
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                events.add("retry " + pair.first);
            }

            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
                events.add("error " + th.getMessage());
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                events.add("success");
            }
        };
        Object result = new Invocation<List<UpdatePackage>>(steps(null, listener))
                .invoke(Arrays.asList(pkg("c", "http://h/bad", "http://h/good")));

        // The first URL throws a retryable DownloadException, so the loader moves on to the second
        // URL of the same package.
        assertEquals(Arrays.asList("http://h/bad", "http://h/good"), calls);
        // The expected order shows onRetry firing before every attempt, the first one included,
        // and onError carrying the exception message, which is "bad " followed by the URL.
        assertEquals(Arrays.asList("retry http://h/bad", "error bad http://h/bad", "retry http://h/good", "success"), events);
        // The result holds what the last step passed to proceed; only the good URL got that far.
        assertEquals(Arrays.asList("http://h/good"), result);
    }

    @Test
    public void failuresAreNotRetriedUnlessRetryableAndEachItemRunsOnItsOwn() throws Exception {
        calls.clear();
        final List<String> failures = new ArrayList<>();
        PipelineListener listener = new PipelineListener() {
            @Override
            public <T> void onFailure(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
                failures.add(th.getMessage());
            }
        };
        try {
            // Each package runs on its own: c succeeds though a and b fail, and their failures are
            // gathered into an AggregateException that comes out as the cause of an
            // InvocationException.
            new Invocation<List<UpdatePackage>>(steps(listener, null)).invoke(Arrays.asList(
                    pkg("a", "http://h/fatal", "http://h/ok"),   // not retryable: the second URL is not tried
                    pkg("b", "http://h/bad1", "http://h/bad2"), // retryable, but no URL is left
                    pkg("c", "http://h/fine")));
            fail();
        } catch (Invocation.InvocationException e) {
            assertTrue(e.getCause() instanceof AggregateException);
        }
        // a reaches the download once (fatal stops it), b reaches it twice (both URLs bad), and c
        // once.
        assertEquals(Arrays.asList("http://h/fatal", "http://h/bad1", "http://h/bad2", "http://h/fine"), calls);
        // One failure per failed package reaches the loader's onFailure, and for b it is the error
        // of its last URL, bad2, not bad1.
        assertEquals(Arrays.asList("fatal", "bad http://h/bad2"), failures);
    }
}
