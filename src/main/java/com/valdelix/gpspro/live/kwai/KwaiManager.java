package com.valdelix.gpspro.live.kwai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kwai.auth.ILoginListener;
import com.kwai.auth.KwaiAuthAPI;
import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.opensdk.sdk.utils.LogUtil;
import com.kwai.opensdk.sdk.utils.NetworkUtil;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快手直播帮助类
 */
public class KwaiManager {
    private static KwaiManager mInstance;
    private IKwaiOpenAPI mKwaiOpenAPI;
    /**
     * 直播授权接口：返回推流地址{@link KwaiPushListener}
     */
    private KwaiPushListener mKwaiPushListener;


    /**
     * 快手授权地址
     */
    private static final String URL_HOST = "https://open.kuaishou.com";
    /**
     * 开发者在开放平台注册的appId
     */
    private static String APP_ID = "YOUR_KWAI_APP_ID";
    /**
     * 开发者在开放平台注册的appSecret
     */
    private static String APP_SECRET = "YOUR_KWAI_APP_SECRET";
    private String mAccessToken = "";

    private static final int NETWORK_MAX_RETRY_TIMES = 10;
    /**
     * 推给快手的直播标题
     */
    private String mLiveName = "无人机直播";

    /**
     * 快手登录回调
     */
    private final ILoginListener loginListener = new ILoginListener() {
        @Override
        public void onSuccess(InternalResponse response) {
            // Network work runs off the main thread. Up to 10 attempts are made back to back until
            // a push-URL response comes back. The auth code is good for one exchange, so once it
            // has given a token, later attempts ask for the push URL with that token. The result is
            // then handed to the main thread.
            new Thread(() -> {
                String result = null;
                int retry = 0;
                // A new code: the token of an earlier login is not used for it.
                mAccessToken = "";
                while (result == null && retry < NETWORK_MAX_RETRY_TIMES) {
                    result = getAccessTokenByNetwork(response.getCode());
                    retry++;
                    LogUtils.i("retry=" + retry);
                }
                String pushResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // pushResult is null when every attempt failed, and Gson then yields null,
                        // so the bean check skips the listener. The listener is told only when
                        // result is 0 and a push URL is present.
                        PushUrlBean bean = new Gson().fromJson(pushResult, PushUrlBean.class);
                        if (bean != null && bean.getResult() == 0 &&
                                mKwaiPushListener != null && bean.getContent().getPushUrl() != null) {
                            mKwaiPushListener.onStartPush(bean.getContent().getPushUrl());
                        }
                    }
                });
            }).start();

        }

        @Override
        public void onFailed(String state, int code, String msg) {
            LogUtils.e("code error is " + code + " and msg is " + msg);
        }

        @Override
        public void onCancel() {
            LogUtils.e("login is canceled");
        }
    };

    /**
     * Created lazily on first call and shared afterwards.
     */
    public static KwaiManager getInstance() {
        if (mInstance == null) {
            mInstance = new KwaiManager();
        }
        return mInstance;
    }

    /**
     * 注册快手APP
     *
     * @param application
     */
    public void init(Application application) {
        // Also copies the live cover file that getPushUrlByNetwork uploads.
        KwaiAuthAPI.init(application);
        LiveCoverUtils.copyLiveCover();
    }

    /**
     * 初始化快手API接口
     *
     * @param context
     */
    public void initOpenAPI(Context context) {
        mKwaiOpenAPI = new KwaiOpenAPI(context);
        final OpenSdkConfig config = new OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(true) // 目标 app 未安装场景，SDK 自动跳转应用市场
                .setGoToMargetAppVersionNotSupport(true) // 目标 app 版本低场景，SDK 自动跳转应用市场
                .setSetNewTaskFlag(true) // 可选操作，SDK 跳转时是否添加 FLAG_ACTIVITY_NEW_TASK flag
                .setSetClearTaskFlag(false) // 可选操作，SDK 跳转时是否添加 FLAG_ACTIVITY_CLEAR_TASK flag
                .setShowDefaultLoading(true) // 可选操作，SDK 跳转时间段是否默认加载 dialog
                .build();
        mKwaiOpenAPI.setOpenSdkConfig(config);
        LogUtil.setLogLevel(5);
    }

    /**
     * 快手登录，授权成功后在回调中获取推流地址
     *
     * @param pushListener
     */
    public void login(Activity activity, String appId, String appSecret, KwaiPushListener pushListener) {
        this.mKwaiPushListener = pushListener;
        // The static id and secret are replaced on each login and used by every later URL,
        // including the one in stopPushByNetwork.
        APP_ID = appId;
        APP_SECRET = appSecret;
        LogUtils.d("快手登录", appId);
        final KwaiAuthRequest request = new KwaiAuthRequest.Builder()
                .setState("1234")
                .setAuthMode("code")
                .setLoginType(1)
                .setPlatformArray(new String[]{"kwai_app"})
                .build();
        KwaiAuthAPI.getInstance().sendRequest(activity, request, loginListener);
    }

    /**
     * 用授权码code换取access_token，再请求推流地址
     *
     * @param code
     */
    private String getAccessTokenByNetwork(String code) {
        // Any failure is caught and returns null, which makes the caller retry. This includes a
        // null response, or a reply without access_token, where getString throws. A good token is
        // stored for the retries and the stop call; while it is set, the code is not exchanged
        // again.
        String url = URL_HOST
                + "/oauth2/access_token?grant_type=authorization_code&app_id=" + APP_ID + "&app_secret=" +
                APP_SECRET + "&code=" + code;
        String pushUrlByNetwork = null;
        try {
            if (TextUtils.isEmpty(mAccessToken)) {
                String result = NetworkUtil.get(url, null, null);
                JSONObject jsonObject = new JSONObject(result);
                mAccessToken = jsonObject.getString("access_token");
            }
            if (!TextUtils.isEmpty(mAccessToken)) {
                pushUrlByNetwork = getPushUrlByNetwork(mAccessToken);
            }
        } catch (Throwable e) {
            LogUtils.e("getOpenId exception");
        }
        return pushUrlByNetwork;
    }

    private String getPushUrlByNetwork(String accessToken) {
        String url = URL_HOST
                + "/openapi/kwaiUser/live/pushUrls?app_id=" + APP_ID + "&access_token=" + accessToken;
        HashMap<String, String> params = new HashMap<>();
        params.put("caption", mLiveName);
        HashMap<String, File> fileParams = new HashMap<>();
        fileParams.put("ic_launcher.png", LiveCoverUtils.getLiveCover());
        String responseMsg = NetworkFileUtils.postFromData(url, params, fileParams);
        LogUtils.print("直播请求结果", responseMsg);
        return responseMsg;
    }

    /**
     * 关播接口
     */
    public void stopPushByNetwork() {
        // The URL is built on the calling thread, so it carries the token and title current at
        // call time.
        final String stopUrl = URL_HOST
                + "/openapi/kwaiUser/live/stopPush?app_id=" + APP_ID + "&access_token=" + mAccessToken
                + "&liveStreamName=" + mLiveName;
        LogUtils.print("stopPushByNetwork");
        // Up to 5 attempts with no delay. Only a null response counts as failure, so any body,
        // even an error reply, ends the loop.
        new Thread(() -> {
            String stopResult = null;
            int retry = 0;
            while (stopResult == null && retry < 5) {
                stopResult = NetworkUtil.get(stopUrl, null, null);
                retry++;
                LogUtils.i("retry=" + retry);
            }
            LogUtils.print("结束直播", stopResult);
            String stopResponse = stopResult;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The outcome is only logged; callers are told nothing.
                    if (stopResponse == null) {
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(stopResponse);
                        int ret = json.optInt("result", -1);
                        if (ret == 0) {
                            LogUtils.print("结束直播成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }).start();
    }

    public interface KwaiPushListener {
        void onStartPush(String pushUrl);
    }
}
