/*
 * Tests FileCleaner.trim on real files in a JUnit temporary folder. Each test writes files of
 * chosen sizes and modification times, hands them over oldest first, and checks which ones were
 * deleted against the byte limit given to the constructor.
 */
package com.bytedance.sdk.openadsdk.cache5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileCleanerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sets the time after writing, because the write itself would refresh it.
     */
    private File file(String name, int size, long mtime) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(mtime);
        return f;
    }

    /** Oldest first: files that share a timestamp are deleted too, until the folder is under the limit. */
    @Test
    public void oldestFirstTrimsFilesSharingATimestamp() throws Exception {
        // Total is 4 + 4 + 14 + 1 = 23 MB against a 20 MB limit. Deleting the first of a and b
        // leaves 19 MB, already under the limit, yet the other file, with the same timestamp, goes
        // too, leaving 15 MB.
        long mb = 1024 * 1024;
        File a = file("a", (int) (4 * mb), 1_000_000L);
        File b = file("b", (int) (4 * mb), 1_000_000L);
        File c = file("c", (int) (14 * mb), 2_000_000L);
        File d = file("d", (int) mb, 3_000_000L);
        FileCleaner cleaner = new FileCleaner(20 * mb, true);
        List<File> files = new ArrayList<>(Arrays.asList(d, c, b, a));
        // Sorted by modification time, since the cleaner takes files in the order given.
        files.sort((x, y) -> Long.compare(x.lastModified(), y.lastModified()));
        cleaner.trim(files);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertTrue(d.exists());
    }

    /** Oldest first with a small limit: files go until the folder is under its own limit. */
    @Test
    public void oldestFirstTrimsDownToTheConfiguredLimit() throws Exception {
        File a = file("a", 600, 1_000L);
        File b = file("b", 600, 2_000L);
        File c = file("c", 600, 3_000L);
        // Here 3 × 600 = 1800 bytes against a 1000-byte limit. Removing a leaves 1200, still over,
        // and removing b leaves 600, so c stays.
        new FileCleaner(1000, true).trim(new ArrayList<>(Arrays.asList(a, b, c)));
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
    }

    /** The folder is left alone while it has room. */
    @Test
    public void folderWithRoomIsKept() throws Exception {
        File a = file("a", 10, 1_000L);
        FileCleaner cleaner = new FileCleaner(1024, true);
        cleaner.trim(new ArrayList<>(Arrays.asList(a)));
        assertTrue(a.exists());
        // The total of one 10-byte file is 10, well under the 1024 limit, so nothing is deleted.
        assertEquals(10, cleaner.getTotalSize(Arrays.asList(a)));
    }
}
