package com.bytedance.sdk.openadsdk.cache2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    /**
     * Bytes put under a URL's key come back from the memory side; the folder name is a hidden string, so the disk
     * side stops there (ResourceCache.createCacheDir gets "").
     */
    @Test
    public void bytesPutUnderUrlKeyComeBack() {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        ResourceCache cache = ResourceCache.getInstance();
        String key = cache.getCacheKey("http://127.0.0.1/a.png", 0, 0, null);
        assertEquals(key, cache.getCacheKey("http://127.0.0.1/a.png", 10, 10, null));
        byte[] png = {1, 2, 3, 4};
        cache.put(key, png);
        assertArrayEquals(png, cache.get(key).data);
        assertNull(cache.get(""));
    }
}
