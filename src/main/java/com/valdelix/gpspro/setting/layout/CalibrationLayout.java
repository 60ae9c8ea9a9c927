/*
 * Settings page with two calibration buttons; each closes the popup and then posts its code on the
 * RxBus for any subscriber: 1000 for level, 1001 for guide.
 */
package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.setting.BaseLayout;

/**
 * 校准管理
 */
public class CalibrationLayout extends BaseLayout {
    /**
     * Posted as Integer events on the same RxBus that CameraLayout uses for its 65000 and 75000
     * codes, so the values are what tell the events apart.
     */
    public static final int LEVEL_CALIBRATION = 1000;
    public static final int GUIDE_CALIBRATION = 1001;

    @BindView(R.id.btn_level_calibration)
    TextView btnLevelCalibration;
    @BindView(R.id.btn_guide_calibration)
    TextView btnGuideCalibration;


    public CalibrationLayout(@NonNull Context context, CenterPopupView p) {
        super(context, p);
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.btn_level_calibration, R.id.btn_guide_calibration})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_level_calibration:
                // mPView is dismissed before the post, so the popup closes whether or not anything
                // handles the event.
                mPView.dismiss();
                RxBus.getInstance().post(LEVEL_CALIBRATION);
                break;
            case R.id.btn_guide_calibration:
                mPView.dismiss();
                RxBus.getInstance().post(GUIDE_CALIBRATION);
                break;
            default:
                break;
        }

    }

    @Override
    public int getResId() {
        return R.layout.setting_calibration_layout;
    }
}
