package app.net.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Image loading contracts of the HTTP stack. */
public final class ImageLib {
    private ImageLib() {
    }

    /** In-memory bitmap cache. */
    public interface ImageCache {
        Bitmap get(String key);

        void put(String key, Bitmap bitmap);

        String getScaled(String key, int width, int height, ImageView.ScaleType scaleType);
    }
}
