/*
 * Settings page for the TF card. It starts with an unknown-state label and updates it whenever a
 * status-5 notification carries an Integer. The format button closes the popup and posts FORMAT_TF
 * for the screen to handle.
 */
package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.setting.BaseLayout;

/**
 * TF card ("录制管理"): shows the card state the screen reports as status 5 (0 no card, 1 card
 * OK) and formats the card through RxBus 2000, which BaseControlActivity handles.
 */
public class TFLayout extends BaseLayout {

    public static final int FORMAT_TF = 2000;

    private TextView tvTfStatus;

    public TFLayout(@NonNull Context context, CenterPopupView p) {
        super(context, p);
    }

    @Override
    public void initData() {
        super.initData();
        tvTfStatus = getView().findViewById(R.id.tv_tf_status);
        // Set only here, once; later opens keep the last reported state.
        tvTfStatus.setText(R.string.setting_tf_unknown);
        getView().findViewById(R.id.btn_format_tf).setOnClickListener(v -> {
            // Relies on mPView being the popup passed to the constructor; it is dismissed before
            // the format request is posted.
            mPView.dismiss();
            RxBus.getInstance().post(FORMAT_TF);
        });
    }

    @Override
    public <T> void onNotifyStatus(int status, T data) {
        super.onNotifyStatus(status, data);
        if (status == 5 && data instanceof Integer) {
            // Any Integer other than 1 shows "no card", so 0 and an unexpected 3 both read as
            // missing.
            tvTfStatus.setText((Integer) data == 1 ? R.string.setting_tf_normal : R.string.setting_tf_no_card);
        }
    }

    @Override
    public int getResId() {
        return R.layout.setting_tf_layout;
    }
}
