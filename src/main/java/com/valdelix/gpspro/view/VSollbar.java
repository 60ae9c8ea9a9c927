/*
 * Maps a vertical drag to a signed progress and a direction level, and draws a thumb on a track at
 * that progress. onTouchEvent computes the value, setProgress stores it, redraws and notifies, and
 * onDraw uses the inverse formula so the thumb follows the finger. Release or cancel always
 * returns it to 0.
 */
package com.valdelix.gpspro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical gimbal lever. The thumb rests in the middle; dragging it reports a progress from -100
 * (bottom) to 100 (top) and a level: 1 while it is above the middle (tilt up), 2 below (tilt
 * down). Letting go springs it back to the middle and reports progress 0, level 0.
 */
public class VSollbar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private onProgressChangedListener listener;

    public VSollbar(Context context) {
        this(context, null);
    }

    public VSollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x80FFFFFF);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float thumb = w;
        rect.set(w / 3f, thumb / 2f, w * 2f / 3f, h - thumb / 2f);
        canvas.drawRoundRect(rect, w / 6f, w / 6f, trackPaint);
        // This is the inverse of the touch formula: progress 50 in a 60 by 260 view puts the
        // centre at 130 - 50 = 80.
        float cy = h / 2f - progress / 100f * (h - thumb) / 2f;
        canvas.drawCircle(w / 2f, cy, thumb / 2f, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // The thumb's diameter equals the width, so its centre moves half of h - w each
                // way from the middle. Example: w 60 and h 260 give half 100; y 80 then gives
                // progress 50 with level 1, and y 230 gives -100 after clamping.
                float half = Math.max(1f, (getHeight() - getWidth()) / 2f);
                int p = Math.round((getHeight() / 2f - event.getY()) / half * 100);
                setProgress(Math.max(-100, Math.min(100, p)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(0);
                return true;
        }
        // Actions other than down, move, up and cancel fall through to the stock handling.
        return super.onTouchEvent(event);
    }

    private void setProgress(int p) {
        progress = p;
        invalidate();
        // Notifies on every call, even when the value has not changed, so each move event reaches
        // the listener.
        if (listener != null) {
            listener.onProgressChanged(p, p > 0 ? 1 : (p < 0 ? 2 : 0));
        }
    }

    public interface onProgressChangedListener {
        void onProgressChanged(int progress, int level);
    }
}
