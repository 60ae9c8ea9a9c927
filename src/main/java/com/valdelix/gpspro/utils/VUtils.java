package com.valdelix.gpspro.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the on/off state of a control button: selected when on, and, when a colour text such as
 * "#FF4081" is given, the button's image is tinted with it (the filter buttons show the colour of
 * the chosen filter this way).
 */
public class VUtils {

    public static void setStatus(boolean on, View button, String colorText) {
        setStatus(on, button);
        if (!(button instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) button;
        if (on && !TextUtils.isEmpty(colorText)) {
            imageView.setColorFilter(Color.parseColor(colorText), PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.clearColorFilter();
        }
    }

    public static void setStatus(boolean on, View button) {
        button.setSelected(on);
    }
}
