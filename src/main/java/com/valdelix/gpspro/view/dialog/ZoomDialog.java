/*
 * Vertical pair of text buttons on a translucent background, built in code. Each click is
 * forwarded to OnZoomListener, and show and dismiss only change visibility.
 */
package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelix.gpspro.R;

/**
 * 放大 / 缩小按钮（布局中的一个 View）：点 + 回调 onZoomOut（放大画面），点 − 回调 onZoomIn。
 */
public class ZoomDialog extends LinearLayout {

    public interface OnZoomListener {
        void onZoomIn();

        void onZoomOut();
    }

    private OnZoomListener onZoomListener;

    public ZoomDialog(Context context) {
        this(context, null);
    }

    public ZoomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x66000000);
        // The flag picks the callback: this first button, labelled zoom_in_text, calls onZoomOut,
        // and the second calls onZoomIn.
        addView(button(context, R.string.zoom_in_text, false));
        addView(button(context, R.string.zoom_out_text, true));
    }

    private TextView button(Context context, int text, boolean zoomIn) {
        // 10 dp is converted to pixels for the current display density, so the padding scales with
        // the screen.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(v -> {
            // Clicks are ignored until a listener is set.
            if (onZoomListener == null) return;
            if (zoomIn) onZoomListener.onZoomIn();
            else onZoomListener.onZoomOut();
        });
        return button;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.onZoomListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
