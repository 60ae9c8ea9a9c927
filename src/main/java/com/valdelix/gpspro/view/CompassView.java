/*
 * A round compass button inside the map view. It finds its nearest BaseMapView ancestor to read
 * the map's rotation for the needle and to pass the auto-rotate setting on, so it only affects the
 * map when placed inside one. Outside a map the needle stays at 0 degrees and only the stored flag
 * changes.
 */
package com.valdelix.gpspro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.valdelix.gpspro.view.map.BaseMapView;

/**
 * Compass button on the map. Its needle points to north as the map shows it. Auto rotation (on at start,
 * ring blue) lets the map turn with the phone's compass; off (ring grey) keeps north up.
 */
public class CompassView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    /**
     * Read by onDraw for the ring colour and returned by isAutoRotate.
     */
    private boolean autoRotate = true;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    /**
     * The flag is stored even when no map ancestor is found.
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        BaseMapView mapView = findMapView();
        if (mapView != null) {
            mapView.getBaseMap().setAutoRotate(autoRotate);
        }
    }

    /**
     * Walks up the parents until it finds a BaseMapView or runs out, and returns null in the
     * second case.
     */
    private BaseMapView findMapView() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof BaseMapView)) {
            parent = parent.getParent();
        }
        return (BaseMapView) parent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 2;
        // Nothing is drawn when the smaller side is 4 px or less, since the radius would be zero
        // or negative.
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCCFFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The ring width scales with size: a radius of 40 gives a 5 px stroke.
        paint.setStrokeWidth(radius / 8);
        paint.setColor(autoRotate ? 0xFF1FA3FF : Color.GRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        BaseMapView mapView = findMapView();
        // The map's rotation in degrees turns both needle halves around the centre.
        int rotate = mapView != null ? mapView.getBaseMap().getMapRotate() : 0;
        canvas.save();
        canvas.rotate(rotate, cx, cy);
        paint.setStyle(Paint.Style.FILL);
        // The red half points up at rotation 0, that is, to north.
        needle.reset();
        needle.moveTo(cx, cy - radius * 0.8f);
        needle.lineTo(cx + radius * 0.25f, cy);
        needle.lineTo(cx - radius * 0.25f, cy);
        needle.close();
        paint.setColor(Color.RED);
        canvas.drawPath(needle, paint);
        // The grey half mirrors it downward and shares the same base 0.25r to each side of centre.
        needle.reset();
        needle.moveTo(cx, cy + radius * 0.8f);
        needle.lineTo(cx + radius * 0.25f, cy);
        needle.lineTo(cx - radius * 0.25f, cy);
        needle.close();
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(needle, paint);
        canvas.restore();
    }
}
