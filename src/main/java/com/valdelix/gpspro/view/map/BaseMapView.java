/*
 * Frame layout that puts a drawing surface for a BaseMap at the bottom of its child stack and
 * keeps it in step with the map. The map's change listener calls refresh, which adds a my-location
 * button the first time the map's UI settings enable it, toggles its visibility and, unless
 * paused, redraws the surface and every CompassView inside this layout. The inner surface reports
 * its size to the map, delegates drawing to it and turns short taps into map clicks. onPause stops
 * redraws, onResume restarts them with one refresh, and onDestroy passes on to the map.
 */
package com.valdelix.gpspro.view.map;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdelix.base_map.BaseMap;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.view.CompassView;

/**
 * View that shows a {@link BaseMap}. The map is drawn by a stand-in surface (see BaseMap: no map service,
 * no tiles) that lies under any child added later, such as MapView's controls. A tap on the surface goes to
 * the map as a waypoint tap.
 */
public class BaseMapView extends FrameLayout {

    private final BaseMap baseMap;
    private final MapSurface mapSurface;
    private ImageView myLocationButton;
    private boolean paused = false;

    public BaseMapView(Context context) {
        this(context, null);
    }

    public BaseMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMap = new BaseMap(context);
        mapSurface = new MapSurface(context);
        // Index 0 keeps the surface below children inflated or added later, so controls stay on
        // top and get touches first.
        addView(mapSurface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Map changes trigger refresh, which is where the surface and compass are redrawn.
        baseMap.setOnMapChangeListener(this::refresh);
    }

    public void init(Location centerLocation, boolean isGCJ02) {
        baseMap.init(centerLocation, isGCJ02);
    }

    public BaseMap getBaseMap() {
        return baseMap;
    }

    public void onResume() {
        paused = false;
        refresh();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        baseMap.onDestroy();
    }

    private void refresh() {
        boolean showButton = baseMap.getUiSettings() != null && baseMap.getUiSettings().isMyLocationButtonEnabled();
        // The button is created once, on the first refresh that finds it enabled, and after that
        // only its visibility changes. With no UI settings it stays hidden.
        if (showButton && myLocationButton == null) {
            myLocationButton = new ImageView(getContext());
            myLocationButton.setImageResource(R.drawable.ic_map_my_location_btn);
            myLocationButton.setContentDescription(getContext().getString(R.string.map_my_location));
            myLocationButton.setOnClickListener(v -> baseMap.moveMyLocation());
            int margin = (int) (10 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END);
            params.setMargins(margin, margin, margin, margin);
            addView(myLocationButton, params);
        }
        if (myLocationButton != null) {
            myLocationButton.setVisibility(showButton ? VISIBLE : GONE);
        }
        // Pausing stops only the redraws; the button's visibility is still kept current.
        if (paused) {
            return;
        }
        mapSurface.invalidate();
        invalidateCompass(this);
    }

    /**
     * Walks the whole child tree, since a CompassView may sit inside nested layouts; other views
     * are not invalidated.
     */
    private static void invalidateCompass(View view) {
        if (view instanceof CompassView) {
            view.invalidate();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                invalidateCompass(group.getChildAt(i));
            }
        }
    }

    /** Draws the map and turns taps on it into map taps. */
    private class MapSurface extends View {
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean isTap;

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The map gets each new size before the next draw.
            baseMap.setViewSize(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            baseMap.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    isTap = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A drag beyond the system touch slop on either axis stops the gesture from
                    // counting as a tap: with slop 16, a 10 pixel move still taps and a 20 pixel
                    // move does not. Moves do nothing else here.
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        isTap = false;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (isTap) {
                        // performClick first lets accessibility and click listeners see the tap,
                        // and then the map gets the up position in view pixels.
                        performClick();
                        baseMap.onMapClick(event.getX(), event.getY());
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture never ends in a map click.
                    isTap = false;
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
