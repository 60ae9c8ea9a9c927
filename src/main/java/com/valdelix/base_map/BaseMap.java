/*
 * STAND-IN MAP: the map service this wrapper stood on (Gaode/AMap with GCJ-02 coordinates in China, another
 * provider elsewhere) and its tiles can't be had. The drawing here is a plain stand-in: a plain background
 * per map type with a metre grid, the flight area, the waypoint markers and their line, the phone and the
 * drone drawn at their positions. With no tiles there is no GCJ-02 layer either, so every position stays in
 * WGS-84 (as the phone and the drone report it) whatever isGCJ02 says.
 * The map logic is real: projection between screen and positions, rotation, distances, the flight area
 * (max distance from the phone), the waypoint list up to the number of point icons, deleting, moving the view.
 */
package com.valdelix.base_map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map itself: markers, the phone and the drone, the waypoint list and the view on them. The view that
 * shows it hands in its size and taps and asks it to draw.
 */
public class BaseMap {
    public static final int MAP_TYPE_STANDARD = 0;
    public static final int MAP_TYPE_SATELLITE = 1;
    public static final int MAP_TYPE_NIGHT = 2;

    private static final double EARTH_RADIUS = 6378137.0;
    /** The shorter side of the view spans this many times the max distance, so the whole area shows. */
    private static final float SPAN_FACTOR = 2.5f;
    /** Span of the shorter side in metres while no max distance is set. */
    private static final float DEFAULT_SPAN = 250f;

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private final List<LngLat> lngLats = new ArrayList<>();
    private Runnable onMapChangeListener;

    private boolean isGCJ02 = false;
    private int[] pointRes = new int[0];
    private int maxPointCount = 0;
    private int planeIcon = 0;
    private int myIcon = 0;
    private boolean hasArea = false;
    private int outAreaText = 0;
    private int maxDistance = 0;
    private boolean onlyLook = false;
    private MapUiSettings uiSettings = new MapUiSettings();
    private int mapType = MAP_TYPE_STANDARD;

    private int rotate = 0;
    private boolean autoRotate = true;
    private LngLat center;
    private LngLat myLocation;
    private LngLat droneLocation;
    private float droneAngle = 0f;
    private int width = 0;
    private int height = 0;

    public BaseMap(Context context) {
        this.context = context;
    }

    /**
     * Starts the view on the given position (the phone's last known one), which also stands for the phone
     * until the first location fix.
     */
    public void init(Location centerLocation, boolean isGCJ02) {
        this.isGCJ02 = isGCJ02;
        if (centerLocation != null) {
            myLocation = new LngLat(centerLocation.getLongitude(), centerLocation.getLatitude());
            center = myLocation;
        }
        changed();
    }

    public BaseMap setPointRes(int[] pointRes, int maxPointCount) {
        this.pointRes = pointRes;
        this.maxPointCount = maxPointCount;
        changed();
        return this;
    }

    public BaseMap setPlaneIcon(int planeIcon) {
        this.planeIcon = planeIcon;
        changed();
        return this;
    }

    public BaseMap setMyIcon(int myIcon) {
        this.myIcon = myIcon;
        changed();
        return this;
    }

    /** With an area, waypoints are taken only within the max distance of the phone. */
    public BaseMap setHasArea(boolean hasArea) {
        this.hasArea = hasArea;
        changed();
        return this;
    }

    /** Shown when a tap falls outside the area. */
    public BaseMap setOutAreaText(int outAreaText) {
        this.outAreaText = outAreaText;
        return this;
    }

    /** In metres. */
    public BaseMap setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
        changed();
        return this;
    }

    /** A map only to look at takes no waypoints. */
    public BaseMap setOnlyLook(boolean onlyLook) {
        this.onlyLook = onlyLook;
        return this;
    }

    public BaseMap setUiSettings(MapUiSettings uiSettings) {
        this.uiSettings = uiSettings;
        changed();
        return this;
    }

    public MapUiSettings getUiSettings() {
        return uiSettings;
    }

    /** 0 standard, 1 satellite, 2 standard night. */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    /** Angle (degrees, clockwise on screen) to turn the map by; followed while auto rotation is on. */
    public void onRotate(int rotate) {
        this.rotate = rotate;
        if (autoRotate) {
            changed();
        }
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        changed();
    }

    /** The angle the map is turned by now: the compass angle with auto rotation, north up without. */
    public int getMapRotate() {
        return autoRotate ? rotate : 0;
    }

    public void setMyLocation(Location location) {
        if (location == null) {
            return;
        }
        myLocation = new LngLat(location.getLongitude(), location.getLatitude());
        if (center == null) {
            center = myLocation;
        }
        changed();
    }

    public LngLat getMyLocation() {
        return myLocation;
    }

    /** angle: the drone's heading (yaw), degrees clockwise from north. */
    public void setDroneLocation(double lng, double lat, float angle) {
        droneLocation = new LngLat(lng, lat);
        droneAngle = angle;
        if (center == null) {
            center = droneLocation;
        }
        changed();
    }

    public LngLat getDroneLocation() {
        return droneLocation;
    }

    public void moveMyLocation() {
        if (myLocation != null) {
            center = myLocation;
            changed();
        }
    }

    public void moveDroneLocation() {
        if (droneLocation != null) {
            center = droneLocation;
            changed();
        }
    }

    /** The waypoints in the order they were placed (a copy; the points themselves are shared). */
    public List<LngLat> getLngLats() {
        return new ArrayList<>(lngLats);
    }

    /** Removes the last placed waypoint. */
    public void deleteSingleMarker() {
        if (!lngLats.isEmpty()) {
            lngLats.remove(lngLats.size() - 1);
            changed();
        }
    }

    public void deleteAllMarker() {
        if (!lngLats.isEmpty()) {
            lngLats.clear();
            changed();
        }
    }

    /**
     * A tap on the map at view pixel (x, y). It places the next waypoint there, unless the map is only to
     * look at or all point icons are in use. A point outside the area is refused with the out-of-area text.
     * Returns whether a waypoint was placed.
     */
    public boolean onMapClick(float x, float y) {
        if (onlyLook || lngLats.size() >= maxPointCount) {
            return false;
        }
        LngLat lngLat = fromScreenLocation(x, y);
        if (lngLat == null) {
            return false;
        }
        if (hasArea && !isInArea(lngLat)) {
            if (outAreaText != 0) {
                Toast.makeText(context, outAreaText, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        lngLats.add(lngLat);
        changed();
        return true;
    }

    /** Within the max distance of the phone (of the drone while the phone's position is unknown). */
    public boolean isInArea(LngLat lngLat) {
        LngLat areaCenter = getAreaCenter();
        return areaCenter != null && getDistance(areaCenter, lngLat) <= maxDistance;
    }

    private LngLat getAreaCenter() {
        return myLocation != null ? myLocation : droneLocation;
    }

    /** Distance in metres on the WGS-84 ellipsoid. */
    public static float getDistance(LngLat from, LngLat to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLat(), from.getLng(), to.getLat(), to.getLng(), results);
        return results[0];
    }

    // ---------------------------------------------------------------- view side

    public void setOnMapChangeListener(Runnable onMapChangeListener) {
        this.onMapChangeListener = onMapChangeListener;
    }

    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void changed() {
        if (onMapChangeListener != null) {
            onMapChangeListener.run();
        }
    }

    private float getMetersPerPixel() {
        float span = maxDistance > 0 ? maxDistance * SPAN_FACTOR : DEFAULT_SPAN;
        return span / Math.max(1, Math.min(width, height));
    }

    /** View pixel of a position, or null while the map has no centre yet. */
    public PointF toScreenLocation(LngLat lngLat) {
        if (center == null || lngLat == null) {
            return null;
        }
        double cosLat = Math.cos(Math.toRadians(center.getLat()));
        double east = Math.toRadians(lngLat.getLng() - center.getLng()) * EARTH_RADIUS * cosLat;
        double north = Math.toRadians(lngLat.getLat() - center.getLat()) * EARTH_RADIUS;
        float mpp = getMetersPerPixel();
        double dx = east / mpp;
        double dy = -north / mpp;
        double angle = Math.toRadians(getMapRotate());
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new PointF((float) (width / 2f + dx * cos - dy * sin),
                (float) (height / 2f + dx * sin + dy * cos));
    }

    /** Position under a view pixel, or null while the map has no centre yet. */
    public LngLat fromScreenLocation(float x, float y) {
        if (center == null) {
            return null;
        }
        double rx = x - width / 2f;
        double ry = y - height / 2f;
        double angle = Math.toRadians(-getMapRotate());
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dx = rx * cos - ry * sin;
        double dy = rx * sin + ry * cos;
        float mpp = getMetersPerPixel();
        double east = dx * mpp;
        double north = -dy * mpp;
        double cosLat = Math.cos(Math.toRadians(center.getLat()));
        double lat = center.getLat() + Math.toDegrees(north / EARTH_RADIUS);
        double lng = center.getLng() + Math.toDegrees(east / (EARTH_RADIUS * cosLat));
        return new LngLat(lng, lat);
    }

    public void draw(Canvas canvas) {
        if (width == 0 || height == 0) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        switch (mapType) {
            case MAP_TYPE_SATELLITE:
                paint.setColor(0xFF3B4A2F);
                break;
            case MAP_TYPE_NIGHT:
                paint.setColor(0xFF1B2633);
                break;
            default:
                paint.setColor(0xFFEDE8DA);
                break;
        }
        canvas.drawRect(0, 0, width, height, paint);
        boolean dark = mapType != MAP_TYPE_STANDARD;
        drawGrid(canvas, dark);
        if (center == null) {
            return;
        }

        LngLat areaCenter = getAreaCenter();
        if (hasArea && areaCenter != null && maxDistance > 0) {
            PointF p = toScreenLocation(areaCenter);
            float radius = maxDistance / getMetersPerPixel();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x3326A0FF);
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(0xFF26A0FF);
            canvas.drawCircle(p.x, p.y, radius, paint);
        }

        // The flight line: from the drone through the waypoints in order.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFFF8C00);
        PointF last = droneLocation != null ? toScreenLocation(droneLocation) : null;
        for (LngLat lngLat : lngLats) {
            PointF p = toScreenLocation(lngLat);
            if (last != null) {
                canvas.drawLine(last.x, last.y, p.x, p.y, paint);
            }
            last = p;
        }

        // The phone to the drone, with the distance beside the phone.
        if (myLocation != null && droneLocation != null) {
            PointF me = toScreenLocation(myLocation);
            PointF drone = toScreenLocation(droneLocation);
            paint.setColor(dark ? Color.WHITE : Color.DKGRAY);
            paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
            canvas.drawLine(me.x, me.y, drone.x, drone.y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(12 * density);
            canvas.drawText(String.format(Locale.ENGLISH, "%.0f m", getDistance(myLocation, droneLocation)),
                    me.x + 14 * density, me.y - 14 * density, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * density);
        for (int i = 0; i < lngLats.size(); i++) {
            PointF p = toScreenLocation(lngLats.get(i));
            Bitmap bitmap = i < pointRes.length ? getIcon(pointRes[i]) : null;
            float top = p.y;
            if (bitmap != null) {
                top = p.y - bitmap.getHeight();
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, top, null);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dark ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(i + 1), p.x, top - 2 * density, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);

        if (myLocation != null) {
            drawIcon(canvas, myIcon, toScreenLocation(myLocation), 0f, 0xFF2E7D32);
        }
        if (droneLocation != null) {
            drawIcon(canvas, planeIcon, toScreenLocation(droneLocation), droneAngle + getMapRotate(), 0xFFD32F2F);
        }
    }

    private void drawGrid(Canvas canvas, boolean dark) {
        float mpp = getMetersPerPixel();
        float step = 10f;
        while (step / mpp < 40) {
            step *= 2;
        }
        float stepPx = step / mpp;
        float half = (float) Math.hypot(width, height) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(dark ? 0x33FFFFFF : 0x22000000);
        canvas.save();
        canvas.rotate(getMapRotate(), width / 2f, height / 2f);
        for (float d = 0; d <= half; d += stepPx) {
            canvas.drawLine(width / 2f + d, height / 2f - half, width / 2f + d, height / 2f + half, paint);
            canvas.drawLine(width / 2f - d, height / 2f - half, width / 2f - d, height / 2f + half, paint);
            canvas.drawLine(width / 2f - half, height / 2f + d, width / 2f + half, height / 2f + d, paint);
            canvas.drawLine(width / 2f - half, height / 2f - d, width / 2f + half, height / 2f - d, paint);
        }
        canvas.restore();
    }

    private void drawIcon(Canvas canvas, int res, PointF p, float angle, int fallbackColor) {
        Bitmap bitmap = res != 0 ? getIcon(res) : null;
        canvas.save();
        canvas.rotate(angle, p.x, p.y);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fallbackColor);
            canvas.drawCircle(p.x, p.y, 8 * context.getResources().getDisplayMetrics().density, paint);
        }
        canvas.restore();
    }

    private Bitmap getIcon(int res) {
        Bitmap bitmap = icons.get(res);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), res);
            if (bitmap != null) {
                icons.put(res, bitmap);
            }
        }
        return bitmap;
    }

    /** Lets go of the drawn icons and of the view. */
    public void onDestroy() {
        icons.clear();
        onMapChangeListener = null;
    }
}
