/*
 * Settings page for the camera: three buttons choose a video mode and three toggle auxiliary
 * overlay lines. Each click updates button backgrounds and posts an Integer code on the RxBus, and
 * the mode choice is also saved as an int under the "clear" key. The three line flags are static,
 * so they outlive this page, and initData repaints the line buttons from them.
 */
package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.setting.BaseLayout;
import com.valdelix.gpspro.utils.SharePreferenceHelp;

public class CameraLayout extends BaseLayout {

    @BindView(R.id.line1)
    Button btnCross;
    @BindView(R.id.line2)
    Button btnWell;
    @BindView(R.id.line3)
    Button btnPlusSign;
    @BindView(R.id.video_resolution)
    LinearLayout videoResolutionLayout;
    @BindView(R.id.camera_clear)
    Button cameraClear;
    @BindView(R.id.camera_fluency)
    Button cameraFluency;
    @BindView(R.id.camera_auto)
    Button cameraAuto;
    public static final int DATA_CLEAR = 65000;
    public static final int DATA_FLUENCY = 65001;
    public static final int DATA_AUTO = 65002;
    /**
     * Line toggle codes 75000 to 75002, one per line button; the posted code carries no on/off
     * state, and the new state lives only in the static flag.
     */
    public static final int AUXILIARY_LINE_ONE = 75000;

    public static final int AUXILIARY_LINE_TWO = 75001;
    public static final int AUXILIARY_LINE_THREE = 75002;
    /**
     * Static, so every CameraLayout instance shares it, and it keeps its value while the class
     * stays loaded, across popups that are dismissed and rebuilt.
     */
    public static boolean isCross = false;
    public static boolean isWell = false;
    public static boolean isPlusSign = false;

    private Context mContext;
    private SharePreferenceHelp sharePreferenceHelp;


    public CameraLayout(@NonNull Context context, CenterPopupView p) {
        super(context, p);
        // Kept for initData, which builds sharePreferenceHelp from it.
        mContext = context;
    }

    @Override
    public void initData() {
        super.initData();
        // sharePreferenceHelp is created here, not in the constructor, so onClick relies on
        // initData having run first.
        sharePreferenceHelp = SharePreferenceHelp.getInstance(mContext);
        btnCross.setBackgroundResource(isCross ? R.drawable.ic_line1_press : R.drawable.ic_line1);
        btnWell.setBackgroundResource(isWell ? R.drawable.ic_line2_press : R.drawable.ic_line2);
        btnPlusSign.setBackgroundResource(isPlusSign ? R.drawable.ic_line3_press : R.drawable.ic_line3);
    }

    @Override
    public <T> void onNotifyStatus(int status, T data) {
        super.onNotifyStatus(status, data);

    }

    @OnClick({R.id.camera_clear, R.id.camera_fluency, R.id.camera_auto, R.id.line1, R.id.line2, R.id.line3})
    void onClick(View v) {
        switch (v.getId()) {
            // Each mode button paints itself blue and the other two white, so exactly one looks
            // selected after a click; the stored "clear" value is 1 here, 3 for camera_fluency and
            // 2 for camera_auto.
            case R.id.camera_clear:
                cameraClear.setBackgroundResource(R.drawable.blue_cycle_bg);
                cameraFluency.setBackgroundResource(R.drawable.white_cycle_bg);
                cameraAuto.setBackgroundResource(R.drawable.white_cycle_bg);
                RxBus.getInstance().post(DATA_CLEAR);
                sharePreferenceHelp.setIntValue("clear", 1);
                break;
            case R.id.camera_fluency:
                cameraClear.setBackgroundResource(R.drawable.white_cycle_bg);
                cameraFluency.setBackgroundResource(R.drawable.blue_cycle_bg);
                cameraAuto.setBackgroundResource(R.drawable.white_cycle_bg);
                RxBus.getInstance().post(DATA_AUTO);
                sharePreferenceHelp.setIntValue("clear", 3);
                break;
            case R.id.camera_auto:
                cameraClear.setBackgroundResource(R.drawable.white_cycle_bg);
                cameraFluency.setBackgroundResource(R.drawable.white_cycle_bg);
                cameraAuto.setBackgroundResource(R.drawable.blue_cycle_bg);
                RxBus.getInstance().post(DATA_FLUENCY);
                sharePreferenceHelp.setIntValue("clear", 2);
                break;
            case R.id.line1:
                // Flip the flag, repaint from the new value, then post; for example, false becomes
                // true and the pressed drawable is shown.
                isCross = !isCross;
                btnCross.setBackgroundResource(isCross ? R.drawable.ic_line1_press : R.drawable.ic_line1);
                RxBus.getInstance().post(AUXILIARY_LINE_ONE);

                break;
            case R.id.line2:
                isWell =  !isWell;
                btnWell.setBackgroundResource(isWell ? R.drawable.ic_line2_press : R.drawable.ic_line2);
                RxBus.getInstance().post(AUXILIARY_LINE_TWO);
                break;
            case R.id.line3:
                isPlusSign = !isPlusSign;
                btnPlusSign.setBackgroundResource(isPlusSign ? R.drawable.ic_line3_press : R.drawable.ic_line3);
                RxBus.getInstance().post(AUXILIARY_LINE_THREE);
                break;
            default:
                break;
        }

    }

    @Override
    public int getResId() {
        return R.layout.setting_camera_layout;
    }
}
