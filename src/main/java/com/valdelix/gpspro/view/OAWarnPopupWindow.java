/*
 * Shows a fixed warning popup near the top of the anchor's window and plays a warning sound while
 * it is up; dismiss stops both the sound and the popup.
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
import com.valdelix.gpspro.utils.SoundPoolUtils;

public class OAWarnPopupWindow {

    private PopupWindow popupWindow;
    private Context context;

    public OAWarnPopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_oa_warn, null);
        // Non-focusable and sized to its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void show(View anchor) {
        // Positioned with TOP and CENTER gravity and a y offset of 43 dp in the anchor's window.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER, 0, ViewUtils.dp2px(context, 43));
        // The sound is stopped before it is started, so each show begins the warning from a
        // stopped state.
        SoundPoolUtils.stopPlayOAWarning();
        SoundPoolUtils.startPlayOAWarning();
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    public void dismiss(){
        // The sound stops even when the popup is no longer showing.
        SoundPoolUtils.stopPlayOAWarning();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
