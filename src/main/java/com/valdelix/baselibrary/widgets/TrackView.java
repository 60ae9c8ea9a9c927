package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn-track flight: the user draws a path with a finger; after the finger lifts, the view flies
 * along the path at a steady pace and gives the stick values of the current heading through
 * getXV/getYV (0..max, centre max/2; right and up are max). When the end is reached, or while
 * nothing is drawn, both axes are at the centre.
 */
public class TrackView extends View {

    /** Path length covered per step, in pixels. */
    private static final float STEP_PX = 12f;
    private static final long STEP_MS = 40;
    /** Share of the full stick throw used while following the path. */
    private static final float THROW = 0.5f;

    private int maxX = 255;
    private int maxY = 255;
    private volatile float dirX = 0;
    private volatile float dirY = 0;
    private final List<PointF> points = new ArrayList<>();
    private int segment = 0;
    private float segmentDone = 0;
    private PointF plane;
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint planePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (step()) {
                postDelayed(this, STEP_MS);
            }
            invalidate();
        }
    };

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(6);
        pathPaint.setColor(Color.argb(200, 255, 255, 255));
        planePaint.setColor(Color.argb(230, 255, 200, 0));
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getXV() {
        return (int) ((dirX * THROW + 1f) * maxX / 2f);
    }

    public int getYV() {
        return (int) ((dirY * THROW + 1f) * maxY / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(stepRunnable);
                points.clear();
                setDirection(0, 0);
                plane = null;
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                PointF last = points.get(points.size() - 1);
                // Very short moves are skipped so that the headings stay smooth.
                if (Math.hypot(event.getX() - last.x, event.getY() - last.y) >= STEP_PX) {
                    points.add(new PointF(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                segment = 0;
                segmentDone = 0;
                if (points.size() > 1) {
                    plane = new PointF(points.get(0).x, points.get(0).y);
                    post(stepRunnable);
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Moves one step along the path. Returns false when the end is reached (sticks centred).
     */
    private boolean step() {
        float left = STEP_PX;
        while (segment < points.size() - 1) {
            PointF a = points.get(segment);
            PointF b = points.get(segment + 1);
            float len = (float) Math.hypot(b.x - a.x, b.y - a.y);
            if (len > 0) {
                // Screen y grows downwards; the stick's y is upwards.
                setDirection((b.x - a.x) / len, (a.y - b.y) / len);
            }
            if (segmentDone + left < len) {
                segmentDone += left;
                plane = new PointF(a.x + (b.x - a.x) * segmentDone / len, a.y + (b.y - a.y) * segmentDone / len);
                return true;
            }
            left -= len - segmentDone;
            segmentDone = 0;
            segment++;
        }
        setDirection(0, 0);
        points.clear();
        plane = null;
        return false;
    }

    private void setDirection(float x, float y) {
        dirX = x;
        dirY = y;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() > 1) {
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            canvas.drawPath(path, pathPaint);
        }
        if (plane != null) {
            canvas.drawCircle(plane.x, plane.y, 14, planePaint);
        }
    }
}
