/*
 * Tests removal of stored package versions kept on disk as a three-level path such as AK/chan1/3,
 * each with an empty res folder that version() creates under a temporary root. The first test
 * expects an asynchronous clean of a channel with one version to keep that version, and a direct
 * removal to delete one version while its sibling stays. The second expects a strategy map naming
 * a channel to make applyStrategies delete that channel's whole folder and leave other channels
 * alone.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.TaskExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CleaningTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File version(String path) {
        File dir = new File(tmp.getRoot(), path);
        new File(dir, "res").mkdirs();
        return dir;
    }

    @Test
    public void aChannelsOnlyVersionStaysAndAnOldVersionIsRemovedUnderItsLocks() throws Exception {
        File only = version("AK/chan1/3");
        FileCleaner.cleanAsync(only.getParent());
        // The empty task is queued behind the clean that cleanAsync submitted, so waiting up to
        // five seconds for it lets that clean finish before the check, provided the executor runs
        // tasks in order.
        TaskExecutor.getInstance().submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertTrue(only.isDirectory());

        File old = version("AK/chan2/1");
        File kept = version("AK/chan2/2");
        // removeVersionDirectory takes the absolute path of one version folder and is expected to
        // return true once that folder is gone.
        assertTrue(FileCleaner.removeVersionDirectory(old.getAbsolutePath()));
        assertFalse(old.exists());
        assertTrue(kept.isDirectory());
    }

    @Test
    public void theServerOrdersAChannelCleaned() {
        File ordered = version("AK/chan1/3");
        File other = version("AK/chan2/3");
        // The map is AK -> {chan1 -> 1}; only chan1 is named, so only its folder (the parent of
        // the version folder) is expected to go.
        Map<String, Map<String, Object>> strategies =
                Collections.singletonMap("AK", Collections.<String, Object>singletonMap("chan1", 1));
        PackageScanner.applyStrategies(RuntimeEnvironment.getApplication(), strategies, tmp.getRoot(), null);
        assertFalse(ordered.getParentFile().exists());
        assertTrue(other.isDirectory());
    }
}
