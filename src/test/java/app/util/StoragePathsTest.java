package app.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {
    /** With the external storage unmounted the path helpers give no sdcard path instead of failing. */
    @Test
    public void unmountedStorageGivesNoSdcardPath() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(FileUtils.getExternalStorageDirPath());
        assertNotNull(StoragePaths.appDir);
    }
}
