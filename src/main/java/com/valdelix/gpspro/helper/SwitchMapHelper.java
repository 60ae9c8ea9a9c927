package com.valdelix.gpspro.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.valdelix.gpspro.utils.ScreenUtils;
import com.valdelix.gpspro.view.MapView;

/**
 * Swaps the map and the video frame of the control screen between the full screen and the small window
 * (150×80 dp, 25 dp from the left, 10 dp from the bottom, where the screen first puts the small map).
 * Both views sit in the same FrameLayout.
 */
public class SwitchMapHelper {

    /** The map fills the screen with its controls shown; the video goes to the small window in front. */
    public static void zoomInMap(MapView mapView, View glFrame, Context context) {
        mapView.setLayoutParams(fullParams());
        glFrame.setLayoutParams(smallParams(context));
        glFrame.bringToFront();
        mapView.show();
    }

    /** The video fills the screen again; the map goes back to the small window in front, controls hidden. */
    public static void zoomOutMap(MapView mapView, View glFrame, Context context) {
        glFrame.setLayoutParams(fullParams());
        mapView.setLayoutParams(smallParams(context));
        mapView.bringToFront();
        mapView.hide();
    }

    /** While the map is big: shows the video in the small window again. */
    public static void setFrameBig(View glFrame) {
        glFrame.setLayoutParams(smallParams(glFrame.getContext()));
    }

    /** While the map is big: hides the small video window (kept 1 px so the video surface lives on). */
    public static void setFrameSmall(View glFrame) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        params.gravity = Gravity.BOTTOM;
        glFrame.setLayoutParams(params);
    }

    private static FrameLayout.LayoutParams fullParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private static FrameLayout.LayoutParams smallParams(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ScreenUtils.dp2px(context, 150),
                ScreenUtils.dp2px(context, 80));
        params.leftMargin = ScreenUtils.dp2px(context, 25);
        params.bottomMargin = ScreenUtils.dp2px(context, 10);
        params.gravity = Gravity.BOTTOM;
        return params;
    }
}
