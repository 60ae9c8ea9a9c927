/*
 * Screen metrics for layout code. Pixel sizes and dp-to-px conversion are passed on to the base
 * library, while dp sizes are derived here from the display metrics and the navigation bar height
 * comes from the platform's resources.
 */
package com.valdelix.gpspro.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valdelix.baselibrary.utils.ViewUtils;

public class ScreenUtils {

    public static int getPxWidth(Context context) {
        return com.valdelix.baselibrary.utils.ScreenUtils.getPxWidth(context);
    }

    public static int getPxHeight(Context context) {
        return com.valdelix.baselibrary.utils.ScreenUtils.getPxHeight(context);
    }

    /**
     * The int pixel count is divided by the float density, so the result keeps fractions: 1080 px
     * at density 3.0 gives 360.0 dp.
     */
    public static float getDpWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    public static float getDpHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }

    public static int dp2px(Context context, float dp) {
        return ViewUtils.dp2px(context, dp);
    }

    public static int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and then 0 is returned
        // instead of reading a resource.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
