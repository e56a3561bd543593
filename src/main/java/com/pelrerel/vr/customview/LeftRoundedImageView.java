/*
 * Draws its image center-cropped into a rectangle whose left corners are rounded and right corners
 * square, with an optional stroke border along the same outline. Each image setter turns its input
 * into a Bitmap and calls updateShader(). That method builds a clamped BitmapShader, sizes the
 * image rect from the view size and border, and has updateShaderMatrix() fit the bitmap into it.
 * onDraw() then fills shapes with that shader instead of letting ImageView draw. Shader work asked
 * for before init() is held in pendingSetup and done once there, and the scale type is fixed at
 * CENTER_CROP.
 */
package com.pelrerel.vr.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.pelrerel.vr.R;

@SuppressLint("AppCompatCustomView")
public class LeftRoundedImageView extends ImageView {

    /**
     * The only scale type accepted; getScaleType() reports it whatever ImageView holds.
     */
    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * imageRect is the area the bitmap is fitted into: the whole view, inset by borderWidth on
     * every side unless borderOverlay is set.
     */
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private Context context;

    private Bitmap bitmap;
    private float outerRadius;
    private float shapeRadius;
    /**
     * Radius of the rounded left corners in pixels. Only the three-argument constructor sets it,
     * so with the one-argument constructor it stays 0 and drawRoundRect draws plain corners.
     */
    private float cornerRadius;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean borderOverlay;
    private ColorFilter colorFilter;

    /**
     * ready turns true in init(); until then updateShader() only sets pendingSetup, and init()
     * replays it once. This covers setters reached during the superclass constructor, before this
     * class's field initializers have created the rects, paints and matrix.
     */
    private boolean ready;
    private boolean pendingSetup;

    /**
     * Builds a closed outline that starts at the top of the right edge, runs up and left along the
     * top, down the left side, right along the bottom and back up. Each flag picks a quadratic
     * curve for that corner or two straight segments meeting at a square corner. Radii are clamped
     * to 0..half the side: for a 100x40 box with radius 30, radiusY becomes 20 and radiusX stays
     * 30, leaving a 40 px straight top edge and no straight vertical run.
     */
    public static Path createRoundRectPath(float left, float top, float right, float bottom, float radiusX, float radiusY, boolean tl, boolean tr, boolean br, boolean bl) {

        Path path = new Path();
        if (radiusX < 0) radiusX = 0;
        if (radiusY < 0) radiusY = 0;
        float width = right - left;
        float height = bottom - top;
        if (radiusX > width / 2) radiusX = width / 2;
        if (radiusY > height / 2) radiusY = height / 2;
        // Every corner, curved or square, uses exactly radiusX across and radiusY down, so corners
        // plus these straight runs always add up to the full width and height.
        float widthMinusCorners = (width - (2 * radiusX));
        float heightMinusCorners = (height - (2 * radiusY));

        path.moveTo(right, top + radiusY);
        if (tr)
            path.rQuadTo(0, -radiusY, -radiusX, -radiusY);
        else {
            path.rLineTo(0, -radiusY);
            path.rLineTo(-radiusX, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (tl)
            path.rQuadTo(-radiusX, 0, -radiusX, radiusY);
        else {
            path.rLineTo(-radiusX, 0);
            path.rLineTo(0, radiusY);
        }
        path.rLineTo(0, heightMinusCorners);

        if (bl)
            path.rQuadTo(0, radiusY, radiusX, radiusY);
        else {
            path.rLineTo(0, radiusY);
            path.rLineTo(radiusX, 0);
        }

        path.rLineTo(widthMinusCorners, 0);
        if (br)
            path.rQuadTo(radiusX, 0, radiusX, -radiusY);
        else {
            path.rLineTo(radiusX, 0);
            path.rLineTo(0, -radiusY);
        }

        path.rLineTo(0, -heightMinusCorners);
        path.close();
        return path;
    }

    /**
     * A ColorDrawable, or a drawable with no intrinsic size, is drawn onto a 2x2 bitmap, which the
     * CLAMP shader stretches. Returns null when allocation fails, and updateShader() then leaves
     * the previous shader on bitmapPaint.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's bitmap is used as it is, without being drawn into a new bitmap.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw(); they make the drawable fill the new bitmap, which
            // is 2x2 in the fallback case.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    private void init() {
        // Calls super directly because this class's setScaleType() override only validates and
        // never forwards to ImageView.
        super.setScaleType(defaultScaleType);
        ready = true;

        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        // With no image the previous shader and geometry stay; the next image setter or size
        // change runs this again.
        if (bitmap == null) {
            return;
        }

        // CLAMP extends the edge pixels into any drawn area the scaled bitmap does not reach.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Uses the current size, which is 0x0 before layout; onSizeChanged() runs this again once
        // the real size is known.
        viewRect.set(0, 0, getWidth(), getHeight());
        outerRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        imageRect.set(viewRect);
        if (!borderOverlay) {
            // Without overlay the image shrinks by the full border width on each side, so a
            // 200x100 view with a 10 px border fits the bitmap into 180x80.
            imageRect.inset(borderWidth, borderWidth);
        }
        shapeRadius = Math.min(imageRect.height() / 2, imageRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        // Scale the bitmap so it covers the image rect, then center it

        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying instead of dividing. A relatively wider
        // bitmap is scaled to the rect's height and centered horizontally; otherwise it is scaled
        // to the width and centered vertically. A 200x100 bitmap in a 100x100 rect gives scale 1
        // and dx -50.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The offsets are rounded by adding 0.5 and casting, and the cast truncates toward zero,
        // so dx -50 becomes -49. The rect's left and top are then added.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageRect.left, (int) (dy + 0.5f) + imageRect.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw() is never called, so ImageView does not draw the drawable itself; with no
        // drawable nothing is drawn.
        if (getDrawable() == null) {
            return;
        }
        Rect destRect;
        // The stroke is centered on its path, so pulling the outline in by half the border keeps
        // the whole stroke inside the view: a 10 px border on a 200x100 view gives bounds (5, 5,
        // 195, 95).
        if (borderWidth != 0) {
            destRect = new Rect(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
        } else {
            destRect = new Rect(0, 0, getWidth(), getHeight());

        }

        // Filling the right half again with the same shader paints over the round rect's right
        // corners, so only the left corners stay rounded.
        Rect rightHalfRect = new Rect(getWidth() / 2, 0, getWidth(), getHeight());
        RectF roundRect = new RectF(destRect); // bound of rounded rect
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, bitmapPaint);
        canvas.drawRect(rightHalfRect, bitmapPaint);
        if (borderWidth != 0) {
            // The flags round top-left and bottom-left only, matching the filled shape.
            canvas.drawPath(createRoundRectPath(destRect.left, destRect.top, destRect.right, destRect.bottom, cornerRadius, cornerRadius, true, false, false, true), borderPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader geometry depends on the view size, so it is rebuilt on every size change.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint color changes, so a redraw is enough and the shader is not rebuilt.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(@ColorRes int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference, so an equal but distinct filter object is still applied.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        // The filter goes on bitmapPaint, the paint onDraw() fills with; ImageView's own color
        // filter is not set.
        bitmapPaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Reads the drawable back from ImageView after super has loaded the resource;
        // setImageURI() does the same for the URI.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    public LeftRoundedImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LeftRoundedImageView(Context context, AttributeSet attrs) {
        // The three-argument constructor already stores context and calls init().
        this(context, attrs, 0);
        this.context = context;
    }

    public LeftRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeftRoundedImageView, defStyle, 0);

        borderWidth = typedArray.getDimensionPixelSize(R.styleable.LeftRoundedImageView_border_width, 0);
        borderColor = typedArray.getColor(R.styleable.LeftRoundedImageView_border_color, Color.BLACK);
        borderOverlay = typedArray.getBoolean(R.styleable.LeftRoundedImageView_border_overlay, false);
        // Read after the superclass constructor, so an image set during it has only set
        // pendingSetup; init() below then builds the shader with these border values.
        cornerRadius = typedArray.getDimension(R.styleable.LeftRoundedImageView_corner_radius, this.getResources().getDimension(R.dimen.default_corner_radius));
        typedArray.recycle();

        this.context = context;

        init();
    }
}
