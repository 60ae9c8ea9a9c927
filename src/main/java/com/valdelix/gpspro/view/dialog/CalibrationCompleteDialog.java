package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;

/**
 * Short notice that a calibration finished: type 0 compass, 1 level. The screen closes it after a
 * few seconds.
 */
public class CalibrationCompleteDialog extends CenterPopupView {

    private final int type;

    public CalibrationCompleteDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_calibration_complete;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvMessage = findViewById(R.id.tv_calibration_complete);
        tvMessage.setText(type == 0 ? R.string.calibration_compass_complete : R.string.calibration_level_complete);
    }
}
