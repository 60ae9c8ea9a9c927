/*
 * Turns vertical drags into one of 21 clamped positions and draws a round thumb over a rounded
 * track at that position. onTouchEvent maps the finger's height to a position, setPosition clamps
 * and stores it and, only when it changes, notifies the listener and redraws, and onDraw reads the
 * same position back with the mirror formula. Lifting or cancelling the touch always sends it back
 * to the centre.
 */
package com.valdelix.gpspro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical spring stick for the camera tilt: 21 positions, 0 at the bottom, 20 at the top and the
 * centre 10 at rest. It springs back to 10 when released. The listener hears every change of
 * position together with the position in percent (0..100).
 */
public class VRocker extends View {

    public static final int MAX_POSITION = 20;
    public static final int CENTRE_POSITION = 10;

    public interface onProgressChangedListener {
        void onProgressChanged(int position, int progress);
    }

    private onProgressChangedListener listener;
    private int position = CENTRE_POSITION;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public VRocker(Context context) {
        this(context, null);
    }

    public VRocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Clamping to 0..MAX_POSITION means a finger above or below the travel still yields 20 or 0.
     * The percent is position * 5, so position 10 gives 50, and a repeat of the same position is
     * not reported.
     */
    private void setPosition(int newPosition) {
        newPosition = Math.max(0, Math.min(MAX_POSITION, newPosition));
        if (newPosition != position) {
            position = newPosition;
            if (listener != null) {
                listener.onProgressChanged(position, position * 100 / MAX_POSITION);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The thumb's diameter equals the width, so its centre travels h - w, and the
                // floor of 1 avoids dividing by zero in a square or wide view. Example: w 60, h
                // 260 and y 130 give fromBottom 100 over 200, so position 10.
                float usable = Math.max(1, getHeight() - getWidth());
                float fromBottom = getHeight() - getWidth() / 2f - event.getY();
                setPosition(Math.round(fromBottom / usable * MAX_POSITION));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPosition(CENTRE_POSITION);
                break;
        }
        // Consuming every event, DOWN included, keeps MOVE and UP coming, so the release can
        // re-centre the stick.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        paint.setColor(Color.argb(120, 0, 0, 0));
        track.set(w / 3, 0, w * 2 / 3, h);
        canvas.drawRoundRect(track, w / 6, w / 6, paint);
        float usable = Math.max(1, h - w);
        // This is the same mapping as the touch code: position 0 puts the centre w/2 above the
        // bottom, and 20 puts it w/2 below the top.
        float cy = h - w / 2 - usable * position / MAX_POSITION;
        paint.setColor(Color.argb(220, 255, 255, 255));
        canvas.drawCircle(w / 2, cy, w / 2 - 2, paint);
    }
}
