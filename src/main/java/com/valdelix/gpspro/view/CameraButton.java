/*
 * Draws a camera shutter button whose icon follows a capture mode, plus a spinning overlay while
 * time-lapse recording runs. switchMode stores the mode and sets the idle icon, and setRecordState
 * later reads that stored mode to pick its icon, so the mode must be set before the recording
 * state changes. During time-lapse recording an endless ValueAnimator writes an angle into a
 * shared field and invalidates the view. onDraw then paints the decoded overlay bitmap, rotated by
 * that angle, over the icon.
 */
package com.valdelix.gpspro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.gpspro.R;

public class CameraButton extends AppCompatImageButton {

    public enum Mode {
        PHOTO,
        VIDEO,
        TIME_LAPSE_PHOTOGRAPHY,
        ;
    }

    /**
     * Defaults to PHOTO, the mode for which setRecordState changes no icon.
     */
    private Mode mode = Mode.PHOTO;
    private ValueAnimator mValueAnimator;
    private Bitmap mTLPAnimatorBitmap;
    /**
     * Angle in whole degrees from 0 to 360, written by the animator listener and read in onDraw.
     */
    private int mTLPRotation;

    public CameraButton(Context context) {
        super(context);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is drawn first so the rotating overlay lands on top of it.
        super.onDraw(canvas);
        if (mTLPAnimatorBitmap != null) {
            // Centers the overlay in the view; for example, a 120 px wide view and a 40 px wide
            // bitmap give x = 60 - 20 = 40.
            float x = getWidth() / 2.0f - mTLPAnimatorBitmap.getWidth() / 2.0f;
            float y = getHeight() / 2.0f - mTLPAnimatorBitmap.getHeight() / 2.0f;
            BitmapUtils.drawRotateBitmap(canvas, null, mTLPAnimatorBitmap, mTLPRotation, x, y);
        }
    }

    public void switchMode(Mode mode) {
        this.mode = mode;
        switch (mode) {
            case PHOTO:
                setImageResource(R.drawable.ic_camera_photo);
                break;
            case VIDEO:
                setImageResource(R.drawable.ic_camera_video_off);
                break;
            case TIME_LAPSE_PHOTOGRAPHY:
                setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                break;
        }
    }

    public void setRecordState(boolean isRecord) {
        // Any earlier animation and bitmap are torn down first, so every call, whether recording
        // or not, starts with no overlay and no running animator. The bitmap is recycled only
        // after the animator that triggers redraws is gone.
        if(mValueAnimator != null){
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if(mTLPAnimatorBitmap != null){
            mTLPAnimatorBitmap.recycle();
            mTLPAnimatorBitmap = null;
        }
        switch (mode) {
            case PHOTO:
                // PHOTO has no recording icon, so the teardown above is the only effect of this
                // call in that mode.
                break;
            case VIDEO:
                if (isRecord) {
                    setImageResource(R.drawable.ic_camera_video_on);
                } else {
                    setImageResource(R.drawable.ic_camera_video_off);
                }
                break;
            case TIME_LAPSE_PHOTOGRAPHY:
                if (isRecord) {
                    setImageResource(R.drawable.ic_camera_time_lapse_photography_on);
                    mTLPAnimatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_time_lapse_photography_animator);
                    // One turn from 0 to 360 every 5000 ms, repeated until it is cancelled here on
                    // the next call or on detach.
                    mValueAnimator = ValueAnimator.ofInt(0, 360);
                    mValueAnimator.addUpdateListener(animation -> {
                        mTLPRotation = (int) animation.getAnimatedValue();
                        invalidate();
                    });
                    mValueAnimator.setDuration(5000);
                    mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    mValueAnimator.start();
                } else {
                    setImageResource(R.drawable.ic_camera_time_lapse_photography_off);
                }
                break;
        }
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * The endless time-lapse turn runs only while the view is in a window, so a screen left while
     * recording does not keep it alive.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mValueAnimator != null && !mValueAnimator.isStarted()) {
            mValueAnimator.start();
        }
    }

    /**
     * The animator is only cancelled here, not dropped, so reattaching to a window can start it
     * again from 0.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
