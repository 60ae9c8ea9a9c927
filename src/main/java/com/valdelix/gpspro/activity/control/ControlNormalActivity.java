/*
 * Runs the remote-control screen. It shows the video feed and turns on-screen sticks, buttons and
 * the optional gesture, gravity, tracking and obstacle helpers into a 20-byte control packet, and
 * it handles photo, video and time-lapse capture. Button clicks, the More popup (through RxBus)
 * and messages on the UI-thread Handler change a set of plain fields. SendHuiYuanThread exists
 * only while rocker mode or tracking needs it, and every 30 ms it reads those fields and writes
 * the packet with MyApplication.writeUDPCmd. Video frames from onUpdateFrame feed the gesture,
 * obstacle and tracking workers, whose results return through Rx consumers or Handler messages.
 * Telemetry arriving in data() updates the battery icon and starts capture from the remote's
 * buttons.
 */
package com.valdelix.gpspro.activity.control;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dinuscxj.gesture.MultiTouchGestureDetector;
import com.lxj.xpopup.XPopup;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.GravityUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.HeliwayRockerView;
import com.valdelix.baselibrary.widgets.RockerGroupView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.MyMediaActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.bean.TrackResultBean;
import com.valdelix.gpspro.helper.FilterTypeHelper;
import com.valdelix.gpspro.logs.LoggingData;
import com.valdelix.gpspro.more.MoreNormalBean;
import com.valdelix.gpspro.more.MoreNormalType;
import com.valdelix.gpspro.more.MorePopupNormalView;
import com.valdelix.gpspro.music.EditModeView;
import com.valdelix.gpspro.parse.VisonNormalParse;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.rx.RxThread;
import com.valdelix.gpspro.rx.camera.CameraConsumser;
import com.valdelix.gpspro.rx.gesture.GesOnSubscribe;
import com.valdelix.gpspro.setting.SettingPopupView;
import com.valdelix.gpspro.setting.layout.CameraLayout;
import com.valdelix.gpspro.setting.layout.HandLayout;
import com.valdelix.gpspro.thread.TrackCalculationThread;
import com.valdelix.gpspro.thread.TrackThread;
import com.valdelix.gpspro.thread.VisionObstacleSubscribe;
import com.valdelix.gpspro.utils.ByteUtils;
import com.valdelix.gpspro.utils.ScreenUtils;
import com.valdelix.gpspro.utils.SharePreferenceHelp;
import com.valdelix.gpspro.utils.VUtils;
import com.valdelix.gpspro.view.CameraButton;
import com.valdelix.gpspro.view.FollowView;
import com.valdelix.gpspro.view.OAWarnPopupWindow;
import com.valdelix.gpspro.view.SwitchCameraModePopupWindow;
import com.valdelix.gpspro.view.TLPSpeedPopupWindow;
import com.valdelix.gpspro.view.VRocker;
import com.valdelix.gpspro.view.dialog.FilterDialog;
import com.valdelix.gpspro.view.dialog.SlidePopupView;
import com.valdelix.gpspro.view.dialog.ZoomDialog;
import com.valdelix.macrochip.sdk.JNIManage;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 操作界面
 */
public class ControlNormalActivity extends BasePlayActivity implements AnalysisListener, RockerGroupView.OnRockerGroupTouchListener {

    /**
     * Built once in initView, offset sideways by a quarter of the screen height, and shown by
     * btn_setting.
     */
    protected SettingPopupView mSettingPopupView;
    /**
     * Capture state for the on-screen shutter. Each press in video or time-lapse mode flips it and
     * passes it to onShootVideo, so the first press starts and the second stops. It is kept apart
     * from isRecord, which the remote's record bit toggles in data().
     */
    protected boolean isShootSwitch = false;
    /**
     * Filter and zoom exclude each other: while either panel is open, the other's button is
     * disabled and dimmed.
     */
    protected boolean isFilter = false;
    protected boolean isCameraZoom = false;

    @BindView(R.id.chronometer_record)
    Chronometer mChronometerRecord;
    @BindView(R.id.btn_shoot)
    CameraButton btnShoot;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.btn_media)
    CustomButton btnMedia;
    @BindView(R.id.btn_zoom)
    CustomButton btnZoom;
    @BindView(R.id.btn_filter)
    CustomButton btnFilter;
    @BindView(R.id.btn_fly)
    CustomButton flyBtn;
    @BindView(R.id.btn_stop)
    CustomButton stopBtn;
    @BindView(R.id.vtv_camera_up_down)
    VRocker vtvCameraUpDown;
    @BindView(R.id.btn_cali)
    CustomButton caliBtn;
    @BindView(R.id.track_fly_tv)
    TrackView trackFlyTv;
    @BindView(R.id.iv_level_hd)
    ImageView ivLevelHd;
    @BindView(R.id.right_img)
    RelativeLayout rightImg;
    @BindView(R.id.left_img)
    RelativeLayout leftImg;
    @BindView(R.id.rocker_right)
    HeliwayRockerView rockerRight;
    @BindView(R.id.rocker_left)
    HeliwayRockerView rockerLeft;
    @BindView(R.id.rocker_layout)
    LinearLayout rockerLayout;
    @BindView(R.id.iv_electricity)
    ImageView ivElectricity;
    @BindView(R.id.zoom_dialog)
    ZoomDialog zoomDialog;
    @BindView(R.id.filter_dialog)
    FilterDialog filterDialog;
    @BindView(R.id.ges_control)
    ImageView gesControl;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.tv_picture_anim)
    TextView tvPictureAnim;

    @BindView(R.id.btn_camera_mode)
    CustomButton btnCameraMode;
    @BindView(R.id.btn_follow)
    CustomButton trackBtn;
    @BindView(R.id.btn_follow_go)
    CustomButton trackGoBtn;
    @BindView(R.id.trim_backward_btn)
    CustomButton trimBackwardBtn;
    @BindView(R.id.trim_left_btn)
    CustomButton trimLeftBtn;
    @BindView(R.id.trim_btn)
    CustomButton trimBtn;
    @BindView(R.id.trim_right_btn)
    CustomButton trimRightBtn;
    @BindView(R.id.trim_forward_btn)
    CustomButton trimForwardBtn;
    @BindView(R.id.trim_layout)
    RelativeLayout trimLayout;
    /**
     * Pan offsets summed from two-finger moves on gesControl. btn_zoom resets both to zero every
     * time it toggles.
     */
    private float mOffsetX = 0, mOffsetY = 0;
    /**
     * Digital zoom factor. The zoom dialog steps it by 1 and pinching multiplies it, and both keep
     * it between 1 and 5.
     */
    private float mScaleFactor = 1f;
    /**
     * True from onCreate until onUpdateFrame sees the first frame. That first frame clears it and
     * posts NOTIFY_SHOULD_NOT_SIGNAL to fade the placeholder background. btn_filter restores the
     * placeholder only while this is still true.
     */
    protected boolean isFigure = false;
    protected boolean isAudio = false;
    protected boolean isGestures = false;
    /**
     * Rocker mode. While it is set, tracking shutdown leaves the shared sender thread running,
     * because the sticks still need it.
     */
    protected boolean isRocker = false;


    /**
     * Handler message ids. They share one switch with TrackThread.MSG_TARGET_MISSING and
     * MSG_TARGET_RECT, so a new id must not equal either of those.
     */
    private final static int NOTIFY_PHOTO = 2012;
    private final static int NOTIFY_CONTINUE_DETECTOR = 2013;
    private final static int NOTIFY_OUTPUT_VIDEO = 2014;
    private final static int NOTIFY_CANCEL_TRACK = 2015;
    private final static int NOTIFY_CANCEL_TRACK_RECT = 2016;
    //归中按钮
    private final static int NOTIFY_TO_CALIBRATION = 6;
    //停止自动逻辑
    private final static int NOTIFY_TO_360_ROLL_CLEAN = 5;
    /**
     * Only selects which icon the fly button shows; both directions send the same pulse through
     * mToFlyValue.
     */
    private boolean isFly = false;
    /**
     * Pulse fields: the button sets the value to 1, and a Handler message 1000 ms later sets it
     * back to 0. With one packet every 30 ms, about 33 packets carry the bit, OR-ed into byte 6
     * (this one as bit 0).
     */
    private int mToFlyValue;
    private boolean isSpeed = false;
    /**
     * Speed level 0, 1 or 2, cycled from the More popup and set to 0 when tracking starts.
     * speedLimit turns it into a scaling factor for the stick channels.
     */
    private int mSpeedValue;
    private boolean isGravity = false;
    private GravityUtils gravityUtils;
    /**
     * Track-pad mode: trackFlyTv replaces the right rocker and supplies the right-hand channels in
     * the sender.
     */
    private boolean isTrack = false;
    /**
     * Arms the 360 roll. The next large stick deflection sets sendRoll, and
     * NOTIFY_TO_360_ROLL_CLEAN disarms it after about 31 packets have carried the roll bit.
     */
    private boolean isRoll = false;
    private boolean isHeadless = false;
    private boolean sendRoll = false;
    private Disposable mRequestDisposable;
    private CameraConsumser mCameraConsumser;
    /**
     * Trim steps from 0 to 32, with 16 as centre. addTrim moves a channel by 2 per step away from
     * 16, so 20 adds 8 and 10 subtracts 12.
     */
    private int mTrimLeftRightValue = 16;
    private int mTrimForwardBackwardValue = 16;
    /**
     * Stop (bit 1) and calibration (bit 2) pulses in byte 6. mNoHeadValue is a steady 0 or 1 set
     * by the headless option and sent as bit 0 of byte 7.
     */
    private int mStopValue;
    private int mNoHeadValue;
    private int mCalibrationValue;
    /**
     * Roll bit and pass counter. The sender thread writes them; the Handler also clears
     * m360RollValue on NOTIFY_TO_360_ROLL_CLEAN.
     */
    private int m360RollValue;
    private int m360RollValueCount = 0;
    private View mGlFrameLayout;
    /**
     * At most one sender at a time; it is only created and stopped through openSendThread and
     * closeSendThread.
     */
    private SendHuiYuanThread mSendHuiYuanThread;
    /**
     * Sliding window of recent tracker boxes, each with the zoom factor in effect when it arrived.
     * MSG_TARGET_RECT averages it; cancel, loss and re-selection clear it.
     */
    private List<TrackResultBean> resultRectList = new ArrayList<>();
    /**
     * True while the follow-go button is on. The sender then takes forward and yaw from
     * trackCalculationThread, and each tracker box refreshes the one-second watchdog.
     */
    private boolean sendTrackData = false;
    /**
     * Ratio of video frame size to screen size, computed once on the first follow press.
     * Multiplying goes from screen to frame coordinates, and dividing goes back.
     */
    private double coefficientX = 0;
    private double coefficientY = 0;
    private TrackThread trackThread;
    private TrackCalculationThread trackCalculationThread;
    private FollowView followView;

    private MultiTouchGestureDetector mMultiTouchGestureDetector;
    private Disposable mBusDisposable;
    private GesOnSubscribe mGesOnSubscribe;
    private Disposable mGesturesDisposable;
    private Disposable mMoreDisposable;
    private Disposable mVisionObstacleDisposable;
    private VisionObstacleSubscribe mVisionObstacleSubscribe;
    private SharePreferenceHelp sharePreferenceHelp;
    private EditModeView editModeView;
    /**
     * Record state driven by the remote's record bit in data() and by the 1080P retry in
     * onVideoError. It is passed to the gesture detector with every frame, and onDestroy stops
     * recording while it is still set.
     */
    private boolean isRecord = false;
    private long mPhotographLastTime;
    private AlertDialog onErrorDialog;
    /**
     * Cached "hand" preference. It selects the rocker backgrounds, and isLeft copies it when
     * rocker, gravity or track mode turns on or off, and on HAND_CHANGED while in rocker mode.
     */
    private boolean isJapanHand = false;
    /**
     * Channel layout for the sender. When set, byte 3 comes from the left rocker's Y and byte 4
     * from the right's; otherwise the two are swapped.
     */
    private boolean isLeft = false;
    /**
     * Previous photo and record bits from telemetry, kept so that data() reacts only to a 0 to 1
     * change.
     */
    private int lastPhotoValue = 0;
    private int lastVideoValue = 0;
    private MorePopupNormalView morePopupNormalView;
    /**
     * Whether the trim pad is open. Leaving rocker mode forces it closed and resets the trim
     * button icon.
     */
    private boolean isShowTrimLayout = false;
    /**
     * Obstacle avoidance switch and its latest result, sent as bits 6 and 7 of byte 7.
     */
    private boolean isObstacleStart = false;
    private int obstacleValue = 0;
    private int count = 0;
    protected boolean isVisionObstacle = false;
    private OAWarnPopupWindow oaWarnPopupWindow;

    //缩时摄影参数(倍数)
    private int timeLapsePhotographySpeed = 10;
    private SwitchCameraModePopupWindow switchCameraModePopupWindow;
    private TLPSpeedPopupWindow tlpSpeedPopupWindow;
    /**
     * Camera tilt command from vtvCameraUpDown: 0 at centre, 1 above, 2 below. It is packed into
     * byte 7 as 0x20 or 0x10.
     */
    private int holderValue = 0;
    /**
     * Last VRocker position reported; 10 is the centre.
     */
    private int lastPosition = 0;

    /**
     * Ids for the re-enable, first-frame and gesture countdown steps, handled by myHandler below.
     */
    private final static int NOTIFY_SHOULD_TO_FLY = 3005;
    private final static int NOTIFY_SHOULD_TO_STOP = 3007;
    private final static int NOTIFY_SHOULD_NOT_SIGNAL = 3004;
    private final static int NOTIFY_RESET_GESTURES = 1;
    private final static int NOTIFY_SUB_COUNT_DOWN = 2;
    private final static int NOTIFY_MAIN_COUNT_DOWN = 3;
    private final static int NOTIFY_CTICK_PHOTO = 4;

    /**
     * Built with no Looper, so it runs on the thread that creates the activity, the main thread.
     * Every case can therefore touch views, and background workers such as TrackThread and the
     * sender post here instead of changing the UI.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            switch (what) {
                // End of a take-off or stop pulse: clears the bit and re-enables the button that
                // was disabled for the second.
                case NOTIFY_SHOULD_TO_FLY:
                    mToFlyValue = 0;
                    flyBtn.setEnabled(true);
                    ViewUtils.setEnabledByAlpha(flyBtn, true);
                    break;
                case NOTIFY_SHOULD_TO_STOP:
                    mStopValue = 0;
                    stopBtn.setEnabled(true);
                    ViewUtils.setEnabledByAlpha(stopBtn, true);
                    break;
                // Runs once, on the first frame. It animates the placeholder background's alpha
                // from 255 to 0 over 1500 ms so the video beneath shows through, then sets the
                // connected tip.
                case NOTIFY_SHOULD_NOT_SIGNAL: {
                    Drawable drawable = mGlFrameLayout.getBackground();
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
                    valueAnimator.setDuration(1500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer curValue = (Integer) animation.getAnimatedValue();
                            drawable.setAlpha(curValue);
                        }
                    });
                    valueAnimator.start();
                    tvTip.setText(R.string.connected);
                    break;
                }
                // Fires the shutter through the shoot button, so its current mode decides between
                // taking a photo and toggling recording. The gesture detector is reset 3 s later.
                case NOTIFY_CTICK_PHOTO:
                    btnShoot.callOnClick();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_RESET_GESTURES, 3000);
                    break;
                case NOTIFY_RESET_GESTURES:
                    if (mGesOnSubscribe != null)
                        mGesOnSubscribe.reset();
                    break;
                // Video gesture path: there is no countdown, and the shutter fires 1 s later.
                case NOTIFY_MAIN_COUNT_DOWN:
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CTICK_PHOTO, 1000);
                    break;
                // Photo gesture countdown. msg.obj holds the digit to show, and null means start
                // at "3". Each step vibrates, plays a sound, and shrinks the digit from 18 times
                // its size while fading it out over 900 ms. It then posts the next digit 1 s
                // later; after "1" it posts NOTIFY_CTICK_PHOTO, so the shutter fires about 3 s
                // after "3" appears.
                case NOTIFY_SUB_COUNT_DOWN:
                    onVibrate();
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    // A new Message is needed, because the one being handled is recycled after
                    // dispatch and cannot be sent again.
                    Message message = new Message();
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation =
                            new ScaleAnimation(18, 1, 18, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    String currTap = msg.obj == null ? "3" : (String) msg.obj;
                    tvPictureAnim.setText(currTap);
                    tvPictureAnim.startAnimation(animationSet);
                    message.what = NOTIFY_SUB_COUNT_DOWN;
                    switch (currTap) {
                        case "3":
                            message.obj = "2";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        case "2":
                            message.obj = "1";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CTICK_PHOTO, 1000);
                    }
                    break;
                // Posted by the sender thread once the roll bit has gone out about 31 times. It
                // clears the bit, disarms isRoll and unticks the menu item on the main thread.
                case NOTIFY_TO_360_ROLL_CLEAN:
                    m360RollValue = 0;
                    morePopupNormalView.setUiSelected(MoreNormalType.ROLL, isRoll = false);
                    break;
                // End of the calibration pulse; the button was disabled for that second.
                case NOTIFY_TO_CALIBRATION:
                    mCalibrationValue = 0;
                    caliBtn.setEnabled(true);
                    break;
                case NOTIFY_OUTPUT_VIDEO:
                    isDestroyed();
                    break;
                // Tracker watchdog, acting only while following is being sent. It stops the
                // distance calculation and the sending, tells TrackThread to stop following, and
                // 100 ms later NOTIFY_CANCEL_TRACK_RECT clears the box.
                case NOTIFY_CANCEL_TRACK:
                    if (!sendTrackData) return;
                    showToast(getString(R.string.stop_follow));
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    sendTrackData = false;
                    trackGoBtn.setBackgroundResource(R.drawable.ic_follow_go);
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100);
                    }
                    break;
                // Clears the window and box and hides the go button. The sender closes only when
                // follow is off (trackBtn tag false) and rocker mode is off, because either one
                // still needs it. The tag must already have been set by btn_follow.
                case NOTIFY_CANCEL_TRACK_RECT:
                    resultRectList.clear();
                    followView.cleanView();
                    sendTrackData = false;
                    trackGoBtn.setBackgroundResource(R.drawable.ic_follow_go);
                    trackGoBtn.setVisibility(View.GONE);
                    if (!(Boolean) trackBtn.getTag() && !isRocker) {
                        closeSendThread();
                    }
                    break;
                // 目标丢失
                case TrackThread.MSG_TARGET_MISSING:
                    // Target lost: clears the window and stops the calculation. While follow is
                    // still on, it re-enables drawing a selection box so a new target can be
                    // picked, then clears the old box after 100 ms.
                    showToast(getString(R.string.target_missing));
                    resultRectList.clear();
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    if ((Boolean) trackBtn.getTag()) {
                        followView.setShowDrawRect(true);
                        followView.setTouch(true);
                    }
                    sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100);
                    break;
                // 跟踪框数据
                case TrackThread.MSG_TARGET_RECT:
                    // rect holds x, y, width, height in frame coordinates. A box with any zero
                    // field is neither drawn nor averaged, but it still refreshes the watchdog
                    // below.
                    if (trackThread == null) return;
                    int[] rect = (int[]) msg.obj;
                    // Frame to screen conversion. For example, a 1280x720 frame on a 2560x1440
                    // screen gives coefficients of 0.5. The box [640, 360, 128, 72] is then drawn
                    // from (1280, 720) to (1536, 864).
                    if (rect[0] != 0 && rect[1] != 0 && rect[2] != 0 && rect[3] != 0) {
                        Rect rect1 = new Rect();
                        rect1.left = (int) (rect[0] / coefficientX);
                        rect1.top = (int) (rect[1] / coefficientY);
                        rect1.right = rect1.left + (int) (rect[2] / coefficientX);
                        rect1.bottom = rect1.top + (int) (rect[3] / coefficientY);
                        followView.setFollowRect(rect1);

                        float scaleFactor = JNIManage.getCurrentScaleFactor();
                        TrackResultBean trackResultBean = new TrackResultBean(scaleFactor, rect);
                        resultRectList.add(trackResultBean);
                        // The first two boxes only fill the window. From the third on, the three
                        // latest are averaged and the oldest dropped, so two remain between calls.
                        // For example, heights 90, 96 and 102 give 96. Integer division applies
                        // throughout, so a box at x=100 with width 51 adds 125 to the centre sum.
                        if (resultRectList.size() < 3) {
                            trackGoBtn.setVisibility(View.GONE);
                        } else {
                            int rectHeightSum = 0;
                            int rectWidthCenterSum = 0;
                            int rectHeightCenterSum = 0;
                            float scaleFactorSum = 0;
                            for (TrackResultBean resultBean : resultRectList) {
                                rectHeightSum += resultBean.getRect()[3];
                                rectWidthCenterSum += resultBean.getRect()[0] + resultBean.getRect()[2] / 2;
                                rectHeightCenterSum += resultBean.getRect()[1] + resultBean.getRect()[3] / 2;
                                scaleFactorSum += resultBean.getScaleFactor();
                            }
                            int rectHeight = rectHeightSum / resultRectList.size();
                            int rectHeightCenter = rectHeightCenterSum / resultRectList.size();
                            int rectWidthCenter = rectWidthCenterSum / resultRectList.size();
                            float scaleFactor1 = scaleFactorSum / resultRectList.size();
                            resultRectList.remove(0);
                            trackGoBtn.setVisibility(View.VISIBLE);

                            // Before go is pressed, the averages become the target height and
                            // zoom. After that, they are the current values that
                            // TrackCalculationThread compares against that target.
                            if (trackCalculationThread != null) {
                                if (sendTrackData) {
                                    trackCalculationThread.setNowRectWidthCenter(rectWidthCenter);
                                    trackCalculationThread.setNowRectHeight(rectHeight);
                                    trackCalculationThread.setNowRectHeightCenter(rectHeightCenter);
                                    trackCalculationThread.setNowScaleFactor(scaleFactor1);
                                } else {
                                    trackCalculationThread.setTargetRectHeight(rectHeight);
                                    trackCalculationThread.setTargetScaleFactor(scaleFactor1);
                                }
                            }
                        }
                    }
                    // Each box pushes the cancel 1 s further out. If no box arrives for 1 s while
                    // following, NOTIFY_CANCEL_TRACK stops following.
                    if (sendTrackData) {
                        removeMessages(NOTIFY_CANCEL_TRACK);
                        sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the gesture help text. An ImageSpan of the matching hand picture covers each
     * 9-character placeholder "[BITMAP0]" and "[BITMAP1]", so the pictures show in their place.
     * Both language versions must keep both placeholders: indexOf would return -1, and setSpan
     * rejects a negative start.
     */
    public CharSequence getGestureHandDialogTitle() {
        Bitmap bmpLeft = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_gesture_hand_type_0);
        Bitmap bmpRight = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_gesture_hand_type_1);

        ImageSpan img_L = new ImageSpan(getContext(), bmpLeft);
        ImageSpan img_R = new ImageSpan(getContext(), bmpRight);

        String msg = "Please make a [BITMAP0] gesture with your right hand for recording a video, a [BITMAP1] gesture for taking a photo within 3m under a light-filled circumstance.";

        if (AppUtils.isChinese()) {
            msg = "请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照";
        }

        int index0 = msg.indexOf("[BITMAP0]");
        int index1 = msg.indexOf("[BITMAP1]");

        SpannableString spannableStringImg = new SpannableString(msg);
        spannableStringImg.setSpan(img_L, index0, index0 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringImg.setSpan(img_R, index1, index1 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringImg;
    }

    /**
     * A press on a rocker area hides its static picture and shows the live rocker. Release or
     * cancel hides the rocker graphic again through showRocker(false).
     */
    @Override
    public void onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.rocker_right) {
                    rightImg.setVisibility(View.GONE);
                    rockerRight.setVisibility(View.VISIBLE);
                }
                if (view.getId() == R.id.rocker_left) {
                    leftImg.setVisibility(View.GONE);
                    rockerLeft.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.getId() == R.id.rocker_right) {
                    rockerRight.showRocker(false);
                }
                if (view.getId() == R.id.rocker_left) {
                    rockerLeft.showRocker(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child 0 of the inherited mLayout is taken before setContentView and given the
        // placeholder background, which stays until the first frame fades it.
        mGlFrameLayout = mLayout.getChildAt(0);
        isFigure = true;
        mGlFrameLayout.setBackgroundResource(R.drawable.ic_control_bg);
        setContentView(R.layout.activity_base_control_normal);
        ButterKnife.bind(this);
        editModeView = new EditModeView(this);
        // Registers for telemetry callbacks into data(); onDestroy detaches by setting null.
        MyApplication.instance.setAnalysisListener(this);
        initView();
        // These screen sizes are used later for the follow selection box and the frame-to-screen
        // coefficients. The width includes the navigation bar height.
        AppUtils.HEIGHT_PIXELS = ScreenUtils.getPxHeight(getContext());
        AppUtils.WIDTH_PIXELS = ScreenUtils.getPxWidth(getContext()) + ScreenUtils.getNavigationBarHeight(getContext());
        // The tracking overlay is only added for devices other than the double-camera id; on that
        // device followView stays null.
        if (PlayInfo.deviceId != PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
            initTrack();
        }
        myHandler.sendEmptyMessageDelayed(NOTIFY_OUTPUT_VIDEO, 3000);
    }

    private void initView() {
        // Rockers and the track pad report 0 to 255, one byte per channel, with getRockerValue
        // snapping near-centre values to 0x80.
        rockerRight.setMaxX(255);
        rockerRight.setMaxY(255);

        rockerLeft.setMaxX(255);
        rockerLeft.setMaxY(255);

        trackFlyTv.setMaxX(255);
        trackFlyTv.setMaxY(255);

        gravityUtils = new GravityUtils(getContext());
        filterDialog.setOnFilterChangeListener(onFilterChangeListener);
        zoomDialog.setOnZoomListener(onZoomListener);
        gesControl.setOnTouchListener(mGesControlListener);

        // Pinch and move detector, fed by gesControl's touch listener while the zoom panel is
        // open.
        mMultiTouchGestureDetector = new MultiTouchGestureDetector(this, new MultiTouchGestureDetectorListener());

        // The More popup is built once. Its selections come back over RxBus as MoreNormalBean and
        // reach onMoreCallBack.
        morePopupNormalView = (MorePopupNormalView) new XPopup.Builder(getContext()).hasShadowBg(false).asCustom(new MorePopupNormalView(this));
        // Closing the music editor removes it from mLayout and shows the controls again, undoing
        // btn_music.
        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                mLayout.removeView(editModeView);
            }
        });
        rockerLeft.setOnRockerGroupTouchListener(this);
        rockerRight.setOnRockerGroupTouchListener(this);


        //人脸上单独一个线程，处理手势检测 初始化
        mGesOnSubscribe = new GesOnSubscribe(this.getContext());

        // Menu events from the More popup; onDestroy disposes this subscription.
        mMoreDisposable = RxBus.getInstance().toObservable(MoreNormalBean.class).subscribe(this::onMoreCallBack);

        mSettingPopupView = (SettingPopupView) new XPopup.Builder(getContext()).offsetX(ScreenUtils.getPxHeight(this) / 4).asCustom(new SettingPopupView(this));

        sharePreferenceHelp = SharePreferenceHelp.getInstance(this);
        isJapanHand = sharePreferenceHelp.getBooleanValue("hand", false);
        // The rocker backgrounds are set after the next layout pass. The listener removes itself,
        // so it runs only once.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isJapanHand) {
                    rockerRight.setBackgroundId(R.drawable.ic_rocker_right_x);
                    rockerLeft.setBackgroundId(R.drawable.ic_rocker_left_x);
                } else {
                    rockerRight.setBackgroundId(R.drawable.ic_rocker_right);
                    rockerLeft.setBackgroundId(R.drawable.ic_rocker_left);
                }
                mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Integer events from the settings popup, handled by mBusConsumer.
        mBusDisposable = RxBus.getInstance().toObservable(Integer.class).subscribe(mBusConsumer);
        mCameraConsumser = new CameraConsumser();
        // The stored "clear" preference selects the starting camera function, the same codes 1 to
        // 3 that the settings buttons use later.
        int adj = sharePreferenceHelp.getIntValue("clear");
        mCameraConsumser.setFunction(adj);
        mRequestDisposable = RxThread.getInstance().getObservable(1, 1, 0, 100).subscribe(mCameraConsumser);

        // Tilt command from the slider. A new direction is taken only when the position jumps by
        // at least 2 since the last callback, and not when that last callback was the centre 10.
        // For example, 10 to 11 to 13 sets 1 at 13, while 10 then 12 leaves 0. Returning to 10
        // always resets to 0. Nothing changes while no sender thread exists.
        vtvCameraUpDown.setProgressChangedListener(new VRocker.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int position, int progress) {
                if (lastPosition != 10) {
                    if (Math.abs(lastPosition - position) >= 2) {
                        if (position < 10) {
                            if (mSendHuiYuanThread != null) {
                                holderValue = 2;
                            }
                        } else if (position > 10) {
                            if (mSendHuiYuanThread != null) {
                                holderValue = 1;
                            }
                        }
                    }
                }
                if (position == 10) {
                    if (mSendHuiYuanThread != null) {
                        holderValue = 0;
                    }
                }
                lastPosition = position;
            }
        });
    }

    /**
     * Short 200 ms buzz for each countdown digit, skipped on devices without a vibrator.
     */
    public void onVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * Applies setting changes: camera quality modes and the hand layout. For HAND_CHANGED it
     * rereads the preference, updates isLeft only in rocker mode, and swaps the rocker backgrounds
     * after the next layout pass.
     */
    private Consumer<Integer> mBusConsumer = new Consumer<Integer>() {
        @Override
        public void accept(Integer integer) throws Exception {
            switch (integer) {
                case CameraLayout.DATA_CLEAR:
                    setCameraClear();
                    break;
                case CameraLayout.DATA_FLUENCY:
                    setCameraFluency();
                    break;
                case CameraLayout.DATA_AUTO:
                    setCameraAuto();
                    break;
                case HandLayout.HAND_CHANGED:
                    isJapanHand = sharePreferenceHelp.getBooleanValue("hand", false);
                    if (isRocker) {
                        if (isJapanHand) {
                            isLeft = true;
                        } else {
                            isLeft = false;
                        }
                    }
                    mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (isJapanHand) {
                                rockerRight.setBackgroundId(R.drawable.ic_rocker_right_x);
                                rockerLeft.setBackgroundId(R.drawable.ic_rocker_left_x);
                            } else {
                                rockerRight.setBackgroundId(R.drawable.ic_rocker_right);
                                rockerLeft.setBackgroundId(R.drawable.ic_rocker_left);
                            }
                            mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    break;
            }
            // Every integer event, handled above or not, is also passed to onBusConsumer for
            // subclasses.
            onBusConsumer(integer);
        }
    };

    /**
     * The three camera modes differ only in the function code (1, 2 or 3) given to the shared
     * consumer before it is subscribed again.
     */
    private void setCameraClear() {
        mCameraConsumser.setFunction(1);
        mRequestDisposable = RxThread.getInstance().getObservable(1, 1, 0, 100).subscribe(mCameraConsumser);
    }

    private void setCameraFluency() {
        mCameraConsumser.setFunction(2);
        mRequestDisposable = RxThread.getInstance().getObservable(1, 1, 0, 100).subscribe(mCameraConsumser);
    }

    private void setCameraAuto() {
        mCameraConsumser.setFunction(3);
        mRequestDisposable = RxThread.getInstance().getObservable(1, 1, 0, 100).subscribe(mCameraConsumser);
    }

    /**
     * Hook for subclasses, called after every settings bus event; it does nothing here.
     */
    protected void onBusConsumer(Integer integer) {

    }

    /**
     * Handles one More-menu choice, updates that item's tick or icon, and closes the popup at the
     * end for every type.
     */
    private void onMoreCallBack(MoreNormalBean bean) {
        MoreNormalType type = bean.getType();
        MorePopupNormalView popupView = bean.getPopupView();
        switch (type) {
            case _3D:
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        popupView.setUiSelected(MoreNormalType._3D, true);
                    }

                    @Override
                    public void onClose() {
                        popupView.setUiSelected(MoreNormalType._3D, false);
                    }
                });

                break;
            // Turning gestures on needs the slide-to-unlock popup, and onGestureListener starts
            // detection on success. Turning them off takes effect at once.
            case GESTURE:
                if (!isGestures) {
                    SlidePopupView slidePopupView = (SlidePopupView) new XPopup.Builder(this).asCustom(new SlidePopupView(this));
                    slidePopupView.setOnUnLockListener(onGestureListener);
                    slidePopupView.setTitle(getString(R.string.gesture_title));
                    slidePopupView.setCharMessage(getGestureHandDialogTitle());
                    slidePopupView.setHint(getString(R.string.gesture_hint));
                    slidePopupView.show();
                } else {
                    isGestures = false;
                    onPressGestures(false);
                }
                break;
            // Rocker mode starts the sender and copies the hand preference into isLeft. The trim
            // button appears only on the double-camera device. Leaving rocker mode also closes and
            // hides the trim pad.
            case ROCKER:
                isRocker = !isRocker;
                popupView.setUiSelected(MoreNormalType.ROCKER, isRocker);
                setRockerCanTouch(isRocker);
                if (isRocker) {
                    openSendThread();
                    if (isJapanHand) {
                        isLeft = true;
                    } else {
                        isLeft = false;
                    }
                    if (PlayInfo.deviceId == PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
                        trimBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Tracking still needs the shared send thread while it is on.
                    if (trackThread == null) closeSendThread();
                    trimBtn.setVisibility(View.GONE);
                    isShowTrimLayout = false;
                    trimLayout.setVisibility(View.GONE);
                    trimBtn.setBackgroundResource(R.drawable.ic_trim_off);
                }
                break;
            // Cycles 0, 1, 2, 0, and the icon shows the level. speedLimit reads the new value on
            // the sender's next pass.
            case SPEED:
                if (mSpeedValue == 0) {
                    mSpeedValue = 1;
                    popupView.setUiIcon(MoreNormalType.SPEED, R.drawable.ic_more_speed_2);
                } else if (mSpeedValue == 1) {
                    mSpeedValue = 2;
                    popupView.setUiIcon(MoreNormalType.SPEED, R.drawable.ic_more_speed_3);
                } else {
                    mSpeedValue = 0;
                    popupView.setUiIcon(MoreNormalType.SPEED, R.drawable.ic_more_speed_1);
                }
                break;
            // Gravity control forces rocker mode and the sender on if needed. When sensor control
            // starts, the right rocker stops self-centring and both rockers ignore touch. Turning
            // it off restores touch and centring and hides both rocker graphics.
            case GRAVITY:
                isGravity = !isGravity;
                popupView.setUiSelected(MoreNormalType.GRAVITY, isGravity);
                rockerRight.showRocker(true);
                rockerLeft.showRocker(true);
                if (!isRocker) {
                    isRocker = true;
                    popupView.setUiSelected(MoreNormalType.ROCKER, isRocker);
                    setRockerCanTouch(isRocker);
                    openSendThread();
                }

                if (isGravity) {
                    if (gravityUtils.startGravityControl(rockerRight)) {
                        rockerRight.setCentre(false);
                        rockerRight.setManual(false);
                        rockerRight.setTouch(false);
                        rockerLeft.setTouch(false);
                    } else {
                        showToast("device not support SensorManager");
                    }
                } else {
                    rockerRight.setCentre(true);
                    rockerRight.setManual(true);
                    gravityUtils.closeGravityControl();
                    rockerRight.setTouch(true);
                    rockerLeft.setTouch(true);
                    rockerRight.showRocker(false);
                    rockerLeft.showRocker(false);
                    if (isJapanHand) {
                        isLeft = true;
                    } else {
                        isLeft = false;
                    }
                }
                break;
            // Track mode swaps the right rocker for trackFlyTv and locks the left rocker visible
            // but untouchable. Turning it off restores the rockers and isLeft.
            case TRACK:
                isTrack = !isTrack;
                popupView.setUiSelected(MoreNormalType.TRACK, isTrack);
                if (isTrack) {
                    rockerRight.setVisibility(View.GONE);
                    trackFlyTv.setVisibility(View.VISIBLE);
                    rockerLeft.setTouch(false);
                    rockerLeft.showRocker(true);
                } else {
                    rockerRight.setVisibility(View.VISIBLE);
                    trackFlyTv.setVisibility(View.GONE);
                    rockerLeft.setTouch(true);
                    rockerLeft.showRocker(false);
                    if (isJapanHand) {
                        isLeft = true;
                    } else {
                        isLeft = false;
                    }
                }
                break;
            case ROLL:
                isRoll = !isRoll;
                popupView.setUiSelected(MoreNormalType.ROLL, isRoll);
                break;
            // Headless is sent as bit 0 of byte 7 on every packet.
            case HEADLESS:
                isHeadless = !isHeadless;
                popupView.setUiSelected(MoreNormalType.HEADLESS, isHeadless);
                if (isHeadless) {
                    mNoHeadValue = 1;
                } else {
                    mNoHeadValue = 0;
                }
                break;
            case SWITCH_CAMERA:
                FunctionHelper.switchCamera(new OnSwitchCameraListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd() {
                    }
                }, 5000);
                break;
            case REV:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {
                        popupView.setUiSelected(MoreNormalType.REV, true);
                    }

                    @Override
                    public void onEnd() {
                        popupView.setUiSelected(MoreNormalType.REV, false);
                    }
                });
                break;
            // Shows or hides the camera tilt slider; the tilt value it sets is only sent while the
            // sender runs.
            case CAMERA_ADJUST:
                if (vtvCameraUpDown.getVisibility() == View.GONE) {
                    vtvCameraUpDown.setVisibility(View.VISIBLE);
                } else {
                    vtvCameraUpDown.setVisibility(View.GONE);
                }
                break;
            // Turning off stops and drops the obstacle worker and its warning popup, and re-ticks
            // the gesture item. Turning on needs the slide unlock, then starts
            // VisionObstacleSubscribe. onUpdateFrame feeds it frames, and its results arrive in
            // onVisionObstacleConsumer.
            case VISION_OBSTACLE:
                if (isVisionObstacle) {
                    isVisionObstacle = false;
                    onObstacleSwitch(isVisionObstacle);
                    popupView.setUiSelected(MoreNormalType.VISION_OBSTACLE, isVisionObstacle);
                    popupView.setUiSelected(MoreNormalType.GESTURE, true);
                    RxThread.getInstance().dispose(mVisionObstacleDisposable);
                    if (mVisionObstacleSubscribe != null) {
                        mVisionObstacleSubscribe.stop();
                        mVisionObstacleSubscribe = null;
                    }
                    if (oaWarnPopupWindow != null) {
                        oaWarnPopupWindow.dismiss();
                        oaWarnPopupWindow = null;
                    }
                } else {
                    SlidePopupView slidePopupView = (SlidePopupView) new XPopup.Builder(this).asCustom(new SlidePopupView(this));
                    slidePopupView.setTitle(getString(R.string.gesture_title));
                    slidePopupView.setCharMessage(getString(R.string.vision_obstacle_message));
                    slidePopupView.setHint(getString(R.string.gesture_hint));
                    slidePopupView.setOnUnLockListener(new SlidePopupView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            isVisionObstacle = true;
                            onObstacleSwitch(isVisionObstacle);
                            popupView.setUiSelected(MoreNormalType.VISION_OBSTACLE, isVisionObstacle);
                            popupView.setUiSelected(MoreNormalType.GESTURE, false);
                            mVisionObstacleSubscribe = new VisionObstacleSubscribe();
                            mVisionObstacleDisposable = RxThread.getInstance().createObservable(mVisionObstacleSubscribe).subscribe(onVisionObstacleConsumer);
                        }
                    });
                    slidePopupView.show();
                }
                popupView.dismiss();
                break;
        }
        popupView.dismiss();
    }

    /**
     * Sets whether obstacle avoidance is reported as on, sent as bit 6 of byte 7.
     */
    public void onObstacleSwitch(boolean switchBoolean) {
        isObstacleStart = switchBoolean;
    }

    /**
     * Stores the latest obstacle result (0 or 1), sent as bit 7 of byte 7.
     */
    public void onObstacleResult(int onObstacleValue) {
        obstacleValue = onObstacleValue;
    }

    /**
     * INVISIBLE rather than GONE, so the rockers keep their layout space while hidden.
     */
    protected void setRockerCanTouch(boolean value) {
        rockerLayout.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    SlidePopupView.OnUnLockListener onGestureListener = new SlidePopupView.OnUnLockListener() {
        @Override
        public void onSuccess() {
            isGestures = true;
            onPressGestures(true);
        }
    };

    /**
     * Starts or stops gesture detection on frames and mirrors the state in the More menu. Gestures
     * arrive in onGesConsumer.
     */
    private void onPressGestures(boolean value) {
        morePopupNormalView.setUiSelected(MoreNormalType.GESTURE, value);
        if (!value) {
            destroyGestures();
        } else {
            mGesOnSubscribe.setGestures(true);
            mGesturesDisposable = RxThread.getInstance().createObservable(mGesOnSubscribe).subscribe(onGesConsumer);
        }
    }

    /**
     * Disables detection, then disposes the subscription through RxThread. onDestroy calls this
     * whether or not gestures were started.
     */
    private void destroyGestures() {
        mGesOnSubscribe.setGestures(false);
        RxThread.getInstance().dispose(mGesturesDisposable);
    }

    /**
     * Refreshes the signal icon on any Wi-Fi broadcast, but only while a device is connected.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseApplication.getInstance().hasDevice()) {
                refreshWifi();
            }
        }
    };

    /**
     * Maps RSSI in dBm to icon levels 5 down to 0, with each bound strict. For example, -70 gives
     * 4, exactly -65 also gives 4, and -110 gives 0.
     */
    private void refreshWifi() {
        int strength = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getRssi();
        int level = 0;
        if (strength > -65) {
            level = 5;
        } else if (strength > -75) {
            level = 4;
        } else if (strength > -85) {
            level = 3;
        } else if (strength > -95) {
            level = 2;
        } else if (strength > -105) {
            level = 1;
        }
        ivLevelHd.setImageLevel(level);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The three Wi-Fi broadcasts registered here all lead to refreshWifi.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        // Stops gesture detection, the frame sender, tracking and obstacle detection, detaches the
        // analysis listener, ends any recording started through isRecord and disposes the
        // subscriptions.
        destroyGestures();
        closeSendThread();
        if (trackThread != null) trackThread.cancel();
        if (trackCalculationThread != null) trackCalculationThread.cancel();
        RxThread.getInstance().dispose(mVisionObstacleDisposable);
        if (mVisionObstacleSubscribe != null) mVisionObstacleSubscribe.stop();
        MyApplication.instance.setAnalysisListener(null);
        if (isRecord)
            onShootVideo(false);
        RxThread.getInstance().dispose(mRequestDisposable);
        RxThread.getInstance().dispose(mBusDisposable);
        RxThread.getInstance().dispose(mMoreDisposable);
    }

    /**
     * Gesture result: 0 means the video gesture, which starts recording 1 s later without a
     * countdown. Any other value switches to photo and starts the 3-2-1 countdown.
     */
    private Consumer<Integer> onGesConsumer = new Consumer<Integer>() {
        @Override
        public void accept(Integer integer) throws Exception {
            LogUtils.i("GesOnSubscribe = integer " + integer);
            boolean isVideo = (integer == 0);
            switchShoot(isVideo);
            if (isVideo) {
                myHandler.sendEmptyMessage(NOTIFY_MAIN_COUNT_DOWN);
            } else {
                myHandler.sendEmptyMessage(NOTIFY_SUB_COUNT_DOWN);
            }
        }
    };

    /**
     * Every touch on gesControl goes to the pinch detector and is consumed.
     */
    View.OnTouchListener mGesControlListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mMultiTouchGestureDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Applies the picked filter to the video pipeline and colours the filter button to match.
     */
    FilterDialog.onFilterChangeListener onFilterChangeListener = new FilterDialog.onFilterChangeListener() {
        @Override
        public void onFilterChanged(FilterType type) {
            FunctionHelper.setFilterType(type);
            VUtils.setStatus(true, btnFilter, getString(FilterTypeHelper.FilterType2Color(type)));
        }
    };

    /**
     * Zoom buttons step the factor by whole units, keeping the centre fixed. onZoomIn lowers it
     * toward 1 and onZoomOut raises it toward 5.
     */
    ZoomDialog.OnZoomListener onZoomListener = new ZoomDialog.OnZoomListener() {
        @Override
        public void onZoomIn() {
            if (mScaleFactor > 1.0) {
                mScaleFactor -= 1;
            }
            FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
        }

        @Override
        public void onZoomOut() {
            if (mScaleFactor < 5) {
                mScaleFactor += 1;
            }
            FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
        }
    };

    private final class MultiTouchGestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {

        /**
         * Pinch scaling multiplies the factor and clamps it to 1 to 5. For example, 2.0 times 1.5
         * gives 3.0, while 4.0 times 1.5 gives 6.0, which becomes 5.
         */
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
            mScaleFactor *= detector.getScale();
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 5.0f));
            FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
            gesControl.invalidate();
        }

        @Override
        public void onMove(MultiTouchGestureDetector detector) {
            mOffsetX += detector.getMoveX();
            mOffsetY += detector.getMoveY();
            gesControl.invalidate();
        }
    }

    /**
     * Shows the obstacle warning when the result turns true and dismisses it when it turns false,
     * so at most one popup exists. The result is also forwarded as 1 or 0 for the packet.
     */
    private Consumer<Boolean> onVisionObstacleConsumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            LogUtils.i("视觉避障结果", aBoolean);
            if (aBoolean && oaWarnPopupWindow == null) {
                oaWarnPopupWindow = new OAWarnPopupWindow(ControlNormalActivity.this);
                oaWarnPopupWindow.show(mLayout);
            } else if (!aBoolean && oaWarnPopupWindow != null) {
                oaWarnPopupWindow.dismiss();
                oaWarnPopupWindow = null;
            }
            onObstacleResult(aBoolean ? 1 : 0);
        }
    };

    /**
     * Adds the follow overlay just above the video view at index 1. A box drawn there is converted
     * to frame coordinates and sent to TrackThread, and re-selection stops following and clears
     * the window. trackThread must exist before a box can be drawn, which btn_follow ensures by
     * enabling touch only after creating it.
     */
    private void initTrack() {
        followView = new FollowView(getContext());
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int x, int y, int width, int height) {
                // Screen to frame conversion. For example, with coefficients of 0.5, a box drawn
                // at (1280, 720) with size 256x144 is sent as [640, 360, 128, 72].
                int x1 = (int) (x * coefficientX);
                int y1 = (int) (y * coefficientY);
                int width1 = (int) (width * coefficientX);
                int height1 = (int) (height * coefficientY);
                int[] followData = new int[]{x1, y1, width1, height1};
                LogUtils.i("开始跟随", x1, y1, width1, height1);
                trackThread.setFollowData(followData);
            }

            @Override
            public void reFollow() {
                trackThread.setFollow(false);
                resultRectList.clear();
            }
        });
        trackBtn.setVisibility(View.VISIBLE);
        trackGoBtn.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateFrame(int width, int height, byte[] data) {
        super.onUpdateFrame(width, height, data);
        // JPEG streams give the gesture and obstacle workers encoded data, and other streams give
        // raw frames with their size. The tracker receives the same buffer in both cases.
        if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
            if (mVisionObstacleSubscribe != null) {
                mVisionObstacleSubscribe.setJpgData(data);
            }
            if (mGesOnSubscribe != null) {
                mGesOnSubscribe.setJpgData(data);
                mGesOnSubscribe.setRecording(isRecord);
            }
        } else {
            if (mGesOnSubscribe != null) {
                mGesOnSubscribe.setYuvData(data, width, height);
                mGesOnSubscribe.setRecording(isRecord);
            }
            if (mVisionObstacleSubscribe != null) {
                mVisionObstacleSubscribe.setYuvData(data, width, height);
            }
        }
        if (trackThread != null) {
            trackThread.setYuvInfo(data, width, height);
        }

        // The first frame triggers the one-time fade of the placeholder background.
        if (isFigure) {
            isFigure = false;
            myHandler.sendEmptyMessage(NOTIFY_SHOULD_NOT_SIGNAL);
        }
    }

    /**
     * Routes a shutter press by the button's current mode. Photo mode takes a picture immediately,
     * while video and time-lapse toggle recording.
     */
    private void onShootCallBack() {
        switch (btnShoot.getMode()) {
            case PHOTO:
                // Video and time-lapse toggle through isShootSwitch; the gesture callback only
                // switches the mode.
                onTakingPictures();
                break;
            case VIDEO:
            case TIME_LAPSE_PHOTOGRAPHY:
                isShootSwitch = !isShootSwitch;
                onShootVideo(isShootSwitch);
                break;
        }
    }

    @OnClick({R.id.btn_more, R.id.btn_cali, R.id.btn_follow, R.id.btn_filter, R.id.btn_music, R.id.btn_stop,
            R.id.btn_fly, R.id.btn_follow_go, R.id.btn_media, R.id.btn_setting, R.id.btn_back,
            R.id.btn_shoot, R.id.btn_zoom, R.id.btn_camera_mode, R.id.trim_forward_btn,
            R.id.trim_backward_btn, R.id.trim_btn,
            R.id.trim_left_btn, R.id.trim_right_btn})
    void onClick(View view) {
        switch (view.getId()) {
            // Opens the camera mode picker. Its choices come back into this same onClick with the
            // btn_camera_mode_* ids, and any open time-lapse speed popup is closed first.
            case R.id.btn_camera_mode:
                if ((tlpSpeedPopupWindow != null) && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                if (null == switchCameraModePopupWindow) {
                    switchCameraModePopupWindow = new SwitchCameraModePopupWindow(getContext());
                    switchCameraModePopupWindow.setOnClickListener(this::onClick);
                }
                if ((switchCameraModePopupWindow != null) && (!switchCameraModePopupWindow.isShowing())) {
                    switchCameraModePopupWindow.show(view);
                }
                break;
            case R.id.btn_camera_mode_photo:
                btnShoot.switchMode(CameraButton.Mode.PHOTO);
                btnCameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                break;
            case R.id.btn_camera_mode_video:
                btnShoot.switchMode(CameraButton.Mode.VIDEO);
                btnCameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                break;
            // Time-lapse mode also opens the speed picker, whose value later divides the recording
            // clock and is passed to recordTimeLapse.
            case R.id.btn_camera_mode_time_lapse_photography:
                btnShoot.switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                btnCameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                if (tlpSpeedPopupWindow == null) {
                    tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                    tlpSpeedPopupWindow.setOnSpeedChangeListener(speed -> timeLapsePhotographySpeed = speed);
                }
                if ((tlpSpeedPopupWindow != null) && (!tlpSpeedPopupWindow.isShowing())) {
                    tlpSpeedPopupWindow.show(view);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_shoot:
                onShootCallBack();
                break;
            // Toggles follow mode. trackBtn's tag records whether it is on, and the Handler's
            // cancel and loss paths read it.
            case R.id.btn_follow:
                // Frames wider than 1280 are treated as 1280x720, matching the size the tracker
                // works on. For example, a 1920x1080 feed on a 2560x1440 screen gives 0.5 for both
                // coefficients.
                if (coefficientX == 0 || coefficientY == 0) {
                    if (PlayInfo.frameWidth > 1280) {
                        coefficientX = 1280F / AppUtils.WIDTH_PIXELS;
                        coefficientY = 720F / AppUtils.HEIGHT_PIXELS;
                    } else {
                        coefficientX = (float) PlayInfo.frameWidth / AppUtils.WIDTH_PIXELS;
                        coefficientY = (float) PlayInfo.frameHeight / AppUtils.HEIGHT_PIXELS;
                    }
                }
                if (trackThread == null) {
                    trackBtn.setTag(true);
                    trackBtn.setBackgroundResource(R.drawable.ic_follow_press);
                    mSpeedValue = 0;
                    Rect rect = new Rect();
                    // The selection area is the screen inset by 70 dp at the sides and 45 dp at
                    // top and bottom.
                    rect.left = ViewUtils.dp2px(this, 70);
                    rect.top = ViewUtils.dp2px(this, 45);
                    rect.right = AppUtils.WIDTH_PIXELS - rect.left;
                    rect.bottom = AppUtils.HEIGHT_PIXELS - rect.top;
                    followView.setShowDrawRect(true);
                    followView.setDrawRect(rect);
                    followView.setTouch(true);
                    // The tracker posts results to myHandler. The calculation thread turns them
                    // into distance and rotate trim, and the sender reads those while following is
                    // sent.
                    trackThread = new TrackThread(myHandler);
                    trackThread.start();
                    //坐标转换测算线程

                    trackCalculationThread = new TrackCalculationThread();
                    trackCalculationThread.start();
                    openSendThread();
                    setRockerCanTouch(false);
                } else {
                    // Stopping follow cancels both threads and clears the box after 100 ms. That
                    // clear step also closes the sender unless rocker mode still needs it.
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_follow);
                    followView.setDrawRect(null);
                    followView.setTouch(false);
                    followView.cleanView();
                    trackThread.cancel();
                    trackThread = null;
                    trackCalculationThread.cancel();
                    trackCalculationThread = null;
                    sendTrackData = false;
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100);
                    if (isRocker) {
                        setRockerCanTouch(true);
                    }
                }

                break;
            case R.id.btn_media:
                // Opens the media browser and closes this screen.
                startActivity(MyMediaActivity.intent(getContext(), getClass(), MyApplication.SAVE_PATH));
                finish();
                break;
            // One-second calibration pulse; the button stays disabled until the Handler clears it.
            case R.id.btn_cali:
                mCalibrationValue = 1;
                caliBtn.setEnabled(false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CALIBRATION, 1000);
                break;
            case R.id.btn_zoom:
                mOffsetX = 0;
                mOffsetY = 0;
                if (isCameraZoom) {
                    zoomDialog.dismiss();
                    gesControl.setVisibility(View.GONE);
                    ViewUtils.setEnabledByAlpha(btnFilter, true);
                    btnFilter.setEnabled(true);
                } else {
                    zoomDialog.show();
                    gesControl.setVisibility(View.VISIBLE);
                    ViewUtils.setEnabledByAlpha(btnFilter, false);
                    btnFilter.setEnabled(false);
                }
                isCameraZoom = !isCameraZoom;
                break;
            case R.id.btn_filter:
                if (isFilter) {
                    VUtils.setStatus(false, btnFilter, "");
                    filterDialog.reset();
                    ViewUtils.setEnabledByAlpha(btnZoom, true);
                    btnZoom.setEnabled(true);
                    FunctionHelper.setFilterType(FilterType.SOURCE);
                } else {
                    VUtils.setStatus(true, btnFilter, getString(FilterTypeHelper.FilterType2Color(FilterType.NONE)));
                    filterDialog.show();
                    ViewUtils.setEnabledByAlpha(btnZoom, false);
                    btnZoom.setEnabled(false);
                }
                // The video view is fetched again. While no frame has arrived yet, its placeholder
                // background is set once more.
                mGlFrameLayout = mLayout.getChildAt(0);
                if (isFigure) {
                    mGlFrameLayout.setBackgroundResource(R.drawable.ic_control_bg);
                }
                isFilter = !isFilter;
                break;
            // Hides the controls and shows the music editor on top; its close listener reverses
            // this.
            case R.id.btn_music:
                contentView.setVisibility(View.GONE);
                editModeView.setVisibility(View.VISIBLE);
                mLayout.addView(editModeView);
                break;
            // One-second stop pulse, with the button disabled meanwhile.
            case R.id.btn_stop:
                mStopValue = 1;
                stopBtn.setEnabled(false);
                ViewUtils.setEnabledByAlpha(stopBtn, false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_SHOULD_TO_STOP, 1000);
                break;
            // Go starts sending tracking corrections and locks the selection box. Turning it off
            // stops following, allows a new selection, and clears the box after 100 ms.
            case R.id.btn_follow_go:
                sendTrackData = !sendTrackData;
                if (sendTrackData) {
                    trackGoBtn.setBackgroundResource(R.drawable.ic_follow_go_press);
                    followView.setTouch(false);
                    followView.setShowDrawRect(false);
                } else {
                    trackGoBtn.setBackgroundResource(R.drawable.ic_follow_go);
                    followView.setTouch(true);
                    followView.setShowDrawRect(true);
                    trackThread.setFollow(false);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100);

                }
                break;
            // Both branches send the same one-second pulse on bit 0; only the icon alternates.
            case R.id.btn_fly:
                isFly = !isFly;
                if (isFly) {
                    mToFlyValue = 1;
                    flyBtn.setEnabled(false);
                    ViewUtils.setEnabledByAlpha(flyBtn, false);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_SHOULD_TO_FLY, 1000);
                    flyBtn.setBackgroundResource(R.drawable.ic_control_down_normal);
                } else {
                    mToFlyValue = 1;
                    flyBtn.setEnabled(false);
                    ViewUtils.setEnabledByAlpha(flyBtn, false);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_SHOULD_TO_FLY, 1000);
                    flyBtn.setBackgroundResource(R.drawable.ic_control_up_nomal);
                }
                break;
            case R.id.btn_more:
                morePopupNormalView.show();
                break;
            case R.id.btn_setting:
                mSettingPopupView.show();
                break;
            // The four trim buttons stay within 0 to 32. A click that lands on 16 plays the centre
            // sound and other clicks play the normal sound. For example, pressing left at 17 gives
            // 16 and plays the centre sound, and pressing at 0 does nothing.
            case R.id.trim_left_btn:
                if (mTrimLeftRightValue > 0) {
                    mTrimLeftRightValue -= 1;
                    if (mTrimLeftRightValue == 16) {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_centre);
                    } else {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_click);
                    }
                }

                break;
            case R.id.trim_right_btn:
                if (mTrimLeftRightValue < 32) {
                    mTrimLeftRightValue += 1;
                    if (mTrimLeftRightValue == 16) {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_centre);
                    } else {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_click);
                    }
                }

                break;
            case R.id.trim_forward_btn:
                if (mTrimForwardBackwardValue < 32) {
                    mTrimForwardBackwardValue += 1;
                    if (mTrimForwardBackwardValue == 16) {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_centre);
                    } else {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_click);
                    }
                }

                break;
            case R.id.trim_backward_btn:
                if (mTrimForwardBackwardValue > 0) {
                    mTrimForwardBackwardValue -= 1;

                    if (mTrimForwardBackwardValue == 16) {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_centre);
                    } else {
                        SoundPoolUtil.play(getContext(), R.raw.btn_trim_click);
                    }
                }
                break;
            case R.id.trim_btn:
                isShowTrimLayout = !isShowTrimLayout;
                if (isShowTrimLayout) {
                    trimLayout.setVisibility(View.VISIBLE);
                    trimBtn.setBackgroundResource(R.drawable.ic_trim_on);
                } else {
                    trimLayout.setVisibility(View.GONE);
                    trimBtn.setBackgroundResource(R.drawable.ic_trim_off);
                }
                break;
        }
    }

    /**
     * openSendThread does nothing if the thread is already running. closeSendThread does nothing
     * if it is not.
     */
    private void openSendThread() {
        if (mSendHuiYuanThread == null) {
            mSendHuiYuanThread = new SendHuiYuanThread();
            mSendHuiYuanThread.start();
        }
    }

    private void closeSendThread() {
        if (mSendHuiYuanThread != null) {
            mSendHuiYuanThread.cancel();
            mSendHuiYuanThread = null;
        }
    }

    /**
     * true selects video and false selects photo. Time-lapse can only be chosen through the camera
     * mode picker.
     */
    protected void switchShoot(boolean isShootSwitch) {
        if (isShootSwitch) {
            btnShoot.switchMode(CameraButton.Mode.VIDEO);
        } else {
            btnShoot.switchMode(CameraButton.Mode.PHOTO);
        }
    }

    /**
     * 拍照
     */
    private void onTakingPictures() {
        // Plays the shutter sound through the photograph callback.
        OnPhotographListener photographListener = () -> SoundPoolUtil.play(getContext(), R.raw.shutter);
        // 6144x3456 by default, and 7680x4320 for the double-camera device or device id 2 when the
        // app runs in Chinese.
        MediaPixel mediaPixel = MediaPixel.P_6K_6144_3456;
        if ((PlayInfo.deviceId == PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId() || PlayInfo.deviceId == 2) && AppUtils.isChinese()) {
            mediaPixel = MediaPixel.custom(7680, 4320);
        }
        FunctionHelper.photograph(mediaPixel, photographListener);
        // Adds an entry to the app's logging data for each photo.
        LoggingData.writeExten("\u62cd\u7167");
    }

    /**
     * 录像
     */
    private void onShootVideo(boolean isShoot) {
        // Time-lapse records at 4K with the chosen speed factor; everything else records at 4K
        // through the GL path. Errors from either reach RecordListener.onError.
        if (btnShoot.getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
            FunctionHelper.recordTimeLapse(isShoot, MediaPixel.P_4K, timeLapsePhotographySpeed, RecordListener);
        } else {
            FunctionHelper.recordByGL(isShoot, false, MediaPixel.P_4K, RecordListener);
        }
    }

    /**
     * Shared by every recording path. It keeps the shutter state, the record clock and the
     * disabled media and mode buttons in step with actual recording.
     */
    OnRecordListener RecordListener = new OnRecordListener() {
        @Override
        public void onStart() {
            btnShoot.setRecordState(true);
            SoundPoolUtil.play(getContext(), R.raw.video_rec);
            // The previous tick listener is dropped, so a plain video shows the normal running
            // clock.
            mChronometerRecord.setOnChronometerTickListener(null);
            mChronometerRecord.setVisibility(View.VISIBLE);
            mChronometerRecord.setBase(SystemClock.elapsedRealtime());
            mChronometerRecord.start();
            btnMedia.setEnabled(false);
            ViewUtils.setEnabledByAlpha(btnMedia, false);
            ViewUtils.setEnabledByAlpha(btnCameraMode, false);

            switch (btnShoot.getMode()) {
                case VIDEO:
                    break;
                case TIME_LAPSE_PHOTOGRAPHY:
                    mChronometerRecord.setOnChronometerTickListener(chronometer -> {
                        // In time-lapse the clock shows real time divided by the speed. For
                        // example, at speed 10, 90 s of recording shows 00:09. UTC formatting
                        // avoids a time-zone shift, and with only mm:ss shown the display wraps
                        // after 59:59.
                        long timeNow = (SystemClock.elapsedRealtime() - chronometer.getBase()) / timeLapsePhotographySpeed;
                        //时间显示规则:88:88(分钟:秒钟)
                        SimpleDateFormat timeFormatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                        timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date currentDate = new Date(timeNow);
                        mChronometerRecord.setText(timeFormatter.format(currentDate));
                    });
                    break;
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Recording failed: the handler stops the recording and offers a 1080P retry.
            super.onError(throwable);
            LogUtils.d("当前手机不支持4K录像,是否使用1080P录像");
            onVideoError();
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
    };

    /**
     * Stops the GL recording and clears isRecord. Confirming the dialog restarts at 1080P and sets
     * isRecord again, while cancel only closes it. The dialog is created once and shown again
     * later, so repeated errors never stack dialogs.
     */
    private void onVideoError() {
        isRecord = false;
        FunctionHelper.recordByGL(false, false, MediaPixel.P_4K, RecordListener);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(R.string.prompt);
        alertDialog.setMessage(getString(R.string.mobile_not_4k));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
            isRecord = true;
            FunctionHelper.recordByGL(true, false, MediaPixel.P_1080, RecordListener);
        });
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        if (onErrorDialog == null) {
            onErrorDialog = alertDialog.show();
        } else if (!onErrorDialog.isShowing()) {
            onErrorDialog.show();
        }
    }

    @Override
    public void data(int type, byte[] data) {
        if (type == VisonNormalParse.TYPE_PLANE_V) {
            // Only type 10000 is handled. Byte 1 holds voltage in tenths of a volt. For example,
            // 38 gives 3.8 V and level 5. The float is compared as a double, so 37 (3.70000005) also
            // shows level 5, and 36 (3.59999990) shows level 3.
            float voltage = ObjectUtils.toInt(data[1]) / 10.0F;
            if (voltage > 3.7) {
                ivElectricity.setImageLevel(5);
            } else if (voltage > 3.6) {
                ivElectricity.setImageLevel(4);
            } else if (voltage > 3.5) {
                ivElectricity.setImageLevel(3);
            } else if (voltage > 3.3) {
                ivElectricity.setImageLevel(2);
            } else if (voltage > 3.2) {
                ivElectricity.setImageLevel(1);
            } else {
                ivElectricity.setImageLevel(0);
            }
            // Byte 2 carries the remote's buttons: bit 0 is photo and bit 1 is record.
            byte flags = data[2];
            byte photoValue = (byte) (flags & 1);
            byte recordValue = (byte) (flags >> 1 & 1);
            LogRecordUtils.addLog("photoValue === " + (int) photoValue + "recordValue === " + (int) recordValue + "lastPhotoValue === "
                    + lastPhotoValue + "planeV === " + voltage);
            // Only a 0 to 1 change acts. For example, record bits 0, 1, 1, 0, 1 start recording at
            // the second value and stop it at the fifth.
            if (lastPhotoValue == 0 && photoValue == 1) {
                switchShoot(false);
                onTakingPictures();
            }
            lastPhotoValue = photoValue;
            if (lastVideoValue == 0 && recordValue == 1) {
                switchShoot(true);
                isRecord = !isRecord;
                onShootVideo(isRecord);
            }
            lastVideoValue = recordValue;
        }
    }

    /**
     * Near-centre dead zone: values strictly between 112 and 144 become exactly 0x80. For example,
     * 120.7 gives 128, while 150.9 is truncated to 150.
     */
    private int getRockerValue(float value) {
        int val = (int) value;
        if ((144F > value) && (value > 112F)) {
            val = 0x80;
        }
        return val;
    }

    /**
     * Scales a stick byte toward the centre 0x80 by the speed level. drone5 uses 0.6 and 0.8 for
     * levels 0 and 1, other models use 0.3 and 0.6, and level 2 keeps 1. For example, on a
     * non-drone5 model at level 0, full 255 gives 128 + 127 * 0.3 = 166, and 0 gives 89.
     */
    private int speedLimit(byte key) {
        int valInt = ByteUtils.byteToInt(key);
        float valFloat = valInt;
        float rockerFlag = 1;
        if (PlayInfo.droneEnum == DroneEnum.drone5) {
            if (mSpeedValue == 0) {
                rockerFlag = 0.6F;
            } else if (mSpeedValue == 1) {
                rockerFlag = 0.8F;
            }
        } else {
            if (mSpeedValue == 0) {
                rockerFlag = 0.3F;
            } else if (mSpeedValue == 1) {
                rockerFlag = 0.6F;
            }
        }
        if (valFloat > 0x80) {
            valFloat = 0x80 + (valFloat - 0x80) * rockerFlag;
        } else if (valFloat < 0x80) {
            valFloat = 0x80 - ((0x80 - valFloat) * rockerFlag);
        }
        return (int) valFloat;
    }

    /**
     * Speed-scales the byte, then shifts it by 2 per trim step away from 16 and clamps it to
     * 0..255. For example, 255 at level 0 on a non-drone5 model is 166; trim 32 makes it 198, and
     * trim 16 leaves 166. Every channel passed here is therefore speed-limited as well.
     */
    private int addTrim(byte key, int value) {
        int valInt = 0xff;
        int temp = speedLimit(key);
        if (value > 0x10) {
            temp += (value - 0x10) * 2;
            if (temp > 0xff) {
                temp = 0xff;
            }
            valInt = temp;
        } else {
            temp = speedLimit(key);
            temp -= (0x10 - value) * 2;
            if (temp < 0) {
                temp = 0;
            }
            valInt = temp;
        }
        return valInt;
    }

    /**
     * Background sender shared by rocker mode and tracking. At most one instance exists, created
     * by openSendThread and stopped by closeSendThread. It reads UI-side fields on every pass
     * without locking.
     */
    private class SendHuiYuanThread extends Thread {
        /**
         * Cleared only by cancel; the loop checks it once per 30 ms pass.
         */
        private boolean isRun = true;

        public SendHuiYuanThread() {

        }

        @Override
        public void run() {
            while (isRun) {
                // A new packet every pass, so the OR-ed flag bytes start from zero and no bits
                // carry over.
                byte[] bytes = new byte[20];
                bytes[0] = 102;
                bytes[1] = 20;
                // Read once per pass: the main thread nulls the field when following is turned off.
                TrackCalculationThread calculation = trackCalculationThread;
                // Bytes 2 to 5 are the four stick channels. Byte 2 always comes from the
                // right-hand control, and byte 5 always from the left rocker's X. isLeft decides
                // which rocker's Y goes into byte 3 and which into byte 4.
                if (isLeft) {
                    if (isTrack) {
                        bytes[2] = (byte) getRockerValue(trackFlyTv.getXV());
                    } else {
                        bytes[2] = (byte) getRockerValue(rockerRight.getXV());
                    }
                    // While following is sent and the right stick rests at 127, byte 3 becomes 255
                    // minus the calculated distance, or 127 when the calculation thread is gone,
                    // without trim or speed limit.
                    if (sendTrackData && rockerRight.getYV() == 127) {
                        bytes[3] = (byte) (calculation == null ? 127 : 255 - calculation.getDistance());
                    } else {
                        bytes[3] = (byte) getRockerValue(rockerLeft.getYV());
                        bytes[3] = (byte) addTrim(bytes[3], mTrimForwardBackwardValue);
                    }

                    if (isTrack) {
                        // The track pad's Y is sent as read, without the dead zone or speed limit.
                        bytes[4] = (byte) trackFlyTv.getYV();
                    } else {
                        bytes[4] = (byte) getRockerValue(rockerRight.getYV());
                    }
                    bytes[5] = (byte) getRockerValue(rockerLeft.getXV());

                } else {
                    if (isTrack) {
                        bytes[2] = (byte) getRockerValue(trackFlyTv.getXV());
                    } else {
                        bytes[2] = (byte) getRockerValue(rockerRight.getXV());
                    }

                    if (sendTrackData && rockerRight.getYV() == 127) {
                        bytes[3] = (byte) (calculation == null ? 127 : 255 - calculation.getDistance());
                    } else {
                        if (isTrack) {
                            bytes[3] = (byte) trackFlyTv.getYV();
                        } else {
                            bytes[3] = (byte) getRockerValue(rockerRight.getYV());
                        }
                        // With roll armed, byte 3 skips trim and speed scaling, so full stick
                        // still reaches the roll threshold below.
                        if (!isRoll) {
                            bytes[3] = (byte) addTrim(bytes[3], mTrimForwardBackwardValue);
                        }
                    }
                    bytes[4] = (byte) getRockerValue(rockerLeft.getYV());
                    bytes[5] = (byte) getRockerValue(rockerLeft.getXV());
                }
                // With roll armed, a deflection of byte 2 or 3 to 0x40 or below, or 0xC0 or above,
                // triggers the roll. In the left layout byte 3 has already been scaled and trimmed
                // here, so at a low speed level only byte 2 may reach the threshold.
                if ((0x40 >= ByteUtils.byteToInt(bytes[2])) || (ByteUtils.byteToInt(bytes[2]) >= 0xc0) ||
                        (0x40 >= ByteUtils.byteToInt(bytes[3])) || (ByteUtils.byteToInt(bytes[3]) >= 0xc0)) {
                    if (isRoll) {
                        sendRoll = true;
                    }
                }
                // The roll bit is sent on every pass until the counter passes 30, which is about
                // 31 packets, or roughly a second. Then the Handler disarms roll on the main
                // thread, and the next pass without sendRoll zeroes the bit and the counter.
                if (sendRoll) {
                    m360RollValue = 1;
                    m360RollValueCount += 1;
                    if (m360RollValueCount > 30) {
                        myHandler.sendEmptyMessage(NOTIFY_TO_360_ROLL_CLEAN);
                        sendRoll = false;
                    }
                } else {
                    m360RollValue = 0;
                    m360RollValueCount = 0;
                }
                // Byte 2 gets left-right trim and speed scaling after the roll check, so the check
                // above sees its unscaled value.
                bytes[2] = (byte) addTrim(bytes[2], mTrimLeftRightValue);
                // While following is sent, the yaw channel takes the calculation's rotate trim as
                // its trim step, with 0x10 (no shift) when that thread is gone.
                if (sendTrackData) {
                    bytes[5] = (byte) addTrim(bytes[5], (calculation == null ? 0x10 : calculation.getRotateTrim()));
                } else {
                    bytes[5] = (byte) addTrim(bytes[5], 0x10);
                }

                // Byte 6 bits: 0 fly, 1 stop, 2 calibration, 3 roll.
                bytes[6] |= mToFlyValue << 0;
                bytes[6] |= mStopValue << 1;
                bytes[6] |= mCalibrationValue << 2;
                bytes[6] |= m360RollValue << 3;

                // Byte 7 bits: 0 headless, 1 always set, 4 and 5 tilt, 6 obstacle avoidance on, 7
                // obstacle result.
                bytes[7] |= mNoHeadValue << 0;
                bytes[7] |= 0x02;
                if (holderValue == 1) {
                    bytes[7] |= 0x00;
                    bytes[7] |= 0x20;
                } else if (holderValue == 2) {
                    bytes[7] |= 0x10;
                    bytes[7] |= 0x00;
                } else {
                    bytes[7] |= 0x00;
                    bytes[7] |= 0x00;
                }
                if (isObstacleStart) {
                    bytes[7] |= 0x40;
                } else {
                    bytes[7] |= 0x00;
                }
                bytes[7] |= obstacleValue << 7;
                // Bytes 8 to 17 carry no data and stay zero.
                bytes[8] = 0;
                bytes[9] = 0;
                bytes[10] = 0;
                bytes[11] = 0;
                bytes[12] = 0;
                bytes[13] = 0;
                bytes[14] = 0;
                bytes[15] = 0;
                bytes[16] = 0;
                bytes[17] = 0;
                // XOR of bytes 2 to 19, taken while bytes 18 and 19 are still zero, so in effect
                // it covers bytes 2 to 17. The fixed header bytes 0 and 1 are left out.
                byte checkSum = (byte) 0x00;
                for (int i = 2; i < 20; i++) {
                    int temp = bytes[i] & 0xFF;
                    checkSum = (byte) (checkSum ^ temp);
                }

                bytes[18] = checkSum;
                bytes[19] = (byte) 0x99;
                // Sent on this background thread; the pass then sleeps 30 ms, giving about 33
                // packets per second.
                MyApplication.getInstance().writeUDPCmd(bytes);
                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The interrupt ends the 30 ms sleep early. The exception is caught, and the loop exits at
         * its next check of isRun.
         */
        public void cancel() {
            isRun = false;
            this.interrupt();
        }

        /**
         * Reports whether cancel has been called yet.
         */
        public boolean getRun() {
            return isRun;
        }
    }
}
