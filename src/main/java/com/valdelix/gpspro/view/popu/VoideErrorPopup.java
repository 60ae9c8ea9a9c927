package com.valdelix.gpspro.view.popu;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.gpspro.R;

/**
 * Shown when the phone cannot record at the requested size: it offers to record in 1080p
 * instead. Confirm hands the popup and the offered MediaPixel to the listener, which records again
 * with it; cancel hands over the popup only.
 */
public class VoideErrorPopup extends CenterPopupView {

    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;

    public VoideErrorPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_video_error;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.btn_video_error_cancel).setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.OnCancel(this);
            else dismiss();
        });
        findViewById(R.id.btn_video_error_confirm).setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.OnConfirm(this, MediaPixel.P_1080);
            else dismiss();
        });
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnCancelListener {
        void OnCancel(CenterPopupView popupView);
    }

    public interface OnConfirmListener {
        void OnConfirm(CenterPopupView popupView, MediaPixel mediaPixel);
    }
}
