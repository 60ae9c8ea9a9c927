package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.constant.Config;
import com.valdelix.gpspro.setting.BaseLayout;

/**
 * 固件升级: settings page showing the flight controller's current firmware name. The upgrade
 * itself is run by the drone; its progress texts ("begin update", "update finished",
 * "No firmware") reach the registered UpgradeListener through MyApplication.
 */
public class FirmwareLayout extends BaseLayout {

    private TextView tvVersion;

    public FirmwareLayout(@NonNull Context context, CenterPopupView p) {
        super(context, p);
    }

    @Override
    public int getResId() {
        return R.layout.layout_setting_firmware;
    }

    @Override
    public void initData() {
        super.initData();
        tvVersion = getView().findViewById(R.id.tv_firmware_version);
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tvVersion != null) {
            tvVersion.setText(Config.FIRMWARE_CURRENT_VERSION_NAME);
        }
    }

    /**
     * Firmware upgrade progress reported by the drone over UDP (FX models only).
     */
    public interface UpgradeListener {
        void onBegin();

        void onFinished();

        void onNoFirmware();
    }
}
