/*
 * Runs a drone control screen for the LanGuang protocol. onCreate starts periodic RxThread streams
 * that send stick and command values through LgControlConsumer, plus HyExtendConsumer for some
 * drone types. data() decodes incoming frames by command type and updates battery, satellite,
 * mode, warning, calibration and distance views along with the flight log. Button callbacks do not
 * send packets themselves: they set fields on the consumers, which the running streams read on
 * their next tick. Some commands are pulses that are set to 1 and cleared by a delayed mHandler
 * message. onDestroy disposes every stream.
 */
package com.valdelix.gpspro.activity.control;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lxj.xpopup.XPopup;
import com.valdelix.base_map.LngLat;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.DataLgInfo;
import com.valdelix.gpspro.bean.SettingBean;
import com.valdelix.gpspro.constant.MessageWhat;
import com.valdelix.gpspro.logs.LoggingData;
import com.valdelix.gpspro.more.MoreType;
import com.valdelix.gpspro.parse.LanGuangParse;
import com.valdelix.gpspro.rx.RxThread;
import com.valdelix.gpspro.rx.hy.HyExtendConsumer;
import com.valdelix.gpspro.rx.languang.LgAroundOnSubscribe;
import com.valdelix.gpspro.rx.languang.LgControlConsumer;
import com.valdelix.gpspro.rx.languang.LgFollowConsumer;
import com.valdelix.gpspro.rx.languang.LgPointConsumer;
import com.valdelix.gpspro.rx.languang.LgPointOnSubscribe;
import com.valdelix.gpspro.rx.languang.LgSettingOnSubscribe;
import com.valdelix.gpspro.utils.ByteUtils;
import com.valdelix.gpspro.utils.MediaPlayerUtils;
import com.valdelix.gpspro.utils.SoundTipsUtils;
import com.valdelix.gpspro.utils.VUtils;
import com.valdelix.gpspro.view.dialog.CalibrationCompleteDialog;
import com.valdelix.gpspro.view.dialog.CalibrationDialog;
import com.valdelix.gpspro.view.dialog.TFPopu;
import com.valdelix.gpspro.view.popu.DataPopuWindow;
import com.valdelix.macrochip.mode.LGGetSettingBean;
import com.valdelix.macrochip.mode.LGPlaneBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGTestBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

public class LanGuangActivity extends BaseControlActivity {

    /**
     * Handles for the Rx subscriptions opened by this screen; onDestroy passes each one to
     * RxThread.dispose, including any that were never assigned.
     */
    private Disposable mControlDisposable;
    private Disposable mExtendDisposable;
    private Disposable mFollowDisposable;
    private Disposable mAroundDisposable;
    private Disposable mSettingDisposable;

    /**
     * Consumers hold the latest command state; the periodic streams call them on each tick, so
     * setting a field here changes the next packet that is sent.
     */
    private LgControlConsumer mControlConsumer;
    private LgFollowConsumer mFollowConsumer;
    private HyExtendConsumer mExtendConsumer;
    private LgPointConsumer mPointConsumer;

    /**
     * Waypoints of the current point flight, kept by reference from onPointFly; data() flips their
     * send flags in place as acknowledgements arrive.
     */
    private List<LngLat> mLngLats;
    private TFPopu mPopu;

    /**
     * Last drone position in degrees, decoded from the GPS frame; also used for the photo
     * watermark.
     */
    private float lat, lon;
    /**
     * Also sent as the altitude of point-flight waypoints in onSendPoints, so a route uses the
     * height the drone reported most recently.
     */
    private float verticalDistance;//垂直距离
    private float verticalSpeed;
    private float levelDistance;//水平距离
    private float levelSpeed;

    /**
     * GPS quality divided by 100, taken from the test frame; the plane-info frame compares it with
     * 1 to pick the green or yellow GPS warning.
     */
    private float mGpsAccValue;

    /**
     * Private what codes for mHandler; super.onHandleMessage sees every message first, so they
     * must stay distinct from codes the base class handles.
     */
    private final int NOTIFY_INIT_POINT_INFO = 3500;
    private final int NOTIFY_INIT_POINT_CHANGE = 3501;
    private final int NOTIFY_GUIDE_CALIBRATION_COMPLETE = 3504;
    private final int NOTIFY_WARNING_DISPLAY = 3505;
    private final int NOTIFY_RECORD_VIDEO = 3506;

    private boolean isLowBat;
    /**
     * Warning type shown in the previous plane-info frame, with 0 meaning none; it is compared
     * with the new type to decide whether the warning layout stays visible.
     */
    private float mWraningType;
    /**
     * Flipped every 500 ms by NOTIFY_WARNING_DISPLAY and sent as the consumer's display value.
     */
    private boolean isTestData = false;
    /**
     * One dialog per calibration step: mCalibrationDialog for XY, mCalibrationDialog1 for Z and
     * mCalibrationDialog2 for level. Each is set to null when its step completes, so a non-null
     * dialog means that step is still pending.
     */
    private CalibrationDialog mCalibrationDialog;
    private CalibrationDialog mCalibrationDialog1;
    private CalibrationDialog mCalibrationDialog2;
    private CalibrationCompleteDialog mCompleteDialog;
    private boolean isMagInterference;
    /**
     * isPhoto and isVideo are edge latches that make each remote shutter press trigger only one
     * capture or one start or stop of recording.
     */
    private boolean isPhoto;
    private boolean isVideo;
    /**
     * Values from the previous plane-info frame, starting at -1 so that the first frame can never
     * be read as a cancelled return or landing.
     */
    private int lastFlyMode = -1;
    private int lastAutoLand = -1;

    private DataPopuWindow mDataPopuWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //控制数据对象
        mControlConsumer = new LgControlConsumer(rockerLeft, rockerRight);
        // Control packets go out every 80 ms, using the same period-in-ms reading as the 100 ms
        // stream below that is marked 10 Hz.
        mControlDisposable = RxThread.getInstance()
                .getObservable(0, 80)
                .subscribe(mControlConsumer);

        //跟随数据对象
        mFollowConsumer = new LgFollowConsumer();//跟随对象

        // Pushes the saved height and distance limits to the drone once at startup.
        onSendSettingData();

        btnSetting.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The data popup is offered only for this one drone type; for other types,
                // returning false leaves the long press unhandled.
                if (!MyApplication.lgDroneType.equals("LSLGCY01")) {
                    return false;
                }
                mDataPopuWindow = (DataPopuWindow) new XPopup.Builder(getContext())
                        .asCustom(new DataPopuWindow(LanGuangActivity.this));
                mDataPopuWindow.show();
                if (mControlConsumer != null) {
                    // Switches the control stream's display value to 1 while the popup is open;
                    // bus message 7001 in onBusConsumer sets it back to 0.
                    mControlConsumer.setDisplay(1);
                }
                return true;
            }
        });

        // For this drone type the warning layout starts visible, the 500 ms display toggle loop is
        // started, and the user is prompted to calibrate.
        if (MyApplication.lgDroneType.equals("LSLGCY01")) {
            warningLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(NOTIFY_WARNING_DISPLAY, 1000);
            mPopu = (TFPopu) new XPopup.Builder(this)
                    .hasShadowBg(false).asCustom(new TFPopu(this));
            mPopu.setMessage(getString(R.string.please_calibration));
            mPopu.setOnlyConfirm(false);
            mPopu.setCancelListener(view -> {
                view.dismiss();

            });
            mPopu.setConfirmListener(view -> {
                // Confirming starts compass calibration on the consumer, and the base class's
                // guide message is posted one second later.
                onMearthCorrect(true);
                mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_GUIDE_CALIBRATION, 1000);
                view.dismiss();
            });
            mPopu.show();
        }

        // Only these drone types get the extension stream, so for other types mExtendConsumer
        // stays null and the obstacle callbacks do nothing.
        if (MyApplication.lgDroneType.contains("HC7322HM") ||
                "HC775VFX".equals(MyApplication.lgDroneType) ||
                "HC7590FX".equals(MyApplication.lgDroneType) ||
                "HC7261HM".equals(MyApplication.lgDroneType) ||
                "HC7371HM".equals(MyApplication.lgDroneType) ||
                MyApplication.lgDroneType.contains("HC7372HM") ||
                MyApplication.lgDroneType.contains("HC7262HM") ||
                MyApplication.lgDroneType.contains("HC7282HM") ||
                MyApplication.lgDroneType.contains("HC7362HM")) {
            //扩展业务对象
            mExtendConsumer = new HyExtendConsumer();
            mExtendDisposable = RxThread.getInstance()
                    .getObservable(0, 100)//10Hz
                    .subscribe(mExtendConsumer);
        }

        MyApplication.getWifiChannel();//获取WIFI信道

    }

    /**
     * Reads the cached limits, or uses defaults of 30 for distance and height when nothing is
     * cached, sends them once through LgSettingOnSubscribe, and writes the unchanged bean back to
     * the cache. For one drone type the values are compressed before sending, and data() reverses
     * the distance compression when the drone reports back.
     */
    private void onSendSettingData() {
        SettingBean settingBean = (SettingBean) mACache.getAsObject("setting_lg_data", null);
        if (null == settingBean) {
            settingBean = new SettingBean();
            settingBean.setBeginner(true);
            settingBean.setDistance(30);
            settingBean.setHeight(30);
        }

        int tempDistance = settingBean.getDistance();
        int tempHeight = settingBean.getHeight();

        // Compression keeps large values within what the drone accepts. Distance 600 is sent as
        // (600-150)/18+150 = 175 with integer division, and in test mode height 215 is sent as
        // (int)(95/4.75+120) = 140. Values at or below 150 and 120 are sent as they are.
        if (MyApplication.lgDroneType.equals("HC7282HM")) {

            if (MyApplication.isTest) {//是否处于实验状态
                if (tempHeight > 120) {
                    tempHeight = (tempHeight - 120);
                    tempHeight = (int) (tempHeight / 4.75f + 120);
                }
            }

            if (tempDistance > 150) {
                tempDistance = tempDistance - 150;
                tempDistance = tempDistance / 18 + 150;
            }

            LgSettingOnSubscribe settingOnSubscribe = new LgSettingOnSubscribe(
                    tempHeight,
                    tempDistance);
            mSettingDisposable = RxThread.getInstance()
                    .createObservable(settingOnSubscribe)
                    .subscribe();

            // The cache keeps the user's values and not the compressed ones, so the settings
            // screen shows what was entered.
            mACache.put("setting_lg_data", settingBean);
        } else {
            LgSettingOnSubscribe settingOnSubscribe = new LgSettingOnSubscribe(
                    tempHeight,
                    tempDistance);
            mSettingDisposable = RxThread.getInstance()
                    .createObservable(settingOnSubscribe)
                    .subscribe();

            mACache.put("setting_lg_data", settingBean);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposes all six handles; the point handle is the one captured by mPointObserver.
        RxThread.getInstance().dispose(mControlDisposable);
        RxThread.getInstance().dispose(mPointDisposable);
        RxThread.getInstance().dispose(mFollowDisposable);
        RxThread.getInstance().dispose(mAroundDisposable);
        RxThread.getInstance().dispose(mSettingDisposable);
        RxThread.getInstance().dispose(mExtendDisposable);
    }


    @Override
    public void onObstacleSwitch(boolean isOn) {
        super.onObstacleSwitch(isOn);
        // The extension consumer exists only for the drone types listed in onCreate, hence the
        // null checks here and below.
        if (null != mExtendConsumer) {
            mExtendConsumer.setObstacle(isOn);//是否开启避障
        }
    }


    @Override
    public void onObstacleResult(int resultValue) {
        super.onObstacleResult(resultValue);
        if (null != mExtendConsumer) {
            mExtendConsumer.setObstacleResult(resultValue);//避障系数
        }
    }


    @Override
    protected void onVSOllbarShow(boolean isShow) {
        super.onVSOllbarShow(isShow);
    }


    /**
     * Decodes each incoming frame by cmd after the base class has seen it. Several cases share
     * state: the plane-info frame sets mPlaneAngle, which the GPS frame uses for the map heading,
     * and the HY info 3 and test frames set isMagInterference and mGpsAccValue, which the next
     * plane-info frame reads.
     */
    @Override
    public void data(int cmd, byte[] data) {
        super.data(cmd, data);

        switch (cmd) {
            case LanGuangParse.TYPE_CYCLE: {//接收次数
                // Decoded, but the count is not used further.
                int receiveOk = LGDataUtils.convertGetCycle(data).ReceiveOk;
            }
            break;
            case LanGuangParse.TYPE_PLANE_INFO: {

                LGPlaneBean planeBean = LGDataUtils.convertGetPlaneInfo(data);
                // Battery icon levels: LowBat 1 gives level 1 and any other non-zero LowBat gives
                // level 0. Otherwise BatVal 75 gives level 4. Below 30 with no low flag, the
                // previous icon level stays.
                isGpsMode = (planeBean.modeGps == 1);
                //电量
                if (planeBean.LowBat > 0) {

                    // isLowBat still holds the previous frame's value here, so lowBattery() runs
                    // only when the low flag first appears, not on every frame.
                    if (!isLowBat) {
                        lowBattery();
                    }
                    if (planeBean.LowBat == 1) {
                        ivElectricity.setImageLevel(1);
                    } else {
                        ivElectricity.setImageLevel(0);
                    }
                    LoggingData.writeState(9);//飞机低电量

                } else if (planeBean.BatVal >= 90) {
                    ivElectricity.setImageLevel(5);
                } else if (planeBean.BatVal >= 70) {
                    ivElectricity.setImageLevel(4);
                } else if (planeBean.BatVal >= 50) {
                    ivElectricity.setImageLevel(3);
                } else if (planeBean.BatVal >= 30) {
                    ivElectricity.setImageLevel(2);
                }
                // The percentage shown is the lower of mPlaneVoltage and BatVal, cast to int.
                tvElectricity.setText(String.format("%s%%", (int) Math.min(mPlaneVoltage, planeBean.BatVal)));

                //判断是否为低电量
                isLowBat = planeBean.LowBat > 0;

                //卫星数量
                int gpsNum = planeBean.GpsNum;
                // Satellites map to icon levels in steps of six: 0 gives 0, 1 to 5 give 1, and 9
                // gives 2. Anything from 24 up gives 5.
                if (gpsNum == 0) {
                    ivLevelMoon.setImageLevel(0);
                } else if (gpsNum < 6) {
                    ivLevelMoon.setImageLevel(1);
                } else if (gpsNum < 12) {
                    ivLevelMoon.setImageLevel(2);
                } else if (gpsNum < 18) {
                    ivLevelMoon.setImageLevel(3);
                } else if (gpsNum < 24) {
                    ivLevelMoon.setImageLevel(4);
                } else {
                    ivLevelMoon.setImageLevel(5);
                }
                tvLevelNumber.setText(String.valueOf(gpsNum));

                //GPS、电量记录
                LoggingData.writeGPSinfo(gpsNum, planeBean.BatVal);


                // Fires only on a frame with Photo 1 while isPhoto is armed; isPhoto is re-armed
                // by a frame with Photo 0, so a held shutter takes one picture.
                if (planeBean.Photo == 1 && !isShoot && isPhoto) {//拍照，如果飞机在视频则先关闭视频在拍照
                    isShootSwitch = false;
                    switchShoot(isShootSwitch);
                    btnShoot.callOnClick();
                    isPhoto = false;
                }

                if (planeBean.Photo == 0) {
                    isPhoto = true;
                }

                // Recording starts when VideoOn and Camera are both 1 and stops when both are 0.
                // isVideo keeps btnShoot from being clicked again on every frame.
                if (planeBean.VideoOn == 1 && (planeBean.Camera == 1) && !isVideo) {//视频，打开视频
                    isShootSwitch = true;
                    switchShoot(isShootSwitch);
                    btnShoot.callOnClick();
                    isVideo = true;
                }

                if (planeBean.VideoOn == 0 && (planeBean.Camera == 0) && isVideo) {//视频，关闭视频
                    btnShoot.callOnClick();
                    isVideo = false;
                }


                LogUtils.d(planeBean.toString());

                // curWran records which GPS warning this frame shows, and is compared below with
                // mWraningType.
                int curWran = 0;//0-无 1-gps正常 2-gps不准 3-gps未开启
                if (isMagInterference) {
                    LoggingData.writeState(8);//罗盘干扰
                    tvTip.setText(R.string.Geomagnetic_interference);
                    SoundTipsUtils.play(1);
                }
                // The branches form a priority chain, so only the first matching state sets the
                // tip text and sound. Takeoff comes first, then landing and its cancellation, then
                // return and its cancellation, then follow, orbit and point modes, and finally GPS
                // or indoor mode.
                if (planeBean.Takeoff == 1) {//起飞
                    LoggingData.writeState(0);//起飞
                    SoundTipsUtils.play(6);
                    tvTip.setText(R.string.fly_mode);
                    setFlyState(false);
                } else if (planeBean.AutoLand == 1) {//返航降落模式
                    LoggingData.writeState(1);//返航降落
                    SoundTipsUtils.play(4);
                    tvTip.setText(R.string.land_mode);
                } else if (lastAutoLand == 1 && planeBean.AutoLand == 0) {//飞机处于降落，按遥控的回家取消状态
                    //取消降落点灯
                    tvTip.setText(R.string.text_cancel_down);
                    SoundTipsUtils.play(5);
                    setBtnCancelShow(false);
                } else if (planeBean.FlyMode == 1) {//返航模式
                    LoggingData.writeState(7);//返航
                    tvTip.setText(getString(R.string.turn_back_mode));
                    SoundTipsUtils.play(11);
                    // While the battery is low, the cancel button stays hidden during return.
                    if (!isLowBat) {//当正在低电量时不显示取消返航的按钮
                        setBtnCancelShow(true);
                    }
                } else if (lastFlyMode == 1 && planeBean.FlyMode == 0) {//飞机处于返航模式，按遥控的返航取消状态
                    //取消返航点灯
                    SoundTipsUtils.play(12);
                    tvTip.setText(R.string.text_cancel_return);
                    setBtnCancelShow(false);
                } else if (planeBean.FlyMode == 2) {//跟随模式
                    LoggingData.writeState(4);//跟随模式
                    tvTip.setText(R.string.follow_mode);
                    setBtnCancelShow(true);
                } else if (planeBean.FlyMode == 3) {//环绕模式
                    LoggingData.writeState(6);//环绕模式
                    tvTip.setText(R.string.around_mode);
                    setBtnCancelShow(true);
                } else if (planeBean.FlyMode == 4) {//点飞模式
                    LoggingData.writeState(5);//点飞模式
                    tvTip.setText(getString(R.string.point_mode));
                    setBtnCancelShow(true);
                } else if (planeBean.modeGps == 1) {//GPS模式
                    LoggingData.writeState(2);//GPS模式
                    tvTip.setText(R.string.gps_mode);
                    SoundTipsUtils.play(7);

                    if (planeBean.GpsFine == 1) {
                        tvTip.append(getString(R.string.gps_ready));
                    } else {
                        tvTip.append(getString(R.string.gps_not_ready));
                    }

                    setBtnCancelShow(false);

                    // With GPS accuracy below 1, for example quality 85 giving 0.85, a green
                    // normal warning is shown; otherwise the yellow inaccurate warning is shown.
                    if (MyApplication.lgDroneType.equals("LSLGCY01")) {
                        if (mGpsAccValue < 1) {
                            curWran = 1;
                            warningLayout.setVisibility(View.VISIBLE);
                            ivWarnMark.setImageResource(R.drawable.ic_warning_normal);
                            tvWarnMessage.setText(R.string.warn_has_loaction);
                            tvWarnMessage.setTextColor(Color.GREEN);
                        } else {
                            curWran = 2;
                            warningLayout.setVisibility(View.VISIBLE);
                            ivWarnMark.setImageResource(R.drawable.ic_warning);
                            tvWarnMessage.setText(R.string.warn_loaction_accurate);
                            tvWarnMessage.setTextColor(Color.YELLOW);
                        }
                    }

                } else if (planeBean.modeGps == 0) {
                    LoggingData.writeState(3);//室内模式
                    tvTip.setText(R.string.indoor_mode);
                    SoundTipsUtils.play(9);

                    setBtnCancelShow(false);
                    if (MyApplication.lgDroneType.equals("LSLGCY01")) {
                        curWran = 3;
                        ivWarnMark.setImageResource(R.drawable.ic_warning);
                        tvWarnMessage.setText(R.string.warn_not_loaction);
                        tvWarnMessage.setTextColor(Color.YELLOW);
                    }
                }

                // When isWraningClose is set, the layout is forced visible. Otherwise it is
                // visible only in the frame where the warning type changes and hidden on the next
                // frame with the same type.
                if (MyApplication.lgDroneType.equals("LSLGCY01")) {
                    if (isWraningClose) {
                        warningLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (mWraningType != curWran) {
                            warningLayout.setVisibility(View.VISIBLE);
                        } else {
                            warningLayout.setVisibility(View.GONE);
                        }
                    }
                    mWraningType = curWran;
                }

                // Armed 1 starts the flight record; any other value marks the drone as on the
                // ground and saves the record.
                if (planeBean.Armed == 1) {//在解锁状态时
                    initFlightRecord();
                } else {
                    setFlyState(true);//在上锁状态时
                    onSaveFlightRecord();
                }

                if (planeBean.FlyMode == 1) {//飞机返航模式，按钮高亮点灯
                    VUtils.setStatus(true, btnTurnBack);
                } else {//飞机返航关闭，按钮取消高亮
                    VUtils.setStatus(false, btnTurnBack);
                }

                if (null != mMorePopupView) {//飞机状态对应的按钮高亮
                    mMorePopupView.setUiSelected(MoreType.UNLOCK, planeBean.Armed != 0);
                    mMorePopupView.setUiSelected(MoreType.AROUND, planeBean.FlyMode == 3);
                    mMorePopupView.setUiSelected(MoreType.POINT, planeBean.FlyMode == 4);
                    mMorePopupView.setUiSelected(MoreType.FOLLOW, planeBean.FlyMode == 2);
                }

                // Skipped entirely when Armed is 2, so no calibration dialog is shown, dismissed
                // or completed in that state.
                if (planeBean.Armed != 2) {//Armed为2时不显示校准弹窗

                    // Each dialog is created on first need and reused while its flag stays 0. When
                    // the flag clears, the level and Z dialogs are replaced by a completion
                    // dialog, which NOTIFY_GUIDE_CALIBRATION_COMPLETE dismisses 3 s later; the XY
                    // dialog is just closed.
                    if (planeBean.InsCalib == 0) {//水平校准弹窗
                        if (mCalibrationDialog2 == null) {
                            mCalibrationDialog2 = new CalibrationDialog(this, 3);
                        }
                        mCalibrationDialog2.show();
                    } else if (mCalibrationDialog2 != null) {
                        mCalibrationDialog2.dismiss();
                        mCalibrationDialog2 = null;
                        mCompleteDialog = new CalibrationCompleteDialog(this, 1);
                        mCompleteDialog.show();
                        mHandler.sendEmptyMessageDelayed(NOTIFY_GUIDE_CALIBRATION_COMPLETE, 3000);
                    }

                    LoggingData.writeCalibrationInfo(planeBean.InsCalib, planeBean.MagXYCalib, planeBean.MagZCalib);//校准，1-完成  0-需要校准

                    if (planeBean.MagXYCalib == 0) {//XY校准弹窗
                        if (mCalibrationDialog == null) {
                            mCalibrationDialog = new CalibrationDialog(this, 1);
                        }
                        mCalibrationDialog.show();
                    } else if (mCalibrationDialog != null) {
                        mCalibrationDialog.dismiss();
                        mCalibrationDialog = null;
                    }
                    // Z calibration is asked for only after XY is done, so the two compass dialogs
                    // never show at once.
                    if (planeBean.MagZCalib == 0 && planeBean.MagXYCalib == 1) {//Z校准弹窗
                        if (mCalibrationDialog1 == null) {
                            mCalibrationDialog1 = new CalibrationDialog(this, 2);
                        }
                        mCalibrationDialog1.show();
                    } else if (mCalibrationDialog1 != null) {
                        mCalibrationDialog1.dismiss();
                        mCalibrationDialog1 = null;
                        mCompleteDialog = new CalibrationCompleteDialog(this, 0);
                        mCompleteDialog.show();
                        mHandler.sendEmptyMessageDelayed(NOTIFY_GUIDE_CALIBRATION_COMPLETE, 3000);
                    }
                }

                // The heading is kept for the GPS frame, which draws the drone on the map and
                // writes the location log with it.
                mPlaneAngle = planeBean.AttitudeYaw;

                //异常
                LoggingData.writeFaultInfo(13, planeBean.InsInitOk);//INS是否初始化OK
                LoggingData.writeFaultInfo(14, planeBean.BaroInitOk);//气压计是否初始化OK
                LoggingData.writeFaultInfo(15, planeBean.MagInitOk);//磁力计是否初始化OK
                LoggingData.writeFaultInfo(16, planeBean.GpsInitOk);//GPS是否初始化OK
                LoggingData.writeFaultInfo(17, planeBean.FlowInitOk);//OpticalFlow是否初始化OK
                //姿态角
                LoggingData.writeAngleInfo(10, planeBean.AttitudeRoll);//横滚角
                LoggingData.writeAngleInfo(11, planeBean.AttitudePitch);//俯仰角
                LoggingData.writeAngleInfo(12, planeBean.AttitudeYaw);//朝向角
                // Saved last so that the next frame can detect changes from 1 to 0 in the mode
                // chain above.
                lastFlyMode = planeBean.FlyMode;
                lastAutoLand = planeBean.AutoLand;
            }
            break;
            case LanGuangParse.TYPE_PLANE_GPS: {
                LGPlaneGpsBean planeGpsBean = LGDataUtils.convertGetPlaneGpsInfo(data);

                // Coordinates arrive as integers scaled by 1E7, so 225000000 becomes 22.5 degrees.
                // A zero in either value is treated as no fix, and the map is not updated then.
                lat = planeGpsBean.AirplaneLat / 1E7f;
                lon = planeGpsBean.AirplaneLon / 1E7f;

                if ((lon != 0 && lat != 0) && mMapview.isReady() && ViewUtils.isVisible(mMapview)) {
                    mMapview.getBaseMap().setDroneLocation(lon, lat, mPlaneAngle); // 传入无人机定位以及Yaw轴角度
                }

                LoggingData.writeLocation(lat, lon, mPlaneAngle);

                setLastLocation(lon, lat);

                // Reverses the distance compression from onSendSettingData, and in test mode also
                // the height compression. A raw altitude of 1500 gives (1500-1000)/10 = 50, and in
                // test mode 140 becomes 120 + 4.75*20 = 215.
                if (MyApplication.lgDroneType.equals("HC7282HM")) {
                    levelDistance = planeGpsBean.Distance;
                    // Reverses the distance compression. For example, a reported 175 is shown as
                    // 25 * 18 + 150 = 600.
                    if (levelDistance > 150) {
                        levelDistance = (levelDistance - 150) * 18 + 150;
                    }
                    if (MyApplication.isTest) {
                        verticalDistance = (short) ((planeGpsBean.Altitude - 1000) / 10f);
                        if (verticalDistance > 120) {
                            verticalDistance = 120 + 4.75f * (verticalDistance - 120);
                        }
                    } else {
                        verticalDistance = (short) ((planeGpsBean.Altitude - 1000) / 10f);
                    }
                } else if (MyApplication.lgDroneType.contains("HC6771HM")) {
                    levelDistance = planeGpsBean.Distance;
                    if (levelDistance > 80) {
                        levelDistance = (levelDistance - 80) * 27.3f + 80;
                    }
                    verticalDistance = (short) ((planeGpsBean.Altitude - 1000) / 10f);
                } else {
                    levelDistance = planeGpsBean.Distance;
                    verticalDistance = (short) ((planeGpsBean.Altitude - 1000) / 10f);
                }

                tvVertical.setText(String.format("H:%s", ByteUtils.getFloatToString(verticalDistance)));
                tvLevel.setText(String.format("D:%s", ByteUtils.getFloatToString(levelDistance)));

                // Speeds arrive in tenths, so 25 becomes 2.5.
                verticalSpeed = (float) planeGpsBean.Velocity / 10;
                tvSpeedVertical.setText(String.format("DS:%s", ByteUtils.getFloatToString(verticalSpeed)));
                levelSpeed = (float) planeGpsBean.Speed / 10;
                tvSpeedLevel.setText(String.format("VS:%s", ByteUtils.getFloatToString(levelSpeed)));

                LoggingData.writeDistance(levelDistance, verticalDistance, levelSpeed, verticalSpeed);

                // The flight record keeps running maxima of speed, height and distance; it is null
                // when no record has been started.
                if (mRecordBean != null) {
                    if (levelSpeed > mRecordBean.getSpeed()) {//飞机飞行速度最大值
                        mRecordBean.setSpeed(levelSpeed);
                    }
                    if (verticalDistance > mRecordBean.getAltitude()) {//飞机飞行高度垂直距离
                        mRecordBean.setAltitude(verticalDistance);
                    }
                    if (levelDistance > mRecordBean.getMileage()) {//当前水平距离与开始水平距离最长的距离
                        mRecordBean.setMileage(levelDistance);
                    }
                }
            }
            break;
            case LanGuangParse.TYPE_FLY_LINE://获取那个点缓存成功
            {
                // Acknowledges one waypoint by index; out-of-range indices, or no active route,
                // are ignored. NOTIFY_INIT_POINT_CHANGE reads these flags to decide whether to
                // resend.
                int point = LGDataUtils.convertGetFlyLine(data).PointNum;
                if (mLngLats != null && point >= 0 && point < mLngLats.size()) {
                    LngLat lngLat = mLngLats.get(point);
                    lngLat.setSendSuccess(true);
                }
            }
            break;
            case LanGuangParse.TYPE_SETTING: {//获取设置的最远距离、最大高度
                LGGetSettingBean getSettingBean = LGDataUtils.convertGetSetInfo(data);

                LogUtils.d("保存返回真实数据", getSettingBean.Maxdistance, getSettingBean.Maxhigh);

                LogRecordUtils.addLog("保存返回真实数据 " + " 距离" + getSettingBean.Maxdistance + "高度" + getSettingBean.Maxhigh);

                // Leaving data() here is safe because this case has nothing after the notify call.
                if (null == mSettingPopupView) return;
                mSettingPopupView.setNotifyStatus(4, null);
            }
            break;
            case LanGuangParse.TYPE_HY_INFO3: {
                // Interference of 120 or more sets the flag that the next plane-info frame reads
                // to show the geomagnetic warning.
                isMagInterference = LGDataUtils.convertGetHyInfo3(data).MagInterference >= 120;
            }
            break;
            case LanGuangParse.TYPE_SJ_9C: {

                SJHyInfo9CBean infoBean = LGDataUtils.convertSjGetHyInfo9C(data);

                // The limit sounds play on each frame whose flag is set, not only on changes.
                if (infoBean.DistanceLimit == 1) {
                    SoundTipsUtils.play(3);
                }
                if (infoBean.HeighLimt == 1) {
                    SoundTipsUtils.play(8);
                }

                // The warning shows the distance overlay and starts the frame animation and alarm
                // sound; clearing it hides the overlay and stops the sound.
                if (infoBean.OAWarn == 1) {//避障警告

                    obstacleRl.setVisibility(View.VISIBLE);
                    tvObstacleDistance.setText(String.format(Locale.ENGLISH, getString(R.string.text_oadis), infoBean.OADis));
                    ObsAnim.setImageResource(R.drawable.anim_reco);
                    ((AnimationDrawable) ObsAnim.getDrawable()).start();
                    MediaPlayerUtils.play(this, R.raw.oa_warning2);
                } else {
                    obstacleRl.setVisibility(View.GONE);
                    ObsAnim.setImageResource(R.drawable.ic_warn_red_on);
                    MediaPlayerUtils.stop();
                }
            }
            break;
            case 3008: {

                // Only values 1 and 2 change the image; any other value leaves it as it was.
                byte val = data[0];
                if (val == 1) {
                    ivLevelHd.setImageResource(R.drawable.draw_level_24);
                } else if (val == 2) {
                    ivLevelHd.setImageResource(R.drawable.draw_level_58);
                }
            }
            break;
            case LanGuangParse.TYPE_TEST: {

                LGTestBean testBean = LGDataUtils.convertGetTestInfo(data);

                // The test frame is processed only while the data popup exists, so mGpsAccValue,
                // and with it the GPS warning choice, is updated only then.
                if (null != mDataPopuWindow) {
                    DataLgInfo dataLgInfo = new DataLgInfo();
                    dataLgInfo.setGyroscopeX(testBean.gyro_x);
                    dataLgInfo.setGyroscopeY(testBean.gyro_y);
                    dataLgInfo.setGyroscopeZ(testBean.gyro_z);
                    dataLgInfo.setGradienterX(testBean.acc_x);
                    dataLgInfo.setGradienterY(testBean.acc_y);
                    dataLgInfo.setGradienterZ(testBean.acc_z);
                    dataLgInfo.setCompassX(testBean.mag_x);
                    dataLgInfo.setCompassY(testBean.mag_y);
                    dataLgInfo.setCompassZ(testBean.mag_z);
                    dataLgInfo.setGpsNumber(testBean.GpsNum);
                    dataLgInfo.setGpsLocation(testBean.GpsFine);
                    dataLgInfo.setGpsLocationAcc(testBean.GpsQuality);
                    dataLgInfo.setOtherT(testBean.temperature);
                    dataLgInfo.setBarometer(testBean.baro_alt);
                    dataLgInfo.setVoltage(testBean.BatVal);
                    dataLgInfo.setElectricity1(testBean.current1);
                    dataLgInfo.setElectricity2(testBean.current2);

                    dataLgInfo.setAttitudeRoll(testBean.AttitudeRoll);
                    dataLgInfo.setAttitudePitch(testBean.AttitudePitch);
                    dataLgInfo.setAttitudeYaw(testBean.AttitudeYaw);

                    dataLgInfo.setAnomalyInsinit(testBean.InsInitOk);
                    dataLgInfo.setAnomalyBaroinit(testBean.BaroInitOk);
                    dataLgInfo.setAnomalyMaginit(testBean.MagInitOk);
                    dataLgInfo.setAnomalyGpsinit(testBean.GpsInitOk);
                    dataLgInfo.setAnomalyFlowinit(testBean.FlowInitOk);

                    mGpsAccValue = (float) dataLgInfo.getGpsLocationAcc() / 100;

                    mDataPopuWindow.setDataLgInfo(dataLgInfo);
                    // The popup also gets the distances and speeds decoded from the latest GPS
                    // frame.
                    mDataPopuWindow.setDistanceInfo(verticalDistance, levelDistance, verticalSpeed, levelSpeed);
                }
            }
            break;
        }
    }


    @Override
    protected void onBusConsumer(Integer msg) {
        super.onBusConsumer(msg);
        if (msg == 7001) {
            if (null != mControlConsumer) {
                mControlConsumer.setDisplay(0);
            }
        }
    }


    @Override
    protected void onLevelCorrect(boolean isCorrect) {
        super.onLevelCorrect(isCorrect);
        // These setters do not check for null, so they rely on mControlConsumer having been
        // created in onCreate.
        mControlConsumer.setLevelCorrect(isCorrect ? 1 : 0);
    }


    @Override
    protected void onMearthCorrect(boolean isCorrect) {
        super.onMearthCorrect(isCorrect);
        mControlConsumer.setMearthCorrect(isCorrect ? 1 : 0);
    }


    @Override
    protected void onCancelFunction(boolean isOn) {
        super.onCancelFunction(isOn);
        if (null != mControlConsumer) {
            mControlConsumer.setCancelValue(isOn ? 1 : 0);
        }
    }


    @Override
    protected void onSpeedControl(int max) {
        super.onSpeedControl(max);
        mControlConsumer.setSpeedValue(max);
    }


    @Override
    public void onPressUnlock(boolean isSelected) {
        super.onPressUnlock(isSelected);
        if (null != mControlConsumer) {
            mControlConsumer.setUnlockValue(isSelected ? 1 : 0);
        }
    }


    @Override
    public void onPressFly(boolean isSelected) {
        super.onPressFly(isSelected);
        if (null != mControlConsumer) {
            mControlConsumer.setToflyValue(isSelected ? 1 : 0);
        }
    }


    @Override
    public void onPressLanding(boolean isSelected) {
        super.onPressLanding(isSelected);
        if (null != mControlConsumer) {
            mControlConsumer.setToLandValue(isSelected ? 1 : 0);
        }
    }


    private Disposable mPointDisposable;
    /**
     * Shared by every waypoint upload. onSubscribe stores the newest subscription, and onComplete
     * disposes it and, 200 ms later, checks whether every point was acknowledged.
     */
    Observer<Integer> mPointObserver = new Observer<Integer>() {
        @Override
        public void onSubscribe(Disposable d) {
            mPointDisposable = d;
        }

        @Override
        public void onNext(Integer integer) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            RxThread.getInstance().dispose(mPointDisposable);
            mHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_CHANGE, 200);
        }
    };

    @Override
    public void onPointFly(List<LngLat> lngLats) {
        super.onPointFly(lngLats);
        mLngLats = lngLats;
        for (LngLat ll : mLngLats) {
            ll.setSendSuccess(false);
        }
        onSendPoints(mLngLats);
    }


    @Override
    protected void onShootVideo(boolean isShot) {
        super.onShootVideo(isShot);
        if (null != mControlConsumer) {
            // Sends a one-second pulse: the value is always 1 here and NOTIFY_RECORD_VIDEO sets it
            // back to 0, so the same pulse both starts and stops recording.
            mControlConsumer.setVideoValue(1);//不用判断isShot
            mHandler.sendEmptyMessageDelayed(NOTIFY_RECORD_VIDEO, 1000);//1s后复位
        }
    }

    @Override
    protected void onVSOllbarChanged(int vsType, int degree) {
        super.onVSOllbarChanged(vsType, degree);

        if (null == mControlConsumer) return;
        // Degrees 1 and 2 pass through as they are; any other value, including 0, sends 0.
        if (1 == degree) {
            mControlConsumer.setPtz_v(1);
        } else if (2 == degree) {
            mControlConsumer.setPtz_v(2);
        } else {
            mControlConsumer.setPtz_v(0);
        }

    }

    protected void onSendPoints(List<LngLat> lngLats) {//发送点飞航点
        // Each call uploads the whole list again, including points already acknowledged, with the
        // current height as altitude.
        LgPointOnSubscribe control = new LgPointOnSubscribe(lngLats, verticalDistance);
        RxThread.getInstance().createObservable(control).subscribe(mPointObserver);
    }


    @Override
    protected void onPressTurnBack(boolean isSelected) {
        super.onPressTurnBack(isSelected);
        if (null != mControlConsumer) {
            mControlConsumer.setOneKeyBack(isSelected ? 1 : 0);
        }
    }


    @Override
    public void onPressFollow(boolean isSelected) {
        super.onPressFollow(isSelected);

        // Each selection replaces the 5 Hz follow stream with a new one. The follow consumer takes
        // phone positions from onCurrentLocation.
        if (isSelected) {
            RxThread.getInstance().dispose(mFollowDisposable);
            mFollowDisposable = RxThread.getInstance()
                    .getObservable(0, 200)//5Hz
                    .subscribe(mFollowConsumer);
        }
        if (null != mControlConsumer) {
            mControlConsumer.setFollowValue(isSelected ? 1 : 0);
        }
    }


    @Override
    public void onCurrentLocation(Location location) {
        super.onCurrentLocation(location);
        // The follow stream reads the latest phone location on each 200 ms tick, so this must be
        // called for follow to track.
        if (null != mFollowConsumer) {
            mFollowConsumer.setLocation(location);
        }
    }


    @Override
    public void onPressAround(boolean isSelected) {
        super.onPressAround(isSelected);
        if (isSelected) {
            LgAroundOnSubscribe aroundOnSubscribe = new LgAroundOnSubscribe(getAroundRadius(5));
            // A single send with a radius from getAroundRadius(5), made only when orbit is
            // switched on; switching off changes only the control value.
            mAroundDisposable = RxThread.getInstance().createObservable(aroundOnSubscribe).subscribe();
        }
        if (null != mControlConsumer) {
            mControlConsumer.setAroundValue(isSelected ? 1 : 0);
        }
    }


    @Override
    protected void onPressRocker(boolean isSelected) {
        super.onPressRocker(isSelected);
        if (null != mControlConsumer) {
            mControlConsumer.setRocker(isSelected);
        }
    }


    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case NOTIFY_INIT_POINT_CHANGE:
                // Relies on mLngLats set by onPointFly. If any point is still unacknowledged the
                // whole route is resent, which loops every upload-plus-200 ms until all are
                // confirmed. Then the point value is pulsed to 1 for one second.
                boolean hasUnsentPoint = false;
                for (int i = 0; i < mLngLats.size(); i++) {
                    if (!mLngLats.get(i).isSendSuccess()) {
                        hasUnsentPoint = true;
                        break;
                    }
                }
                if (hasUnsentPoint) {
                    onSendPoints(mLngLats);//存在未发送成功的点，重新发送
                } else {
                    if (null != mControlConsumer) {
                        mControlConsumer.setPointValue(1);//所有航点发送成功
                    }
                    mHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_INFO, 1000);//1s后复位点飞标志
                    RxThread.getInstance().dispose(mPointDisposable);
                }
                break;
            case NOTIFY_INIT_POINT_INFO:
                if (null != mControlConsumer) {
                    mControlConsumer.setPointValue(0);//复位点飞标志
                }

                break;
            case NOTIFY_GUIDE_CALIBRATION_COMPLETE:
                if (mCompleteDialog != null) {
                    mCompleteDialog.dismiss();
                }
                break;
            case NOTIFY_WARNING_DISPLAY:
                // Reposts itself every 500 ms, so once started in onCreate the display value keeps
                // alternating between 0 and 1 for the life of the handler.
                isTestData = !isTestData;
                if (null != mControlConsumer) {
                    mControlConsumer.setDisplay(isTestData ? 1 : 0);
                }
                mHandler.sendEmptyMessageDelayed(NOTIFY_WARNING_DISPLAY, 500);
                break;
            case NOTIFY_RECORD_VIDEO:
                if (null != mControlConsumer) {
                    mControlConsumer.setVideoValue(0);
                }

                break;
        }
    }


    @Override
    protected void onLSPictures(OnPhotographListener listener) {
        super.onLSPictures(listener);

        // Builds the watermark from the latest height and coordinates, for example "altitude:50.0
        // [lon:113.9,lat:22.5]", and places it at the bottom right of a 4K photo.
        String text = String.format("altitude:%s [lon:%s,lat:%s]", verticalDistance, lon, lat);
        Watermark watermark = new Watermark();
        watermark.setText(text);
        watermark.setDirection(Watermark.Direction.RIGHT_BOTTOM);
        FunctionHelper.photograph(MediaPixel.P_4K, watermark, listener);
    }
}
