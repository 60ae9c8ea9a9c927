/*
 * Drives a drone control screen by linking periodic Rx streams that send control state with a
 * packet handler that turns incoming telemetry into views, voice tips, dialogs and flight logs.
 * Base-class button callbacks set 1/0 flags on the shared LgHyControlConsumer, and they start or
 * stop side streams for follow, around, point flight, settings and the extended channel. data(key,
 * bytes) dispatches on packet type and keeps the last info beans plus the previous FlyMode and
 * AutoLand, so each packet is judged against earlier ones. Point flight loops through
 * onSendPoints, mPointObserver and the handler until every waypoint is acknowledged. onDestroy
 * disposes every stream field and unregisters the upgrade listener.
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
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.SettingBean;
import com.valdelix.gpspro.constant.Config;
import com.valdelix.gpspro.logs.LoggingData;
import com.valdelix.gpspro.more.MoreType;
import com.valdelix.gpspro.parse.LanGuangParse;
import com.valdelix.gpspro.rx.RxThread;
import com.valdelix.gpspro.rx.hy.HyExtendConsumer;
import com.valdelix.gpspro.rx.hy.LgHyControlConsumer;
import com.valdelix.gpspro.rx.languang.LgAroundOnSubscribe;
import com.valdelix.gpspro.rx.languang.LgFollowConsumer;
import com.valdelix.gpspro.rx.languang.LgPointConsumer;
import com.valdelix.gpspro.rx.languang.LgPointOnSubscribe;
import com.valdelix.gpspro.rx.languang.LgSettingOnSubscribe;
import com.valdelix.gpspro.setting.layout.FirmwareLayout;
import com.valdelix.gpspro.utils.ByteUtils;
import com.valdelix.gpspro.utils.MediaPlayerUtils;
import com.valdelix.gpspro.utils.SoundTipsUtils;
import com.valdelix.gpspro.utils.VUtils;
import com.valdelix.gpspro.view.dialog.CalibrationCompleteDialog;
import com.valdelix.gpspro.view.dialog.CalibrationDialog;
import com.valdelix.gpspro.view.dialog.ProgressDialog;
import com.valdelix.macrochip.mode.LGGetSettingBean;
import com.valdelix.macrochip.mode.LGInfo3BHyBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class LanGuangHyActivity extends BaseControlActivity {

    // 消息参数
    private final int NOTIFY_INIT_POINT_INFO = 3500;//点飞信息初始化
    /**
     * Handler code posted 200 ms after a point-send stream completes; its handler checks the
     * acknowledgements and either resends or finishes.
     */
    private final int NOTIFY_INIT_POINT_CHANGE = 3501;//点飞状态改变

    // 消息参数
    private final int NOTIFY_GUIDE_CALIBRATION_COMPLETE = 3505;//校准完成
    /**
     * Posted 1000 ms after the upgrade progress dialog shows its final text, so the user can read
     * it before it closes.
     */
    private final int NOTIFY_PROGRESS_DISMISS = 3504;//隐藏固件升级提示

    /**
     * Time of the last logged 9C packet. Together with SAVE_LOG_TIME it throttles logging: if one
     * was logged at 10000 ms, a packet at 12000 is skipped and one at 13506 is logged.
     */
    private long lastSave9CInfoTime;
    private static final long SAVE_LOG_TIME = 3505;

    /**
     * Latest values shown on screen. verticalDistance also becomes the altitude that onSendPoints
     * hands to LgPointOnSubscribe.
     */
    private float verticalDistance;
    private float levelDistance;
    private float verticalSpeed;
    private float levelSpeed;

    /**
     * Besides onCreate and onDestroy, bus code 2002 re-creates this subscription and 2001 disposes
     * it, each time with the same consumer.
     */
    private Disposable mControlDisposable;
    private LgHyControlConsumer mControlConsumer;

    /**
     * Assigned in mPointObserver.onSubscribe, so every new point-send stream replaces it.
     */
    private Disposable mPointDisposable;
    private LgPointConsumer mPointConsumer;

    private Disposable mFollowDisposable;
    private LgFollowConsumer mFollowConsumer;

    private Disposable mAroundDisposable;
    private Disposable mSettingDisposable;

    /**
     * Only created for the model strings matched in onCreate; every caller checks it for null
     * first.
     */
    private HyExtendConsumer mExtendConsumer;
    private Disposable mExtendDisposable;

    /**
     * The waypoint list handed to onPointFly, stored as given. TYPE_FLY_LINE acknowledgements set
     * each entry's send-success flag, and NOTIFY_INIT_POINT_CHANGE reads those flags.
     */
    private List<LngLat> mLngLats;

    /**
     * Last 3B packet. If a plane-info or GPS packet comes first, a blank bean takes its place, so
     * its fields are read at their defaults until a real 3B packet arrives.
     */
    private LGInfo3BHyBean lgInfo3BHyBean;
    /**
     * Last 9C packet, or a blank bean made by the GPS branch before one arrives; some models read
     * their horizontal distance from it.
     */
    private SJHyInfo9CBean lgInfo9CBean;

    /**
     * Last Camera value from a plane-info packet. It starts at 0, so the first packet that reports
     * any other value triggers a shoot-button click.
     */
    private int cameraTag = 0;

    /**
     * Set by a Photo == 0 packet and cleared after the click that a Photo == 1 packet causes, so
     * each 0-to-1 change clicks the shutter only once.
     */
    private boolean isPhoto;

    /**
     * Latched by the first low-battery packet so that the alert and its sound play only once;
     * while it is set, return mode does not show the cancel button. This class never clears it.
     */
    private boolean isLowBat = false;

    /**
     * Recomputed from every 3B or plain 3 packet; it gives the geomagnetic tip top priority in the
     * plane-info branch.
     */
    private boolean isMagInterference = false;
    /**
     * Previous FlyMode and AutoLand, starting at -1, so the "cancelled" tips fire only on a real
     * 1-to-0 change between two packets.
     */
    private int lastFlyMode = -1;
    private int lastAutoLand = -1;

    /**
     * Calibration dialogs, created lazily: type 1 follows MagXYCalib, type 2 follows MagZCalib and
     * type 3 (mCalibrationDialog2) follows InsCalib. A non-null field means the dialog was
     * showing, which is how the code detects that a calibration has just finished.
     */
    private CalibrationDialog mCalibrationDialog;
    private CalibrationDialog mCalibrationDialog1;
    private CalibrationDialog mCalibrationDialog2;

    private ProgressDialog mProgressDialog;

    private CalibrationCompleteDialog mCompleteDialog;

    /**
     * Registered with MyApplication in onCreate and removed in onDestroy. onFinished and
     * onNoFirmware only change the text and schedule the dismissal if onBegin has already created
     * the dialog.
     */
    FirmwareLayout.UpgradeListener upgradeListener = new FirmwareLayout.UpgradeListener() {

        @Override
        public void onBegin() {
            // No shadow, and outside touches do not dismiss it, so only the delayed
            // NOTIFY_PROGRESS_DISMISS message closes it.
            mProgressDialog = (ProgressDialog) new XPopup.Builder(getContext()).hasShadowBg(false).dismissOnTouchOutside(false)
                    .asCustom(new ProgressDialog(getContext()));
            mProgressDialog.setMessage(getString(R.string.start_upgrading_firmware));
            mProgressDialog.show();
        }

        @Override
        public void onFinished() {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(getString(R.string.firmware_upgrade_successful));
                mHandler.sendEmptyMessageDelayed(NOTIFY_PROGRESS_DISMISS, 1000);
            }
        }

        @Override
        public void onNoFirmware() {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(getString(R.string.no_firmware));
                mHandler.sendEmptyMessageDelayed(NOTIFY_PROGRESS_DISMISS, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super must run first because rockerLeft, rockerRight, mACache and mHandler, all used
        // below, come from the base class.
        super.onCreate(savedInstanceState);
        mControlConsumer = new LgHyControlConsumer(rockerLeft, rockerRight);
        // The control stream starts at once and runs until bus code 2001 or onDestroy disposes it.
        mControlDisposable = RxThread.getInstance()
                .getObservable(0, 20)
                .subscribe(mControlConsumer);

        mFollowConsumer = new LgFollowConsumer();

        // Only these model strings get the extended stream. Some entries use contains and others
        // use equals, so a string with extra characters matches only the contains entries.
        if (MyApplication.lgDroneType.contains("HC7322HM") || MyApplication.lgDroneType.equals("HC775VFX") || MyApplication.lgDroneType.equals("HC7590FX") || MyApplication.lgDroneType.equals("HC7261HM") || MyApplication.lgDroneType.equals("HC7371HM") || MyApplication.lgDroneType.contains("HC7262HM") || MyApplication.lgDroneType.contains("HC7572FX") || MyApplication.lgDroneType.contains("HC7582HM") || MyApplication.lgDroneType.contains("HC7584HM") || MyApplication.lgDroneType.contains("HC7586HM")
                || MyApplication.lgDroneType.contains("KY7323FX") || MyApplication.lgDroneType.contains("KY7373FX") || MyApplication.lgDroneType.contains("KY7913FX") || MyApplication.lgDroneType.contains("KY7733FX") || MyApplication.lgDroneType.contains("KY9083FX") || MyApplication.lgDroneType.contains("KY7375FX") || MyApplication.lgDroneType.contains("KY7583FX") || MyApplication.lgDroneType.contains("KY7763FX") || MyApplication.lgDroneType.contains("KY9073FX") || MyApplication.lgDroneType.contains("HC9073FX")) {
            mExtendConsumer = new HyExtendConsumer();
            mExtendDisposable = RxThread.getInstance().getObservable(0, 100).subscribe(mExtendConsumer);
        }
        // Sends the stored or default height and distance limits once at startup.
        onSendSettingData();
        MyApplication.setUpgradeListener(upgradeListener);
    }

    @Override
    public void onObstacleSwitch(boolean isChecked) {
        super.onObstacleSwitch(isChecked);
        if (mExtendConsumer != null) {
            mExtendConsumer.setObstacle(isChecked);
        }
    }

    @Override
    public void onObstacleResult(int value) {
        super.onObstacleResult(value);
        if (mExtendConsumer != null) {
            mExtendConsumer.setObstacleResult(value);
        }
    }

    private void onSendSettingData() {
        // Reads the cached settings under "setting_lg_data". When nothing is cached it uses a
        // beginner bean with distance 600 and height 600, and it does not write that bean back to
        // the cache.
        SettingBean bean = (SettingBean) mACache.getAsObject("setting_lg_data", null);
        if (bean == null) {
            bean = new SettingBean();
            bean.setBeginner(true);
            // 初始化距离
            bean.setDistance(600);
            // 初始化高度
            bean.setHeight(600);
        }
        LgSettingOnSubscribe subscribe = new LgSettingOnSubscribe(bean.getHeight(), bean.getDistance());
        // A one-shot stream with no observer; its disposable is kept only so onDestroy can end it.
        mSettingDisposable = RxThread.getInstance()
                .createObservable(subscribe)
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        // Disposing every stream here stops the periodic consumers, and clearing the listener
        // stops MyApplication from calling into this finished screen.
        super.onDestroy();
        RxThread.getInstance().dispose(mControlDisposable);
        RxThread.getInstance().dispose(mPointDisposable);
        RxThread.getInstance().dispose(mFollowDisposable);
        RxThread.getInstance().dispose(mAroundDisposable);
        RxThread.getInstance().dispose(mSettingDisposable);
        RxThread.getInstance().dispose(mExtendDisposable);
        MyApplication.setUpgradeListener(null);
    }

    @Override
    protected void onFarFly(boolean isOn) {
        super.onFarFly(isOn);
        if (mExtendConsumer != null) {
            mExtendConsumer.setFarFly(isOn ? 1 : 0);
        }
        onShootVideo(isShoot = isOn);
    }

    @Override
    protected void onSkyFly(boolean isOn) {
        super.onSkyFly(isOn);
        if (mExtendConsumer != null) {
            mExtendConsumer.setSkyFly(isOn ? 1 : 0);
        }
        onShootVideo(isShoot = isOn);
    }

    @Override
    protected void onSpiralFly(boolean isOn) {
        super.onSpiralFly(isOn);
        // Turning it on starts an around stream with the radius from getAroundRadius(5). It is
        // disposed in onCancelFunction or onDestroy.
        if (isOn) {
            mAroundDisposable = RxThread.getInstance()
                    .createObservable(new LgAroundOnSubscribe(getAroundRadius(5)))
                    .subscribe();
        }
        // Mirrors the mode onto the extended channel when that channel exists, then makes
        // recording follow the mode just as the other mode handlers do.
        if (mExtendConsumer != null) {
            mExtendConsumer.setSpiralFly(isOn ? 1 : 0);
        }
        onShootVideo(isShoot = isOn);
    }

    @Override
    protected void onCometFly(boolean isOn) {
        // Same pattern as the other modes: a 1/0 comet flag on the extended consumer, and video
        // recording tied to the mode.
        super.onCometFly(isOn);
        if (mExtendConsumer != null) {
            mExtendConsumer.setCometMode(isOn ? 1 : 0);
        }
        onShootVideo(isShoot = isOn);
    }

    @Override
    public void onHeadless(boolean isOpen) {
        super.onHeadless(isOpen);
        if (mControlConsumer != null) {
            if (isOpen) {
                mControlConsumer.setHeadlessValue(1);
            } else
                mControlConsumer.setHeadlessValue(0);
        }
    }

    @Override
    public void data(int key, byte[] bytes) {
        super.data(key, bytes);
        switch (key) {
            case LanGuangParse.TYPE_FLY_LINE: {//点飞回应
                // PointNum indexes into mLngLats: an acknowledgement with PointNum 2 marks the
                // third waypoint as sent, and NOTIFY_INIT_POINT_CHANGE later checks those flags.
                int point = LGDataUtils.convertGetFlyLine(bytes).PointNum;
                if (mLngLats != null) {
                    mLngLats.get(point).setSendSuccess(true);
                }

                break;
            }
            case LanGuangParse.TYPE_SETTING: {//设置高度回调，获取设置高度

                final LGGetSettingBean set = LGDataUtils.convertGetSetInfo(bytes);
                LogUtils.d(set.Maxdistance, set.Maxhigh);
                // Without the settings popup the branch returns early, so the firmware version
                // name is not updated.
                if (mSettingPopupView == null) {
                    return;
                }
                mSettingPopupView.setNotifyStatus(4, null);
                // The first eight payload bytes become the version string, using the platform's
                // default charset.
                Config.FIRMWARE_CURRENT_VERSION_NAME = new String(new byte[]{bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5], bytes[6], bytes[7]});
            }
            break;
            case LanGuangParse.TYPE_SJ_9C: {
                lgInfo9CBean = LGDataUtils.convertSjGetHyInfo9C(bytes);
                long currentTimeMillis = System.currentTimeMillis();
                // Throttled so the 9C log gets at most one entry per SAVE_LOG_TIME window.
                if (currentTimeMillis - lastSave9CInfoTime > SAVE_LOG_TIME) {
                    LogRecordUtils.addLog("功能字9C:" + lgInfo9CBean.toString());
                    lastSave9CInfoTime = currentTimeMillis;
                }

                // These limit tips play on every 9C packet for as long as the flags stay at 1.
                if (lgInfo9CBean.DistanceLimit == 1) {
                    SoundTipsUtils.play(3);
                }

                if (lgInfo9CBean.HeighLimt == 1) {
                    SoundTipsUtils.play(8);
                }

                // The obstacle panel shows only when SportMode is 0 and OAWarn is 1. Every other
                // case hides it, resets the icon and stops the warning sound.
                if (lgInfo9CBean.SportMode == 0) {
                    if (lgInfo9CBean.OAWarn == 1) {
                        obstacleRl.setVisibility(View.VISIBLE);
                        tvObstacleDistance.setText(String.format(getString(R.string.text_oadis), lgInfo9CBean.OADis));
                        ObsAnim.setImageResource(R.drawable.anim_reco);
                        // The cast works only because the image was just set to anim_reco, which
                        // must be an AnimationDrawable.
                        AnimationDrawable animationDrawable = (AnimationDrawable) ObsAnim.getDrawable();
                        animationDrawable.start();
                        MediaPlayerUtils.play(this, R.raw.oa_warning2);
                    } else {
                        obstacleRl.setVisibility(View.GONE);
                        ObsAnim.setImageResource(R.drawable.ic_warn_red_on);
                        MediaPlayerUtils.stop();
                    }
                } else {
                    obstacleRl.setVisibility(View.GONE);
                    ObsAnim.setImageResource(R.drawable.ic_warn_red_on);
                    MediaPlayerUtils.stop();
                }
            }
            break;
            case LanGuangParse.TYPE_HY_INFO3B: {
                lgInfo3BHyBean = LGDataUtils.convertGetHyInfo3B(bytes);
                // The threshold is inclusive: a MagInterference of 119 counts as no interference
                // and 120 counts as interference.
                isMagInterference = lgInfo3BHyBean.MagInterference >= 120;
            }
            break;
            case LanGuangParse.TYPE_HY_INFO3:
                // The plain 3 packet feeds the same flag with the same threshold but does not
                // replace lgInfo3BHyBean.
                isMagInterference = LGDataUtils.convertGetHyInfo3(bytes).MagInterference >= 120;
                break;

            case LanGuangParse.TYPE_PLANE_INFO:
                LGPlaneHyBean bean = LGDataUtils.convertGetPlaneHyInfo(bytes);
                // Ensures the battery and UnlockFlowMode reads below work before any 3B packet has
                // arrived; until then the blank bean supplies their values.
                if (lgInfo3BHyBean == null) {
                    lgInfo3BHyBean = new LGInfo3BHyBean();
                }
                // Set from GpsFine on every packet; for the HC727XFX branch below it is
                // overwritten from UnlockFlowMode.
                isGpsMode = bean.GpsFine == 1;
                // Models that are not in this list take the battery from the 3B bean's BatPer, and
                // listed models take it from this packet's BatVal.
                if (!MyApplication.lgDroneType.equals("HC7277FX") && !"HC7577FX".equals(MyApplication.lgDroneType) && !"HC7590FX".equals(MyApplication.lgDroneType) && !MyApplication.lgDroneType.equals("TQM101FX") && !MyApplication.lgDroneType.equals("TQM102FX") && !MyApplication.lgDroneType.equals("HC7572FX") && !MyApplication.lgDroneType.equals("HC775VFX") && !MyApplication.lgDroneType.equals("HC7769FX") && !MyApplication.lgDroneType.equals("HC7582HM") && !MyApplication.lgDroneType.equals("HC773DFX") && !MyApplication.lgDroneType.equals("HC773WFX") && !MyApplication.lgDroneType.contains("HC7581HM") && !MyApplication.lgDroneType.contains("HC7586HM") && !MyApplication.lgDroneType.contains("HC7323FX") && !MyApplication.lgDroneType.contains("TQ01RQFX") && !MyApplication.lgDroneType.contains("KY7323FX") && !MyApplication.lgDroneType.contains("KY7373FX") && !MyApplication.lgDroneType.contains("KY7913FX") && !MyApplication.lgDroneType.contains("KY7375FX") && !MyApplication.lgDroneType.contains("KY7733FX") && !MyApplication.lgDroneType.equals("KY7583FX") && !MyApplication.lgDroneType.contains("KY9083FX") && !MyApplication.lgDroneType.contains("KY7763FX") && !MyApplication.lgDroneType.contains("KY9073FX") && !MyApplication.lgDroneType.contains("HC9073FX")) {
                    // In this chain the bounds are strict on both sides, so exactly 95, 80, 60, 40
                    // or 20 matches no branch and the icon keeps its previous level. The BatVal
                    // chain below uses >= on the lower bounds, so 80 there gives level 4.
                    if (lgInfo3BHyBean.BatPer > 95) {
                        ivElectricity.setImageLevel(5);
                    } else if (lgInfo3BHyBean.BatPer < 95 && lgInfo3BHyBean.BatPer > 80) {
                        ivElectricity.setImageLevel(4);
                    } else if (lgInfo3BHyBean.BatPer < 80 && lgInfo3BHyBean.BatPer > 60) {
                        ivElectricity.setImageLevel(3);
                    } else if (lgInfo3BHyBean.BatPer < 60 && lgInfo3BHyBean.BatPer > 40) {
                        ivElectricity.setImageLevel(2);
                    } else if (lgInfo3BHyBean.BatPer < 40 && lgInfo3BHyBean.BatPer > 20) {
                        ivElectricity.setImageLevel(1);
                    } else if (lgInfo3BHyBean.BatPer < 20) {
                        ivElectricity.setImageLevel(0);
                    }
                    // Within this method mPlaneVoltage only moves down: if readings go 70 then 72,
                    // the text stays at 70%.
                    if (mPlaneVoltage > lgInfo3BHyBean.BatPer) {
                        mPlaneVoltage = lgInfo3BHyBean.BatPer;
                    }
                    tvElectricity.setText(String.format("%s%%", (int) Math.min(mPlaneVoltage, lgInfo3BHyBean.BatPer)));
                } else {
                    if (bean.BatVal > 95) {
                        ivElectricity.setImageLevel(5);
                    } else if (bean.BatVal < 95 && bean.BatVal >= 80) {
                        ivElectricity.setImageLevel(4);
                    } else if (bean.BatVal < 80 && bean.BatVal >= 60) {
                        ivElectricity.setImageLevel(3);
                    } else if (bean.BatVal < 60 && bean.BatVal >= 40) {
                        ivElectricity.setImageLevel(2);
                    } else if (bean.BatVal < 40 && bean.BatVal >= 20) {
                        ivElectricity.setImageLevel(1);
                    } else if (bean.BatVal < 20) {
                        ivElectricity.setImageLevel(0);
                    }
                    if (mPlaneVoltage > bean.BatVal) {
                        mPlaneVoltage = bean.BatVal;
                    }
                    tvElectricity.setText(String.format("%s%%", (int) Math.min(mPlaneVoltage, bean.BatVal)));
                }

                // Satellite count to signal level: 0 gives 0, 1 to 5 gives 1, 6 to 11 gives 2, 12
                // to 17 gives 3, 18 to 23 gives 4, and 24 or more gives 5.
                int gpsNum = bean.GpsNum;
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
                LoggingData.writeGPSinfo(gpsNum, bean.BatVal);

                // Photo == 1 clicks the shutter in photo mode only when no video is recording and
                // a Photo == 0 packet has re-armed isPhoto since the last click.
                if (bean.Photo == 1) {
                    if (!isShoot && isPhoto) {
                        isShootSwitch = false;
                        switchShoot(false);
                        btnShoot.callOnClick();
                        isPhoto = false;
                    }
                }

                if (bean.Photo == 0) {
                    isPhoto = true;
                }

                // When the reported Camera value changes, the UI shoot button is clicked. If
                // VideoOn is 1 it first switches to video mode, and otherwise it clicks in the
                // current mode.
                if (cameraTag != bean.Camera) {
                    // 上一次相机模式与最新的相机模式不一样时让UI相机按钮点击
                    if (bean.VideoOn == 1) {
                        isShootSwitch = true;
                        switchShoot(true);
                        btnShoot.callOnClick();
                    } else {
                        btnShoot.callOnClick();
                    }
                    cameraTag = bean.Camera;
                }

                // Only the first matching case sets the tip. The order is interference, return
                // (FlyMode 1), return cancelled, follow (2), around (3), point (4), landing,
                // landing cancelled, Armed 2, and finally the per-model mode tip.
                if (isMagInterference) {
                    LoggingData.writeState(8);
                    tvTip.setText(R.string.Geomagnetic_interference);
                    SoundTipsUtils.play(1);
                } else if (bean.FlyMode == 1) {
                    tvTip.setText(getString(R.string.turn_back_mode));
                    LoggingData.writeState(7);
                    SoundTipsUtils.play(11);
                    // In return mode the cancel button is offered only if no low-battery alert has
                    // latched.
                    if (!isLowBat) {
                        setBtnCancelShow(true);
                    }
                } else if (lastFlyMode == 1 && bean.FlyMode == 0) {
                    SoundTipsUtils.play(12);
                    tvTip.setText(R.string.text_cancel_return);
                    setBtnCancelShow(false);
                } else if (bean.FlyMode == 2) {
                    LoggingData.writeState(4);
                    tvTip.setText(R.string.follow_mode);
                    setBtnCancelShow(true);
                } else if (bean.FlyMode == 3) {
                    LoggingData.writeState(6);
                    tvTip.setText(R.string.around_mode);
                    setBtnCancelShow(true);
                } else if (bean.FlyMode == 4) {
                    LoggingData.writeState(5);
                    tvTip.setText(getString(R.string.point_mode));
                    setBtnCancelShow(true);
                } else if (bean.AutoLand == 1) {
                    LoggingData.writeState(1);
                    tvTip.setText(R.string.land_mode);
                    SoundTipsUtils.play(4);
                    setBtnCancelShow(false);
                } else if (lastAutoLand == 1 && bean.AutoLand == 0) {
                    tvTip.setText(R.string.text_cancel_down);
                    SoundTipsUtils.play(5);
                    setBtnCancelShow(false);
                } else if (bean.Armed == 2) {
                    LoggingData.writeState(0);
                    SoundTipsUtils.play(6);
                    tvTip.setText(R.string.fly_mode);
                    setFlyState(false);
                    setBtnCancelShow(false);
                } else {
                    setBtnCancelShow(false);
                    // In the fallback case the mode tip is picked by exact model string. HC727XFX
                    // decides GPS mode from the 3B UnlockFlowMode, TQM101FX and TQM102FX use
                    // GpsFine alone, and the others check modeGps first.
                    if (MyApplication.lgDroneType.equals("HC727XFX")) {
                        isGpsMode = lgInfo3BHyBean.UnlockFlowMode != 1;
                        if (isGpsMode) {
                            tvTip.setText(R.string.gps_mode);
                            SoundTipsUtils.play(7);
                        } else {
                            tvTip.setText(R.string.indoor_mode);
                            SoundTipsUtils.play(9);
                        }
                    } else if (MyApplication.lgDroneType.equals("HC7277FX") || MyApplication.lgDroneType.equals("HC7577FX") || MyApplication.lgDroneType.equals("HC7590FX") || MyApplication.lgDroneType.equals("HC7769FX") || MyApplication.lgDroneType.equals("HC773DFX") || MyApplication.lgDroneType.equals("HC773WFX")) {
                        // modeGps 0 means the indoor tip. Otherwise the GPS tip plays its sound
                        // only when GpsFine is 1, and without it a silent "not ready" line is
                        // shown.
                        if (bean.modeGps == 0) {
                            tvTip.setText(R.string.indoor_mode);
                            SoundTipsUtils.play(9);
                        } else {
                            if (isGpsMode) {
                                tvTip.setText(R.string.gps_mode);
                                SoundTipsUtils.play(7);
                            } else {
                                tvTip.setText(getString(R.string.gps_mode) + "\n" + getString(R.string.gps_not_ready));
                            }
                        }
                    } else if (MyApplication.lgDroneType.equals("TQM101FX") || MyApplication.lgDroneType.equals("TQM102FX")) {
                        if (isGpsMode) {
                            tvTip.setText(R.string.gps_mode);
                            SoundTipsUtils.play(7);
                        } else {
                            tvTip.setText(R.string.indoor_mode);
                            SoundTipsUtils.play(9);
                        }
                    } else {
                        if (bean.modeGps == 0) {
                            tvTip.setText(R.string.indoor_mode);
                            SoundTipsUtils.play(9);
                        } else {
                            if (isGpsMode) {
                                tvTip.setText(R.string.gps_mode);
                                SoundTipsUtils.play(7);
                            } else {
                                tvTip.setText(getString(R.string.gps_mode) + "\n" + getString(R.string.gps_not_ready));
                            }
                        }
                    }
                }

                // Runs on every plane-info packet: the flight record is updated while Armed is 1
                // and saved in any other state.
                if (bean.Armed == 1) {
                    //马达解锁悬停时的飞行数据开始更新
                    initFlightRecord();
                } else {
                    //不是马达解锁悬停状态时飞行数据如果存在的话结束更新
                    onSaveFlightRecord();
                }

                if (bean.Armed == 0) {
                    setFlyState(true);
                }

                // The alert and sound run once because isLowBat latches, while the low-battery
                // state is logged on every packet that reports it.
                if (bean.LowBat > 0 && !isLowBat) {
                    lowBattery();
                    SoundTipsUtils.play(10);
                    isLowBat = true;
                }
                if (bean.LowBat > 0) {
                    LoggingData.writeState(9);
                }

                // Each packet resets the turn-back button, the more-menu toggles and the unlock
                // toggle to match FlyMode and Armed, so UI selection can't drift from the drone.
                VUtils.setStatus(bean.FlyMode == 1, btnTurnBack);
                if (mMorePopupView != null) {
                    mMorePopupView.setUiSelected(MoreType.UNLOCK, bean.Armed != 0);
                    mMorePopupView.setUiSelected(MoreType.AROUND, bean.FlyMode == 3);
                    mMorePopupView.setUiSelected(MoreType.POINT, bean.FlyMode == 4);
                    mMorePopupView.setUiSelected(MoreType.FOLLOW, bean.FlyMode == 2);
                }

                // Calibration dialogs are handled only when Armed is not 2. For these two models
                // InsCalib 1 shows the INS dialog; all other models show it when InsCalib is 0.
                if (bean.Armed != 2) {//非飞行状态时
                    if (MyApplication.lgDroneType.equals("ZCZ210FX") || MyApplication.lgDroneType.equals("ZC001R0P")) {
                        if (bean.InsCalib == 1) {
                            if (mCalibrationDialog2 == null) {
                                mCalibrationDialog2 = new CalibrationDialog(this, 3);
                            }
                            mCalibrationDialog2.show();
                        } else {
                            // Because the dialog field is non-null, this is the first packet after
                            // calibration ended. The field is cleared, the complete dialog shows,
                            // and it closes itself after 3000 ms.
                            if (mCalibrationDialog2 != null) {
                                mCalibrationDialog2.dismiss();
                                mCalibrationDialog2 = null;
                                mCompleteDialog = new CalibrationCompleteDialog(this, 1);
                                mCompleteDialog.show();
                                mHandler.sendEmptyMessageDelayed(NOTIFY_GUIDE_CALIBRATION_COMPLETE, 3000);
                            }
                        }
                    } else {
                        if (bean.InsCalib == 0) {
                            if (mCalibrationDialog2 == null) {
                                mCalibrationDialog2 = new CalibrationDialog(this, 3);
                            }
                            mCalibrationDialog2.show();
                        } else {
                            if (mCalibrationDialog2 != null) {
                                mCalibrationDialog2.dismiss();
                                mCalibrationDialog2 = null;
                                mCompleteDialog = new CalibrationCompleteDialog(this, 1);
                                mCompleteDialog.show();
                                mHandler.sendEmptyMessageDelayed(NOTIFY_GUIDE_CALIBRATION_COMPLETE, 3000);
                            }
                        }
                    }
                    LoggingData.writeCalibrationInfo(bean.InsCalib, bean.MagXYCalib, bean.MagZCalib);
                    // MagXYCalib 0 keeps the type 1 dialog up; clearing it only dismisses the
                    // dialog and shows no completion dialog.
                    if (bean.MagXYCalib == 0) {
                        if (mCalibrationDialog == null) {
                            mCalibrationDialog = new CalibrationDialog(this, 1);
                        }
                        mCalibrationDialog.show();
                    } else {
                        if (mCalibrationDialog != null) {
                            mCalibrationDialog.dismiss();
                            mCalibrationDialog = null;
                        }
                    }

                    if (bean.MagZCalib == 0) {
                        if (mCalibrationDialog1 == null) {
                            mCalibrationDialog1 = new CalibrationDialog(this, 2);
                        }
                        mCalibrationDialog1.show();
                    } else {
                        // The end of MagZ calibration shows the type 0 completion dialog, which
                        // closes after 4000 ms instead of 3000.
                        if (mCalibrationDialog1 != null) {
                            mCalibrationDialog1.dismiss();
                            mCalibrationDialog1 = null;
                            mCompleteDialog = new CalibrationCompleteDialog(this, 0);
                            mCompleteDialog.show();
                            mHandler.sendEmptyMessageDelayed(NOTIFY_GUIDE_CALIBRATION_COMPLETE, 4000);
                        }
                    }
                }

                // Yaw is kept for the map marker that the GPS packet draws. The fault and angle
                // logs are written on every packet.
                mPlaneAngle = bean.AttitudeYaw;
                LoggingData.writeFaultInfo(13, bean.InsInitOk);
                LoggingData.writeFaultInfo(14, bean.BaroInitOk);
                LoggingData.writeFaultInfo(15, bean.MagInitOk);
                LoggingData.writeFaultInfo(16, bean.GpsInitOk);
                LoggingData.writeFaultInfo(17, bean.FlowInitOk);
                LoggingData.writeAngleInfo(10, bean.AttitudeRoll);
                LoggingData.writeAngleInfo(11, bean.AttitudePitch);
                LoggingData.writeAngleInfo(12, bean.AttitudeYaw);
                // Kept for the next packet's cancel-return and cancel-landing checks.
                lastFlyMode = bean.FlyMode;
                lastAutoLand = bean.AutoLand;

                break;

            case LanGuangParse.TYPE_PLANE_GPS:
                LGPlaneGpsBean gpsBean = LGDataUtils.convertGetPlaneGpsInfo(bytes);
                LogManager.getInstance().addLog("8C========" + gpsBean.toStrings());
                // Blank beans let the per-model distance branches below read fields before the
                // matching packets have arrived.
                if (lgInfo3BHyBean == null) {
                    lgInfo3BHyBean = new LGInfo3BHyBean();
                }
                if (lgInfo9CBean == null) {
                    lgInfo9CBean = new SJHyInfo9CBean();
                }

                // Coordinates arrive as integers scaled by 10^7, so 225000000 becomes 22.5
                // degrees. float keeps only about seven significant digits.
                float lat = gpsBean.AirplaneLat / 10000000.0f;
                float lng = gpsBean.AirplaneLon / 10000000.0f;
                // The marker moves only for non-zero coordinates on a ready, visible map, but the
                // location is logged and stored even when it is zero.
                if (lng != 0 && lat != 0) {
                    if (mMapview.isReady() && ViewUtils.isVisible(mMapview)) {
                        mMapview.getBaseMap().setDroneLocation(lng, lat, mPlaneAngle);
                    }
                }
                LoggingData.writeLocation(lat, lng, mPlaneAngle);
                setLastLocation(lng, lat);

                // Per-model height: subtract an offset of 1000 or 100, sometimes divide by 10,
                // then cast to short, which truncates. Altitude 1350 gives (1350 - 1000) / 10 = 35
                // in the default branch and 350 in this one.
                if (MyApplication.lgDroneType.contains("HC7590FX") || MyApplication.lgDroneType.contains("HC775VFX") || MyApplication.lgDroneType.contains("HC7769FX")) {
                    verticalDistance = ((short) (gpsBean.Altitude - 1000));
                } else if (MyApplication.lgDroneType.contains("HC7582HM")) {
                    // With isTest set, heights above 120 are stretched: Altitude 300 gives 200,
                    // then 120 + 80 * 1.79 = 263.2.
                    if (MyApplication.isTest) {
                        verticalDistance = ((short) (gpsBean.Altitude - 100));
                        if (verticalDistance > 120) {
                            verticalDistance = 120 + (verticalDistance - 120) * 1.79f;
                        }
                    } else
                        verticalDistance = ((short) (gpsBean.Altitude - 100));
                } else if (MyApplication.lgDroneType.contains("HC7584HM")) {
                    if (MyApplication.isTest) {
                        verticalDistance = ((short) (gpsBean.Altitude - 100));
                        // Here heights above 50 are compressed: Altitude 300 gives 200, then 50 +
                        // 150 / 10.71, which is about 64.0.
                        if (verticalDistance > 50) {
                            verticalDistance = 50 + (verticalDistance - 50) / 10.71f;
                        }
                    } else
                        verticalDistance = ((short) (gpsBean.Altitude - 100));
                } else if (MyApplication.lgDroneType.contains("HC7586HM")) {
                    if (MyApplication.isTest) {
                        verticalDistance = ((short) (gpsBean.Altitude - 100));
                        if (verticalDistance > 120) {
                            verticalDistance = 120 + (verticalDistance - 120) * 1.79f;
                        }
                    } else
                        verticalDistance = ((short) (gpsBean.Altitude - 100));
                } else if (MyApplication.lgDroneType.contains("KY7323FX") || MyApplication.lgDroneType.contains("KY7373FX") || MyApplication.lgDroneType.contains("KY7913FX") || MyApplication.lgDroneType.contains("KY7375FX") || MyApplication.lgDroneType.contains("KY7733FX") || MyApplication.lgDroneType.equals("KY7583FX") || MyApplication.lgDroneType.equals("KY9083FX") || MyApplication.lgDroneType.contains("KY7763FX") || MyApplication.lgDroneType.contains("KY9073FX")) {
                    if (MyApplication.isTest) {
                        // Altitude 3000 gives (3000 - 1000) / 10 = 200; with isTest the value
                        // above 100 becomes 100 + 100 * 4 = 500.
                        verticalDistance = ((short) ((gpsBean.Altitude - 1000) / 10.0f));
                        if (verticalDistance > 100) {
                            verticalDistance = (int) (100 + (verticalDistance - 100) * 4);
                        }
                    } else
                        verticalDistance = ((short) ((gpsBean.Altitude - 1000) / 10.0f));

                } else if (MyApplication.lgDroneType.equals("HC773WFX") || MyApplication.lgDroneType.equals("HC773DFX")) {
                    verticalDistance = ((short) (gpsBean.Altitude - 1000));
                } else {
                    verticalDistance = ((short) ((gpsBean.Altitude - 1000) / 10.0f));
                }

                tvVertical.setText(String.format("H:%s", ByteUtils.getFloatToString(verticalDistance)));

                // Horizontal distance source per model: the GPS packet divided by 10, the 3B bean,
                // the 9C bean with stretching, or the raw GPS distance.
                if (MyApplication.lgDroneType.equals("TQM1RQFX") || MyApplication.lgDroneType.equals("TQP1RQFX") || MyApplication.lgDroneType.equals("TQM1RUFX")) {
                    levelDistance = (float) gpsBean.Distance / 10;
                } else if (MyApplication.lgDroneType.equals("HC727XFX") || MyApplication.lgDroneType.equals("HC7277FX") || MyApplication.lgDroneType.equals("HC7590FX") || "HC7577FX".equals(MyApplication.lgDroneType) || MyApplication.lgDroneType.equals("HC7581HM") || MyApplication.lgDroneType.equals("HC773DFX") || MyApplication.lgDroneType.equals("HC773WFX") || MyApplication.lgDroneType.equals("TQ01RQFX")) {
                    levelDistance = lgInfo3BHyBean.Distance;
                } else if (MyApplication.lgDroneType.contains("HC7582HM")) {
                    // Distance comes from the last 3009 packet, or from the blank SJHyInfo9CBean
                    // created above before one arrives. Values above 150 are stretched, so 250
                    // gives 150 + 100 * 3.46 = 496.
                    levelDistance = lgInfo9CBean.Distance;
                    if (levelDistance > 150) {
                        levelDistance = 150 + (levelDistance - 150) * 3.46f;
                    }
                } else if (MyApplication.lgDroneType.contains("HC7584HM")) {
                    levelDistance = lgInfo9CBean.Distance;
                    if (levelDistance > 150) {
                        levelDistance = 150 + (levelDistance - 150) * 11.588f;
                    }
                } else if (MyApplication.lgDroneType.contains("HC7586HM")) {
                    levelDistance = lgInfo9CBean.Distance;
                    if (levelDistance > 150) {
                        levelDistance = 150 + (levelDistance - 150) * 5.32378f;
                    }
                } else if (MyApplication.lgDroneType.contains("KY7323FX") || MyApplication.lgDroneType.contains("KY7373FX") || MyApplication.lgDroneType.contains("KY7913FX") || MyApplication.lgDroneType.contains("KY7375FX") || MyApplication.lgDroneType.contains("KY7733FX") || MyApplication.lgDroneType.equals("KY9083FX")) {// 不处理60以下的数值
                    // Values up to 60 pass through, and beyond that each unit counts 35, so 70
                    // gives 60 + 10 * 35 = 410.
                    levelDistance = gpsBean.Distance;
                    if (levelDistance > 60) {
                        levelDistance = (int) (60 + (levelDistance - 60) * 35);
                    }
                } else if (MyApplication.lgDroneType.equals("KY7583FX")) {
                    levelDistance = gpsBean.Distance;
                    // Two pieces that meet at 100 → 250. For example, 80 gives 60 + 20 * 4.75 =
                    // 155, and 120 gives 250 + 20 * 32.5 = 900.
                    if (levelDistance > 60 && levelDistance <= 100) {
                        levelDistance = (float) (60 + (levelDistance - 60) * 4.75);
                    } else if (levelDistance > 100) {
                        levelDistance = (float) (250 + (levelDistance - 100) * 32.5);
                    }
                } else if (MyApplication.lgDroneType.equals("KY7763FX")) {
                    levelDistance = gpsBean.Distance;
                    // Same first piece; beyond 100 the slope is 97.5, so 110 gives 250 + 10 * 97.5
                    // = 1225.
                    if (levelDistance > 60 && levelDistance <= 100) {
                        levelDistance = (float) (60 + (levelDistance - 60) * 4.75);
                    } else if (levelDistance > 100) {
                        levelDistance = (float) (250 + (levelDistance - 100) * 97.5);
                    }
                } else if (MyApplication.lgDroneType.equals("KY9073FX")) {
                    levelDistance = gpsBean.Distance;
                    // Same first piece; beyond 100 the slope is 10.84, so 110 gives 250 + 10 *
                    // 10.84 = 358.4.
                    if (levelDistance > 60 && levelDistance <= 100) {
                        levelDistance = (float) (60 + (levelDistance - 60) * 4.75);
                    } else if (levelDistance > 100) {
                        levelDistance = (float) (250 + (levelDistance - 100) * 10.84);
                    }
                } else {
                    levelDistance = gpsBean.Distance;
                }

                // The far-distance warning applies only to these five models, above a stretched
                // distance of 3000; every other model always has it hidden.
                if ("HC7581HM".equals(MyApplication.lgDroneType) || "HC7582HM".equals(MyApplication.lgDroneType) || "HC7583HM".equals(MyApplication.lgDroneType) || "HC7584HM".equals(MyApplication.lgDroneType) || "HC7586HM".equals(MyApplication.lgDroneType)) {
                    if (levelDistance > 3000) {
                        ivWarnMark.setImageResource(R.drawable.ic_warning);
                        tvWarnMessage.setText(R.string.text_far_distance_hint);
                        tvWarnMessage.setTextColor(Color.YELLOW);
                        warningLayout.setVisibility(View.VISIBLE);
                    } else {
                        warningLayout.setVisibility(View.GONE);
                    }
                } else {
                    warningLayout.setVisibility(View.GONE);
                }
                tvLevel.setText(String.format("D:%s", ByteUtils.getFloatToString(levelDistance)));

                // Both speeds arrive in tenths: a Velocity of 25 shows as DS 2.5 and a Speed of 40
                // shows as VS 4.0.
                verticalSpeed = (float) gpsBean.Velocity / 10;
                tvSpeedVertical.setText(String.format("DS:%s", ByteUtils.getFloatToString(verticalSpeed)));
                levelSpeed = (float) gpsBean.Speed / 10;
                tvSpeedLevel.setText(String.format("VS:%s", ByteUtils.getFloatToString(levelSpeed)));

                // The log receives the horizontal distance divided by 10, while height and speeds
                // go in as displayed.
                LoggingData.writeDistance(levelDistance / 10.0f, verticalDistance, levelSpeed, verticalSpeed);
                // 记录飞行的最高速度，最高高度，最高距离
                if (mRecordBean != null) {
                    if (levelSpeed > mRecordBean.getSpeed()) {
                        mRecordBean.setSpeed(levelSpeed);
                    }
                    if (verticalDistance > mRecordBean.getAltitude()) {
                        mRecordBean.setAltitude(verticalDistance);
                    }
                    if (levelDistance > mRecordBean.getMileage()) {
                        mRecordBean.setMileage(levelDistance);
                    }
                }
                break;

            case LanGuangParse.TYPE_CYCLE:
                int receiveOk = LGDataUtils.convertGetCycle(bytes).ReceiveOk;
                break;


        }
    }

    @Override
    protected void onBusConsumer(Integer code) {
        super.onBusConsumer(code);
        // Code 2002 restarts the control stream with the same consumer, so its flags survive, and
        // code 2001 stops it.
        switch (code) {
            case 2002:
                mControlDisposable = RxThread.getInstance()
                        .getObservable(0, 20)
                        .subscribe(mControlConsumer);
                break;
            case 2001:
                RxThread.getInstance().dispose(mControlDisposable);
                break;
        }
    }

    @Override
    protected void onLevelCorrect(boolean isOpen) {
        super.onLevelCorrect(isOpen);
        // These two toggles write 1/0 into the control consumer without a null check, which relies
        // on onCreate having created it.
        mControlConsumer.setLevelCorrect(isOpen ? 1 : 0);
    }

    @Override
    protected void onMearthCorrect(boolean isOpen) {
        super.onMearthCorrect(isOpen);
        mControlConsumer.setMearthCorrect(isOpen ? 1 : 0);
    }

    /**
     * Starting value for KY7583FX in onVSOllbarChanged, kept between 0 and 90.
     */
    private int ptzValue = 45;

    @Override
    protected void onVSOllbarChanged(int id, int value) {
        super.onVSOllbarChanged(id, value);
        // KY7583FX sends an absolute value before changing it: at 45, value 1 sends 45 and stores
        // 44; at 0 it sends 0 and stays there. Other models pass a direction code of 1, 2 or 0 to
        // the control consumer.
        if (MyApplication.lgDroneType.equals("KY7583FX")) {
            // 发送的是改变前的云台值
            if (1 == value) {
                if (ptzValue > 0) {
                    MyApplication.setPTZData(ptzValue--);
                } else {
                    MyApplication.setPTZData(0);
                }
            } else if (2 == value) {
                if (ptzValue < 90) {
                    MyApplication.setPTZData(ptzValue++);
                } else {
                    MyApplication.setPTZData(90);
                }
            } else {
                MyApplication.setPTZData(ptzValue);
            }
        } else {
            if (mControlConsumer == null) {
                return;
            }
            if (1 == value) {
                mControlConsumer.setPtz_v(1);
            } else if (2 == value) {
                mControlConsumer.setPtz_v(2);
            } else {
                mControlConsumer.setPtz_v(0);
            }
        }

    }

    @Override
    protected void onSpeedControl(int progress) {
        super.onSpeedControl(progress);
        if (mControlConsumer == null) {
            return;
        }
        // The slider progress is passed through unchanged, to be sent with the control stream.
        mControlConsumer.setSpeedValue(progress);
    }

    @Override
    protected void onCancelFunction(boolean isCancel) {
        // Cancelling sets the cancel flag and stops the follow and around streams. The fields are
        // nulled so a later call skips them; the point stream is left alone.
        super.onCancelFunction(isCancel);
        if (mControlConsumer != null) {
            mControlConsumer.setCancelValue(isCancel ? 1 : 0);
        }
        if (mFollowDisposable != null) {
            RxThread.getInstance().dispose(mFollowDisposable);
            mFollowDisposable = null;
        }
        if (mAroundDisposable != null) {
            RxThread.getInstance().dispose(mAroundDisposable);
            mAroundDisposable = null;
        }
    }


    @Override
    public void onPressUnlock(boolean isUnlock) {
        super.onPressUnlock(isUnlock);
        // Like the other press handlers, it turns the boolean into a 1/0 flag on the control
        // consumer.
        if (mControlConsumer != null) {
            mControlConsumer.setUnlockValue(isUnlock ? 1 : 0);
        }
    }

    @Override
    public void onPressFly(boolean isFly) {
        super.onPressFly(isFly);
        if (mControlConsumer != null) {
            mControlConsumer.setToflyValue(isFly ? 1 : 0);
        }
    }

    @Override
    public void onPressLanding(boolean isLanding) {
        super.onPressLanding(isLanding);
        if (mControlConsumer != null) {
            mControlConsumer.setToLandValue(isLanding ? 1 : 0);
        }
    }

    @Override
    public void onPointFly(List<LngLat> list) {
        // Clears every acknowledgement flag before sending, so the resend loop in onHandleMessage
        // waits for a fresh TYPE_FLY_LINE reply for each waypoint.
        super.onPointFly(list);
        mLngLats = list;
        for (LngLat lngLat :
                mLngLats) {
            lngLat.setSendSuccess(false);
        }
        onSendPoints(mLngLats);
    }

    protected void onSendPoints(List<LngLat> list) {
        // The waypoints are sent with the most recent displayed height, which is 0 if no GPS
        // packet has arrived yet. Each call builds a new stream observed by mPointObserver.
        LgPointOnSubscribe subscribe = new LgPointOnSubscribe(list, verticalDistance);
        RxThread.getInstance()
                .createObservable(subscribe)
                .subscribe(mPointObserver);
    }

    @Override
    protected void onPressTurnBack(boolean isBack) {
        super.onPressTurnBack(isBack);
        if (mControlConsumer != null) {
            mControlConsumer.setOneKeyBack(isBack ? 1 : 0);
        }
    }

    @Override
    public void onPressFollow(boolean isFollow) {
        super.onPressFollow(isFollow);
        // Only a true press starts the follow stream, in place of any earlier one. It is stopped
        // in onCancelFunction and onDestroy.
        if (isFollow) {
            RxThread.getInstance().dispose(mFollowDisposable);
            mFollowDisposable = RxThread.getInstance()
                    .getObservable(0, 200)
                    .subscribe(mFollowConsumer);
        }
        // The control flag follows the press in both directions, while the follow stream only
        // starts on true.
        if (mControlConsumer != null) {
            mControlConsumer.setFollowValue(isFollow ? 1 : 0);
        }
    }

    @Override
    public void onCurrentLocation(Location location) {
        super.onCurrentLocation(location);
        if (mFollowConsumer != null) {
            mFollowConsumer.setLocation(location);
        }
    }

    @Override
    public void onPressAround(boolean isAround) {
        super.onPressAround(isAround);
        // A true press starts a one-shot around stream with the radius from getAroundRadius(5),
        // which onCancelFunction or onDestroy ends.
        if (isAround) {
            mAroundDisposable = RxThread.getInstance()
                    .createObservable(new LgAroundOnSubscribe(getAroundRadius(5)))
                    .subscribe();
        }
        if (mControlConsumer != null) {
            mControlConsumer.setAroundValue(isAround ? 1 : 0);
        }
    }

    /**
     * Observes each point-send stream. onNext and onError do nothing, so only completion continues
     * the retry loop; an error ends it with no further send.
     */
    Observer<Integer> mPointObserver = new Observer<Integer>() {
        @Override
        public void onSubscribe(Disposable d) {
            mPointDisposable = d;
        }

        @Override
        public void onNext(Integer i) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
            // Disposes the finished stream, then checks the acknowledgements after 200 ms so
            // replies to the last packets have time to arrive.
            RxThread.getInstance().dispose(mPointDisposable);
            mHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_CHANGE, 200);
        }
    };

    @Override
    protected void onPressRocker(boolean has) {
        super.onPressRocker(has);
        if (mControlConsumer != null) {
            mControlConsumer.setRocker(has);
        }
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case NOTIFY_INIT_POINT_INFO: {
                if (mControlConsumer != null) {
                    // Ends the roughly one-second window in which the point flag was 1.
                    mControlConsumer.setPointValue(0);
                }
            }
            break;
            case NOTIFY_INIT_POINT_CHANGE: {
                // Any waypoint without an acknowledgement makes the whole list go out again. With
                // no retry limit, this repeats every send-plus-200 ms until all are acknowledged.
                boolean hasPoint = false;
                for (int i = 0; i < mLngLats.size(); i++) {
                    if (!mLngLats.get(i).isSendSuccess()) {
                        hasPoint = true;
                        break;
                    }
                }
                if (hasPoint) {
                    onSendPoints(mLngLats);
                } else {
                    if (mControlConsumer != null) {
                        // Once every waypoint is acknowledged the point flag is set to 1, and
                        // NOTIFY_INIT_POINT_INFO resets it to 0 a second later.
                        mControlConsumer.setPointValue(1);
                    }
                    mHandler.sendEmptyMessageDelayed(NOTIFY_INIT_POINT_INFO, 1000);
                    RxThread.getInstance().dispose(mPointDisposable);
                }
            }
            break;
            case NOTIFY_PROGRESS_DISMISS: {
                // Closes the upgrade dialog 1000 ms after its final message.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
            break;
            case NOTIFY_GUIDE_CALIBRATION_COMPLETE: {
                // Closes whichever calibration-complete dialog was created last.
                if (mCompleteDialog != null)
                    mCompleteDialog.dismiss();
            }
        }

    }

}
