/*
 * Draws its image as a circle itself and never calls super.onDraw, so scaleType and ImageView's
 * own drawing have no effect. On each draw, toBitmap turns the current drawable into a bitmap. A
 * shader matrix scales and centres that bitmap so it centre-crops into the largest circle inside
 * the padding, and the circle is filled with it. The optional ring is stroked on top. Border
 * attributes are read only in the attribute constructor.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solraren.tibetandroid.R;

/**
 * An ImageView that shows its drawable centre-cropped into a circle, with an optional ring
 * (attrs border_width, border_color) around it.
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private int mBorderWidth;
    /**
     * The default black applies only when no attributes are read; border width defaults to 0,
     * meaning no ring.
     */
    private int mBorderColor = Color.BLACK;

    public CircleImageView(Context context) {
        // No attributes are read here, so this view has no ring.
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f;
        if (bitmap != null && radius > 0) {
            // Centre-crop: the bitmap's shorter side fills the circle's diameter.
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            // E.g. a radius of 50 with a 200x100 bitmap gives scale max(0.5, 1.0) = 1; the
            // 100-pixel height fills the diameter and the sides are cut off.
            mShaderMatrix.setScale(scale, scale);
            // Shifts the scaled bitmap so its centre meets the circle's centre; in the example, by
            // cx-100 and cy-50.
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
            // CLAMP would repeat edge pixels beyond the bitmap, but the centre-crop scale keeps
            // the circle inside it.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            // The image circle shrinks by the border width so the ring does not cover it; e.g.
            // radius 50 with a 4-pixel border gives 46.
            canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
        }
        if (mBorderWidth > 0 && radius > 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            // A stroke is centred on its path, so a path at 48 paints from 46 to 50, filling the
            // gap and staying inside the view.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    /**
     * A bitmap drawable's own bitmap; any other drawable drawn at its intrinsic size (or the
     * view's); null for no drawable or a recycled bitmap.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null || bitmap.isRecycled() ? null : bitmap;
        }
        // Drawables with no intrinsic size report -1 and are drawn at the view's size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Before layout the view size is 0, so nothing can be drawn and null is returned.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
