/*
 * Puts the activity's window into sticky immersive full screen, hiding the status and navigation
 * bars and laying content out beneath them.
 */
package com.valdelix.gpspro.utils;

import android.app.Activity;
import android.view.View;

public class FullUtils {

    /**
     * Keeps the screen in immersive full screen whenever the window has focus.
     */
    public static void setFull(boolean hasFocus, Activity activity) {
        // The flags are only reapplied when the window gains focus; losing focus leaves the
        // current flags as they are.
        if (!hasFocus) return;
        // With IMMERSIVE_STICKY, bars swiped into view hide again by themselves, and the LAYOUT
        // flags keep the content from resizing when they appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
