package com.bytedance.sdk.openadsdk.cache3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    /** An entry put under a business type is returned for that type only (memory side, before the store's SQL). */
    @Test
    public void entryIsKeptPerBusinessType() {
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        cache.putEntry(new CacheEntry("k", "v", 5, 1, "x"));
        assertEquals("v", cache.getEntry("k", 1).value);
        assertNull(cache.getEntry("k", 0));
        assertNull(cache.getEntry("", 1));
    }
}
