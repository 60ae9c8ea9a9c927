package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;

/**
 * A two-axis on-screen stick. The knob position is kept as a deflection of -1..1 on each axis
 * (x to the right, y upwards); subclasses turn it into the numbers their protocol needs.
 * <p>
 * By default a finger drives the knob and the knob springs back to the centre when released.
 * setManual(false) leaves the knob to setKnob (gravity control), setCentre(false) keeps it where
 * it was left, setTouch(false) ignores touches. The base is always drawn; showRocker decides
 * whether the knob is; a touch shows it.
 */
public class RockerGroupView extends View {

    public interface OnRockerGroupTouchListener {
        void onTouch(View view, MotionEvent e);
    }

    private OnRockerGroupTouchListener onRockerGroupTouchListener;
    protected volatile float knobX = 0;
    protected volatile float knobY = 0;
    private boolean isCentre = true;
    private boolean isManual = true;
    private boolean isTouch = true;
    private boolean isShowRocker = false;
    private Bitmap background;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    public RockerGroupView(Context context) {
        this(context, null);
    }

    public RockerGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRockerGroupTouchListener(OnRockerGroupTouchListener listener) {
        this.onRockerGroupTouchListener = listener;
    }

    public void setBackgroundId(@DrawableRes int resId) {
        background = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void showRocker(boolean show) {
        isShowRocker = show;
        invalidate();
    }

    /** true: the knob returns to the centre when the finger lifts. */
    public void setCentre(boolean centre) {
        isCentre = centre;
        if (centre) {
            setKnob(0, 0);
        }
    }

    /** true: the finger moves the knob; false: only setKnob does (for example phone tilt). */
    public void setManual(boolean manual) {
        isManual = manual;
    }

    public void setTouch(boolean touch) {
        isTouch = touch;
    }

    /**
     * Places the knob at a deflection of -1..1 on each axis (y upwards). Safe from any thread.
     */
    protected void setKnob(float x, float y) {
        knobX = Math.max(-1f, Math.min(1f, x));
        knobY = Math.max(-1f, Math.min(1f, y));
        postInvalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float knobRadius() {
        return radius() / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouch) {
            return false;
        }
        if (onRockerGroupTouchListener != null) {
            onRockerGroupTouchListener.onTouch(this, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isShowRocker = true;
                // fall through: the knob jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (isManual) {
                    float range = radius() - knobRadius();
                    if (range <= 0) {
                        range = 1;
                    }
                    float dx = (event.getX() - getWidth() / 2f) / range;
                    float dy = (getHeight() / 2f - event.getY()) / range;
                    // The knob stays inside the circle.
                    double len = Math.sqrt(dx * dx + dy * dy);
                    if (len > 1) {
                        dx /= len;
                        dy /= len;
                    }
                    setKnob(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isManual && isCentre) {
                    setKnob(0, 0);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        if (background != null) {
            srcRect.set(0, 0, background.getWidth(), background.getHeight());
            dstRect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawBitmap(background, srcRect, dstRect, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.argb(160, 255, 255, 255));
            canvas.drawCircle(cx, cy, r - 2, paint);
        }
        if (!isShowRocker) {
            return;
        }
        float range = r - knobRadius();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(200, 255, 255, 255));
        canvas.drawCircle(cx + knobX * range, cy - knobY * range, knobRadius(), paint);
    }
}
