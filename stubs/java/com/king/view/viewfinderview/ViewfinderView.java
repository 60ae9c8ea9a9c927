// Replaces com.king.view.viewfinderview.ViewfinderView (the viewfinderview library, not served), the scan
// overlay that zxing-lite 3.2.0's BarcodeCameraScanActivity finds by R.id.viewfinderView. Only the members the
// app calls: setViewfinderStyle(int), setLaserStyle(LaserStyle), showResultPoints(List<Point>).
// Style 0 dims the area around a centred square frame; any other style scans the whole view without a frame.
// The laser line sweeps down the scan area until result points are shown; then the points are drawn instead.
package com.king.view.viewfinderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewfinderView extends View {

    private static final long LASER_FRAME_DELAY = 20L;
    private static final int LASER_STEP = 6;

    /**
     * Only LINE is defined in this stub; the library's LaserStyle also offers other styles, such
     * as NONE.
     */
    public enum LaserStyle {
        LINE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final List<Point> resultPoints = new ArrayList<>();
    private int viewfinderStyle = 0;
    private LaserStyle laserStyle = LaserStyle.LINE;
    private int laserY = -1;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Ignores attrs apart from passing them to View, unlike the library's ViewfinderView, which
     * reads its styled attributes (frame, laser and mask settings) from them.
     */
    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewfinderStyle(int viewfinderStyle) {
        this.viewfinderStyle = viewfinderStyle;
        invalidate();
    }

    public void setLaserStyle(LaserStyle laserStyle) {
        this.laserStyle = laserStyle;
        invalidate();
    }

    public void showResultPoints(List<Point> points) {
        resultPoints.clear();
        if (points != null) {
            resultPoints.addAll(points);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (viewfinderStyle == 0) {
            int size = Math.min(width, height) * 5 / 8;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            frame.set(left, top, left + size, top + size);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x60000000);
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
            canvas.drawRect(0, frame.bottom, width, height, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        } else {
            frame.set(0, 0, width, height);
        }

        if (!resultPoints.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GREEN);
            for (Point point : resultPoints) {
                canvas.drawCircle(point.x, point.y, 16f, paint);
            }
            return;
        }

        if (laserStyle == LaserStyle.LINE) {
            if (laserY < frame.top || laserY > frame.bottom) {
                laserY = frame.top;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1FA3FF);
            canvas.drawRect(frame.left, laserY, frame.right, laserY + 4, paint);
            laserY += LASER_STEP;
            postInvalidateDelayed(LASER_FRAME_DELAY);
        }
    }
}
