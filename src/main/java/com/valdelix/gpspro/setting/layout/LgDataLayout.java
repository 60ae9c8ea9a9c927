/*
 * Settings screen for a distance limit, a height limit and a beginner switch; the slider ranges
 * and the values it sends depend on MyApplication.lgDroneType. initData picks the ranges for the
 * type, loads the last saved SettingBean from mACache or builds defaults, sizes the two seek bars
 * and attaches listeners before pushing the bean into the views. Slider moves and the switch write
 * straight into the shared mSettingBean. The save button converts distance and height into the
 * type's outgoing scale, starts an LgSettingOnSubscribe with them and caches the unconverted bean.
 * A status 4 notification, or onDestroy, disposes that subscription and dismisses the loading
 * popup.
 */
package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.SettingBean;
import com.valdelix.gpspro.rx.RxThread;
import com.valdelix.gpspro.rx.languang.LgSettingOnSubscribe;
import com.valdelix.gpspro.setting.BaseLayout;

import io.reactivex.disposables.Disposable;

/**
 * Listens to both seek bars and to the beginner switch itself, as attached in initData.
 */
public class LgDataLayout extends BaseLayout
        implements SeekBar.OnSeekBarChangeListener, Switch.OnCheckedChangeListener {

    @BindView(R.id.switch_beginner)
    Switch switchBeginner;
    @BindView(R.id.tv_distance_label)
    TextView tvDistanceLabel;
    @BindView(R.id.tv_distance_default)
    TextView tvDistanceDefault;
    @BindView(R.id.sb_distance)
    SeekBar sbDistance;
    @BindView(R.id.tv_distance_value)
    TextView tvDistanceValue;
    @BindView(R.id.tv_height_label)
    TextView tvHeightLabel;
    @BindView(R.id.tv_height_default)
    TextView tvHeightDefault;
    @BindView(R.id.sb_height)
    SeekBar sbHeight;
    @BindView(R.id.tv_height_value)
    TextView tvHeightValue;


    /**
     * Holds the values shown on screen; the listeners change it in place and onClick caches it as
     * it is.
     */
    private SettingBean mSettingBean;
    /**
     * Holds the subscription from the latest save; each save replaces it, so only the newest one
     * is disposed.
     */
    private Disposable mDisposable;
    private LoadingPopupView mLoadingPopupView;

    /**
     * Only seeds a freshly built bean; nothing on this screen changes it.
     */
    private int mBackHeight = 30;
    /**
     * The seek bars run from 0 to the Max field, which holds the span above the Min field, not the
     * top value; the shown value is Min plus progress. With these defaults distance runs 20..160
     * and height runs 20..120.
     */
    private int mDistanceMax = 140;
    private int mDistanceMin = 20;
    private int mDistanceDefault = 30;
    private int mHeightMin = 20;
    /**
     * Relies on mHeightMin being initialised first, which gives 100, so the height bar tops out at
     * 120.
     */
    private int mHeightMax = 120 - mHeightMin;
    private int mHeightDefault = 30;

    public LgDataLayout(Context context) {
        super(context);
    }

    @Override
    public int getResId() {
        return R.layout.setting_data_layout;
    }

    @Override
    public void initData() {
        super.initData();
        // Each branch sets the distance span as its top minus 20, e.g. a top of 10000 gives a bar
        // max of 9980. The height span stays 100 unless isTest raises the top to 500 or 800 for
        // the types that allow it. Some types are matched by contains, others by equals.
        if (MyApplication.lgDroneType.equals("HC7581HM")) {
            mDistanceMin = 20;
            mDistanceMax = 10000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("HC6771HM")
                || MyApplication.lgDroneType.equals("HC773DFX")
                || MyApplication.lgDroneType.equals("HC773WFX")
        ) {
            if (MyApplication.isTest) {
                mHeightMax = 500 - mHeightMin;
            } else {
                mHeightMax = 120 - mHeightMin;
            }
            mDistanceMin = 20;
            mDistanceMax = 5000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.contains("HC7769FX")) {
            if (MyApplication.isTest) {
                mHeightMax = 500 - mHeightMin;
            } else {
                mHeightMax = 120 - mHeightMin;
            }
            mDistanceMin = 20;
            mDistanceMax = 5000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("HC7582HM")) {
            if (MyApplication.isTest) {
                mHeightMax = 800 - mHeightMin;
            } else {
                mHeightMax = 120 - mHeightMin;
            }
            mDistanceMin = 20;
            mDistanceMax = 10000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("HC7583HM")) {
            mHeightMax = 120 - mHeightMin;
            mDistanceMin = 20;
            mDistanceMax = 10000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("HC7584HM")) {
            if (MyApplication.isTest) {
                mHeightMax = 800 - mHeightMin;
            } else {
                mHeightMax = 120 - mHeightMin;
            }
            mDistanceMin = 20;
            mDistanceMax = 10000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("HC7586HM")) {
            if (MyApplication.isTest) {
                mHeightMax = 800 - mHeightMin;
            } else {
                mHeightMax = 120 - mHeightMin;
            }
            mDistanceMin = 20;
            mDistanceMax = 10000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("HC7282HM")
                || MyApplication.lgDroneType.equals("KY7583FX")
                || MyApplication.lgDroneType.equals("KY7763FX")
                || MyApplication.lgDroneType.equals("KY9073FX")
        ) {
            if (MyApplication.isTest) {
                mHeightMax = 500 - mHeightMin;
            } else {
                mHeightMax = 120 - mHeightMin;
            }
            mDistanceMin = 20;
            mDistanceMax = 10000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("TQ01RQFX")) {
            mDistanceMin = 20;
            mDistanceMax = 5000 - mDistanceMin;
            mDistanceDefault = 30;
        } else if (MyApplication.lgDroneType.equals("KY7323FX")
                || MyApplication.lgDroneType.contains("KY7373FX")
                || MyApplication.lgDroneType.contains("KY7913FX")
                || MyApplication.lgDroneType.contains("KY7375FX")
                || MyApplication.lgDroneType.contains("KY7733FX")
                || MyApplication.lgDroneType.equals("KY9083FX")
        ) {
            if (MyApplication.isTest) {
                mHeightMax = 500 - mHeightMin;
            } else {
                mHeightMax = 120 - mHeightMin;
            }
            mDistanceMin = 20;
            mDistanceMax = 5000 - mDistanceMin;
            mDistanceDefault = 30;
        } else {
            mDistanceMin = 20;
            mDistanceMax = 2000 - mDistanceMin;
            mDistanceDefault = 30;
        }
        LogUtils.i("mDistanceMax", mDistanceMin, mDistanceMax + mDistanceMin, MyApplication.lgDroneType);
        // The hint shows the default, the minimum and the real top, so the span is added back to
        // the minimum here.
        tvDistanceDefault.setText(String.format(getString(R.string.setting_distance_hint), mDistanceDefault, mDistanceMin, mDistanceMax + mDistanceMin));
        tvHeightDefault.setText(String.format(getString(R.string.setting_height_hint), mHeightDefault, mHeightMin, mHeightMax + mHeightMin));
        // A saved bean is reused unchanged, even if its values lie outside the current type's
        // range.
        mSettingBean = (SettingBean) mACache.getAsObject("setting_lg_data", null);
        if (mSettingBean == null) {
            mSettingBean = new SettingBean();
            // Only these two types start a new bean with beginner mode off; every other new bean
            // starts in beginner mode.
            if (MyApplication.lgDroneType.equals("HC7581HM")
                    || MyApplication.lgDroneType.equals("HC7582HM")) {
                mSettingBean.setBeginner(false);
            } else {
                mSettingBean.setBeginner(true);
            }
            mSettingBean.setDistance(mDistanceDefault);
            mSettingBean.setHeight(mHeightDefault);
            mSettingBean.setBackHeight(mBackHeight);
        }
        // The spans are set before onDataSetChanged so that restored progress is not clipped to
        // SeekBar's default max of 100.
        sbDistance.setMax(mDistanceMax);
        sbHeight.setMax(mHeightMax);
        // The listeners are attached before onDataSetChanged, so setChecked and setProgress there
        // run the same handlers a user would and update both the labels and the bean.
        switchBeginner.setOnCheckedChangeListener(this);
        sbDistance.setOnSeekBarChangeListener(this);
        sbHeight.setOnSeekBarChangeListener(this);
        onDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pushes mSettingBean into the views. Checking the switch fires onCheckedChanged only when the
     * state changes, which disables the bars and resets them to defaults. When beginner mode is
     * off, the saved values are restored as offsets, e.g. a saved distance of 500 with a minimum
     * of 20 gives progress 480.
     */
    private void onDataSetChanged() {
        switchBeginner.setChecked(mSettingBean.isBeginner());
        if (!mSettingBean.isBeginner()) {
            sbDistance.setProgress(mSettingBean.getDistance() - mDistanceMin);
            sbHeight.setProgress(mSettingBean.getHeight() - mHeightMin);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Converts progress back to a real value by adding the minimum, e.g. a height progress of
        // 10 gives 30, and writes it into the bean without saving; only the save button caches it.
        int value = progress;
        switch (seekBar.getId()) {
            case R.id.sb_distance:
                value = mDistanceMin + progress;
                tvDistanceValue.setText(String.valueOf(value));
                mSettingBean.setDistance(value);
                break;
            case R.id.sb_height:
                value = mHeightMin + progress;
                tvHeightValue.setText(String.valueOf(value));
                mSettingBean.setHeight(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Converts the bean's values into the scale sent for the current type. The bean itself keeps
     * the on-screen values, except in the capped case below, so the cache and the sliders stay in
     * user units. Types with no matching branch send both values unchanged.
     */
    @OnClick(R.id.btn_save)
    public void onClick() {
        loadShow();
        int distanceF = mSettingBean.getDistance();
        int heightF = mSettingBean.getHeight();
        // Above a threshold, each branch compresses the excess by a divisor. Here, distance 1000
        // becomes 150 + 850 / 18 = 197 with integer division, and under isTest height 500 becomes
        // 120 + 380 / 4.75 = 200.
        if (MyApplication.lgDroneType.equals("HC7282HM")) {
            if (MyApplication.isTest) {
                if (heightF > 120) {
                    heightF -= 120;
                    heightF = (int) (120 + heightF / 4.75f);
                }
            }
            if (distanceF > 150) {
                distanceF -= 150;
                distanceF = 150 + distanceF / 18;
            }
        } else if (MyApplication.lgDroneType.equals("HC7582HM")) {
            if (MyApplication.isTest) {
                if (heightF > 120) {
                    heightF -= 120;
                    heightF = (int) (120 + heightF / 1.79f);
                }
            }
            if (distanceF > 150) {
                distanceF -= 150;
                distanceF = (int) (150 + distanceF / 3.46f);
            }
        } else if (MyApplication.lgDroneType.equals("HC7583HM")) {
            // Only distance is scaled for this type; height goes out as shown.
            if (distanceF > 150) {
                distanceF -= 150;
                distanceF = (int) (150 + distanceF / 5.324f);
            }
        } else if (MyApplication.lgDroneType.equals("HC7584HM")) {
            // Here height above 50 is multiplied instead of divided, e.g. 60 becomes (int) (50 +
            // 10 * 10.71) = 157.
            if (MyApplication.isTest) {
                if (heightF > 50) {
                    heightF -= 50;
                    heightF = (int) (50 + heightF * 10.71);
                }
            }
            if (distanceF > 150) {
                distanceF -= 150;
                distanceF = (int) (150 + distanceF / 11.588f);
            }
        } else if (MyApplication.lgDroneType.equals("HC7586HM")) {
            if (MyApplication.isTest) {
                if (heightF > 120) {
                    heightF -= 120;
                    heightF = (int) (120 + heightF / 1.79f);
                }
            }
            if (distanceF > 150) {
                distanceF -= 150;
                distanceF = (int) (150 + distanceF / 5.32378f);
            }
        } else if (MyApplication.lgDroneType.equals("HC6771HM")) {
            // Distance above 80 is compressed, so the top of 5000 becomes (int) (80 + 4920 / 27.3)
            // = 260.
            if (distanceF > 80) {
                distanceF -= 80;
                distanceF = (int) (80 + distanceF / 27.3f);
            }
        } else if (MyApplication.lgDroneType.equals("TQ01RQFX")) {
            // Halves every distance, e.g. 30 becomes 15.
            distanceF /= 2;
        } else if (MyApplication.lgDroneType.equals("HC7769FX")
                || MyApplication.lgDroneType.equals("HC773DFX")
                || MyApplication.lgDroneType.equals("HC773WFX")) {
            // Distance is capped at 4095, and the capped value is written back to the bean, so the
            // cache stores 4095 while the slider still shows the larger value.
            if (distanceF > 4095) {
                distanceF = 4095;
                mSettingBean.setDistance(distanceF);
            }
        } else if (MyApplication.lgDroneType.equals("KY7323FX")
                || MyApplication.lgDroneType.contains("KY7373FX")
                || MyApplication.lgDroneType.contains("KY7913FX")
                || MyApplication.lgDroneType.contains("KY7375FX")
                || MyApplication.lgDroneType.contains("KY7733FX")
                || MyApplication.lgDroneType.equals("KY9083FX")
        ) {
            // Distance above 60 is divided by 35 in whole numbers, so the top of 5000 becomes 60 +
            // 4940 / 35 = 201. Under isTest, height above 50 is divided by 6.
            if (MyApplication.isTest) {
                if (heightF > 50) {
                    heightF -= 50;
                    heightF = 50 + heightF / 6;
                }
            }
            if (distanceF > 60) {
                distanceF -= 60;
                distanceF = 60 + distanceF / 35;
            }
        } else if (MyApplication.lgDroneType.equals("KY7583FX")) {
            // 60..250 is sent as 60..100 (190 / 4.75 = 40); above 250 it carries on from 100.
            if (distanceF > 60 && distanceF <= 250) {
                distanceF -= 60;
                distanceF = (int) (60 + distanceF / 4.75D);
            } else if (distanceF > 250) {
                distanceF -= 250;
                distanceF = (int) (100 + distanceF / 32.5D);
            }
        } else if (MyApplication.lgDroneType.equals("KY7763FX")) {
            // Uses the same two-stage distance scale with a steeper second stage: 10000 becomes
            // (int) (100 + 9750 / 97.5) = 200. Under isTest, height above 50 is multiplied by
            // 6.43.
            if (MyApplication.isTest && heightF > 50) {
                heightF -= 50;
                heightF = (int) (50 + heightF * 6.43D);
            }
            if (distanceF > 60 && distanceF <= 250) {
                distanceF -= 60;
                distanceF = (int) (60 + distanceF / 4.75D);
            } else if (distanceF > 250) {
                distanceF -= 250;
                distanceF = (int) (100 + distanceF / 97.5D);
            }
        } else if (MyApplication.lgDroneType.equals("KY9073FX")) {
            // Under isTest, height above 100 is multiplied by 4, e.g. 150 becomes 300. The top
            // distance of 10000 becomes (int) (100 + 9750 / 10.84) = 999.
            if (MyApplication.isTest && heightF > 100) {
                heightF -= 100;
                heightF = 100 + heightF * 4;
            }
            if (distanceF > 60 && distanceF <= 250) {
                distanceF -= 60;
                distanceF = (int) (60 + distanceF / 4.75D);
            } else if (distanceF > 250) {
                distanceF -= 250;
                distanceF = (int) (100 + distanceF / 10.84D);
            }
        }
        // The subscription runs the send. The popup from loadShow stays up until onNotifyStatus
        // sees status 4 or the layout is destroyed.
        mDisposable = RxThread.getInstance().createObservable(new LgSettingOnSubscribe(heightF, distanceF)).subscribe();
        // 保存到缓存
        mACache.put("setting_lg_data", mSettingBean);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning beginner mode on locks both bars and snaps them to their defaults; turning it
        // off unlocks them but keeps the current values.
        setEnabled(isChecked);
        setBeginnerPro(isChecked);
        mSettingBean.setBeginner(isChecked);
    }

    /**
     * The argument means beginner mode, so the bars are enabled only when it is false.
     */
    private void setEnabled(boolean enable) {
        sbDistance.setEnabled(!enable);
        sbHeight.setEnabled(!enable);
    }

    private void setBeginnerPro(boolean isBeginner) {
        if (!isBeginner) {
            return;
        }
        // Progress is the default's offset from the minimum, e.g. 30 - 20 = 10. The bean is also
        // set explicitly, because no progress callback fires when the bar already sits at that
        // offset.
        sbDistance.setProgress(mDistanceDefault - mDistanceMin);
        sbHeight.setProgress(mHeightDefault - mHeightMin);
        mSettingBean.setDistance(mDistanceDefault);
        mSettingBean.setHeight(mHeightDefault);
    }

    private void loadShow() {
        // Builds a new popup on every save, and mLoadingPopupView points only at the newest one.
        mLoadingPopupView = new XPopup.Builder(getContext()).asLoading();
        mLoadingPopupView.show();
    }

    private void loadDismiss() {
        // Does nothing when no popup was created or it is already hidden.
        if (mLoadingPopupView != null && mLoadingPopupView.isShow()) {
            mLoadingPopupView.dismiss();
        }
    }

    private void dispose() {
        RxThread.getInstance().dispose(mDisposable);
    }

    @Override
    public <T> void onNotifyStatus(int what, T data) {
        super.onNotifyStatus(what, data);
        switch (what) {
            // response from the drone after sending the settings
            case 4:
                dispose();
                loadDismiss();
                break;
        }
    }

    /**
     * Disposes and dismisses here too, in case the layout goes away before status 4 arrives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dispose();
        loadDismiss();
    }
}
