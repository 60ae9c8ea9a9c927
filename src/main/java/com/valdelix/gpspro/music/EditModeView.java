package com.valdelix.gpspro.music;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valdelix.gpspro.R;

/**
 * Full-screen music mode overlay opened from the control screens. Its close button hands control
 * back to the screen through the close listener (which hides and removes the overlay).
 */
public class EditModeView extends FrameLayout {

    private View.OnClickListener onCloseListener;

    public EditModeView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(230, 20, 20, 20));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_edit_mode, this, true);
        findViewById(R.id.btn_edit_mode_close).setOnClickListener(v -> {
            if (onCloseListener != null) {
                onCloseListener.onClick(v);
            }
        });
        // The overlay takes all touches so the controls below it are not flown by accident.
        setClickable(true);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        this.onCloseListener = listener;
    }
}
