/*
 * Base for Glide bitmap transformations: transform checks the requested size, resolves
 * Target.SIZE_ORIGINAL to the source bitmap's own width or height, and passes the pool and sizes
 * to the subclass's transformBitmap. It returns the original resource when the subclass hands back
 * the same bitmap, and otherwise wraps the new bitmap so Glide can return it to the pool.
 */
package jp.wasabeef.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

/**
 * An {@link Transformation} which works with {@link Bitmap}s and re-uses
 * {@link Bitmap}s from a {@link BitmapPool}.
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth,
                                            int outHeight) {
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // For example, a SIZE_ORIGINAL width on a 640x480 source gives targetWidth 640.
        int targetWidth = outWidth == Target.SIZE_ORIGINAL ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == Target.SIZE_ORIGINAL ? toTransform.getHeight() : outHeight;

        Bitmap transformed =
                transformBitmap(context.getApplicationContext(), bitmapPool, toTransform, targetWidth, targetHeight);

        final Resource<Bitmap> result;
        // Reusing the incoming resource keeps the unchanged bitmap from being placed in a second
        // resource alongside the one already holding it.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, bitmapPool);
        }

        return result;
    }

    protected abstract Bitmap transformBitmap(Context context, BitmapPool pool,
                                              Bitmap toTransform, int outWidth, int outHeight);
}
