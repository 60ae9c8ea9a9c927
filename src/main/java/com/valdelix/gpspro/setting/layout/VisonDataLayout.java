package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.SettingBean;
import com.valdelix.gpspro.rx.RxThread;
import com.valdelix.gpspro.setting.BaseLayout;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * Vison counterpart of LgDataLayout: distance and height limits with a beginner switch that
 * resets both to the defaults and locks them. Save sends the limits in a Vison frame
 * (FF FD len type payload xor, like the app's probe) SEND_COUNT times, as LgSettingOnSubscribe
 * does, or until the drone's acknowledgement arrives as status 4, and caches the slider values.
 * Views are bound by VisonDataLayout_ViewBinding.
 */
public class VisonDataLayout extends BaseLayout
        implements SeekBar.OnSeekBarChangeListener, Switch.OnCheckedChangeListener {

    /** Vison command type of the flight limits; the drone reports its settings as type 03. */
    static final byte TYPE_SETTING = 0x03;
    /** Pause between two sends of the limits while no acknowledgement has come. */
    static final long SEND_PERIOD_MS = 200;
    /** Sends of the limits at most, as the LanGuang page's sender. */
    static final int SEND_COUNT = 10;

    Switch switchBeginner;
    TextView tvDistanceLabel;
    TextView tvDistanceDefault;
    SeekBar sbDistance;
    TextView tvDistanceValue;
    TextView tvHeightLabel;
    TextView tvHeightDefault;
    SeekBar sbHeight;
    TextView tvHeightValue;

    SettingBean mSettingBean;
    private Disposable mDisposable;
    private LoadingPopupView mLoadingPopupView;

    /**
     * As in LgDataLayout, each max is a range above its min because it becomes the SeekBar max.
     * Set in initData (field initialisers would run after the constructor's binding).
     */
    int mBackHeight;
    int mDistanceMin;
    int mDistanceMax;
    int mDistanceDefault;
    int mHeightMin;
    int mHeightMax;
    int mHeightDefault;

    public VisonDataLayout(Context context) {
        super(context);
    }

    @Override
    public int getResId() {
        return R.layout.setting_data_layout;
    }

    /** Cache key of this page's values. */
    String getCacheKey() {
        return "setting_vs_data";
    }

    /**
     * Vison GPS drones (types 11 and 12) take 20..2000 m distance and 20..120 m height (500 m in
     * test mode), the ranges LgDataLayout gives drones without their own rule.
     */
    void initRange() {
        mBackHeight = 30;
        mDistanceMin = 20;
        mDistanceMax = 2000 - mDistanceMin;
        mDistanceDefault = 30;
        mHeightMin = 20;
        mHeightMax = (MyApplication.isTest ? 500 : 120) - mHeightMin;
        mHeightDefault = 30;
    }

    @Override
    public void initData() {
        super.initData();
        initRange();
        LogUtils.i("mDistanceMax", mDistanceMin, mDistanceMax + mDistanceMin, MyApplication.vsDroneType);
        tvDistanceDefault.setText(String.format(getString(R.string.setting_distance_hint), mDistanceDefault, mDistanceMin, mDistanceMax + mDistanceMin));
        tvHeightDefault.setText(String.format(getString(R.string.setting_height_hint), mHeightDefault, mHeightMin, mHeightMax + mHeightMin));
        mSettingBean = (SettingBean) mACache.getAsObject(getCacheKey(), null);
        if (mSettingBean == null) {
            mSettingBean = new SettingBean();
            mSettingBean.setBeginner(true);
            mSettingBean.setDistance(mDistanceDefault);
            mSettingBean.setHeight(mHeightDefault);
            mSettingBean.setBackHeight(mBackHeight);
        }
        sbDistance.setMax(mDistanceMax);
        sbHeight.setMax(mHeightMax);
        switchBeginner.setOnCheckedChangeListener(this);
        sbDistance.setOnSeekBarChangeListener(this);
        sbHeight.setOnSeekBarChangeListener(this);
        // A progress equal to the SeekBar's current one fires no change, so the labels are set
        // here too.
        tvDistanceValue.setText(String.valueOf(mSettingBean.getDistance()));
        tvHeightValue.setText(String.valueOf(mSettingBean.getHeight()));
        switchBeginner.setChecked(mSettingBean.isBeginner());
        setEnabled(mSettingBean.isBeginner());
        if (!mSettingBean.isBeginner()) {
            sbDistance.setProgress(mSettingBean.getDistance() - mDistanceMin);
            sbHeight.setProgress(mSettingBean.getHeight() - mHeightMin);
        } else {
            sbDistance.setProgress(mDistanceDefault - mDistanceMin);
            sbHeight.setProgress(mHeightDefault - mHeightMin);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value;
        if (seekBar == sbDistance) {
            value = mDistanceMin + progress;
            tvDistanceValue.setText(String.valueOf(value));
            mSettingBean.setDistance(value);
        } else if (seekBar == sbHeight) {
            value = mHeightMin + progress;
            tvHeightValue.setText(String.valueOf(value));
            mSettingBean.setHeight(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Save (btn_save): shows the loading popup until the sending ends, status 4 or close, sends
     * the limits, and caches the slider values.
     */
    public void onClick() {
        loadShow();
        final byte[] cmd = getSettingCmd(mSettingBean.getHeight(), mSettingBean.getDistance());
        RxThread.getInstance().dispose(mDisposable);
        ObservableOnSubscribe<Integer> send = emitter -> {
            for (int i = 0; i < SEND_COUNT && !emitter.isDisposed(); i++) {
                MyApplication.getInstance().writeUDPCmd(cmd);
                try {
                    Thread.sleep(SEND_PERIOD_MS);
                } catch (InterruptedException e) {
                    // disposed while waiting
                    return;
                }
            }
            if (!emitter.isDisposed()) emitter.onComplete();
        };
        mDisposable = RxThread.getInstance().createObservable(send).subscribe(i -> { }, e -> loadDismiss(), this::loadDismiss);
        mACache.put(getCacheKey(), mSettingBean);
    }

    /**
     * FF FD len 03 heightHi heightLo distanceHi distanceLo xor, where len counts the bytes after
     * it (type, payload and xor) and xor is taken over the bytes from len on, as in the probe.
     * Vison limits are in metres, so the values go out as picked.
     */
    byte[] getSettingCmd(int height, int distance) {
        byte[] cmd = new byte[]{(byte) 0xFF, (byte) 0xFD, 0x06, TYPE_SETTING,
                (byte) (height >> 8), (byte) height, (byte) (distance >> 8), (byte) distance, 0};
        byte xor = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            xor ^= cmd[i];
        }
        cmd[cmd.length - 1] = xor;
        return cmd;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setEnabled(isChecked);
        if (isChecked) {
            sbDistance.setProgress(mDistanceDefault - mDistanceMin);
            sbHeight.setProgress(mHeightDefault - mHeightMin);
            mSettingBean.setDistance(mDistanceDefault);
            mSettingBean.setHeight(mHeightDefault);
        }
        mSettingBean.setBeginner(isChecked);
    }

    /** Beginner mode locks the sliders. */
    private void setEnabled(boolean isBeginner) {
        sbDistance.setEnabled(!isBeginner);
        sbHeight.setEnabled(!isBeginner);
    }

    private void loadShow() {
        loadDismiss();
        mLoadingPopupView = new XPopup.Builder(getContext()).asLoading();
        mLoadingPopupView.show();
    }

    private void loadDismiss() {
        if (mLoadingPopupView != null && mLoadingPopupView.isShow()) {
            mLoadingPopupView.dismiss();
        }
    }

    @Override
    public <T> void onNotifyStatus(int what, T data) {
        super.onNotifyStatus(what, data);
        // 4: the drone acknowledged the settings
        if (what == 4) {
            RxThread.getInstance().dispose(mDisposable);
            loadDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxThread.getInstance().dispose(mDisposable);
        loadDismiss();
    }
}
