/*
 * A Glide bitmap transformation that centre-crops the image to the target size, then redraws it
 * through a shader with rounded corners of a fixed pixel radius. Chosen corners can be kept
 * square. The radius and the corner flags both feed the disk cache key, so differently shaped
 * results are cached separately.
 */
package app.date;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Glide transformation: centre crop, then rounded corners; setCorners names the corners that stay square. */
public class TransformOptions extends BitmapTransformation {
    private final float radius;
    private boolean squareTopLeft, squareTopRight, squareBottomLeft, squareBottomRight;

    /**
     * context is not used; radiusPx is kept as a float for the drawing calls.
     */
    public TransformOptions(Context context, int radiusPx) {
        this.radius = radiusPx;
    }

    /**
     * true keeps that corner square. All four default to false, which rounds every corner. Set the
     * flags before Glide uses the transformation, because the cache key reads them.
     */
    public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        squareTopLeft = topLeft;
        squareTopRight = topRight;
        squareBottomLeft = bottomLeft;
        squareBottomRight = bottomRight;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels one to one; nothing is drawn beyond w by h, so the CLAMP
        // mode never comes into play.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // square corners: fill the quarter over the rounding
        if (squareTopLeft) canvas.drawRect(0, 0, radius, radius, paint);
        // For example, with w=200 and radius=16 this fills x 184..200, y 0..16 with the source's
        // own pixels.
        if (squareTopRight) canvas.drawRect(w - radius, 0, w, radius, paint);
        if (squareBottomLeft) canvas.drawRect(0, h - radius, radius, h, paint);
        if (squareBottomRight) canvas.drawRect(w - radius, h - radius, w, h, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is, for example, "TransformOptions16.0truefalsefalsefalse", so results with
        // a different radius or different corners do not share a cache entry.
        messageDigest.update(("TransformOptions" + radius + squareTopLeft + squareTopRight + squareBottomLeft
                + squareBottomRight).getBytes(StandardCharsets.UTF_8));
    }
}
