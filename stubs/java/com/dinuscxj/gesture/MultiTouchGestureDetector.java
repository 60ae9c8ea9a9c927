// Replaces com.dinuscxj.gesture.MultiTouchGestureDetector (not served): a small two-finger pinch
// and drag detector with only the members the app calls.
package com.dinuscxj.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns touch events into scale and move steps. With two or more fingers down, each move event
 * reports the change of the fingers' spread since the previous event as getScale() (1 = no change)
 * to onScale, and the shift of the fingers' centre as getMoveX()/getMoveY() (pixels) to onMove.
 * With one finger only onMove is reported.
 */
public class MultiTouchGestureDetector {

    public interface OnMultiTouchGestureListener {
        void onScale(MultiTouchGestureDetector detector);

        void onMove(MultiTouchGestureDetector detector);
    }

    public static class SimpleOnMultiTouchGestureListener implements OnMultiTouchGestureListener {
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
        }

        @Override
        public void onMove(MultiTouchGestureDetector detector) {
        }
    }

    private final OnMultiTouchGestureListener listener;
    private float scale = 1f;
    private float moveX;
    private float moveY;
    private float lastSpan = -1;
    private float lastFocusX;
    private float lastFocusY;
    private boolean hasFocus = false;

    public MultiTouchGestureDetector(Context context, OnMultiTouchGestureListener listener) {
        this.listener = listener;
    }

    public float getScale() {
        return scale;
    }

    public float getMoveX() {
        return moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            hasFocus = false;
            lastSpan = -1;
            return true;
        }
        // The finger going up is not counted any more.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            span += Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
        }
        span = count > 1 ? span / count : -1;

        if (action == MotionEvent.ACTION_MOVE && hasFocus) {
            if (span > 0 && lastSpan > 0) {
                scale = span / lastSpan;
                if (listener != null) listener.onScale(this);
            }
            moveX = focusX - lastFocusX;
            moveY = focusY - lastFocusY;
            if (listener != null) listener.onMove(this);
        }
        // A finger going down or up starts a new reference, so the step does not jump.
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
        hasFocus = true;
        return true;
    }
}
