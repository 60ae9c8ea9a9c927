/*
 * Draws a ring and, inside it, an arrow rotated by the heading. Everything is painted grey when
 * the view is disabled.
 */
package com.valdelix.gpspro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass rose of the GPS screen: a ring with an arrow that points to the given heading in
 * degrees (0 = up, clockwise).
 */
public class AngleView extends View {

    /**
     * Degrees; canvas rotation is clockwise for positive values, so 90 points right.
     */
    private int orientation = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public AngleView(Context context) {
        this(context, null);
    }

    public AngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 3 px inset keeps the 3 px stroke inside the view: a 100×80 view gives r = 40 - 3 =
        // 37.
        float r = Math.min(cx, cy) - 3;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        // Saving and restoring keeps the rotation from affecting anything drawn after the arrow.
        canvas.save();
        canvas.rotate(orientation, cx, cy);
        arrow.reset();
        // The tip lies 0.8r above centre, the rear corners 0.4r below and 0.3r to each side, and
        // the notch 0.2r below.
        arrow.moveTo(cx, cy - r * 0.8f);
        arrow.lineTo(cx - r * 0.3f, cy + r * 0.4f);
        arrow.lineTo(cx, cy + r * 0.2f);
        arrow.lineTo(cx + r * 0.3f, cy + r * 0.4f);
        arrow.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isEnabled() ? Color.rgb(255, 80, 60) : Color.GRAY);
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }
}
