/*
 * Runs the part of GeckoClient's update pipeline that follows the server check. A check reply is
 * parsed into UpdatePackage objects, which are then routed through download, MD5 check and
 * install, with the download step swapped for FakeDownload, which writes fixed bytes into the
 * package's temporary folder. FakeDownload is given to the pipeline as a class, so it reads its
 * settings from the static fields root, calls and BYTES, and root must be set before an invocation
 * runs. PatchRouteTest reuses parse, md5, routeSteps and these statics, so changes here reach it
 * too.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.adapter.AdapterRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.DataBuffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.model.ComponentModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Response;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.update.tasks.PackageDownloadTask;
import com.bytedance.sdk.openadsdk.preload.pipeline.Invocation;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;
import com.bytedance.sdk.openadsdk.preload.pipeline.RoutingStep;
import com.bytedance.sdk.openadsdk.preload.pipeline.StepDefinition;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FullRouteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The install root that FakeDownload writes under; each test sets it from the temporary folder
     * before invoking.
     */
    static File root;
    /**
     * URLs FakeDownload was asked for; PatchRouteTest clears it and checks that it stays empty.
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * Seventeen bytes, matching the length given in reply.
     */
    static final byte[] BYTES = "package version 4".getBytes(StandardCharsets.UTF_8);

    /**
     * A signum of 1 keeps the digest positive, and %032x pads leading zeros, so the hex string
     * always has 32 characters.
     */
    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * One package for access key AK on channel chan1 at version 4, with a single full-package URL;
     * the md5 parameter lets a test make the check pass or fail.
     */
    static String reply(String md5) {
        return "{\"status\":0,\"data\":{\"universalStrategies\":null,\"packages\":{\"AK\":["
                + "{\"channel\":\"chan1\",\"version\":4,\"groupName\":\"default\",\"fullPackage\":{\"id\":11,\"md5\":\""
                + md5 + "\",\"length\":17,\"urlList\":[\"http://127.0.0.1/full/chan1-4.bin\"]}}]}}}";
    }

    /**
     * Parses through the registry's Gson adapters and returns the package list under "AK".
     */
    static List<UpdatePackage> parse(String reply) {
        Response<ComponentModel> response = AdapterRegistry.getInstance().getAdapters()
                .fromJson(reply, new TypeToken<Response<ComponentModel>>() {}.getType());
        return response.data.getPackages().get("AK");
    }

    // stands for PackageDownloadTask (which stops at its hidden URL separator): the package's bytes
    // land in <channel>/<version>.tmp/res/<file>, as the download would put them
    public static class FakeDownload extends PipelineStep<Pair<Uri, UpdatePackage>, Pair<DataBuffer, UpdatePackage>> {
        @Override
        public Object run(Pipeline<Pair<DataBuffer, UpdatePackage>> pipeline, Pair<Uri, UpdatePackage> input) throws Throwable {
            UpdatePackage pkg = input.second;
            calls.add(input.first.toString());
            // Example: for chan1 version 4 and URL .../chan1-4.bin the file is
            // root/AK/chan1/4.tmp/res/chan1-4.bin, the temporary folder the install step later
            // renames.
            File file = new File(root, pkg.getAccessKey() + "/" + pkg.getChannel() + "/" + pkg.getVersion()
                    + ".tmp/res/" + input.first.getLastPathSegment());
            DataBuffer buffer = BufferFactory.create(RuntimeEnvironment.getApplication(), file, BYTES.length);
            buffer.write(BYTES, 0, BYTES.length);
            // Hands the filled buffer to the next step, which checks its MD5.
            return pipeline.proceed(new Pair<>(buffer, pkg));
        }
    }

    @Test
    public void checkReplyIsParsedIntoPackages() throws Exception {
        // The md5 value does not matter for parsing, so any string works here.
        List<UpdatePackage> packages = parse(reply("abc"));
        assertEquals(1, packages.size());
        assertEquals("chan1", packages.get(0).getChannel());
        assertEquals(4, packages.get(0).getVersion());
        assertEquals(Arrays.asList("http://127.0.0.1/full/chan1-4.bin"), packages.get(0).getFullPackage().getUrlList());
        // lenient booleans: numbers read as booleans
        Map<String, Boolean> flags = AdapterRegistry.getInstance().getAdapters()
                .fromJson("{\"a\":1,\"b\":0,\"c\":true}", new TypeToken<Map<String, Boolean>>() {}.getType());
        // The number 1 reads as true and 0 as false, alongside a real JSON true.
        assertEquals(Boolean.TRUE, flags.get("a"));
        assertEquals(Boolean.FALSE, flags.get("b"));
        assertEquals(Boolean.TRUE, flags.get("c"));
    }

    // GeckoClient's steps after the check, with the steps that stop at hidden strings replaced
    @SuppressWarnings("unchecked")
    static List<StepDefinition> routeSteps(GeckoClient client, UpdateListener listener, Class<?>... replacements) {
        // The nulls leave the arguments before the listener unset; only the steps after the check
        // are used here.
        List<StepDefinition> steps = client.steps(null, null, null, listener);
        // Step 3's first argument is the routing map, whose nodes each hold the steps for one
        // route.
        Map<String, RoutingStep.Node> nodes = (Map<String, RoutingStep.Node>) steps.get(3).args[0];
        for (RoutingStep.Node node : nodes.values()) {
            for (StepDefinition step : node.steps) {
                // Replacements come in pairs, original class then new class, and every match in
                // every node is swapped; an odd-length array would overrun at i + 1.
                for (int i = 0; i < replacements.length; i += 2) {
                    if (step.stepClass == replacements[i]) {
                        step.stepClass = replacements[i + 1];
                    }
                }
            }
        }
        // Steps 2 and 3, the step before the router and the router itself, returned as a view of
        // the list.
        return steps.subList(2, 4);
    }

    static List<StepDefinition> routeSteps(GeckoClient client, UpdateListener listener) {
        return routeSteps(client, listener, PackageDownloadTask.class, FakeDownload.class);
    }

    @Test
    public void fullPackageIsInstalledUnderItsVersionAndAWrongMd5LeavesNoVersionFolder() throws Exception {
        // Set before anything runs, because FakeDownload writes under root.
        root = tmp.getRoot();
        GeckoClient client = new GeckoClient.Builder(RuntimeEnvironment.getApplication()).resRootDir(root)
                .accessKeys(Arrays.asList("AK")).build();
        UpdatePackage good = parse(reply(md5(BYTES))).get(0);
        // The md5 no longer matches BYTES, and the replace renames both the channel and the file
        // in the URL, so the bad package downloads to chan2-4.bin.
        UpdatePackage bad = parse(reply(md5("other".getBytes())).replace("chan1", "chan2")).get(0);
        // The access key is not set by parse; both FakeDownload's path and the install folder
        // AK/... use it.
        good.setAccessKey("AK");
        bad.setAccessKey("AK");
        final List<String> events = new ArrayList<>();
        UpdateListener listener = new UpdateListener() {
            @Override
            public void onUpdateSuccess(String channel, long version) {
                events.add(channel + " " + version);
            }

            @Override
            public void onUpdateFailed(String channel, Throwable e) {
                events.add(channel + " " + e.getClass().getSimpleName());
            }
        };
        try {
            new Invocation<List<UpdatePackage>>(routeSteps(client, listener)).invoke(Arrays.asList(good, bad));
            // invoke must throw because of the bad package; fail raises an AssertionError, which
            // the catch below does not take.
            fail();
        } catch (Invocation.InvocationException expected) {
            // the bad package's failure
        }

        // The good package succeeds first with its version, then the bad one fails with a
        // PackageException.
        assertEquals(Arrays.asList("chan1 4", "chan2 PackageException"), events);
        File installed = new File(root, "AK/chan1/4/res/chan1-4.bin");
        assertArrayEquals(BYTES, Files.readAllBytes(installed.toPath()));
        // After install the temporary folder is gone, renamed into the version folder.
        assertFalse(new File(root, "AK/chan1/4.tmp").exists());
        // A failed MD5 check leaves no version folder for chan2.
        assertFalse(new File(root, "AK/chan2/4").exists());
    }

    @Test
    public void statisticsOfAnUpdateAreRecordedAndReportedOnce() throws Exception {
        // Root is set again, as each test gets its own temporary folder.
        root = tmp.getRoot();
        final List<JSONObject> events = new ArrayList<>();
        GeckoClient client = new GeckoClient.Builder(RuntimeEnvironment.getApplication()).resRootDir(root)
                .accessKeys(Arrays.asList("AK")).statisticCallback((name, data) -> events.add(data)).build();
        UpdatePackage pkg = parse(reply(md5(BYTES))).get(0);
        pkg.setAccessKey("AK");
        // A null listener must be accepted; only the statistics callback is watched.
        new Invocation<List<UpdatePackage>>(routeSteps(client, null)).invoke(Arrays.asList(pkg));

        // one report of the package: downloaded and checked (type 0), then applied (type 2)
        assertEquals(2, events.size());
    }
}
