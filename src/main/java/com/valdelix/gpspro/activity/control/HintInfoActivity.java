package com.valdelix.gpspro.activity.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.drone.HyDroneType;
import com.valdelix.gpspro.model.ProtocolEnum;

/**
 * Pre-flight hint screen opened from the welcome screen for GPS drones (protocol VISON or
 * LAN_GUANG) or while no camera firmware is known. After the user confirms the hints it opens the
 * control screen for the connected flight controller:
 * <ul>
 * <li>LAN_GUANG whose model HyDroneType.isFx() accepts: LanGuangHyActivity (the only screen that
 * takes the FX firmware-upgrade messages); other LAN_GUANG models: LanGuangActivity. The model
 * arrives with the drone's settings reply, so the screen waits for it.</li>
 * <li>VISON (GPS flight controller, no screen of its own): BaseControlActivity, the GPS screen
 * whose settings (VisonDataLayout) and More popup (vsDroneType checks) are written for it.</li>
 * <li>VISON_Normal: ControlNormalActivity.</li>
 * <li>Nothing identified yet: the screen waits for the drone to answer; if it still has not after
 * WAIT_COUNT polls, a known camera firmware means a camera drone (ControlNormalActivity), and no
 * firmware means the GPS base screen (BaseControlActivity).</li>
 * </ul>
 */
public class HintInfoActivity extends BaseActivity {

    private static final long WAIT_INTERVAL_MS = 500;
    private static final int WAIT_COUNT = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView tvState;
    private int mWaitCount;
    private boolean isStarting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_info);
        tvState = findViewById(R.id.tv_hint_state);
        findViewById(R.id.btn_hint_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_hint_start).setOnClickListener(v -> {
            if (isStarting) return;
            isStarting = true;
            mWaitCount = 0;
            route();
        });
    }

    private void route() {
        Class<?> target = getControlActivity(mWaitCount >= WAIT_COUNT);
        if (target == null) {
            tvState.setText(R.string.hint_waiting_drone);
            mWaitCount++;
            mHandler.postDelayed(this::route, WAIT_INTERVAL_MS);
            return;
        }
        startActivity(target);
        finish();
    }

    /**
     * The control screen for what is connected now, or null while it is not known yet (unless
     * giving up waiting).
     */
    static Class<?> getControlActivity(boolean giveUp) {
        if (MyApplication.protocol == ProtocolEnum.LAN_GUANG) {
            if (TextUtils.isEmpty(MyApplication.lgDroneType) && !giveUp) {
                return null;
            }
            return HyDroneType.isFx() ? LanGuangHyActivity.class : LanGuangActivity.class;
        }
        if (MyApplication.protocol == ProtocolEnum.VISON) {
            return BaseControlActivity.class;
        }
        if (MyApplication.protocol == ProtocolEnum.VISON_Normal) {
            return ControlNormalActivity.class;
        }
        if (!giveUp) {
            return null;
        }
        return TextUtils.isEmpty(PlayInfo.firmwareVer) ? BaseControlActivity.class : ControlNormalActivity.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
