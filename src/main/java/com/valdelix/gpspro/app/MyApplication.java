/*
 * Application object that sets global configuration at startup and classifies each packet passed
 * to onTcpReceiveData by its leading bytes to pick a drone protocol and parser. onTcpReceiveData
 * routes data to the LanGuang, Vison or VisonNormal parsers, stores the result in the static
 * protocol field, and starts drone-type queries through RxThread, keeping one subscription in
 * mDisposable. onUdpReceiveData starts SendCheckThread, which repeats a query until protocol
 * leaves NONE; it also handles firmware-upgrade text and chip reports, and for one chip maker
 * reuses the TCP path. Static helpers build and send command frames over TCP or UDP.
 */
package com.valdelix.gpspro.app;

import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.gpspro.BuildConfig;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.bean.SettingBean;
import com.valdelix.gpspro.cache.ACache;
import com.valdelix.gpspro.drone.HyDroneType;
import com.valdelix.gpspro.drone.core.parse.LanGuangParse;
import com.valdelix.gpspro.drone.core.parse.Parse;
import com.valdelix.gpspro.logs.LoggingData;
import com.valdelix.gpspro.model.LiteDao;
import com.valdelix.gpspro.model.ProtocolEnum;
import com.valdelix.gpspro.music.MusicUtils;
import com.valdelix.gpspro.parse.VisonNormalParse;
import com.valdelix.gpspro.parse.VisonParse;
import com.valdelix.gpspro.rx.RxThread;
import com.valdelix.gpspro.rx.languang.LgSettingOnSubscribe;
import com.valdelix.gpspro.rx.vison.VisonGetDroneTypeSubscribe;
import com.valdelix.gpspro.setting.layout.FirmwareLayout;
import com.valdelix.gpspro.utils.FirmwareUtils;
import com.valdelix.gpspro.utils.LoftrUtils;

import io.reactivex.disposables.Disposable;

public class MyApplication extends BaseApplication{
    /**
     * Assigned in onCreate.
     */
    public static MyApplication instance;
    //连接协议
    public static ProtocolEnum protocol = ProtocolEnum.NONE;
    //单片机连接发送次数
    private int mSendCount = 0;
    //蓝光机型号
    public static String lgDroneType = "";
    //微视机型号
    public static int vsDroneType = -1;
    //lh无人机型号
    public static int lhDroneNormalType = -1;
    //是否测试
    public static boolean isTest = false;
    //是否平板二维码扫描搜索
    public static boolean isIPad = false;
    /**
     * Holds the one pending drone-type request; each new request disposes it first, and a known
     * drone type disposes it.
     */
    private Disposable mDisposable;
    private ACache mACache;

    private SendCheckThread sendCheckThread;
    /**
     * Created once, so its state carries over between calls to onTcpReceiveData.
     */
    private final Parse mLgParse = new LanGuangParse();


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //分包库
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        // Set before super.onCreate so the values are already in place when the base class's
        // startup code runs.
        ConfigureInfo.USB_TRANSPORT = true;
        ConfigureInfo.exitAppDelayed = 3000;
        ConfigureInfo.CAUGHT_EXCEPTION = true;
        AppUtils.init(this);

        super.onCreate();
        instance = this;
        LoggingData.writeAppInfo(String.format("APP:%s APP version:%s", getString(R.string.app_name), BuildConfig.VERSION_NAME));
        LiteDao.init(this, true);
        FirmwareUtils.initFile(this);
        MusicUtils.initMusicFile(this);
        LoftrUtils.copyLoFTR();
        mACache = ACache.get(this);
    }


    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);
        // Routing works on the hex string: "58" means a first byte of 0x58, "fffe" first bytes
        // 0xFF 0xFE, and "66" a first byte of 0x66. Any other packet is ignored.
        String sData = ObjectUtils.bytesToHexString(data);
        try {
            if (sData.startsWith("58") && data.length >= 5) {//蓝光飞机
                // Every byte goes through the parser, which keeps its state between packets. Each
                // frame it returns (len+4 bytes) is parsed.
                for (byte b : data) {
                    Object objs = mLgParse.parse_char(b);
                    if (objs != null) {
                        protocol = ProtocolEnum.LAN_GUANG;
                        byte[] temp = (byte[]) objs;
                        com.valdelix.gpspro.parse.LanGuangParse.parse(analysisListener, temp);
                    }
                }
                // Until a type string is known, every packet issues the settings request again;
                // once it is known, the pending request is disposed.
                if (TextUtils.isEmpty(lgDroneType)) {
                    getLgDroneType();
                } else {
                    RxThread.getInstance().dispose(mDisposable);
                }
            } else if (sData.startsWith("fffe")) {       //微视飞机
                // The third byte is the payload length, so a packet is len+3 bytes, or len*2+6 hex
                // characters. With len 0x0a a 13-byte packet is parsed whole, a longer one is cut
                // to its first 13 bytes, and a shorter one is not parsed.
                String stringLen = sData.substring(4, 6);
                int len = Integer.parseInt(stringLen, 16);
                if (sData.length() == len * 2 + 6) {
                    VisonParse.parse(analysisListener, data);
                } else if (sData.length() > len * 2 + 6) {
                    byte[] bytes = new byte[len + 3];
                    System.arraycopy(data, 0, bytes, 0, bytes.length);
                    VisonParse.parse(analysisListener, bytes);
                }
                // At most ten type queries are sent, since mSendCount only ever grows. After that,
                // or once a type is set, the request is disposed, and protocol becomes VISON only
                // for types 12 and 11.
                if (vsDroneType == -1 && mSendCount < 10) {
                    getVsDroneType();
                } else {
                    RxThread.getInstance().dispose(mDisposable);
                    if (vsDroneType == 12 || vsDroneType ==11) {
                        protocol = ProtocolEnum.VISON;
                    }
                }


            } else if (sData.startsWith("66")) {
                protocol = ProtocolEnum.VISON_Normal;
                VisonNormalParse.parse(analysisListener, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = "解析异常 " + e.toString() + "  data:" + sData;
            LogUtils.i(errorMsg);
            LoggingData.writeException(errorMsg);
        }

    }

    /**
     * Sends a fixed query frame every two seconds while protocol is NONE, and stops after the
     * first send that finds it set. The last byte is the XOR of every byte from index 2 on,
     * computed over the 18-byte frame and appended as the 19th.
     */
    private class SendCheckThread extends Thread {

        private boolean isRun = true;

        @Override
        public void run() {
            super.run();
            while (isRun) {
                byte[] nameId = new byte[]{(byte) 0xFF, (byte) 0xFD, (byte) 0x10, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                byte xor = 0;
                for (int i = 2; i < nameId.length; i++) {
                    xor ^= nameId[i];
                }
                nameId = new byte[]{(byte) 0xFF, (byte) 0xFD, (byte) 0x10, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) xor};
                MyApplication.getInstance().writeUDPCmd(nameId);
                if (MyApplication.protocol == ProtocolEnum.NONE) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    isRun = false;
                }
            }
        }
    }

    @Override
    public void onUdpReceiveData(byte[] msg) {
        super.onUdpReceiveData(msg);
        // The thread is created once, on the first UDP packet received while a device is present;
        // sendCheckThread is never cleared, so it is not started again.
        if (getInstance().hasDevice()) {
            if (sendCheckThread == null) {
                sendCheckThread = new SendCheckThread();
                sendCheckThread.start();
            }
        }
        if (HyDroneType.isFx()) {
            String message = new String(msg);
            // Upgrade messages must match exactly, trailing newline included; a packet with extra
            // bytes triggers no callback.
            if ("begin update\n".equals(message)) {
                if (mUpgradeListener != null)
                    mUpgradeListener.onBegin();
            } else if ("update finished\n".equals(message)) {
                if (mUpgradeListener != null)
                    mUpgradeListener.onFinished();
            } else if ("No firmware\n".equals(message)) {
                if (mUpgradeListener != null)
                    mUpgradeListener.onNoFirmware();
            }
        }
        //芯片厂商上报
        if (msg.length >= 5 && msg[0] == (byte) 0xff && msg[1] == (byte) 0x53
                && msg[2] == (byte) 0x54 && msg[3] == (byte) 0x16) {
            // Bytes 0 to 3 are the report header, and byte 4 alone is forwarded under code 3008.
            // getWifiChannel sends a command with the same header.
            if (analysisListener != null) {
                analysisListener.data(3008, new byte[]{msg[4]});
            }
        }
        // For this chip maker UDP packets also go through the TCP routing above.
        if (PlayInfo.chipMaker == 4) {
            onTcpReceiveData(msg);
        }
    }

    /**
     * Static so a screen can register it before any packet arrives; every use checks for null.
     */
    private static FirmwareLayout.UpgradeListener mUpgradeListener;

    public static void setUpgradeListener(FirmwareLayout.UpgradeListener upgradeListener) {
        mUpgradeListener = upgradeListener;
    }


    //获取蓝光信号型号
    private void getLgDroneType() {
        // Uses the cached settings, or defaults of distance 30, height 30 and back height 25 when
        // none are cached. Only height and distance go into the request.
        SettingBean settingBean = (SettingBean) mACache.getAsObject("setting_lg_data", null);
        if (settingBean == null) {
            settingBean = new SettingBean();
            settingBean.setDistance(30);
            settingBean.setHeight(30);
            settingBean.setBackHeight(25);
        }
        LgSettingOnSubscribe settingSubscribe = new LgSettingOnSubscribe(settingBean.getHeight(), settingBean.getDistance());
        // The previous request is disposed first so at most one is pending.
        RxThread.getInstance().dispose(mDisposable);
        mDisposable = RxThread.getInstance().createObservable(settingSubscribe).subscribe();
    }

    //获取微视信号型号
    private void getVsDroneType() {
        // Counted before sending, which caps the attempts checked in onTcpReceiveData.
        mSendCount++;
        VisonGetDroneTypeSubscribe subscribe = new VisonGetDroneTypeSubscribe();
        RxThread.getInstance().dispose(mDisposable);
        mDisposable = RxThread.getInstance().createObservable(subscribe).subscribe();
    }

    public static void getWifiChannel() {
        // The reply is handled by the chip-report branch of onUdpReceiveData.
        byte[] channelSign = new byte[]{(byte) 0xff, (byte) 0x53, (byte) 0x54, (byte) 0x16, (byte) 0x01, (byte) 0x00};
        MyApplication.getInstance().writeUDPCmd(channelSign);
    }


    /**
     * Builds one of three frame layouts by link type. ptzValue is cast to byte, so only its low 8
     * bits are sent (300 becomes 44). The LanGuang frame XORs bytes 1 to 3 into byte 4: ptzValue
     * 0x10 gives 0x07^0x01^0x10 = 0x16. The default frame XORs bytes 2 to 4 into byte 5:
     * 0x02^0x0e^0x10 = 0x1c. The Hisi frame has no checksum byte.
     */
    public static void setPTZData(int ptzValue) {
        byte[] ptzData;
        if (PlayInfo.isHisi()) {
            ptzData = new byte[]{(byte) 0xff, (byte) 0x53, (byte) 0x54, (byte) 0x20, (byte) 0x01, (byte) ptzValue};
        } else if (MyApplication.protocol == ProtocolEnum.LAN_GUANG) {
            ptzData = new byte[]{(byte) 0x68, (byte) 0x07, (byte) 0x01, (byte) ptzValue, (byte) 0x00};
            byte cbcc = 0x00;
            for (int i = 1; i < ptzData.length - 1; i++)
                cbcc ^= ptzData[i];
            ptzData[4] = cbcc;
        } else {
            ptzData = new byte[]{(byte) 0x5a, (byte) 0x55, (byte) 0x02, (byte) 0x0e, (byte) ptzValue, (byte) 0x00};
            byte xor = 0x00;
            for (int i = 2; i < ptzData.length - 1; i++) {
                xor ^= ptzData[i];
            }
            ptzData[5] = xor;
        }
        // All three layouts go out over TCP.
        getInstance().writeTCPCmd(ptzData);
        LogUtils.i("ptzValue", ptzValue);
    }


    @Override
    public void setCacheFrameInfo() {
        // The frame-cache values change only when a device is present; otherwise FrameCacheManager
        // is left as it is.
        if (MyApplication.getInstance().hasDevice()) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 40000;
            FrameCacheManager.CACHE_FRAME_SIZE = 4;
        }
    }

    @Override
    public boolean setDecodeType() {
        return false;
    }

}
