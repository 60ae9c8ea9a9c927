package com.valdelix.gpspro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * Chooser for the time-lapse speed (how many times faster the recording plays back). It shows the
 * speeds in a column next to the camera-mode button; the chosen one is highlighted and reported
 * to the listener, and the popup closes.
 */
public class TLPSpeedPopupWindow {

    private static final int[] SPEEDS = {2, 5, 10, 15, 30};

    public interface OnSpeedChangeListener {
        void onSpeedChange(int speed);
    }

    private final PopupWindow popupWindow;
    private final Context context;
    private final LinearLayout layout;
    private OnSpeedChangeListener onSpeedChangeListener;
    private int speed;

    public TLPSpeedPopupWindow(Context context, int speed) {
        this.context = context;
        this.speed = speed;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        int pad = ViewUtils.dp2px(context, 6);
        for (int s : SPEEDS) {
            TextView tv = new TextView(context);
            tv.setText(s + "X");
            tv.setTag(s);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setOnClickListener(v -> {
                this.speed = (Integer) v.getTag();
                refresh();
                if (onSpeedChangeListener != null) {
                    onSpeedChangeListener.onSpeedChange(this.speed);
                }
                dismiss();
            });
            layout.addView(tv);
        }
        refresh();
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    private void refresh() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView tv = (TextView) layout.getChildAt(i);
            tv.setTextColor((Integer) tv.getTag() == speed ? Color.YELLOW : Color.WHITE);
        }
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener listener) {
        this.onSpeedChangeListener = listener;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Shows the speeds where the camera-mode popup was: the screens open this from that popup's
     * time-lapse button, whose popup has already closed, so the anchor may no longer be attached
     * and the activity's window is used instead.
     */
    public void show(View anchor) {
        View parent = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : anchor;
        popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.CENTER_VERTICAL, ViewUtils.dp2px(context, 120), 0);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
