package com.valdelix.gpspro.helper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Slides the side panels of the GPS control screen out of the way while the map is enlarged, and
 * back in when it shrinks.
 */
public class ControlAnimHelper {

    private static final long DURATION = 300;

    /**
     * full true: the left panel slides out to the left and the right panel to the right; false
     * brings them back. Either view may be null.
     */
    public static void fullLeftRight(View left, View right, boolean full) {
        if (left != null) {
            left.animate().translationX(full ? -left.getWidth() : 0).setDuration(DURATION).start();
        }
        if (right != null) {
            int margin = ((ViewGroup.MarginLayoutParams) right.getLayoutParams()).rightMargin;
            right.animate().translationX(full ? right.getWidth() + margin : 0).setDuration(DURATION).start();
        }
    }

    /**
     * full true: the panel slides down out of the screen; false brings it back.
     */
    public static void fullBottomRight(View view, boolean full) {
        if (view != null) {
            view.animate().translationY(full ? view.getHeight() : 0).setDuration(DURATION).start();
        }
    }
}
