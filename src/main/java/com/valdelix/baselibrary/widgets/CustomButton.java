/*
 * Image button that drops the default background and padding unless the layout sets a background,
 * and shows presses by changing the image alpha.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button whose picture dims while pressed.
 */
public class CustomButton extends AppCompatImageButton {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only an android:background attribute set in XML counts. The constructor used from code
        // passes null, so it always gets the bare look.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 153 out of 255 is 60 percent opacity while pressed; otherwise the image is fully opaque.
        setImageAlpha(isPressed() ? 153 : 255);
    }
}
