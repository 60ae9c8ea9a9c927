package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;

/**
 * Spinner with a message, used for the firmware upgrade states. The message can change while
 * the popup is shown.
 */
public class ProgressDialog extends CenterPopupView {

    private String message;
    private TextView tvMessage;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_progress;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvMessage = findViewById(R.id.tv_progress_message);
        tvMessage.setText(message);
    }

    public void setMessage(String message) {
        this.message = message;
        if (tvMessage != null) tvMessage.setText(message);
    }
}
