/*
 * Settings page for a surround radius: a SeekBar picks a whole number from 5 to 50 and shows it
 * beside the bar. The save button stores it under the "around_radius" preference key, which
 * initData reads back when the page is set up.
 */
package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.setting.BaseLayout;
import com.valdelix.gpspro.utils.SpUtil;
import com.valdelix.gpspro.utils.ToastUtils;

public class AroundLayout extends BaseLayout implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.tv_around_label)
    TextView tvAroundLabel;
    @BindView(R.id.tv_around_default)
    TextView tvAroundDefault;
    @BindView(R.id.sb_around)
    SeekBar sbAround;
    @BindView(R.id.tv_around_value)
    TextView tvAroundValue;
    private int mAroundMin = 5;
    /**
     * mAroundMax is the SeekBar's span, not the top value: progress 0..45 plus mAroundMin maps to
     * radius 5..50.
     */
    private int mAroundMax = 45;
    private int mAroundValue;

    public AroundLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initData() {
        super.initData();
        // The hint gets the arguments 5, 5 and 50: the minimum twice, then the real maximum
        // mAroundMin + mAroundMax.
        tvAroundDefault.setText(String.format(getString(R.string.setting_around_hint), mAroundMin, mAroundMin, mAroundMax + mAroundMin));
        sbAround.setMax(mAroundMax);
        sbAround.setOnSeekBarChangeListener(this);
        //赋值
        int radius = SpUtil.getSpUtil().getSPValue("around_radius", mAroundMin);
        tvAroundValue.setText(String.valueOf(radius));
        mAroundValue = radius;
        // The stored radius is shifted back to progress, so 20 becomes 15; the listener is already
        // attached, so a change callback recomputes the same value.
        sbAround.setProgress(radius - mAroundMin);
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("AroundLayout");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.sb_around:
                // Progress to radius: 15 becomes 20.
                mAroundValue = i + mAroundMin;
                tvAroundValue.setText(String.valueOf(mAroundValue));
                break;
        }
    }


    @OnClick(R.id.btn_save)
    public void onClick() {
        //保存环绕半径值
        SpUtil.getSpUtil().putSPValue("around_radius", mAroundValue);
        ToastUtils.showShortSafe(R.string.save_success);
    }

    @Override
    public int getResId() {
        return R.layout.setting_around_layout;
    }
}
