/*
 * Checks CacheCleaner.trimFiles with the second constructor argument, a file-count limit, set at
 * and then below the number of files present.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheCleanerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Over the file-count limit, the oldest files go until the count fits; under it nothing goes. */
    @Test
    public void trimsOldestFilesDownToTheCountLimit() throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            files.add(tmp.newFile("f" + i));
        }
        // Five files at a limit of 5 fit exactly, so every one survives. A copy of the list is
        // passed on each call, so `files` keeps all five entries for the checks that follow.
        new CacheCleaner(Integer.MAX_VALUE, 5).trimFiles(new ArrayList<>(files));
        for (File f : files) {
            assertTrue(f.exists());
        }
        // At a limit of 3, 5 - 3 = 2 files must go. f0 and f1 were created first, so they are the
        // oldest and are the ones expected to be deleted.
        new CacheCleaner(Integer.MAX_VALUE, 3).trimFiles(new ArrayList<>(files));
        assertFalse(files.get(0).exists());
        assertFalse(files.get(1).exists());
        assertTrue(files.get(2).exists());
        // Counting the folder itself, rather than the list, also shows that no extra file was left
        // behind or created.
        assertEquals(3, tmp.getRoot().listFiles().length);
    }
}
