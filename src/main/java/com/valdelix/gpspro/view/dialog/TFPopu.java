/*
 * Stores the message and the cancel button's visibility in fields and applies them through
 * applyState, which writes to the views only after onCreate has bound them, so the setters work
 * before or after show. Each button calls its listener with the popup, or dismisses the popup when
 * no listener is set.
 */
package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;

/**
 * Small prompt with a message and a confirm button, plus a cancel button unless it is set to
 * confirm only. Used for TF card states and the LSLGCY01 calibration request. Both listeners get
 * the popup, so they can dismiss it.
 */
public class TFPopu extends CenterPopupView {

    private String message;
    private boolean onlyConfirm;
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;
    private TextView tvMessage;
    private View btnCancel;

    public TFPopu(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_tf;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvMessage = findViewById(R.id.tv_tf_message);
        btnCancel = findViewById(R.id.btn_tf_cancel);
        btnCancel.setOnClickListener(v -> {
            // When a listener is set, the popup is not dismissed here, so the listener has to call
            // dismiss itself.
            if (cancelListener != null) cancelListener.onCancel(this);
            else dismiss();
        });
        findViewById(R.id.btn_tf_confirm).setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm(this);
            else dismiss();
        });
        applyState();
    }

    private void applyState() {
        // tvMessage is bound in onCreate, so before that the values are only kept, and onCreate
        // applies them.
        if (tvMessage == null) return;
        tvMessage.setText(message);
        btnCancel.setVisibility(onlyConfirm ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        this.message = message;
        applyState();
    }

    /**
     * Can be called before or after show; the default false shows both buttons.
     */
    public void setOnlyConfirm(boolean onlyConfirm) {
        this.onlyConfirm = onlyConfirm;
        applyState();
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnCancelListener {
        void onCancel(TFPopu popu);
    }

    public interface OnConfirmListener {
        void onConfirm(TFPopu popu);
    }
}
