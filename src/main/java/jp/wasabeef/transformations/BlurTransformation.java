/*
 * Glide transformation that shrinks the source by the sampling factor, then blurs the smaller copy
 * with FastBlur at the given radius. equals, hashCode and the disk cache key are all built from
 * radius and sampling, so instances with the same values share cached results.
 */
package jp.wasabeef.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.internal.FastBlur;

public class BlurTransformation extends BitmapTransformation {

    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private int radius;
    private int sampling;

    /**
     * Uses the default blur radius and sampling.
     */
    public BlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    /**
     * Uses the default sampling.
     *
     * @param radius blur radius
     */
    public BlurTransformation(int radius) {
        this(radius, DEFAULT_SAMPLING);
    }

    /**
     * @param radius   blur radius
     * @param sampling blur sampling ratio
     */
    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transformBitmap(Context context, BitmapPool pool,
                                     Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // sampling divides both sides, so it must be at least 1; an 800x600 source with sampling 4
        // gives a 200x150 bitmap from the pool.
        Bitmap bitmap = pool.get(width / sampling, height / sampling, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling makes the full-size source fit the smaller bitmap; the
        // filter flag smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return FastBlur.blur(bitmap, radius, true);
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The defaults give 737513610 + 25 * 1000 + 1 * 10 = 737538620.
        return 737513610 + radius * 1000 + sampling * 10;
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        // A new field that changes the output must be added here and to equals, or cached blurs
        // made with other settings would be reused.
        messageDigest.update(("jp.wasabeef.glide.transformations.BlurTransformation.1" + radius + sampling).getBytes(CHARSET));
    }
}
