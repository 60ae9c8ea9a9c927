/*
 * A touch overlay for choosing and showing a tracking box. Touches are clamped into the draw area
 * (or the view) and build a normalised box from the press point to the finger. On lift, a big
 * enough box is reported through follow() and marked as chosen. The next press first clears the
 * chosen state and the tracker box and calls reFollow(). onDraw paints up to three rectangles, in
 * this order: the dashed area, the user's yellow box and the tracker's green box.
 */
package com.valdelix.gpspro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay for visual tracking. While touch is on, the user drags a box around the target inside
 * the draw area; when the finger lifts, follow(x, y, w, h) reports it in view pixels. Starting a
 * new box after one was chosen first calls reFollow(). The tracker's current box is shown with
 * setFollowRect; cleanView removes both boxes.
 */
public class FollowView extends View {

    /** Boxes smaller than this (px) on either side are taken as a tap and ignored. */
    private static final int MIN_SIZE = 20;

    /**
     * Callbacks from onTouchEvent; either may be skipped when no listener is set.
     */
    public interface OnFollowListener {
        void follow(int x, int y, int width, int height);

        void reFollow();
    }

    private OnFollowListener onFollowListener;
    private boolean isShowDrawRect = false;
    /**
     * Bounds used by clampX/clampY and, when shown, drawn dashed.
     */
    private Rect drawRect;
    private boolean isTouch = false;
    private final Rect userRect = new Rect();
    /**
     * Whether userRect is drawn; cleared by a too-small lift, a cancel, cleanView or a tracker
     * update.
     */
    private boolean hasUserRect = false;
    /**
     * True after a box was reported, until the next press or cleanView; it decides whether a press
     * calls reFollow.
     */
    private boolean isChosen = false;
    private Rect followRect;
    private float downX, downY;
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint userPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint followPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FollowView(Context context) {
        this(context, null);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(3);
        areaPaint.setColor(Color.argb(180, 255, 255, 255));
        areaPaint.setPathEffect(new DashPathEffect(new float[]{20, 12}, 0));
        userPaint.setStyle(Paint.Style.STROKE);
        userPaint.setStrokeWidth(4);
        userPaint.setColor(Color.YELLOW);
        followPaint.setStyle(Paint.Style.STROKE);
        followPaint.setStrokeWidth(5);
        followPaint.setColor(Color.GREEN);
    }

    public void setOnFollowListener(OnFollowListener listener) {
        this.onFollowListener = listener;
    }

    public void setShowDrawRect(boolean show) {
        isShowDrawRect = show;
        invalidate();
    }

    /** The area in which a box may be drawn; null means the whole view. */
    public void setDrawRect(Rect rect) {
        drawRect = rect;
        invalidate();
    }

    public void setTouch(boolean touch) {
        isTouch = touch;
    }

    public void cleanView() {
        hasUserRect = false;
        isChosen = false;
        followRect = null;
        invalidate();
    }

    public void setFollowRect(Rect rect) {
        followRect = rect;
        // Once the tracker reports, its box replaces the one the user drew.
        hasUserRect = false;
        invalidate();
    }

    private float clampX(float x) {
        // With drawRect null, the point is kept within 0..width; otherwise within drawRect's
        // left..right.
        return drawRect == null ? Math.max(0, Math.min(getWidth(), x)) : Math.max(drawRect.left, Math.min(drawRect.right, x));
    }

    private float clampY(float y) {
        return drawRect == null ? Math.max(0, Math.min(getHeight(), y)) : Math.max(drawRect.top, Math.min(drawRect.bottom, y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while touch is off lets the events reach views underneath.
        if (!isTouch) {
            return false;
        }
        float x = clampX(event.getX());
        float y = clampY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first press after a chosen box calls reFollow, and it also removes the
                // old tracker box.
                if (isChosen) {
                    isChosen = false;
                    followRect = null;
                    if (onFollowListener != null) {
                        onFollowListener.reFollow();
                    }
                }
                downX = x;
                downY = y;
                // The box starts empty at the press point and grows with the moves.
                userRect.set((int) x, (int) y, (int) x, (int) y);
                hasUserRect = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // min/max normalise the corners, so dragging up or left also works: a press at
                // (100,100) moving to (60,150) gives left 60, top 100, right 100, bottom 150.
                userRect.set((int) Math.min(downX, x), (int) Math.min(downY, y), (int) Math.max(downX, x), (int) Math.max(downY, y));
                break;
            case MotionEvent.ACTION_UP:
                userRect.set((int) Math.min(downX, x), (int) Math.min(downY, y), (int) Math.max(downX, x), (int) Math.max(downY, y));
                // Both sides must reach 20 px: a 15×40 box hides without a callback and leaves
                // isChosen false.
                if (userRect.width() >= MIN_SIZE && userRect.height() >= MIN_SIZE) {
                    isChosen = true;
                    if (onFollowListener != null) {
                        onFollowListener.follow(userRect.left, userRect.top, userRect.width(), userRect.height());
                    }
                } else {
                    hasUserRect = false;
                }
                break;
            // A cancel hides the box without reporting it, and isChosen stays as it was.
            case MotionEvent.ACTION_CANCEL:
                hasUserRect = false;
                break;
        }
        invalidate();
        // Consumes the whole gesture so the following move and up events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowDrawRect && drawRect != null) {
            canvas.drawRect(drawRect, areaPaint);
        }
        if (hasUserRect) {
            canvas.drawRect(userRect, userPaint);
        }
        // Drawn last, so the tracker box is painted over the other two.
        if (followRect != null) {
            canvas.drawRect(followRect, followPaint);
        }
    }
}
