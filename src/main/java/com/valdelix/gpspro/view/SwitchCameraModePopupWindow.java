/*
 * Shows a small non-focusable popup with three camera-mode buttons and, after closing it, hands
 * the tapped button to a single listener. Size and position depend on orientation, which is judged
 * from screen pixel width against height both at construction and at each show.
 */
package com.valdelix.gpspro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.utils.ScreenUtils;

public class SwitchCameraModePopupWindow {
    private Context context;
    private PopupWindow popupWindow;
    private OnClickListener onClickListener;

    public SwitchCameraModePopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_camera_mode, null);
        // When the screen is wider than tall, width is fixed at 100 dp and height follows the
        // content; otherwise the reverse applies, so the buttons sit in a 100 dp strip either way.
        if (ScreenUtils.getPxWidth(context) > ScreenUtils.getPxHeight(context)) {
            popupWindow = new PopupWindow(view, ViewUtils.dp2px(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        } else {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(context, 100), false);
        }
        // The popup is informed of touches that fall outside its window.
        popupWindow.setOutsideTouchable(true);

        // Each button dismisses the popup first and then passes its own view, so the listener
        // tells the modes apart by id. With no listener set, a tap only closes the popup.
        view.findViewById(R.id.btn_camera_mode_photo).setOnClickListener(v -> {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
        view.findViewById(R.id.btn_camera_mode_video).setOnClickListener(v -> {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
        view.findViewById(R.id.btn_camera_mode_time_lapse_photography).setOnClickListener(v -> {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
    }

    public void show(View anchor) {
        if (ScreenUtils.getPxWidth(context) > ScreenUtils.getPxHeight(context)) {
            // Landscape: right gravity, offset 120 dp from the right edge. Portrait:
            // bottom-centered, shifted 50 px left and 260 dp up.
            popupWindow.showAtLocation(anchor, Gravity.RIGHT, ViewUtils.dp2px(context, 120), 0);
        } else {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER, -50, ViewUtils.dp2px(context, 260));
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Does nothing when the popup is already hidden.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * One callback serves all three mode buttons.
     */
    public interface OnClickListener {
        /**
         * 接口回调 点击事件
         */
        void onClick(View view);
    }
}
