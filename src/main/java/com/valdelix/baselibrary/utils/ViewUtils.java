package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

public class ViewUtils {

    /**
     * Enables or disables the view and shows the state: disabled views are half transparent.
     */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
