/*
 * Positions a bitmap through the image matrix in place(), which runs after every new drawable,
 * every layout and every permitted sensor update. The sensor listener, registered between
 * startSensorialRotation and stopSensorrialRotation, turns each yaw change into a move of
 * mPosition. place() converts that fraction into a horizontal translation and mirrors it on the
 * optional SeekBar. A caller-given matrix or thumbnail mode stops the panning; the image is then
 * placed by that matrix or fitted and centred.
 */
package com.solraren.tibetandroid.frame.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solraren.library.frame.sensor.HLSensorListener;
import com.solraren.library.frame.sensor.HLSensorManager;
import com.solraren.library.frame.sensor.HLSensorTypeEnum;

/**
 * Shows a wide photo at the view's height and pans it sideways as the device turns: turning
 * through PAN_DEGREES runs from one end of the photo to the other. It pans only while sensor
 * control is permitted; a SeekBar, when set, shows where the view is along the photo. The image
 * is always held as a BitmapDrawable.
 */
public class SensorScrollImageView extends ImageView {

    private static final float PAN_DEGREES = 60;

    private final Matrix mMatrix = new Matrix();
    private SeekBar mSeekBar;
    /**
     * False until setSensorControlPermission(true), so a started sensor moves nothing before then.
     */
    private boolean mPermitted;
    private boolean mSmall;
    private Matrix mGivenMatrix;
    /** How far the view has panned along the photo, 0 (left end) to 1 (right end). */
    private float mPosition = 0.5f;
    /**
     * ImageView's constructor may set a drawable before this class's field initializers have run,
     * when mMatrix is still null; place() waits until this flag is set at the end of the
     * constructor.
     */
    private boolean mReady;

    private final HLSensorListener mSensorListener = new HLSensorListener() {
        @Override
        public void OnScrollSensorListener(float pitch, float yaw, float diffPitch, float diffYaw) {
            // Thumbnails and caller-placed images ignore the sensor, and so does every image while
            // permission is off.
            if (mPermitted && !mSmall && mGivenMatrix == null) {
                // A yaw change of 6 degrees moves the position by 0.1 of the photo; the result
                // stays within 0 to 1, so turning further past an end has no effect.
                mPosition = Math.max(0, Math.min(1, mPosition + diffYaw / PAN_DEGREES));
                place();
            }
        }

        @Override
        public void onSensorRawDataListener(SensorEvent sensorEvent) {
        }

        @Override
        public int providerSurfaceOrientation() {
            // The sensor manager asks for the screen rotation; outside an Activity it is taken as
            // 0.
            return getContext() instanceof Activity
                    ? ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation() : 0;
        }
    };

    public SensorScrollImageView(Context context) {
        this(context, null);
    }

    public SensorScrollImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SensorScrollImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the MATRIX scale type makes ImageView draw with the matrix set in place().
        setScaleType(ScaleType.MATRIX);
        mReady = true;
    }

    public void setSeekBar(SeekBar seekBar) {
        mSeekBar = seekBar;
        updateSeekBar();
    }

    /**
     * Shows the photo for panning, from its middle. A non-null matrix places it instead, and then
     * it does not pan.
     */
    public void setImage(Bitmap bitmap, Matrix matrix) {
        mSmall = false;
        mGivenMatrix = matrix;
        // Each new image starts centred, whatever the previous one was panned to.
        mPosition = 0.5f;
        setImageBitmap(bitmap);
    }

    /**
     * Shows a thumbnail that fills the view, cropped, and does not pan; a non-null matrix places
     * it instead.
     */
    public void setImageSmall(Bitmap bitmap, Matrix matrix) {
        mSmall = true;
        mGivenMatrix = matrix;
        mPosition = 0.5f;
        setImageBitmap(bitmap);
    }

    public void setSensorControlPermission(boolean permitted) {
        mPermitted = permitted;
    }

    /**
     * Starts following the sensor; calling it again while started does nothing.
     */
    public void startSensorialRotation() {
        HLSensorManager.getInstance(getContext()).registrySensor(HLSensorTypeEnum.SENSOR_TYPE_SCROLL, mSensorListener);
    }

    /**
     * Stops following the sensor; safe when not started.
     */
    public void stopSensorrialRotation() {
        HLSensorManager.getInstance(getContext()).unregistrySensor(HLSensorTypeEnum.SENSOR_TYPE_SCROLL, mSensorListener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mReady) {
            place();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view's size is first known here, so place() recomputes the scale for it.
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // A recycled bitmap is skipped rather than drawn, since Canvas refuses to draw one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }

    /**
     * Scales the photo to the view's height (thumbnail: to cover the view) and moves it to the
     * pan position.
     */
    private void place() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (mGivenMatrix != null) {
            // A given matrix is used unchanged; the SeekBar is still updated below.
            setImageMatrix(mGivenMatrix);
        } else if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // For a 3000×1000 photo in a 600×400 view, panning mode scales by 0.4 to 1200×400,
            // leaving 600 spare pixels; thumbnail mode takes the larger of 0.2 and 0.4, here also
            // 0.4.
            float scale = mSmall ? Math.max(width / dw, height / dh) : height / dh;
            float spare = dw * scale - width;
            mMatrix.setScale(scale, scale);
            // Panning shifts by a share of the spare width: -300 at position 0.5 and -600 at the
            // right end. A thumbnail, or a photo narrower than the view (negative spare), is
            // centred instead. The vertical term centres a thumbnail that overflows in height and
            // is zero in panning mode.
            mMatrix.postTranslate(spare > 0 && !mSmall ? -spare * mPosition : -spare / 2, (height - dh * scale) / 2);
            setImageMatrix(mMatrix);
        }
        updateSeekBar();
    }

    private void updateSeekBar() {
        if (mSeekBar != null) {
            // With a maximum of 100, position 0.25 gives progress 25.
            mSeekBar.setProgress(Math.round(mPosition * mSeekBar.getMax()));
        }
    }
}
