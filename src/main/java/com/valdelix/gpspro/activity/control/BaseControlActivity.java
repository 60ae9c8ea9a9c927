/*
 * Drives a drone control screen on top of the base video player. It binds the overlay views and
 * turns taps, menu events, gestures and parsed device data into calls to protected hook methods
 * that subclasses fill in. It also keeps the overlay in step with recording, TF card, map and
 * obstacle state. Most flight commands follow a two-step pattern: the hook is called with true at
 * once, and a message posted to mHandler about 1 second later calls it again with false. Settings
 * and more-menu choices arrive through the RxBus as Integer and MoreBean events, video frames
 * arrive through onUpdateFrame and feed the gesture and vision obstacle detectors, and device
 * replies arrive through data. onCreate must run its steps in order, because the listener wiring
 * uses objects that initView and initData create.
 */
package com.valdelix.gpspro.activity.control;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdelix.base_map.CompassUtils;
import com.valdelix.base_map.LngLat;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.MyMediaActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.RecordBean;
import com.valdelix.gpspro.cache.ACache;
import com.valdelix.gpspro.constant.MessageWhat;
import com.valdelix.gpspro.helper.ControlAnimHelper;
import com.valdelix.gpspro.helper.FilterTypeHelper;
import com.valdelix.gpspro.helper.SwitchMapHelper;
import com.valdelix.gpspro.logs.LoggingData;
import com.valdelix.gpspro.model.LiteDao;
import com.valdelix.gpspro.more.MoreBean;
import com.valdelix.gpspro.more.MorePopupView;
import com.valdelix.gpspro.more.MoreType;
import com.valdelix.gpspro.music.EditModeView;
import com.valdelix.gpspro.parse.VisonParse;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.rx.RxThread;
import com.valdelix.gpspro.rx.camera.CameraConsumser;
import com.valdelix.gpspro.rx.gesture.GesOnSubscribe;
import com.valdelix.gpspro.rx.tf.TFConsumser;
import com.valdelix.gpspro.setting.SettingPopupView;
import com.valdelix.gpspro.setting.layout.CalibrationLayout;
import com.valdelix.gpspro.setting.layout.CameraLayout;
import com.valdelix.gpspro.setting.layout.SwitchLayout;
import com.valdelix.gpspro.setting.layout.TFLayout;
import com.valdelix.gpspro.thread.VisionObstacleSubscribe;
import com.valdelix.gpspro.utils.FullUtils;
import com.valdelix.gpspro.utils.MediaPlayerUtils;
import com.valdelix.gpspro.utils.NetworkEnvironmentUtil;
import com.valdelix.gpspro.utils.ScreenUtils;
import com.valdelix.gpspro.utils.SharePreferenceHelp;
import com.valdelix.gpspro.utils.SpUtil;
import com.valdelix.gpspro.utils.ToastUtils;
import com.valdelix.gpspro.utils.VUtils;
import com.valdelix.gpspro.view.AngleView;
import com.valdelix.gpspro.view.CameraButton;
import com.valdelix.gpspro.view.MapView;
import com.valdelix.gpspro.view.PhotoAnimLayout;
import com.valdelix.gpspro.view.SwitchCameraModePopupWindow;
import com.valdelix.gpspro.view.TLPSpeedPopupWindow;
import com.valdelix.gpspro.view.VSeekBar;
import com.valdelix.gpspro.view.VSollbar;
import com.valdelix.gpspro.view.dialog.FilterDialog;
import com.valdelix.gpspro.view.dialog.FindDronePppu;
import com.valdelix.gpspro.view.dialog.RecordPopu;
import com.valdelix.gpspro.view.dialog.SlidePopupView;
import com.valdelix.gpspro.view.dialog.TFPopu;
import com.valdelix.gpspro.view.popu.VoideErrorPopup;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Base activity that a subclass extends for a specific drone. It receives phone location updates
 * as a LocationListener and parsed device packets as an AnalysisListener registered in
 * setListener. The many empty protected and public methods near the end are the hooks a subclass
 * overrides; this class only decides when they are called and with which flag.
 */
public class BaseControlActivity extends BasePlayActivity implements LocationListener, AnalysisListener {

    @BindView(R.id.ges_control)
    ImageView gesControl;
    @BindView(R.id.iv_warn_close)
    ImageView ivWarnClose;
    @BindView(R.id.tv_speed_vertical)
    TextView tvSpeedVertical;
    @BindView(R.id.tv_speed_level)
    TextView tvSpeedLevel;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.right_layout)
    LinearLayout rightLayout;
    @BindView(R.id.rocker_layout)
    LinearLayout rockerLayout;
    @BindView(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @BindView(R.id.warning_layout)
    LinearLayout warningLayout;
    @BindView(R.id.angle_view)
    AngleView mAngleView;
    @BindView(R.id.zoom_seekbar)
    VSeekBar zoomSeekbar;
    @BindView(R.id.obs_anim)
    CustomButton ObsAnim;
    @BindView(R.id.iv_plus_sign)
    ImageView ivPlusSign;
    @BindView(R.id.iv_cross)
    ImageView ivCross;
    @BindView(R.id.vsb_holder)
    VSollbar vSollbar;
    @BindView(R.id.iv_well)
    ImageView ivWell;
    @BindView(R.id.iv_electricity)
    ImageView ivElectricity;
    @BindView(R.id.iv_level_hd)
    ImageView ivLevelHd;
    @BindView(R.id.iv_level_moon)
    ImageView ivLevelMoon;
    @BindView(R.id.tv_electricity)
    TextView tvElectricity;
    @BindView(R.id.tv_sd)
    TextView tvSd;
    @BindView(R.id.photo_anim_layout)
    PhotoAnimLayout photoAnimLayout;

    /**
     * Zoom factor derived from the zoom seek bar as 1 + progress × 0.05, so progress 20 gives 2.0;
     * the button steps in onclick send their own factor instead.
     */
    private float mScaleFactor = 1.0f;
    public float MAX_SCALE_FACTOR = 5.0f;
    public float MIN_SCALE_FACTOR = 1f;
    /**
     * Step counter for the zoom buttons, kept between 0 and 11. zoom_out raises it while it is at
     * most 10, and zoom_in lowers it while it is above 0. Each step maps to 1 + level × 0.4, so
     * the factor runs from 1.0 up to 5.4. btn_zoom resets it to 0.
     */
    private int scaleLevel = 0;
    @BindView(R.id.zoom_out)
    ImageView zoomOut;
    @BindView(R.id.zoom_in)
    ImageView zoomIn;
    @BindView(R.id.iv_window_switch)
    ImageView ivWindowSwitch;
    @BindView(R.id.tv_picture_anim)
    TextView tvPictureAnim;
    @BindView(R.id.bottom_right_layout)
    RelativeLayout bottomRightLayout;
    @BindView(R.id.iv_warn_mark)
    ImageView ivWarnMark;
    @BindView(R.id.tv_warn_message)
    TextView tvWarnMessage;
    @BindView(R.id.btn_shoot)
    CameraButton btnShoot;
    @BindView(R.id.obstacle_rl)
    RelativeLayout obstacleRl;
    @BindView(R.id.tv_obstacle_distance)
    TextView tvObstacleDistance;
    @BindView(R.id.tv_obstacle_tip)
    TextView tvObstacleTip;
    @BindView(R.id.btn_back)
    CustomButton btnBack;
    @BindView(R.id.btn_setting)
    CustomButton btnSetting;
    @BindView(R.id.btn_camera_mode)
    CustomButton btnCameraMode;
    @BindView(R.id.btn_media)
    CustomButton btnMedia;
    @BindView(R.id.btn_record)
    CustomButton btnRecord;
    @BindView(R.id.btn_more)
    CustomButton btnMore;
    @BindView(R.id.btn_cancel)
    CustomButton btnCancel;
    @BindView(R.id.btn_filter)
    CustomButton btnFilter;
    @BindView(R.id.btn_zoom)
    CustomButton btnZoom;
    @BindView(R.id.btn_fly)
    CustomButton btnFly;
    @BindView(R.id.btn_turn_back)
    CustomButton btnTurnBack;
    @BindView(R.id.tv_level_number)
    TextView tvLevelNumber;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.chronometer_record)
    Chronometer mChronometerRecord;
    @BindView(R.id.tv_vertical)
    TextView tvVertical;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.btn_lock)
    CustomButton lockBtn;
    @BindView(R.id.filter_dialog)
    FilterDialog filterDialog;
    @BindView(R.id.rocker_left)
    MyRockerGroupView rockerLeft;
    @BindView(R.id.rocker_right)
    MyRockerGroupView rockerRight;
    @BindView(R.id.view_map_touch)
    FrameLayout mMapTouch;

    /**
     * Read once in initData and passed to the map when it is initialised.
     */
    protected boolean isChinese;
    protected MapView mMapview;
    private CompassUtils mCompassUtils;
    private SharePreferenceHelp sharePreferenceHelp;
    protected int mPlaneAngle;                          //飞机角度
    protected boolean isVisionObstacle = false; //视觉避障是否打开
    /**
     * Set in onCreate and cleared by the first frame in onUpdateFrame, which posts message 3004
     * once. While it is still set, btn_filter re-applies the placeholder background for the
     * current orientation.
     */
    protected boolean isFigure = false;            //生成状态栏不遮挡GlRender Flag;
    /**
     * Result of the last gesture: true when the gesture detector reported 0, which selects video,
     * otherwise photo.
     */
    protected boolean isShootSwitch = false;
    /**
     * Whether a recording is running. onShootCallBack flips it on each video or time-lapse tap,
     * and device data 2016 and onVideoError clear it. onUpdateFrame forwards it to the gesture
     * detector, and onDestroy stops a running recording when it is set.
     */
    protected boolean isShoot = false;
    /**
     * Rocker state chosen in the more menu; when the map touch area zooms the map out again, the
     * rockers get back exactly this touch state.
     */
    protected boolean isRocker = false;
    /**
     * True while the map is shown large. The map touch area flips it and the POINT menu item sets
     * it. angle_view and iv_window_switch use it to choose between resizing the video frame and
     * showing or hiding the small map.
     */
    protected boolean isMapZoom = false; //地图放大
    protected boolean isGestures = false;  //手势
    protected boolean isFilter = false; //滤镜
    protected boolean isCameraZoom = false; //变焦
    /**
     * True while the fly button offers take-off; setFlyState changes it. It picks the take-off or
     * landing confirmation in onclick, and the vision obstacle prompt is offered only while it is
     * true.
     */
    protected boolean isFly = true;           //飞起降落按键
    protected boolean isCameraAdjust = false;//镜头调整
    /**
     * Speed level from the more menu, alternating between 0 and 1 and passed to onSpeedControl.
     */
    protected int mSpeed = 0;
    protected boolean isHeadless = false;  //无头飞行
    protected float mPlaneVoltage = 100;
    protected boolean isWraningClose = true;  //是否手动关闭警告
    /**
     * While false, camera switching is allowed for every drone type; while true, only for the
     * listed types.
     */
    protected boolean isGpsMode = false;
    /**
     * Flight record created once by initFlightRecord and finished by onSaveFlightRecord.
     */
    protected RecordBean mRecordBean;
    protected LocationUtils mLocationUtils;
    protected ACache mACache;
    protected SettingPopupView mSettingPopupView;
    protected MorePopupView mMorePopupView;
    private LoadingPopupView mLoadingPopup;
    private Location mLocation;
    private AlertDialog onErrorDialog;
    private boolean isTFState = false;  //是否已收到tf卡状态
    /**
     * Set by each photo. The next no-card (2019) or needs-format (2024) reply then shows a
     * one-time toast, clears it and returns before touching isTFState or the label.
     */
    private boolean isTfShowTip = false; //tf卡 请求失败 第一次提示
    private boolean isTfSFormat = false; //tf卡正在格式化
    private int count = 0;
    /**
     * Time-lapse speed, 10 by default and updated from the speed popup; it is passed to the
     * recorder and also divides the elapsed time shown by the chronometer.
     */
    private int timeLapsePhotographySpeed = 10;
    /**
     * Latest TF card popup. Each new notice replaces the reference, and NOTIFY_TF_STATE_DISMISS
     * closes only the popup held here, then clears it.
     */
    private TFPopu tfPopu;
    /**
     * Created on the first camera mode tap and reused afterwards; its clicks are routed back into
     * onclick.
     */
    private SwitchCameraModePopupWindow switchCameraModePopupWindow;
    private TLPSpeedPopupWindow tlpSpeedPopupWindow;


    /**
     * Used by setTakePictureAnim to route picture receive progress into photoAnimLayout. The
     * layout is shown at start, shows the formatted percentage on each progress step and is hidden
     * on completion.
     */
    private final PhotoAnimLayout.OnPicturesAnimListener onPicturesAnimListener = new PhotoAnimLayout.OnPicturesAnimListener() {
        @Override
        public void onStartAnim() {
            photoAnimLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int progress) {
            photoAnimLayout.setMessage(getString(R.string.picture_receiving_progress, progress, "%"));
        }

        @Override
        public void onComplete() {
            photoAnimLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Subscription of the most recent TF card or camera request; each request replaces it, and
     * onDestroy disposes whatever it holds at that time.
     */
    private Disposable mRequestDisposable;
    private CameraConsumser mCameraConsumser;
    private TFConsumser mTfConsumser;

    private Disposable mVisionObstacleDisposable;
    private Disposable mGesturesDisposable;
    /**
     * Obstacle detector fed with frames in onUpdateFrame; it is non-null only while vision
     * obstacle avoidance is on.
     */
    private VisionObstacleSubscribe mVisionObstacleSubscribe;
    /**
     * Gesture detector created in initData. It receives every frame, but is switched on and
     * subscribed only in onPressGestures.
     */
    private GesOnSubscribe mGesOnSubscribe;
    private Disposable mMoreDisposable;
    private Disposable mBusDisposable;

    /**
     * Main-thread handler that sequences delayed UI and command steps. After the switch, every
     * message, handled or not, also goes to onHandleMessage, so a subclass can react to the same
     * codes. Returning false lets the handler's own handleMessage run too.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 3 seconds after a gesture-triggered shot so the detector can accept a new
                // gesture.
                case MessageWhat.MESSAGE_GESTURE_RESET:
                    if (mGesOnSubscribe != null) {
                        mGesOnSubscribe.reset();
                    }
                    break;
                // Countdown step. A message with no obj starts at "3". Each step shows its digit
                // and posts the next one 1 second later, so "3", "2" and "1" appear in turn. The
                // shot starts 1 second after "1", about 3 seconds after the gesture.
                case MessageWhat.MESSAGE_GESTURE_PICTURE: {
                    //倒计时拍照
                    onVibrate();
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    // The digit shrinks from 18 times its size to normal while fading out over 900
                    // ms, which ends before the next 1000 ms step; fill-after keeps it invisible
                    // in between.
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18.0f, 1.0f, 18.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    String number = msg.obj == null ? "3" : (String) msg.obj;
                    tvPictureAnim.setText(number);
                    tvPictureAnim.startAnimation(animationSet);
                    Message next = new Message();
                    next.what = MessageWhat.MESSAGE_GESTURE_PICTURE;
                    if ("3".equals(number)) {
                        next.obj = "2";
                        mHandler.sendMessageDelayed(next, 1000);
                    } else if ("2".equals(number)) {
                        next.obj = "1";
                        mHandler.sendMessageDelayed(next, 1000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_GESTURE_START, 1000);
                    }
                    break;
                }
                // Video gestures skip the countdown and reach the shoot button after 1 second.
                case MessageWhat.MESSAGE_GESTURE_VIDEO:
                    mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_GESTURE_START, 1000);
                    break;
                // Clicking the shoot button goes through the RxView click stream, so the 1-second
                // throttle set in setListener applies here too. The gesture detector is reset 3
                // seconds later.
                case MessageWhat.MESSAGE_GESTURE_START:
                    btnShoot.callOnClick();
                    mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_GESTURE_RESET, 3000);
                    break;
                case MessageWhat.MESSAGE_WHAT_CANCEL:
                    onCancelFunction(false);
                    break;
                // Posted once by onUpdateFrame for the first frame. The animator writes alpha 255
                // down to 0 over 1500 ms into the drawable captured at this moment. The status
                // text and onHideBackground run right away without waiting for the fade.
                case 3004: {
                    //首帧到达，淡出背景图
                    final Drawable background = mGlFrameLayout.getBackground();
                    ValueAnimator animator = ValueAnimator.ofInt(255, 0);
                    animator.setDuration(1500);
                    animator.addUpdateListener(animation -> background.setAlpha((Integer) animation.getAnimatedValue()));
                    animator.start();
                    tvTip.setText(R.string.connected);
                    onHideBackground();
                    break;
                }
                // Messages 3005, 3006, 3014 and 3015 are the delayed second half of take-off,
                // landing, unlock and turn-back presses. The listeners call the hook with true and
                // post these codes 1 second later to call it with false.
                case 3005:
                    onPressFly(false);
                    break;
                case 3006:
                    onPressLanding(false);
                    break;
                case 3014:
                    onPressUnlock(false);
                    break;
                case 3015:
                    onPressTurnBack(false);
                    break;
                // Besides the release call, follow also clears its selected state in the more
                // menu.
                case MessageWhat.MESSAGE_WHAT_FOLLOW:
                    mMorePopupView.setUiSelected(MoreType.FOLLOW, false);
                    onPressFollow(false);
                    break;
                case MessageWhat.MESSAGE_WHAT_AROUND:
                    onPressAround(false);
                    break;
                // Self-repeating check: onRequestTFState sends a request and posts this message
                // again after 1 second. For the one drone type string tested here, requests
                // therefore repeat every second until isTFState becomes true. initData sends this
                // message once right away.
                case MessageWhat.MESSAGE_TF_REQUEST_STATE:
                    if (!isTFState && MyApplication.lgDroneType.equals("TQM101FX")) {
                        onRequestTFState();
                    }
                    break;
                // Format prompt with cancel and confirm; confirm starts formatting. Removing
                // pending dismiss messages first restarts the timer, so this popup closes 3
                // seconds after it appears rather than at an earlier popup's deadline.
                case MessageWhat.NOTIFY_TF_STATE_FORMAT:
                    tfPopu = (TFPopu) new XPopup.Builder(BaseControlActivity.this)
                            .hasShadowBg(false)
                            .asCustom(new TFPopu(BaseControlActivity.this));
                    tfPopu.setMessage(getString(R.string.tf_need_format));
                    tfPopu.setOnlyConfirm(false);
                    tfPopu.setCancelListener(view1 -> view1.dismiss());
                    tfPopu.setConfirmListener(view1 -> {
                        onFormatTF();
                        view1.dismiss();
                    });
                    tfPopu.show();
                    mHandler.removeMessages(MessageWhat.NOTIFY_TF_STATE_DISMISS);
                    mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_TF_STATE_DISMISS, 3000);
                    break;
                // Besides the popup, this reports status 5 to the settings panel with value 0, and
                // the normal case below reports 1. This notice and the other TF notices close
                // themselves after 2 seconds.
                case MessageWhat.NOTIFY_TF_STATE_NO:
                    mSettingPopupView.setNotifyStatus(5, 0);
                    tfPopu = (TFPopu) new XPopup.Builder(BaseControlActivity.this)
                            .hasShadowBg(false)
                            .asCustom(new TFPopu(BaseControlActivity.this));
                    tfPopu.setMessage(getString(R.string.tf_not_card));
                    tfPopu.setOnlyConfirm(true);
                    tfPopu.setConfirmListener(view1 -> view1.dismiss());
                    tfPopu.show();
                    mHandler.removeMessages(MessageWhat.NOTIFY_TF_STATE_DISMISS);
                    mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_TF_STATE_DISMISS, 2000);
                    break;
                case MessageWhat.NOTIFY_TF_STATE_NORMAL:
                    mSettingPopupView.setNotifyStatus(5, 1);
                    tfPopu = (TFPopu) new XPopup.Builder(BaseControlActivity.this)
                            .hasShadowBg(false)
                            .asCustom(new TFPopu(BaseControlActivity.this));
                    tfPopu.setMessage(getString(R.string.tf_normal));
                    tfPopu.setOnlyConfirm(true);
                    tfPopu.setConfirmListener(view1 -> view1.dismiss());
                    tfPopu.show();
                    mHandler.removeMessages(MessageWhat.NOTIFY_TF_STATE_DISMISS);
                    mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_TF_STATE_DISMISS, 2000);
                    break;
                // Only closes a popup that is still showing; one closed by hand stays referenced
                // until the next notice replaces it.
                case MessageWhat.NOTIFY_TF_STATE_DISMISS:
                    if (tfPopu != null && tfPopu.isShow()) {
                        tfPopu.dismiss();
                        tfPopu = null;
                    }
                    break;
                // Closes the formatting spinner started by data code 2020 and clears it, so a
                // later 2020 can show a new one.
                case MessageWhat.NOTIFY_TF_LOADING_DISMISS:
                    if (mLoadingPopup != null && mLoadingPopup.isShow()) {
                        mLoadingPopup.dismiss();
                        mLoadingPopup = null;
                    }
                    break;
                case MessageWhat.NOTIFY_TF_FORMAT_SUCCESS:
                    tfPopu = (TFPopu) new XPopup.Builder(BaseControlActivity.this)
                            .hasShadowBg(false)
                            .asCustom(new TFPopu(BaseControlActivity.this));
                    tfPopu.setMessage(getString(R.string.tf_format_successful));
                    tfPopu.setOnlyConfirm(true);
                    tfPopu.setConfirmListener(view1 -> view1.dismiss());
                    tfPopu.show();
                    mHandler.removeMessages(MessageWhat.NOTIFY_TF_STATE_DISMISS);
                    mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_TF_STATE_DISMISS, 2000);
                    break;
                case MessageWhat.NOTIFY_TF_FORMAT_FAIL:
                    tfPopu = (TFPopu) new XPopup.Builder(BaseControlActivity.this)
                            .hasShadowBg(false)
                            .asCustom(new TFPopu(BaseControlActivity.this));
                    tfPopu.setMessage(getString(R.string.tf_format_fali));
                    tfPopu.setOnlyConfirm(true);
                    tfPopu.setConfirmListener(view1 -> view1.dismiss());
                    tfPopu.show();
                    mHandler.removeMessages(MessageWhat.NOTIFY_TF_STATE_DISMISS);
                    mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_TF_STATE_DISMISS, 2000);
                    break;
                // Calibration release: mBusConsumer calls the hook with true and posts these codes
                // 1 second later.
                case MessageWhat.NOTIFY_LEVEL_CALIBRATION:
                    onLevelCorrect(false);
                    break;
                case MessageWhat.NOTIFY_GUIDE_CALIBRATION:
                    onMearthCorrect(false);
                    break;
                // Release of the four flight modes started from the more menu after the slide
                // confirmation.
                case MessageWhat.MESSAGE_FAR_FLY:
                    onFarFly(false);
                    break;
                case MessageWhat.MESSAGE_SKY_FLY:
                    onSkyFly(false);
                    break;
                case MessageWhat.MESSAGE_SPIRAL_FLY:
                    onSpiralFly(false);
                    break;
                case MessageWhat.MESSAGE_COMET_FLY:
                    onCometFly(false);
                    break;
                default:
                    break;
            }
            onHandleMessage(msg);
            return false;
        }
    });

    /**
     * Settings events from the RxBus, all Integer codes. Each event goes on to onBusConsumer after
     * the switch, including codes not listed here.
     */
    private Consumer<Integer> mBusConsumer = integer -> {
        switch (integer) {
            case CalibrationLayout.LEVEL_CALIBRATION:
                onLevelCorrect(true);
                mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_LEVEL_CALIBRATION, 1000);
                break;
            case CalibrationLayout.GUIDE_CALIBRATION:
                onMearthCorrect(true);
                mHandler.sendEmptyMessageDelayed(MessageWhat.NOTIFY_GUIDE_CALIBRATION, 1000);
                break;
            case TFLayout.FORMAT_TF:
                onFormatTF();
                break;
            // Both orientation codes toggle rather than set. SWITCH_LANDSCAPE received in
            // landscape turns the screen to portrait, and SWITCH_PORTRAIT received in portrait
            // turns it to landscape.
            case SwitchLayout.SWITCH_LANDSCAPE:
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case SwitchLayout.SWITCH_PORTRAIT:
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case CameraLayout.DATA_CLEAR:
                setCameraClear();
                break;
            case CameraLayout.DATA_FLUENCY:
                setCameraFluency();
                break;
            case CameraLayout.DATA_AUTO:
                setCameraAuto();
                break;
            // The guide overlays follow static flags in CameraLayout, read at the moment the event
            // arrives.
            case CameraLayout.AUXILIARY_LINE_ONE:
                ivCross.setVisibility(CameraLayout.isCross ? View.VISIBLE : View.GONE);
                break;
            case CameraLayout.AUXILIARY_LINE_TWO:
                ivWell.setVisibility(CameraLayout.isWell ? View.VISIBLE : View.GONE);
                break;
            case CameraLayout.AUXILIARY_LINE_THREE:
                ivPlusSign.setVisibility(CameraLayout.isPlusSign ? View.VISIBLE : View.GONE);
                break;
        }
        onBusConsumer(integer);
    };

    /**
     * Asks for TF card state by selecting function 1 on the TF consumer and subscribing it to an
     * RxThread observable. It then schedules MESSAGE_TF_REQUEST_STATE, which calls back here after
     * 1 second while the state is unknown. Data code 2018 with a zero total also calls it.
     */
    private void onRequestTFState() {
        mTfConsumser.setFunction(1);
        mRequestDisposable = RxThread.getInstance().getObservable(1L, 1L, 0L, 100L)
                .subscribe(mTfConsumser);
        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_TF_REQUEST_STATE, 1000);
    }

    /**
     * Same request path with function 2, which starts formatting; the replies arrive in data as
     * codes 2020, 2021 and 2022.
     */
    private void onFormatTF() {
        mTfConsumser.setFunction(2);
        mRequestDisposable = RxThread.getInstance().getObservable(1L, 1L, 0L, 100L)
                .subscribe(mTfConsumser);
    }


    /**
     * Hook for subclasses; nothing in this class calls it.
     */
    protected void onLSPictures(OnPhotographListener onPhotographListener) {
    }

    /**
     * The three camera modes map to consumer functions 1, 2 and 3, and each sends one request;
     * initData sends function 3 at start.
     */
    private void setCameraClear() {
        mCameraConsumser.setFunction(1);
        mRequestDisposable = RxThread.getInstance().getObservable(1L, 1L, 0L, 100L)
                .subscribe(mCameraConsumser);
    }

    private void setCameraFluency() {
        mCameraConsumser.setFunction(2);
        mRequestDisposable = RxThread.getInstance().getObservable(1L, 1L, 0L, 100L)
                .subscribe(mCameraConsumser);
    }

    private void setCameraAuto() {
        mCameraConsumser.setFunction(3);
        mRequestDisposable = RxThread.getInstance().getObservable(1L, 1L, 0L, 100L)
                .subscribe(mCameraConsumser);
    }

    /**
     * Re-applied on every focus change. Map touch and angle view accept input only in landscape.
     * Once firmwareVer is known, the video is scaled full-screen in landscape or 16:9 in portrait;
     * before that, only the placeholder background for the orientation is set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FullUtils.setFull(hasFocus, this);
        final int screenOri = getRequestedOrientation();
        if (screenOri == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {     //实际横屏
            mMapTouch.setEnabled(true);
            mAngleView.setEnabled(true);
            if (PlayInfo.firmwareVer != null) {
                FunctionHelper.setScreenScale(ScreenScaleType.FULL);
            } else {
                mGlFrameLayout.setBackgroundResource(R.drawable.ic_control_bg);
            }
        } else {                                       //实际竖屏
            mMapTouch.setEnabled(false);
            mAngleView.setEnabled(false);
            if (PlayInfo.firmwareVer != null) {
                FunctionHelper.setScreenScale(ScreenScaleType.FULL_16_TO_9);
            } else {
                mGlFrameLayout.setBackgroundResource(R.drawable.ic_control_bg_port);
            }
        }
    }

    /**
     * First child of mLayout, the view that holds the video. Its background is the placeholder
     * faded out on the first frame, and SwitchMapHelper resizes it when the map grows or shrinks.
     */
    private View mGlFrameLayout;

    /**
     * The screen sizes are stored before any layout, and the width includes the navigation bar
     * height. The small map, 150 by 80 dp at the bottom-left and hidden, is added to mLayout
     * before setContentView. ButterKnife.bind must follow setContentView. setListener must come
     * last, because it uses mLocationUtils and mCompassUtils from initData and editModeView from
     * initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.HEIGHT_PIXELS = ScreenUtils.getPxHeight(getContext());
        AppUtils.WIDTH_PIXELS = ScreenUtils.getPxWidth(getContext()) + ScreenUtils.getNavigationBarHeight(getContext());
        mGlFrameLayout = mLayout.getChildAt(0);
        isFigure = true;
        mGlFrameLayout.setBackgroundResource(R.drawable.ic_control_bg);
        mMapview = new MapView(this);
        mMapview.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ScreenUtils.dp2px(this, 150),
                ScreenUtils.dp2px(this, 80));
        layoutParams.leftMargin = ScreenUtils.dp2px(this, 25);
        layoutParams.bottomMargin = ScreenUtils.dp2px(this, 10);
        layoutParams.gravity = Gravity.BOTTOM;
        mLayout.addView(mMapview, layoutParams);
        setContentView(R.layout.activity_base_control);
        ButterKnife.bind(this);
        initView();
        initData();
        setListener();
    }

    /**
     * For the listed device types or ids, clears the save listener on TakePictureManager and lets
     * photoAnimLayout report receive progress through onPicturesAnimListener; other devices are
     * left as they are.
     */
    private void setTakePictureAnim() {
        if (PlayInfo.deviceType == PlayInfo.DeviceType.HI2K ||
                PlayInfo.deviceType == PlayInfo.DeviceType.HI25K ||
                PlayInfo.deviceType == PlayInfo.DeviceType.HI4K ||
                PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_2048 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1920 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1280 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_1920_1920 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_1920_1280 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_2048_2048 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_1920_1920 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_1920_1280 ||
                PlayInfo.deviceId == 3 ||
                PlayInfo.deviceId == 6 ||
                PlayInfo.deviceId == 10 ||
                PlayInfo.deviceId == 11 ||
                PlayInfo.deviceId == 12 ||
                PlayInfo.deviceId == 17 ||
                PlayInfo.deviceId == 20 ||
                PlayInfo.deviceId == 21 ||
                PlayInfo.deviceId == 22 ||
                PlayInfo.deviceId == 41) {
            TakePictureManager.getInstance().setOnSavePicturesListener(null);
            photoAnimLayout.setPicturesAnimListener(onPicturesAnimListener);
        }
    }

    /**
     * mTfConsumser must exist before onRequestTFState runs, and mGesOnSubscribe before frames
     * arrive. The TF message sent here is handled only after onCreate returns. The final auto-mode
     * camera request replaces any TF request held in mRequestDisposable.
     */
    private void initData() {
        isChinese = AppUtils.isChinese();
        sharePreferenceHelp = SharePreferenceHelp.getInstance(this);
        mLocationUtils = new LocationUtils(getContext());
        mACache = ACache.get(this);
        mCompassUtils = new CompassUtils(this);
        mMapview.init(mLocationUtils.getLastKnownLocation(), isChinese);
        mGesOnSubscribe = new GesOnSubscribe(getContext());
        mBusDisposable = RxBus.getInstance()
                .toObservable(Integer.class)
                .subscribe(mBusConsumer);
        mTfConsumser = new TFConsumser();
        if (MyApplication.lgDroneType.contains("HC7582HM")) {
            onRequestTFState();

        }
        mCameraConsumser = new CameraConsumser();
        mHandler.sendEmptyMessage(MessageWhat.MESSAGE_TF_REQUEST_STATE);
        mCameraConsumser.setFunction(3);
        mRequestDisposable = RxThread.getInstance().getObservable(1L, 1L, 0L, 100L)
                .subscribe(mCameraConsumser);
    }

    /**
     * Rocker values are capped at 127. The settings popup is shifted right by a quarter of the
     * pixel height in landscape only; the more popup is built the same way in both orientations.
     */
    private void initView() {


        rockerLeft.setValueMax(127);
        rockerRight.setValueMax(127);

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mMorePopupView = (MorePopupView) new XPopup.Builder(getContext())
                    .hasShadowBg(false)
                    .asCustom(new MorePopupView(this));
            mSettingPopupView = (SettingPopupView) new XPopup.Builder(getContext())
                    .asCustom(new SettingPopupView(this));
        } else {
            mMorePopupView = (MorePopupView) new XPopup.Builder(getContext())
                    .hasShadowBg(false)
                    .asCustom(new MorePopupView(this));
            mSettingPopupView = (SettingPopupView) new XPopup.Builder(getContext())
                    .offsetX(ScreenUtils.getPxHeight(this) / 4)
                    .asCustom(new SettingPopupView(this));
        }

        editModeView = new EditModeView(this);

    }

    /**
     * Must run after initData and initView, since every listener here is attached to objects they
     * create.
     */
    private void setListener() {
        MyApplication.instance.setAnalysisListener(this);
        mLocationUtils.setLocationListener(this);
        mCompassUtils.setCompassLister(compassLister);
        mMapview.setOnPointFlyListener(onPointFlyListener);
        filterDialog.setOnFilterChangeListener(onFilterChangeListener);
        zoomSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Setting progress from code also lands here. zoom_in and zoom_out call
                // setProgress(level), which first applies 1 + level × 0.05. Their own call right
                // after overrides it with 1 + level × 0.4, so level 3 ends at 2.2.
                mScaleFactor = MIN_SCALE_FACTOR + progress * 0.05f;
                FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        vSollbar.setProgressChangedListener(onProgressChangedListener);
        // More-menu choices arrive as MoreBean events and are handled in onMoreCallBack.
        mMoreDisposable = RxBus.getInstance()
                .toObservable(MoreBean.class)
                .subscribe(this::onMoreCallBack);

        // Only the first tap in each 1-second window reaches onShootCallBack, and taps raised by
        // callOnClick count as well.
        RxView.clicks(btnShoot)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> onShootCallBack());

        // Undoes the MUSIC menu action: hides the edit view, shows the controls again and removes
        // the edit view from mLayout so it can be added again next time.
        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                mLayout.removeView(editModeView);
            }
        });
    }

    /**
     * Handles one more-menu choice and closes the popup that sent it at the end; the branch taken
     * when Wi-Fi is off returns early without closing it.
     */
    private void onMoreCallBack(MoreBean moreBean) {
        final MoreType type = moreBean.getType();
        final MorePopupView popupView = moreBean.getPopupView();
        switch (type) {
            // For reverse and 3D, the menu's selected state follows the player's start and end
            // callbacks, not the tap.
            case REV:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {
                        popupView.setUiSelected(MoreType.REV, true);
                    }

                    @Override
                    public void onEnd() {
                        popupView.setUiSelected(MoreType.REV, false);
                    }
                });
                break;
            case _3D:
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        popupView.setUiSelected(MoreType._3D, true);
                    }

                    @Override
                    public void onClose() {
                        popupView.setUiSelected(MoreType._3D, false);
                    }
                });
                break;
            // Turning gestures off takes effect at once. Turning them on first needs the slide
            // confirmation, whose listener sets isGestures and starts detection.
            case GESTURE:
                if (isGestures) {
                    isGestures = false;
                    onPressGestures(isGestures);
                } else {
                    SlidePopupView gestureSlidePopupView = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                            .asCustom(new SlidePopupView(this));
                    gestureSlidePopupView.setOnUnLockListener(onGestureListener);
                    gestureSlidePopupView.setTitle(getString(R.string.gesture_title));
                    gestureSlidePopupView.setCharMessage(getGestureHandDialogTitle());
                    gestureSlidePopupView.setHint(getString(R.string.gesture_hint));
                    gestureSlidePopupView.show();

                }
                break;
            // Same press-then-release pattern as btn_lock: true now, then message 3014 calls the
            // hook with false after 1 second.
            case UNLOCK:
                onPressUnlock(true);
                mHandler.sendEmptyMessageDelayed(3014, 1000);
                break;
            case ROCKER:
                isRocker ^= true;
                popupView.setUiSelected(MoreType.ROCKER, isRocker);
                setRockerCanTouch(isRocker);
                onPressRocker(isRocker);
                break;
            // Enlarges the map only if it is not already large. It always re-runs the side and
            // bottom layout animations, raises contentView and disables the rockers.
            case POINT:
                if (!isMapZoom) {
                    SwitchMapHelper.zoomInMap(mMapview, mGlFrameLayout, getContext());
                    mMapview.setVisibility(View.VISIBLE);
                    mMapTouch.setVisibility(View.VISIBLE);
                    mAngleView.setVisibility(View.GONE);
                    isMapZoom = true;
                }
                ControlAnimHelper.fullLeftRight(null, rightLayout, isMapZoom);
                ControlAnimHelper.fullBottomRight(bottomRightLayout, isMapZoom);
                contentView.bringToFront();
                setRockerCanTouch(false);
                break;
            // Needs a location fix with an accuracy of 10 metres or better. With no fix yet, or an
            // accuracy of, for example, 12 metres, the GPS search toast appears instead.
            case FOLLOW:
                if (mLocation != null && mLocation.getAccuracy() <= 10) {
                    popupView.setUiSelected(MoreType.FOLLOW, true);
                    onPressFollow();
                } else {
                    showToast(R.string.text_seach_gps);
                }
                break;
            case AROUND:
                onPressAround();
                break;
            // Allowed for the listed drone types or when isGpsMode is false; otherwise a custom
            // toast view is shown. Both switch callbacks are empty, and 5000 is passed as the last
            // argument.
            case SWITCH_CAMERA:
                if ("HC7311HM".equals(MyApplication.lgDroneType) ||
                        "HC7321HM".equals(MyApplication.lgDroneType) ||
                        "HC7371HM".equals(MyApplication.lgDroneType) ||
                        "HC7361HM".equals(MyApplication.lgDroneType) ||
                        "HC7362HM".equals(MyApplication.lgDroneType) ||
                        "HC6701HM".equals(MyApplication.lgDroneType) ||
                        "HC6771HM".equals(MyApplication.lgDroneType) ||
                        !isGpsMode) {
                    FunctionHelper.switchCamera(new OnSwitchCameraListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd() {
                        }
                    }, 5000);
                } else {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_switch_camera_toast, null);
                    Toast toast = new Toast(getContext());
                    toast.setView(view);
                    toast.show();
                }
                break;
            case FIND_DRONE:
                new XPopup.Builder(getContext())
                        .popupAnimation(PopupAnimation.TranslateFromRight)//打开动画
                        .asCustom(new FindDronePppu(getContext()))
                        .show();
                break;
            case CAMERA_ADJUST:
                isCameraAdjust ^= true;
                popupView.setUiSelected(MoreType.CAMERA_ADJUST, isCameraAdjust);
                vSollbar.setVisibility(!isCameraAdjust ?
                        View.INVISIBLE : View.VISIBLE);
                onVSOllbarShow(isCameraAdjust);
                break;
            // Alternates 0 and 1 and swaps the icon; the hook is called with the new level.
            case SPEED:
                if (mSpeed == 0) {
                    popupView.setUiIcon(MoreType.SPEED, R.drawable.ic_more_speed_2);
                    mSpeed = 1;
                } else if (mSpeed == 1) {
                    popupView.setUiIcon(MoreType.SPEED, R.drawable.ic_more_speed_1);
                    mSpeed = 0;
                }
                onSpeedControl(mSpeed);
                break;
            // Hides the controls, adds the edit view to mLayout and clicks iv_window_switch, so
            // the map is shrunk or hidden and the angle view shown.
            case MUSIC:
                contentView.setVisibility(View.GONE);
                editModeView.setVisibility(View.VISIBLE);
                mLayout.addView(editModeView);
                ivWindowSwitch.callOnClick();
                break;
            // With Wi-Fi on, opens the scanner screen. With it off, shows a toast, opens the
            // system Wi-Fi settings and returns before the final popup dismiss.
            case FIND_DRONE_IPAD:
                if (NetworkEnvironmentUtil.isWifiEnabled(getContext())){
                        startActivity(QRCodeScanActivity.class);
                }else {
                    showToast(R.string.请先打开WiFi后);
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    return;
                }
                break;
            // Turning off stops detection at once, releasing the hook state, menu state,
            // subscription and detector. Turning on needs isFly and a slide confirmation. On
            // success it creates a new detector, subscribes onVisionObstacleConsumer to it and
            // clears the gesture item's selected state in the menu.
            case VISION_OBSTACLE:
                if (isVisionObstacle) {
                    isVisionObstacle = false;
                    onObstacleSwitch(isVisionObstacle);
                    mMorePopupView.setUiSelected(MoreType.VISION_OBSTACLE, isVisionObstacle);
                    RxThread.getInstance().dispose(mVisionObstacleDisposable);
                    if (mVisionObstacleSubscribe != null) {
                        mVisionObstacleSubscribe.stop();
                        mVisionObstacleSubscribe = null;
                    }
                } else {
                    if (isFly) {
                        SlidePopupView visionObstacleSlidePopupView = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                                .asCustom(new SlidePopupView(this));
                        visionObstacleSlidePopupView.setTitle(getString(R.string.gesture_title));
                        visionObstacleSlidePopupView.setCharMessage(getString(R.string.vision_obstacle_message));
                        visionObstacleSlidePopupView.setHint(getString(R.string.gesture_hint));
                        visionObstacleSlidePopupView.setOnUnLockListener(new SlidePopupView.OnUnLockListener() {
                            @Override
                            public void onSuccess() {
                                isVisionObstacle = true;
                                onObstacleSwitch(isVisionObstacle);
                                mMorePopupView.setUiSelected(MoreType.VISION_OBSTACLE, isVisionObstacle);
                                mMorePopupView.setUiSelected(MoreType.GESTURE, false);
                                mVisionObstacleSubscribe = new VisionObstacleSubscribe();
                                mVisionObstacleDisposable = RxThread.getInstance().createObservable(mVisionObstacleSubscribe)
                                        .subscribe(onVisionObstacleConsumer);
                            }
                        });
                        visionObstacleSlidePopupView.show();
                    }
                }
                popupView.dismiss();
                break;
            // Each of the four flight modes asks for a slide confirmation. On success the hook
            // runs with true, its release message is posted for 1 second later, and the
            // confirmation popup closes.
            case FAR_FLY:
                SlidePopupView farPopup = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                        .asCustom(new SlidePopupView(this));
                farPopup.setTitle(getString(R.string.text_far));
                farPopup.setCharMessage(getString(R.string.text_far_hint));

                farPopup.setHint(getString(R.string.gesture_hint));
                farPopup.setOnUnLockListener(new SlidePopupView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        onFarFly(true);
                        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_FAR_FLY, 1000);
                        farPopup.dismiss();
                    }
                });
                farPopup.show();
                break;
            case SKY_FLY:
                SlidePopupView skyPopup = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                        .asCustom(new SlidePopupView(this));
                skyPopup.setTitle(getString(R.string.text_sky));
                skyPopup.setCharMessage(getString(R.string.text_sky_hint));

                skyPopup.setHint(getString(R.string.gesture_hint));
                skyPopup.setOnUnLockListener(new SlidePopupView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        onSkyFly(true);
                        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_SKY_FLY, 1000);
                        skyPopup.dismiss();
                    }
                });
                skyPopup.show();
                break;
            case SPIRAL_FLY:
                SlidePopupView spiralPopup = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                        .asCustom(new SlidePopupView(this));
                spiralPopup.setTitle(getString(R.string.text_spiral));
                spiralPopup.setCharMessage(getString(R.string.text_spiral_hint));

                spiralPopup.setHint(getString(R.string.gesture_hint));
                spiralPopup.setOnUnLockListener(new SlidePopupView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        onSpiralFly(true);
                        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_SPIRAL_FLY, 1000);
                        spiralPopup.dismiss();
                    }
                });
                spiralPopup.show();
                break;
            case COMET_MODE:
                SlidePopupView cometPopup = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                        .asCustom(new SlidePopupView(this));
                cometPopup.setTitle(getString(R.string.text_comet));
                cometPopup.setCharMessage(getString(R.string.text_comet_hint));

                cometPopup.setHint(getString(R.string.gesture_hint));
                cometPopup.setOnUnLockListener(new SlidePopupView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        onCometFly(true);
                        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_COMET_FLY, 1000);
                        cometPopup.dismiss();
                    }
                });
                cometPopup.show();
                break;
            // Toggles headless mode and passes the new state to the hook.
            case HEADLESS:
                isHeadless ^= true;
                mMorePopupView.setUiSelected(MoreType.HEADLESS, isHeadless);
                onHeadless(isHeadless);
                break;
        }
        popupView.dismiss();
    }


    /**
     * Also receives clicks from SwitchCameraModePopupWindow, which is why it handles the three
     * camera mode ids that the annotation does not list.
     */
    @OnClick({R.id.btn_camera_mode,
            R.id.btn_zoom,
            R.id.zoom_out,
            R.id.zoom_in,
            R.id.btn_filter,
            R.id.iv_warn_close,
            R.id.btn_more,
            R.id.btn_setting,
            R.id.btn_fly,
            R.id.btn_turn_back,
            R.id.btn_record,
            R.id.btn_cancel,
            R.id.angle_view,
            R.id.btn_back,
            R.id.btn_media,
            R.id.view_map_touch,
            R.id.btn_lock,
            R.id.iv_window_switch})
    void onclick(View v) {
        switch (v.getId()) {
            // Closes the time-lapse speed popup first so only one popup sits on the mode button; a
            // mode popup that is already showing is left alone.
            case R.id.btn_camera_mode:
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                if (switchCameraModePopupWindow == null) {
                    switchCameraModePopupWindow = new SwitchCameraModePopupWindow(getContext());
                    switchCameraModePopupWindow.setOnClickListener(this::onclick);
                }

                if (switchCameraModePopupWindow.isShowing()) {
                    break;
                }

                switchCameraModePopupWindow.show(v);
                break;
            case R.id.btn_camera_mode_video:
                btnShoot.switchMode(CameraButton.Mode.VIDEO);
                btnCameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                break;
            case R.id.btn_camera_mode_photo:
                btnShoot.switchMode(CameraButton.Mode.PHOTO);
                btnCameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                break;
            // The speed popup is created once with the current speed and writes each change back
            // to timeLapsePhotographySpeed.
            case R.id.btn_camera_mode_time_lapse_photography:
                btnShoot.switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                btnCameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);

                if (tlpSpeedPopupWindow == null) {
                    tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(),
                            timeLapsePhotographySpeed);
                    tlpSpeedPopupWindow.setOnSpeedChangeListener(tlpSpeed -> timeLapsePhotographySpeed = tlpSpeed);
                }
                if (tlpSpeedPopupWindow.isShowing()) {
                    break;
                }
                tlpSpeedPopupWindow.show(v);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_setting:
                mSettingPopupView.show();
                break;
            // Opens the media screen and finishes this one, so onDestroy later releases the
            // subscriptions.
            case R.id.btn_media:
                startActivity(MyMediaActivity.intent(getContext(), getClass(), MyApplication.SAVE_PATH));
                finish();
                break;
            case R.id.btn_record:
                new XPopup.Builder(getContext())
                        .popupAnimation(PopupAnimation.TranslateFromRight)//打开动画
                        .asCustom(new RecordPopu(getContext()))
                        .show();

                break;
            case R.id.btn_zoom:
                // Setting progress to 0 also resets the zoom factor through the seek bar listener;
                // the button zoom steps start again from level 0.
                zoomSeekbar.setProgress(0);
                scaleLevel = 0;
                // isCameraZoom still holds the old state here, so a visible zoom panel is hidden,
                // or a hidden one shown, before the flag flips.
                if (isCameraZoom) {
                    zoomSeekbar.setVisibility(View.INVISIBLE);
                    zoomOut.setVisibility(View.INVISIBLE);
                    zoomIn.setVisibility(View.INVISIBLE);
                    gesControl.setVisibility(View.GONE);
                } else {
                    zoomSeekbar.setVisibility(View.VISIBLE);
                    gesControl.setVisibility(View.VISIBLE);
                    zoomOut.setVisibility(View.VISIBLE);
                    zoomIn.setVisibility(View.VISIBLE);
                }
                isCameraZoom ^= true;
                break;
            // zoom_out raises the level: from 0, three taps give level 3 and a factor of 1 + 3 ×
            // 0.4 = 2.2. It stops adding once the level reaches 11.
            case R.id.zoom_out:
                if (scaleLevel <= 10) {
                    scaleLevel += 1;
                    zoomSeekbar.setProgress(scaleLevel);
                    FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, (float) (MIN_SCALE_FACTOR + scaleLevel * 0.4));
                }
                break;
            // zoom_in lowers the level back toward 0, where the factor is 1.0.
            case R.id.zoom_in:
                if (scaleLevel > 0) {
                    scaleLevel -= 1;
                    zoomSeekbar.setProgress(scaleLevel);
                    FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, (float) (MIN_SCALE_FACTOR + scaleLevel * 0.4));
                }
                break;
            // isFly picks the dialog: take-off with onFlyListener, or landing with its own image,
            // texts and onLandListener.
            case R.id.btn_fly:
                if (isFly) {
                    SlidePopupView slidePopupView = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                            .asCustom(new SlidePopupView(this, true));
                    slidePopupView.setOnUnLockListener(onFlyListener);
                    slidePopupView.show();
                } else {
                    SlidePopupView slidePopupView = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                            .asCustom(new SlidePopupView(this, true));
                    slidePopupView.setRes(R.drawable.ic_popu_land);
                    slidePopupView.setOnUnLockListener(onLandListener);
                    slidePopupView.setTitle(getString(R.string.land_title));
                    slidePopupView.setMessage(getString(R.string.land_message));
                    slidePopupView.setHint(getString(R.string.land_hint));
                    slidePopupView.show();
                }
                break;
            case R.id.btn_more:
                mMorePopupView.show();
                break;
            case R.id.btn_turn_back:
                SlidePopupView slidePopupView = (SlidePopupView) new XPopup.Builder(BaseControlActivity.this)
                        .asCustom(new SlidePopupView(this, true));
                slidePopupView.setOnUnLockListener(onTurnBackListener);
                slidePopupView.setRes(R.drawable.ic_popu_returen);
                slidePopupView.setTitle(getString(R.string.turn_back));
                slidePopupView.setMessage(getString(R.string.turn_message));
                slidePopupView.setHint(getString(R.string.turn_hint));
                slidePopupView.show();
                break;
            case R.id.iv_warn_close:
                warningLayout.setVisibility(View.GONE);
                isWraningClose = false;
                break;
            // Turning the filter off resets the filter dialog and returns the player to the SOURCE
            // filter. Turning it on shows the dialog with the NONE colour on the button. The
            // placeholder background is re-applied only while no frame has arrived yet.
            case R.id.btn_filter:
                if (isFilter) {
                    VUtils.setStatus(false, btnFilter, "");
                    filterDialog.reset();
                    FunctionHelper.setFilterType(FilterType.SOURCE);
                } else {
                    VUtils.setStatus(true, btnFilter, getString(FilterTypeHelper.FilterType2Color(FilterType.NONE)));
                    filterDialog.show();
                }
                mGlFrameLayout = mLayout.getChildAt(0);
                if (isFigure) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {     //实际横屏
                        mGlFrameLayout.setBackgroundResource(R.drawable.ic_control_bg);
                    } else {
                        mGlFrameLayout.setBackgroundResource(R.drawable.ic_control_bg_port);
                    }
                }
                isFilter ^= true;
                break;
            // Press-then-release: true now, then MESSAGE_WHAT_CANCEL calls onCancelFunction(false)
            // after 1 second.
            case R.id.btn_cancel:
                onCancelFunction(true);
                mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_WHAT_CANCEL, 1000);
                break;
            // Shows the map touch area instead of the angle view. With the map large, the video
            // frame is enlarged; otherwise the small map is shown.
            case R.id.angle_view:
                mMapTouch.setVisibility(View.VISIBLE);
                mAngleView.setVisibility(View.GONE);
                if (isMapZoom) {
                    SwitchMapHelper.setFrameBig(mGlFrameLayout);
                } else {
                    //全览模式显示
                    mMapview.setVisibility(View.VISIBLE);
                }
                break;
            // Inverse of angle_view: the angle view comes back, the touch area is hidden, and
            // either the frame shrinks or the small map is hidden.
            case R.id.iv_window_switch:
                mAngleView.setVisibility(View.VISIBLE);
                mMapTouch.setVisibility(View.GONE);
                if (isMapZoom) {
                    SwitchMapHelper.setFrameSmall(mGlFrameLayout);
                } else {
                    //全览模式隐藏
                    mMapview.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_lock:
                onPressUnlock(true);
                mHandler.sendEmptyMessageDelayed(3014, 1000);
                break;
            // The condition flips isMapZoom and tests the new value. Zooming the map in disables
            // the rockers, and zooming out restores the touch state chosen in the ROCKER menu.
            // contentView is raised after snapshotView, so it ends up on top.
            case R.id.view_map_touch:
                if (isMapZoom ^= true) {
                    SwitchMapHelper.zoomInMap(mMapview, mGlFrameLayout, getContext());
                    setRockerCanTouch(false);
                } else {
                    SwitchMapHelper.zoomOutMap(mMapview, mGlFrameLayout, getContext());
                    setRockerCanTouch(isRocker);
                }
                ControlAnimHelper.fullLeftRight(null, rightLayout, isMapZoom);
                ControlAnimHelper.fullBottomRight(bottomRightLayout, isMapZoom);
                snapshotView.bringToFront();
                contentView.bringToFront();
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the rocker layout's space in the layout.
     */
    protected void setRockerCanTouch(boolean canTouch) {
        rockerLayout.setVisibility(canTouch ? View.VISIBLE : View.INVISIBLE);
        rockerLeft.setCanTouch(canTouch);
        rockerRight.setCanTouch(canTouch);
    }

    protected void switchShoot(boolean isShoot) {
        if (isShoot) {
            btnShoot.switchMode(CameraButton.Mode.VIDEO);
        } else {
            btnShoot.switchMode(CameraButton.Mode.PHOTO);
        }
    }

    /**
     * PHOTO never changes isShoot. For video and time-lapse the flag is flipped first and the new
     * value passed on, so the first tap starts recording and the next one stops it.
     */
    private void onShootCallBack() {
        switch (btnShoot.getMode()) {
            case PHOTO:
                onTakingPictures();
                break;
            case VIDEO:
            case TIME_LAPSE_PHOTOGRAPHY:
                onShootVideo(isShoot ^= true);
                break;
        }
    }

    /**
     * Sets isTfShowTip so a no-card or needs-format reply shows one toast, and for two drone types
     * also asks for TF state. Photos default to 7680 × 4320, and the listed types under a Chinese
     * locale get the same size. One other type gets 1920 × 8 by 1080 × 8, that is 15360 × 8640.
     */
    private void onTakingPictures() {
        isTfShowTip = true;
        if (MyApplication.lgDroneType.equals("TQM101FX") ||
                MyApplication.lgDroneType.equals("TQM102FX")) {
            onRequestTFState();
        }
        OnPhotographListener onPhotographListener = () -> SoundPoolUtil.play(getContext(), R.raw.shutter);
        MediaPixel mediaPixel = MediaPixel.custom(7680, 4320);
        if (AppUtils.isChinese() && ("HC7261HM".equals(MyApplication.lgDroneType) ||
                "HC7321HM".equals(MyApplication.lgDroneType) ||
                "HC7371HM".equals(MyApplication.lgDroneType) ||
                "HC7372HM".equals(MyApplication.lgDroneType) ||
                "HC7361HM".equals(MyApplication.lgDroneType) ||
                "HC7362HM".equals(MyApplication.lgDroneType) ||
                "HC6701HM".equals(MyApplication.lgDroneType) ||
                "HC6771HM".equals(MyApplication.lgDroneType) ||
                "TQM102FX".equals(MyApplication.lgDroneType) ||
                "HC775VFX".equals(MyApplication.lgDroneType))) {

            mediaPixel = MediaPixel.custom(7680, 4320);
        } else if ("HC7769FX".equals(MyApplication.lgDroneType)) {
            mediaPixel = MediaPixel.custom(1920 * 8, 1080 * 8);
        }
        FunctionHelper.photograph(mediaPixel, onPhotographListener);
        LoggingData.writeExten("拍照");
    }

    /**
     * Starts or stops recording at 4K. Time-lapse mode goes through the time-lapse recorder with
     * the current speed; other modes go through recordByGL.
     */
    protected void onShootVideo(boolean isShoot) {
        if (btnShoot.getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
            FunctionHelper.recordTimeLapse(isShoot, MediaPixel.P_4K, timeLapsePhotographySpeed, RecordListener);
        } else {
            FunctionHelper.recordByGL(isShoot, false, MediaPixel.P_4K, RecordListener);
        }
    }

    /**
     * Recording callbacks shared by both recorders and by the retry in onVideoError. While
     * recording runs, the media and camera mode buttons are disabled, so the mode cannot change
     * mid-recording.
     */
    OnRecordListener RecordListener = new OnRecordListener() {
        @Override
        public void onStart() {
            btnShoot.setRecordState(true);
            SoundPoolUtil.play(getContext(), R.raw.video_rec);
            // The tick listener is cleared first, so a time-lapse listener from an earlier
            // recording does not keep rewriting a normal video's time.
            mChronometerRecord.setOnChronometerTickListener(null);
            mChronometerRecord.setVisibility(View.VISIBLE);
            mChronometerRecord.setBase(SystemClock.elapsedRealtime());
            mChronometerRecord.start();
            btnMedia.setEnabled(false);
            ViewUtils.setEnabledByAlpha(btnMedia, false);
            ViewUtils.setEnabledByAlpha(btnCameraMode, false);


            if (btnShoot.getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                mChronometerRecord.setOnChronometerTickListener(chronometer -> {
                    // In time-lapse mode the shown time is the real elapsed time divided by the
                    // speed: 60 seconds at speed 10 gives 6000 ms, shown as 00:06.
                    long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / timeLapsePhotographySpeed;
                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                    mChronometerRecord.setText(formatter.format(new Date(time)));
                });
            }
        }

        @Override
        public void onStop() {
            btnShoot.setRecordState(false);
            mChronometerRecord.setVisibility(View.INVISIBLE);
            mChronometerRecord.stop();
            btnMedia.setEnabled(true);
            ViewUtils.setEnabledByAlpha(btnMedia, true);
            ViewUtils.setEnabledByAlpha(btnCameraMode, true);
        }

        // Any recording error goes to onVideoError, which stops recording and offers another
        // resolution.
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d("当前手机不支持4K录像,是否使用1080P录像");
            onVideoError();
        }
    };

    /**
     * Set while the video error popup is showing, so repeated errors neither open more popups nor
     * stop recording again; cancel and confirm clear it.
     */
    private boolean isPop = false;

    /**
     * A new popup is built on every error, but it is shown, and recording stopped with videoPixel,
     * only while isPop is clear. Confirm stores the chosen MediaPixel in videoPixel and restarts
     * recording with it in the current mode.
     */
    private void onVideoError() {
        VoideErrorPopup errorPopup = (VoideErrorPopup) new XPopup.Builder(BaseControlActivity.this)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asCustom(new VoideErrorPopup(BaseControlActivity.this));
        if (!errorPopup.isShow() && !isPop) {
            isShoot = false;
            if (btnShoot.getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                FunctionHelper.recordTimeLapse(isShoot, videoPixel, timeLapsePhotographySpeed, RecordListener);
            } else {
                FunctionHelper.recordByGL(isShoot, false, videoPixel, RecordListener);
            }
            errorPopup.show();
            isPop = true;
        }
        errorPopup.setCancelListener(new VoideErrorPopup.OnCancelListener() {
            @Override
            public void OnCancel(CenterPopupView popupView) {
                isPop = false;
                popupView.dismiss();
            }
        });
        errorPopup.setConfirmListener(new VoideErrorPopup.OnConfirmListener() {
            @Override
            public void OnConfirm(CenterPopupView popupView, MediaPixel mediaPixel) {
                isPop = false;
                popupView.dismiss();
                videoPixel = mediaPixel;
                isShoot = true;
                if (btnShoot.getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    FunctionHelper.recordTimeLapse(isShoot, mediaPixel, timeLapsePhotographySpeed, RecordListener);
                } else {
                    FunctionHelper.recordByGL(isShoot, false, mediaPixel, RecordListener);
                }
            }
        });
    }

    /**
     * Set only by the confirm button of the video error popup.
     */
    private MediaPixel videoPixel;  //保存视频失败时的MediaPixel

    /**
     * Device replies, dispatched by type code; codes 2018 to 2024 drive the TF card label, the
     * request loop and the formatting popups.
     */
    @Override
    public void data(int type, byte[] data) {
        switch (type) {
            case 2016:
                // Code 2016 ends a running recording, so the next shoot tap starts a new one.
                if (isShoot) {
                    onShootVideo(isShoot = false);
                }
                break;
            // Worked example: a remaining space of 30720 and a total of 61440 show 30.00G/60.00G.
            // A total of 0 sends another state request. While a photo's tip is pending, isTFState
            // is left unchanged.
            case 2018:
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setTextColor(Color.WHITE); //TF卡正常情况下用白色字体显示内存使用情况
                if (BaseApplication.TF_CARD_REMAIN_SPACE != 0 || BaseApplication.TF_CARD_TOTAL_SPACE != 0) {
                    //                 计算SD卡剩余内存，返回值单位为：MB，把数据缩小1024转换成GB。
                    double remain = BaseApplication.TF_CARD_REMAIN_SPACE / 1024.0;
                    double total = BaseApplication.TF_CARD_TOTAL_SPACE / 1024.0;
                    tvSd.setText(String.format(Locale.getDefault(), "%.2fG/%.2fG", remain, total));
                }

                if (BaseApplication.TF_CARD_TOTAL_SPACE == 0) {
                    onRequestTFState();
                }
                if (isTfShowTip) {
                    break;
                }
                isTFState = true;
                break;
            // Without a pending photo tip, marks the state as known and shows the no-card text in
            // red.
            case 2019:
                if (isTfShowTip) {
                    isTfShowTip = false;
                    Toast.makeText(this, R.string.tf_not_card, Toast.LENGTH_SHORT).show();
                    return;
                }
                isTFState = true;
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setTextColor(Color.RED);
                tvSd.setText(R.string.tf_not_card);
                break;
            // Shows the formatting spinner once and marks formatting as started; later 2020 codes
            // are ignored while the spinner exists.
            case 2020:
                if (mLoadingPopup == null) {
                    mLoadingPopup = new XPopup.Builder(getContext())
                            .asLoading();
                    mLoadingPopup.setTitle(getString(R.string.tf_formatimg));
                    mLoadingPopup.show();
                    isTfSFormat = true;
                }
                break;
            // Success and failure are acted on only after formatting has started. Both close the
            // spinner first and then show the result popup, in that message order.
            case 2021:
                if (isTfSFormat) {
                    mHandler.sendEmptyMessage(MessageWhat.NOTIFY_TF_LOADING_DISMISS);
                    mHandler.sendEmptyMessage(MessageWhat.NOTIFY_TF_FORMAT_SUCCESS);
                }
                break;
            case 2022:
                if (isTfSFormat) {
                    mHandler.sendEmptyMessage(MessageWhat.NOTIFY_TF_LOADING_DISMISS);
                    mHandler.sendEmptyMessage(MessageWhat.NOTIFY_TF_FORMAT_FAIL);
                }
                break;
            case 2023:
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setText(R.string.tf_card_plugged);
                tvSd.setTextColor(Color.RED);
                break;
            // Without a pending photo tip, marks the state as known, posts the format prompt and
            // shows the needs-format text in red.
            case 2024:
                if (isTfShowTip) {
                    isTfShowTip = false;
                    Toast.makeText(this, R.string.tf_please_format, Toast.LENGTH_SHORT).show();
                    return;
                }
                isTFState = true;
                mHandler.sendEmptyMessage(MessageWhat.NOTIFY_TF_STATE_FORMAT);
                tvSd.setVisibility(View.VISIBLE);
                tvSd.setTextColor(Color.RED);
                tvSd.setText(R.string.tf_need_format);
                break;
            // Forwards the settings status to the settings panel as status 4 with a null value.
            case VisonParse.TYPE_SETTING_STATUS://Vison设置反馈
                mSettingPopupView.setNotifyStatus(4, null);
                break;
            default:
                break;
        }
    }

    /**
     * The receiver listens for Wi-Fi signal, network and state changes and updates the signal
     * icon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapview != null) {
            mMapview.onResume();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mMapview != null) {
            mMapview.onPause();
        }
    }

    /**
     * Clears the analysis listener so device data no longer reaches this activity. It then
     * releases the map, receiver, location listener, gestures, subscriptions, obstacle detector
     * and alarm sound, and stops a running recording.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.instance.setAnalysisListener(null);
        if (mMapview != null) {
            mMapview.onDestroy();
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mLocationUtils != null) {
            mLocationUtils.removeLocationListener(this);
        }
        destroyGestures();
        RxThread.getInstance().dispose(mMoreDisposable);
        RxThread.getInstance().dispose(mRequestDisposable);
        RxThread.getInstance().dispose(mBusDisposable);
        // Vision obstacle detection and its looping alarm end with the screen.
        RxThread.getInstance().dispose(mVisionObstacleDisposable);
        if (mVisionObstacleSubscribe != null) mVisionObstacleSubscribe.stop();
        MediaPlayerUtils.stop();
        if (isShoot) onShootVideo(false);
    }

    /**
     * Refreshes the signal icon only while a device is connected.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.getInstance().hasDevice()) {
                refreshWifi();
            }
        }
    };


    /**
     * Maps the current Wi-Fi RSSI in dBm to image levels 5 down to 0, in 10 dB bands starting
     * above -65. For example, -70 gives 4, -90 gives 2, and -105 or lower gives 0.
     */
    private void refreshWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        final int rssi = wifiInfo.getRssi();
        if (rssi > -65) {
            ivLevelHd.setImageLevel(5);
        } else if (rssi > -75) {
            ivLevelHd.setImageLevel(4);
        } else if (rssi > -85) {
            ivLevelHd.setImageLevel(3);
        } else if (rssi > -95) {
            ivLevelHd.setImageLevel(2);
        } else if (rssi > -105) {
            ivLevelHd.setImageLevel(1);
        } else {
            ivLevelHd.setImageLevel(0);
        }
    }

    /**
     * Low-battery warning with the slide control hidden; its unlock listener is the landing
     * listener.
     */
    public void lowBattery() {
        SlidePopupView slidePopupView = (SlidePopupView) new XPopup.Builder(this)
                .asCustom(new SlidePopupView(this, true));
        slidePopupView.setRes(R.drawable.ic_popu_low);
        slidePopupView.setOnUnLockListener(onLandListener);
        slidePopupView.setTitle(getString(R.string.power_low));
        slidePopupView.setMessage(getString(R.string.please_return));
        slidePopupView.setSlideVisible(false);
        slidePopupView.show();
    }

    public void onHideBackground() {
    }

    /**
     * Short 200 ms vibration, skipped when the device has no vibrator.
     */
    public void onVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Keeps the first start time: calling it again while a record exists changes nothing.
     */
    public void initFlightRecord() {
        if (mRecordBean == null) {
            mRecordBean = new RecordBean();
            mRecordBean.setTime(System.currentTimeMillis());
        }
    }

    /**
     * Duration is measured from that start time, so saving 90 seconds after initFlightRecord
     * stores 90000 ms; with no record, nothing is saved.
     */
    public void onSaveFlightRecord() {
        if (mRecordBean == null) return;
        mRecordBean.setDuration(System.currentTimeMillis() - mRecordBean.getTime());
        LiteDao.save(mRecordBean);
    }

    /**
     * The take-off icon depends on orientation; the landing icon is the same in both.
     */
    public void setFlyState(boolean isFly) {
        this.isFly = isFly;
        if (isFly) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                btnFly.setImageResource(R.drawable.ic_control_up_port);
            } else {
                btnFly.setImageResource(R.drawable.ic_control_up);
            }
        } else {
            btnFly.setImageResource(R.drawable.ic_control_down);
        }
    }

    /**
     * Stores the drone's last position in preferences under fixed keys.
     */
    public void setLastLocation(float longitude, float latitude) {
        SpUtil.getSpUtil().putSPValue("drone_longitude", longitude);
        SpUtil.getSpUtil().putSPValue("drone_latitude", latitude);
    }

    /**
     * Keeps the fix for the FOLLOW accuracy check, moves the map's own position marker and passes
     * the fix to onCurrentLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.mLocation = location;
        if (mMapview != null) {
            mMapview.getBaseMap().setMyLocation(location);
        }
        onCurrentLocation(location);
    }

    public void onCurrentLocation(Location mLocation) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Calibration hook: mBusConsumer calls it with true, and the handler calls it with false 1
     * second later.
     */
    protected void onMearthCorrect(boolean isCorrect) {
    }

    //0:水平校正关闭状态，1：进入水平校正状态
    protected void onLevelCorrect(boolean isCorrect) {

    }

    //取消当前功能
    protected void onCancelFunction(boolean isCancel) {

    }

    /**
     * GONE removes the cancel button from the layout entirely.
     */
    protected void setBtnCancelShow(boolean isShow) {
        btnCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //跟随
    public void onPressFollow() {
        // Press-then-release: true now, then MESSAGE_WHAT_FOLLOW calls it with false after 1
        // second and also clears the menu selection.
        onPressFollow(true);
        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_WHAT_FOLLOW, 1000);
    }

    public void onPressFollow(boolean isPress) {
    }

    //环绕
    public void onPressAround() {
        // Same pattern with MESSAGE_WHAT_AROUND.
        onPressAround(true);
        mHandler.sendEmptyMessageDelayed(MessageWhat.MESSAGE_WHAT_AROUND, 1000);

    }

    public void onPressAround(boolean isPress) {
    }

    //降落
    public void onPressLanding(boolean isPress) {
    }

    //返航
    protected void onPressTurnBack() {
        // Same pattern with message 3015; the turn-back slide confirmation calls this.
        onPressTurnBack(true);
        mHandler.sendEmptyMessageDelayed(3015, 1000);

    }

    //返航
    protected void onPressTurnBack(boolean isPress) {
    }

    public void onObstacleSwitch() {

    }

    public void onObstacleSwitch(boolean isOpen) {
    }

    /**
     * Receives the non-empty waypoint list after the point-fly confirmation.
     */
    public void onPointFly(List<LngLat> lngLats) {

    }

    /**
     * Receives 1 when the detector reports an obstacle and 0 when it reports none.
     */
    public void onObstacleResult(int isObstacle) {
    }

    /**
     * Receives every RxBus Integer event after this class has handled its own codes.
     */
    protected void onBusConsumer(Integer busTag) {

    }

    public void onHeadless(boolean isHeadless) {

    }

    protected void onFarFly(boolean isFly) {

    }

    protected void onSkyFly(boolean isFly) {

    }

    protected void onSpiralFly(boolean isFly) {

    }

    protected void onCometFly(boolean isFly) {

    }

    protected void onSpeedControl(int level) {

    }

    protected void onVSOllbarChanged(int value, int level) {
    }

    protected void onVSOllbarShow(boolean isShow) {
    }


    protected void onPressRocker(boolean isClose) {

    }

    /**
     * Receives every mHandler message after the built-in switch.
     */
    protected void onHandleMessage(Message msg) {

    }

    /**解锁*/
    public void onPressUnlock(boolean isPress) {

    }

    /**
     * Reads the saved around radius, falling back to the argument when none is stored.
     */
    public int getAroundRadius(int radius) {
        return SpUtil.getSpUtil().getSPValue("around_radius", radius);

    }

    /**
     * Updates the menu state, then either stops detection or switches the detector on and
     * subscribes onGesConsumer to it on an RxThread observable.
     */
    private void onPressGestures(boolean isGestures) {
        mMorePopupView.setUiSelected(MoreType.GESTURE, isGestures);
        if (!isGestures){
            destroyGestures();
        }else {
                    mGesOnSubscribe.setGestures(true);
                    mGesturesDisposable = RxThread.getInstance().createObservable(mGesOnSubscribe).subscribe(onGesConsumer);
        }
    }

    /**
     * Also called from onDestroy; the detector is switched off before its subscription is
     * disposed.
     */
    private void destroyGestures() {
        mGesOnSubscribe.setGestures(false);
        RxThread.getInstance().dispose(mGesturesDisposable);
    }

    /**
     * Feeds each frame to whichever detectors exist. JPEG streams pass the encoded bytes; other
     * streams pass raw data with its size. The gesture detector also learns whether recording is
     * running. The first frame after onCreate posts 3004 once.
     */
    @Override
    public void onUpdateFrame(int width, int height, byte[] data) {
        super.onUpdateFrame(width, height, data);
        if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
            if (mVisionObstacleSubscribe != null) {
                mVisionObstacleSubscribe.setJpgData(data);
            }
            if (mGesOnSubscribe != null) {
                mGesOnSubscribe.setJpgData(data);
                mGesOnSubscribe.setRecording(isShoot);
            }

        } else {
            if (mGesOnSubscribe != null) {
                mGesOnSubscribe.setYuvData(data, width, height);
                mGesOnSubscribe.setRecording(isShoot);
            }
            if (mVisionObstacleSubscribe != null) {
                mVisionObstacleSubscribe.setYuvData(data, width, height);
            }
        }

        if (isFigure) {
            isFigure = false;
            mHandler.sendEmptyMessage(3004);
        }
    }

    /**
     * Replaces the 9-character markers [BITMAP0] and [BITMAP1] in the gesture text with the two
     * hand images. The string must contain both markers, because an indexOf result of -1 would
     * give setSpan an invalid range.
     */
    public CharSequence getGestureHandDialogTitle() {
        String title;
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gesture_hand_type_0);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gesture_hand_type_1);
        ImageSpan img0 = new ImageSpan(getContext(), bitmap0);
        ImageSpan img1 = new ImageSpan(getContext(), bitmap1);
        title = getString(R.string.gesture_detector);
        int index0 = title.indexOf("[BITMAP0]");
        int index1 = title.indexOf("[BITMAP1]");
        SpannableString ss = new SpannableString(title);
        ss.setSpan(img0, index0, index0 + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(img1, index1, index1 + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    CompassUtils.CompassLister compassLister = new CompassUtils.CompassLister() {
        @Override
        public void onOrientationChange(float direction) {
            // Converts the compass heading to a view angle. Direction 0 gives 270 and 90 gives
            // 180; directions above 270 give negative values, for example 300 gives -30.
            int deegre = (int) (360 - (direction + 90));
            if (mAngleView != null) {
                mAngleView.setOrientation(deegre);
            }
            if (mMapview != null) {
                mMapview.getBaseMap().onRotate(deegre);
            }
        }
    };

    /**
     * The map's waypoint request needs a slide confirmation; an empty list then shows a toast
     * instead of calling onPointFly.
     */
    MapView.onPointFlyListener onPointFlyListener = new MapView.onPointFlyListener() {
        @Override
        public void PointFly(List<LngLat> lngLats) {
            SlidePopupView pointPopup = (SlidePopupView) new XPopup.Builder(getContext())
                    .asCustom(new SlidePopupView(getContext()));
            pointPopup.setTitle(getString(R.string.point_title));
            pointPopup.setMessage(getString(R.string.point_message));
            pointPopup.setHint(getString(R.string.point_hint));
            pointPopup.show();
            pointPopup.setOnUnLockListener(new SlidePopupView.OnUnLockListener() {
                @Override
                public void onSuccess() {
                    if (lngLats.isEmpty()) {
                        ToastUtils.showShortSafe(R.string.no_point);
                    } else {
                        onPointFly(lngLats);
                    }
                }
            });
        }
    };

    VSollbar.onProgressChangedListener onProgressChangedListener = new VSollbar.onProgressChangedListener() {
        @Override
        public void onProgressChanged(int proggress, int level) {
            // Forwards the camera adjust bar's value and level to the subclass hook.
            onVSOllbarChanged(proggress, level);
        }
    };

    SlidePopupView.OnUnLockListener onFlyListener = new SlidePopupView.OnUnLockListener() {
        @Override
        public void onSuccess() {
            // Press-then-release: true now, then message 3005 calls onPressFly(false) after 1
            // second.
            onPressFly(true);
            mHandler.sendEmptyMessageDelayed(3005, 1000);
        }
    };

    SlidePopupView.OnUnLockListener onTurnBackListener = new SlidePopupView.OnUnLockListener() {
        @Override
        public void onSuccess() {
            // Goes through onPressTurnBack(), which handles both the press and the delayed
            // release.
            onPressTurnBack();//返航
        }
    };

    SlidePopupView.OnUnLockListener onLandListener = new SlidePopupView.OnUnLockListener() {
        @Override
        public void onSuccess() {
            // Press-then-release: true now, then message 3006 calls onPressLanding(false) after 1
            // second; lowBattery uses this listener too.
            onPressLanding(true);
            mHandler.sendEmptyMessageDelayed(3006, 1000);
        }
    };

    SlidePopupView.OnUnLockListener onGestureListener = () -> {
        // Runs when the gesture slide confirmation succeeds.
        isGestures = true;
        onPressGestures(isGestures);
    };

    /**起飞*/
    public void onPressFly(boolean isPress) {

    }

    /**
     * The warning only starts when an obstacle is reported while the panel is hidden; a repeated
     * report leaves it running. A clear result hides the panel and stops the sound. The subclass
     * gets 1 or 0 either way.
     */
    private Consumer<Boolean> onVisionObstacleConsumer = hasObstacle -> {
        LogUtils.i("视觉避障结果", hasObstacle);
        if (hasObstacle && obstacleRl.getVisibility() == View.GONE) {
            obstacleRl.setVisibility(View.VISIBLE);
            tvObstacleDistance.setVisibility(View.GONE);
            ObsAnim.setImageResource(R.drawable.anim_reco);
            // The cast needs anim_reco to be a frame animation drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) ObsAnim.getDrawable();
            animationDrawable.start();
            MediaPlayerUtils.play(getContext(), R.raw.oa_warning2);
        } else if (!hasObstacle) {
            obstacleRl.setVisibility(View.GONE);
            ObsAnim.setImageResource(R.drawable.ic_warn_red_on);
            MediaPlayerUtils.stop();
        }

        onObstacleResult(hasObstacle ? 1 : 0);
    };

    /**
     * Gesture result 0 selects video and clicks shoot after 1 second. Any other value selects
     * photo and runs the 3-2-1 countdown before the shot.
     */
    private Consumer<Integer> onGesConsumer = integer -> {
        LogUtils.i("GesOnSubscribe = integer " + integer);
        isShootSwitch = (integer == 0);
        switchShoot(isShootSwitch);
        if (isShootSwitch) {
            mHandler.sendEmptyMessage(MessageWhat.MESSAGE_GESTURE_VIDEO);
        } else {
            mHandler.sendEmptyMessage(MessageWhat.MESSAGE_GESTURE_PICTURE);
        }
    };

    /**listener*/
    FilterDialog.onFilterChangeListener onFilterChangeListener = new FilterDialog.onFilterChangeListener() {
        @Override
        public void onFilterChanged(FilterType filterType) {
            // Applies the chosen filter to the player and colours the filter button for that
            // filter.
            FunctionHelper.setFilterType(filterType);
            VUtils.setStatus(true, btnFilter, getString(FilterTypeHelper.FilterType2Color(filterType)));
        }
    };

    /**
     * Created in initView; the MUSIC menu item adds it to mLayout, and its close listener removes
     * it.
     */
    private EditModeView editModeView;


}
