/*
 * Holds decoded bitmaps in memory in an LruCache whose budget is one sixteenth of the VM's maximum
 * heap, with each entry weighed by its pixel byte count. Reads and writes catch and log any
 * Throwable, so a failed get returns null instead of throwing, and getScaled always returns null.
 */
package app.net.request;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import app.net.http.HttpLog;

public class BitmapMemoryCache implements ImageLib.ImageCache {
    public LruCache<String, Bitmap> lruCache;

    public BitmapMemoryCache() {
        int maxMemory = Long.valueOf(Runtime.getRuntime().maxMemory()).intValue();
        // Budget in bytes, for example a 256 MB max heap gives a 16 MB cache.
        int cacheSize = maxMemory / 16;
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Row bytes times height gives the bitmap's pixel buffer size in bytes, the same
                // unit as cacheSize, so eviction starts once the stored pixels exceed the budget.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        Bitmap value = null;
        try {
            value = lruCache.get(key);
        } catch (Throwable e) {
            HttpLog.error(e, "", new Object[0]);
        }
        return value;
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        // Empty keys and null bitmaps are dropped without logging.
        if (!TextUtils.isEmpty(key)) {
            if (bitmap != null) {
                try {
                    lruCache.put(key, bitmap);
                } catch (Throwable e) {
                    HttpLog.error(e, "", new Object[0]);
                }
            }
        }
    }

    @Override
    public String getScaled(String key, int width, int height, ImageView.ScaleType scaleType) {
        return null;
    }
}
