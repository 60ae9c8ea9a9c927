/*
 * Runs the launch screen: it asks for runtime permissions, shows a connecting popup for a fixed
 * time, and routes to control, media, help and hidden test features. onCreate starts the
 * permission request, whose answer sets isAllowed, then shows the popup and schedules its removal
 * through mHandler. The start button proceeds only once isAllowed is true, choosing the next
 * screen from the same protocol and firmware state the help screen uses.
 */
package com.valdelix.gpspro.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.control.ControlNormalActivity;
import com.valdelix.gpspro.activity.control.HintInfoActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.logs.LoggingData;
import com.valdelix.gpspro.model.ProtocolEnum;
import com.valdelix.gpspro.utils.ScreenUtils;
import com.valdelix.gpspro.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import me.jessyan.autosize.internal.CancelAdapt;

public class WelcomeActivity extends BaseActivity implements CancelAdapt {

    /**
     * Message codes for mHandler; they only need to differ from each other.
     */
    private final static int LOADING_DISMISS = 0x408;

    private final static int LOADING_NOT_CONNECTED = 0x409;

    @BindView(R.id.start_btn)
    CustomButton startBtn;
    @BindView(R.id.btn_icp)
    TextView icpBtn;
    @BindView(R.id.test)
    TextView test;

    @BindView(R.id.select_img)
    LinearLayout selectImg;
    @BindView(R.id.select_show)
    TextView selectShow;

    /**
     * Becomes true only when every requested permission is granted; the start button checks it.
     */
    private boolean isAllowed = false;
    private boolean isGps = true;

    private long clickTime = 0;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();

        setContentView(R.layout.activity_welcome_new);
        ButterKnife.bind(this);

        setPermissions();

        initLoading();

        if(AppUtils.isChinese()){
            icpBtn.setVisibility(View.VISIBLE);
        }

    }

    private LoadingPopupView mLoadingPopupView;

    private void initLoading() {
        // The popup cannot be closed by back or an outside tap, is capped at half the screen
        // height, and is removed only by the handler.
        mLoadingPopupView = new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .maxHeight(ScreenUtils.getPxHeight(getContext())/2)
                .asLoading().setTitle(getString(R.string.connecting_aircraft));
        mLoadingPopupView.show();
        // After 5000 ms the handler turns this into LOADING_DISMISS; nothing here reacts to a
        // connection, so the popup closes after five seconds regardless.
        mHandler.sendEmptyMessageDelayed(LOADING_NOT_CONNECTED,5000);
    }


    @OnClick({R.id.start_btn, R.id.help_btn,R.id.photo_btn, R.id.btn_icp, R.id.test, R.id.welcome_bg, R.id.select_gps, R.id.select_normal, R.id.select_bg})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_btn:
                if (isAllowed) {
                    // The two named protocols, or a missing or empty firmware version, lead to
                    // HintInfoActivity with the drone type logged; any other state opens
                    // ControlNormalActivity.
                    if(MyApplication.protocol == ProtocolEnum.VISON || MyApplication.protocol == ProtocolEnum.LAN_GUANG){
                        startActivity(HintInfoActivity.class);
                        LoggingData.writeVSPlaneCode(MyApplication.vsDroneType);
                    }else if(PlayInfo.firmwareVer == null || PlayInfo.firmwareVer.isEmpty()){
                        startActivity(HintInfoActivity.class);
                        LoggingData.writeVSPlaneCode(MyApplication.vsDroneType);
                    }else{
                        startActivity(ControlNormalActivity.class);
                    }
                } else {
                    ToastUtils.showLongSafe(R.string.permissions_error);
                }
                break;
            case R.id.photo_btn:
                // Passes this class so MyMediaActivity restarts it on back, then finishes this
                // screen.
                startActivity(MyMediaActivity.intent(getContext(), getClass(), MyApplication.SAVE_PATH));
                finish();
                break;
            case R.id.help_btn:
                startActivity(HelpActivity.class);
                break;
            case R.id.btn_icp:
                // Opens a fixed web address in whichever app handles ACTION_VIEW; the button is
                // shown only when AppUtils.isChinese() is true.
                Uri uri = Uri.parse("https://beian.miit.gov.cn");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.test:
                test.setTextColor(Color.RED);
                // Sets the app-wide test flag, with no way to clear it here; the red text confirms
                // it.
                MyApplication.isTest = true;
                break;
            case R.id.welcome_bg:
                long time = System.currentTimeMillis();
                // Same counter as the help screen: nine taps, each under 700 ms apart, reveal the
                // test label, since the first tap only resets the count.
                if (time - clickTime < 700) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = time;
                if (clickCount >= 8) {
                    clickCount = 0;
                    test.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.select_gps:
                // Records the choice, updates the label and hides the picker that select_bg shows.
                isGps = true;
                selectShow.setText("GPS");
                selectImg.setVisibility(View.GONE);
                break;
            case R.id.select_normal:
                isGps = false;
                selectShow.setText("普通");
                selectImg.setVisibility(View.GONE);
                break;
            case R.id.select_bg:
                selectImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    private void setPermissions() {
        // From Android 13 (TIRAMISU) the media read permissions replace the storage ones, which no
        // longer grant media access there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions rxPermissions = new RxPermissions(this);
            // RxPermissions emits one Boolean that is true only if all listed permissions are
            // granted. Results are delivered on the main thread, so the field and the toasts
            // update there.
            rxPermissions
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.RECORD_AUDIO)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, throwable);
        } else {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, throwable);
        }
    }

    /**
     * Built with the instance, so it exists before onCreate subscribes. A request error is treated
     * like a denial but leaves isAllowed as it was.
     */
    Consumer<Throwable> throwable = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) {
            ToastUtils.showLongSafe(R.string.permissions_error);
        }
    };

    Consumer<Boolean> consumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean granted) {
            if (granted) {
                isAllowed = true;
                // The main save path is initialised only once permissions are granted.
                MyApplication.getInstance().initMainSaveFilePath();
            } else {
                isAllowed = false;
                ToastUtils.showLongSafe(R.string.permissions_error);
            }
        }
    };


    /**
     * Created with the instance, so it exists before initLoading posts to it even though it is
     * declared later.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_NOT_CONNECTED:
                    mHandler.sendEmptyMessage(LOADING_DISMISS);
                    break;
                case LOADING_DISMISS:
                    // The null check makes a second dismiss a no-op; after dismissal the start
                    // button is marked enabled through its alpha.
                    if (null != mLoadingPopupView) {
                        mLoadingPopupView.dismiss();
                        mLoadingPopupView = null;
                        ViewUtils.setEnabledByAlpha(startBtn, true);
                    }
                    break;
            }
            return true;
        }
    });
}
