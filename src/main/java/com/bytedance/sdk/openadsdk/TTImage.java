/*
 * Immutable ad image holding its size and URL; isValid accepts it only with positive sizes and a
 * non-empty URL.
 */
package com.bytedance.sdk.openadsdk;

/** An ad image: size and URL. */
public class TTImage {
    private final int height;
    private final int width;
    private final String imageUrl;

    /**
     * Height comes before width in the arguments.
     */
    public TTImage(int height, int width, String url) {
        this.height = height;
        this.width = width;
        this.imageUrl = url;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return height > 0 && width > 0 && imageUrl != null && imageUrl.length() > 0;
    }
}
