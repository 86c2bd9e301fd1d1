/*
 * Checks the patch route of the update pipeline: with version 4 installed and a package for
 * version 5 that offers a patch, the patch download and merge steps are swapped for
 * FakePatchDownload and FakeMerge, and the result must be version 5's bytes installed beside an
 * untouched version 4. The patch is a real bsdiff built from V4 to V5, and the package lists a
 * corrupt URL first, so the route has to move on to the second patch URL without falling back to
 * the full package. It reuses FullRouteTest's static root and calls, and clears the lists first
 * because they are static.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.DataBuffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.patch.BsPatchTask;
import com.bytedance.sdk.openadsdk.preload.geckox.patch.PatchDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.update.tasks.PackageDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.BsPatch;
import com.bytedance.sdk.openadsdk.preload.pipeline.Invocation;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatchRouteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final byte[] V4 = "resource package, version 4: a b c d e f".getBytes(StandardCharsets.UTF_8);
    /**
     * V5 differs from V4 in a few bytes, so the diff stays small.
     */
    static final byte[] V5 = "resource package, version 5: a b C d e f g".getBytes(StandardCharsets.UTF_8);
    /**
     * Built in the test before the invocation, since FakePatchDownload reads it while the pipeline
     * runs.
     */
    static byte[] patch;
    static final List<String> patchCalls = new ArrayList<>();

    // stands for patch/PatchDownloadTask (its patch file name is hidden): "corrupt" URLs give other bytes
    public static class FakePatchDownload extends PipelineStep<Pair<Uri, UpdatePackage>, Pair<Buffer, UpdatePackage>> {
        @Override
        public Object run(Pipeline<Pair<Buffer, UpdatePackage>> pipeline, Pair<Uri, UpdatePackage> input) throws Throwable {
            patchCalls.add(input.first.toString());
            // The junk bytes cannot match the patch MD5 in the package, so that download fails its
            // check and the next URL is tried.
            byte[] data = input.first.toString().contains("corrupt") ? "junk".getBytes() : patch;
            // Both attempts write to the same patch.bin under the version 5 temporary folder.
            DataBuffer buffer = BufferFactory.create(RuntimeEnvironment.getApplication(),
                    new File(FullRouteTest.root, "AK/chan1/5.tmp/patch.bin"), data.length);
            buffer.write(data, 0, data.length);
            return pipeline.proceed(new Pair<>(buffer, input.second));
        }
    }

    // stands for BsPatchTask (its dir name and the file name from the URL are hidden): merges the
    // installed file with the patch through BsPatch into <version>.tmp/res/<file>
    public static class FakeMerge extends PipelineStep<Pair<Buffer, UpdatePackage>, Pair<Buffer, UpdatePackage>> {
        @Override
        public Object run(Pipeline<Pair<Buffer, UpdatePackage>> pipeline, Pair<Buffer, UpdatePackage> input) throws Throwable {
            // The file is taken before close, since it is still needed after the buffer is closed.
            File patchFile = input.first.getFile();
            input.first.close();
            UpdatePackage pkg = input.second;
            // Two levels up from 5.tmp/patch.bin is AK/chan1, so with local version 4 this is
            // AK/chan1/4/res/chan1-4.bin.
            File old = new File(patchFile.getParentFile().getParentFile(), pkg.getLocalVersion() + "/res/chan1-4.bin");
            // The merged file goes to AK/chan1/5.tmp/res/chan1-5.bin, where the install step
            // expects package files.
            File dest = new File(patchFile.getParentFile(), "res/chan1-5.bin");
            BsPatch.patch(old, patchFile, dest.getParentFile(), dest.getName());
            // Deleting the patch leaves only res in the temporary folder before it becomes the
            // version folder.
            patchFile.delete();
            // A new buffer over the merged file, sized to its length, goes to the MD5 check
            // against V5.
            return pipeline.proceed(new Pair<>(BufferFactory.create(RuntimeEnvironment.getApplication(), dest, dest.length()), pkg));
        }
    }

    @Test
    public void patchOnTheInstalledVersionGivesTheNewBytesAfterACorruptPatchUrl() throws Exception {
        File root = FullRouteTest.root = tmp.getRoot();
        // Static lists keep entries across tests, so they are emptied before this run.
        FullRouteTest.calls.clear();
        patchCalls.clear();
        File installed = new File(root, "AK/chan1/4/res/chan1-4.bin");
        installed.getParentFile().mkdirs();
        Files.write(installed.toPath(), V4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(V4, V5, out);
        // The patch turns V4 into V5, the same relation the merge step relies on.
        patch = out.toByteArray();

        // The full package's md5 is V5's and the patch's is the diff's; the corrupt patch URL
        // comes first.
        UpdatePackage pkg = FullRouteTest.parse("{\"status\":0,\"data\":{\"packages\":{\"AK\":[{\"channel\":\"chan1\",\"version\":5,"
                + "\"fullPackage\":{\"id\":21,\"md5\":\"" + FullRouteTest.md5(V5) + "\",\"urlList\":[\"http://h/full/chan1-5.bin\"]},"
                + "\"patch\":{\"id\":22,\"md5\":\"" + FullRouteTest.md5(patch) + "\",\"urlList\":"
                + "[\"http://h/patch/corrupt\",\"http://h/patch/chan1-4-5\"]}}]}}}").get(0);
        pkg.setAccessKey("AK");
        // Local version 4 gives the route a base to patch, and FakeMerge uses it to find the
        // installed file.
        pkg.setLocalVersion(4);
        final List<String> events = new ArrayList<>();
        GeckoClient client = new GeckoClient.Builder(RuntimeEnvironment.getApplication()).resRootDir(root)
                .accessKeys(Arrays.asList("AK")).build();
        new Invocation<List<UpdatePackage>>(FullRouteTest.routeSteps(client, new UpdateListener() {
            @Override
            public void onUpdateSuccess(String channel, long version) {
                events.add(channel + " " + version);
            }
        }, PackageDownloadTask.class, FullRouteTest.FakeDownload.class, PatchDownloadTask.class, FakePatchDownload.class,
                BsPatchTask.class, FakeMerge.class)).invoke(Arrays.asList(pkg));

        // Both patch URLs were tried, in listed order.
        assertEquals(Arrays.asList("http://h/patch/corrupt", "http://h/patch/chan1-4-5"), patchCalls);
        // The full package was never downloaded, since the second patch succeeded.
        assertTrue(FullRouteTest.calls.isEmpty());
        assertEquals(Arrays.asList("chan1 5"), events);
        assertArrayEquals(V5, Files.readAllBytes(new File(root, "AK/chan1/5/res/chan1-5.bin").toPath()));
        // Version 4's file is left as it was after the merge.
        assertArrayEquals(V4, Files.readAllBytes(installed.toPath()));
    }
}
