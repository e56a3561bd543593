/*
 * Rotates a bitmap by a fixed angle in degrees through a Matrix; equals, hashCode, toString and
 * the disk cache key all derive from the "rotate" + angle string, so equal angles share cache
 * entries.
 */
package jp.wasabeef.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {

    private float angle = 0;

    public RotateTransformation(Context context, float angle) {
        super();
        this.angle = angle;
    }

    @Override
    protected Bitmap transformBitmap(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap sizes the result to the rotated bounds, so a 400x300 source turned 90
        // degrees comes back 300x400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation &&
                ((RotateTransformation) o).angle == angle;
    }

    @Override
    public int hashCode() {
        return ("rotate" + angle).hashCode();
    }

    @Override
    public String toString() {
        return "rotate" + angle;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For an angle of 90 the key is "rotate90.0".
        messageDigest.update(("rotate" + angle).getBytes(CHARSET));
    }
}
