package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;

/**
 * Calibration instructions shown while the drone reports a calibration as pending: type 1 compass
 * horizontal (XY), 2 compass vertical (Z), 3 level (accelerometer). The screen dismisses it when
 * the drone reports the calibration done; it cannot be closed by a tap outside.
 */
public class CalibrationDialog extends CenterPopupView {

    private final int type;

    public CalibrationDialog(Context context, int type) {
        super(context);
        this.type = type;
        popupInfo.dismissOnTouchOutside = false;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_calibration;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView ivImage = findViewById(R.id.iv_calibration);
        TextView tvTitle = findViewById(R.id.tv_calibration_title);
        TextView tvMessage = findViewById(R.id.tv_calibration_message);
        if (type == 1) {
            ivImage.setImageResource(R.drawable.ic_calibration_xy);
            tvTitle.setText(R.string.calibration_compass_title);
            tvMessage.setText(R.string.calibration_xy_message);
        } else if (type == 2) {
            ivImage.setImageResource(R.drawable.ic_calibration_z);
            tvTitle.setText(R.string.calibration_compass_title);
            tvMessage.setText(R.string.calibration_z_message);
        } else {
            ivImage.setImageResource(R.drawable.ic_calibration_level);
            tvTitle.setText(R.string.calibration_level_title);
            tvMessage.setText(R.string.calibration_level_message);
        }
    }
}
