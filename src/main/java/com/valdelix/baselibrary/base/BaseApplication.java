/*
 * Acts as the process-wide hub between the external device links (USB and Wi-Fi UDP/TCP) and the
 * managers that decode their data. onCreate stores the singleton, installs the default EventBus,
 * opens the log file, hooks activity lifecycle and registers one shared connection listener with
 * NetworkManager and UsbDeviceManager. When a transport appears, the matching links are opened, a
 * DeviceInfoManager is created, the heartbeat starts and deviceTypeTask polls for the device type
 * until onDeviceTypeListener reports one. Incoming bytes go through onHandleDataListener to
 * mNoticeHandler on the main looper and then to DataNoticeManager, while the
 * writeUDPCmd/writeTCPCmd overloads route outgoing commands, taking USB first when it is
 * connected. onExitApp tears every link down in order and then posts KILL_PROCESS.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.manager.DataNoticeManager;
import com.valdelix.baselibrary.connect.manager.DeviceInfoManager;
import com.valdelix.baselibrary.connect.manager.HeartbeatManager;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.connect.manager.UsbDeviceManager;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.connect.usb.MsgUsbConnection;
import com.valdelix.baselibrary.connect.usb.UsbWriteCommands;
import com.valdelix.baselibrary.connect.wifi.MsgTcpConnection;
import com.valdelix.baselibrary.connect.wifi.MsgUdpConnection;
import com.valdelix.baselibrary.connect.wifi.MsgUdpReceiveConnection;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.listeners.ActivityLifecycleListener;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnDeviceConnectionListener;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.listeners.OnNewDeviceListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.log.LogSaveType;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.NotifyEvent;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.CrashHandler;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.sdk.VNDK;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the framework has run
     * Application.onCreate.
     */
    private static BaseApplication mInstance;
    /**
     * Phone's Wi-Fi IPv4 address as the int WifiInfo reports; passed to the UDP link and the video
     * stream, and set to 0 by closeWifiConnection.
     */
    public int localIpAddress;
    /**
     * Device address resolved from the DHCP gateway in onWifiConnection; writeUDPCmd(int, byte[])
     * sends to it, and closeWifiConnection sets it back to null.
     */
    public InetAddress hostAddress;
    /**
     * Dotted gateway address used for the TCP link and the video stream; closeWifiConnection
     * clears it.
     */
    public static String hostIp;
    public static final int DEV_UDP_PORT = 8080;
    public static final int DEV_UDP_PORT_8088 = 8088;
    public static final int DEV_TCP_PORT = 8888;
    public static final int DEV_UDP_PORT_8081 = 8081;
    /**
     * Has the same value as DEV_TCP_PORT, so the stream and command TCP sockets target one port on
     * the device.
     */
    public static final int STREAM_PORT = 8888;
    /**
     * Message codes for mNoticeHandler; a RECEIVE_DATA_USB message carries the command in arg1 and
     * the payload in obj.
     */
    public static final int RECEIVE_DATA_TCP = 101;
    public static final int RECEIVE_DATA_UDP = 102;
    public static final int RECEIVE_DATA_USB = 103;
    /**
     * Optional sink for numeric event codes; every call site checks it for null first, so leaving
     * it unset only silences those events.
     */
    public AnalysisListener analysisListener;
    protected String mLogFileName;
    /**
     * Created on the first device connection and released when the active transport drops or the
     * app exits; hasDevice, isUsbConnection and isWifiConnection all report false while it is
     * null.
     */
    private DeviceInfoManager mDeviceInfoManager;
    /**
     * Single-thread scheduler running deviceTypeTask; null or shut down means no polling is
     * active.
     */
    private ScheduledExecutorService mDeviceTypeService;

    //UDP
    private MsgUdpConnection mMsgUdpConnection;
    /**
     * Second UDP link, created and closed together with mMsgUdpConnection and sharing the same
     * data listener.
     */
    private MsgUdpReceiveConnection mMsgUdpReceiveConnection;
    //TCP
    private MsgTcpConnection mMsgTcpConnection;
    //usb
    private MsgUsbConnection mMsgUsbConnection;


    public static BaseApplication getInstance() {
        return mInstance;
    }


    @Override
    public void onCreate() {
        // The singleton is set before anything else so that code reached from the init steps below
        // can already call getInstance.
        super.onCreate();
        mInstance = this;
        AppUtils.init(this);

        // installDefaultEventBus throws if a default bus already exists, so this has to run before
        // any EventBus.getDefault() call in the process.
        EventBus.builder().logSubscriberExceptions(false).logNoSubscriberMessages(false).installDefaultEventBus();

        // The log file is opened first so the lifecycle and connection setup that follow can write
        // to it; connection listeners are registered last.
        initLogcatFile();
        initActivityLifecycle();
        initConnection();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Android AppLifecycle
    ///////////////////////////////////////////////////////////////////////////
    private ActivityLifecycleListener mActivityLifecycleListener;
    /**
     * Lifecycle message codes; ActivityLifecycleListener receives mNoticeHandler so these reach
     * the switch in its callback.
     */
    public static final int EXIT_APP = 110;
    public static final int KILL_PROCESS = 111;
    public static final int ENTER_BACKSTAGE = 112;
    public static final int ENTER_FOREGROUND = 113;
    private void initActivityLifecycle() {
        // The crash handler is installed only when ConfigureInfo.CAUGHT_EXCEPTION is on; otherwise
        // the platform default handler stays in place.
        if (ConfigureInfo.CAUGHT_EXCEPTION)
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        mActivityLifecycleListener = new ActivityLifecycleListener(mNoticeHandler);
        registerActivityLifecycleCallbacks(mActivityLifecycleListener);

        // From API 24 this installs a VM policy built with no detections, which replaces any VM
        // policy set earlier, including checks such as file URI exposure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // log
    ///////////////////////////////////////////////////////////////////////////
    protected void initLogcatFile() {
        // Any failure in here is only printed, so the app keeps starting even if the log file
        // cannot be set up.
        try {
            // With IS_ORDER_NAME the name comes from the subclass hook onGetLogFileName; otherwise
            // it is built from the current time.
            if (ConfigureInfo.IS_ORDER_NAME) {
                mLogFileName = onGetLogFileName();
            } else {
                SimpleDateFormat formatter = null;
                // The SECOND pattern yields a new name for every launch second, while the day-only
                // pattern gives every launch on the same day the same name.
                if (ConfigureInfo.LOG_SAVE_TYPE == LogSaveType.SECOND)
                    formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);//设置日期格式
                else
                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);//设置日期格式
                mLogFileName = formatter.format(new Date(System.currentTimeMillis()));
            }
            LogManager.getInstance().init(mLogFileName);

            // Banner marking the launch, with the full date in the default locale, so separate
            // runs can be told apart in the log.
            String lunchTips = "\n\n" + "----------------------open app------" +
                    DateFormat.getDateInstance(DateFormat.FULL).format(new Date()) +
                    "-----";
            LogManager.getInstance().addLog(false, lunchTips);

            // getSdkInfo also writes the same line to logcat, so it shows up in both outputs.
            LogManager.getInstance().addLog(getSdkInfo());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Builds one line with the app name and version, SDK version and build date, native library
     * version, manufacturer (upper-cased), model and API level.
     */
    protected String getSdkInfo() {
        String SDKInfo = String.format("APP:%s AppVer:%s SdkVer:%s SdkDate:%s NDK:%s deviceInfo:%s %s %s"
                , getAppName(), AppUtils.getVersionName(), ConfigureInfo.VERSION_NAME, ConfigureInfo.BUILD_DATE
                , VNDK.getVersion(), Build.MANUFACTURER.toUpperCase(Locale.ROOT), Build.MODEL, Build.VERSION.SDK_INT);
        LogUtils.d(SDKInfo);
        return SDKInfo;
    }


    /**
     * Empty until initMainSaveFilePath runs; once set it ends with "/" so callers can append a
     * file name directly.
     */
    public static String SAVE_PATH = "";

    /**
     * parent Dir
     */
    public void initMainSaveFilePath() {
        // The folder is DCIM/<app name> on shared storage; mkdir creates only that last level, and
        // its result is not checked.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        String mainSaveFilePath = getAppName();
        File mainSaveFile = new File(path, mainSaveFilePath);
        if (!mainSaveFile.exists()) {
            mainSaveFile.mkdir();
        }
        SAVE_PATH = mainSaveFile.getAbsolutePath() + "/";
        LogManager.getInstance().addLog("根目录：" + SAVE_PATH);
    }

    ///////////////////////////////////////////////////////////////////////////
    // connection
    ///////////////////////////////////////////////////////////////////////////
    private void initConnection() {
        // Both managers report through the same onDeviceConnectionListener, so USB and Wi-Fi
        // arrivals and losses meet in one place.
        NetworkManager.getInstance().requestNetwork(onDeviceConnectionListener);
        UsbDeviceManager.getInstance().requestUsbAccessory(onDeviceConnectionListener);
        //heartbeat
        HeartbeatManager.getInstance().setOnHeartbeatListener(onHeartbeatListener);
    }

    /**
     * Opens the USB link only if none exists, so a repeated USB event does not create a second
     * connection; the link also receives mNoticeHandler.
     */
    private void onUsbConnection(){
        try {
            if (mMsgUsbConnection == null) {
                mMsgUsbConnection = new MsgUsbConnection(onHandleDataListener, mNoticeHandler);
                mMsgUsbConnection.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Nulling the field lets the next onUsbConnection build a fresh link.
     */
    private void closeUsbConnection(){
        try {
            if (mMsgUsbConnection != null) {
                mMsgUsbConnection.disconnect();
                mMsgUsbConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the current Wi-Fi state, opens both UDP links, and prepares a TCP link that is only
     * connected later, in onNewDevice.
     */
    private void onWifiConnection() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo info = wifiManager.getDhcpInfo();
            // The device is addressed at the DHCP gateway of the current Wi-Fi, converted from
            // DhcpInfo's int form to a dotted string.
            hostIp = ObjectUtils.intToIp(info.gateway);
            hostAddress = InetAddress.getByName(hostIp);
            localIpAddress = wifiInfo.getIpAddress();

            // Each UDP link is created only when absent, so a repeated Wi-Fi event reuses the
            // existing ones.
            if (mMsgUdpConnection == null) {
                mMsgUdpConnection = new MsgUdpConnection(onHandleDataListener);
                mMsgUdpConnection.setLocalIpAddress(localIpAddress);
                mMsgUdpConnection.connect();
            }

            if( mMsgUdpReceiveConnection==null){
                mMsgUdpReceiveConnection = new MsgUdpReceiveConnection(onHandleDataListener);
                mMsgUdpReceiveConnection.connect();
            }

            // Only constructed here; the socket is opened by onNewDevice once the device type is
            // known and isDisconnected() is true.
            mMsgTcpConnection = new MsgTcpConnection(onHandleDataListener, hostIp, DEV_TCP_PORT);

            // Event code 2015 follows a Wi-Fi setup that reached this point without an exception.
            if (analysisListener != null) {
                analysisListener.data(2015, null);
            }

            LogUtils.i("wifi info:", localIpAddress, hostIp, wifiInfo.toString());
            LogManager.getInstance().addLog("wifi info:" + wifiInfo + "\nDhcpInfo:" + info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the address fields and closes and nulls every Wi-Fi link, so the next
     * onWifiConnection builds them from scratch; event code 2016 follows.
     */
    private void closeWifiConnection() {
        try {
            hostIp = "";
            hostAddress = null;
            localIpAddress = 0;
            if (mMsgUdpConnection != null) {
                mMsgUdpConnection.disconnect();
                mMsgUdpConnection = null;
            }
            if(mMsgUdpReceiveConnection!=null){
                mMsgUdpReceiveConnection.disconnect();
                mMsgUdpReceiveConnection = null;
            }


            if (mMsgTcpConnection != null) {
                mMsgTcpConnection.disconnect();
                mMsgTcpConnection = null;
            }


            if (analysisListener != null) {
                analysisListener.data(2016, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the scheduler thread and sends the device-type query only while no device has been
     * identified, so ticks after identification send nothing.
     */
    private final Runnable deviceTypeTask = () -> {
        Thread.currentThread().setName("deviceTypeTask");
        if (!hasDevice()) {
            LogManager.getInstance().addDisplayLog("发送获取设备信息命令");
            WifiCommandHelper.getDevType();
        }
    };

    /**
     * frequency is the delay in milliseconds between runs, and the first run comes 10 ms after the
     * start. A running scheduler is left as it is: if the 500 ms poll from a connection is active
     * and onCommunicationLost asks for 1000, polling stays at 500.
     */
    private void startDeviceTypeTask(int frequency) {
        if (mDeviceTypeService == null || mDeviceTypeService.isShutdown()) {
            LogManager.getInstance().addDisplayLog("开启获取板信息线程");
            mDeviceTypeService = Executors.newSingleThreadScheduledExecutor();
            mDeviceTypeService.scheduleWithFixedDelay(deviceTypeTask, 10, frequency, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdown stops new runs but lets a run in progress finish; nulling the field lets
     * startDeviceTypeTask create a new executor later.
     */
    private void stopDeviceTypeTask() {
        if (mDeviceTypeService != null) {
            LogManager.getInstance().addDisplayLog("关闭获取板信息线程");
            mDeviceTypeService.shutdown();
            mDeviceTypeService = null;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // listener
    ///////////////////////////////////////////////////////////////////////////


    private final OnDeviceConnectionListener onDeviceConnectionListener = new OnDeviceConnectionListener() {
        // Opens the transport that just appeared unless a device is already identified. For
        // example, Wi-Fi appearing while a USB device is active is only logged. Otherwise the
        // heartbeat and a 500 ms device-type poll start, and DEVICE_CONNECTED is posted with event
        // code 2014.
        @Override
        public void onDeviceConnection(ExternalDevType externalDevType) {
            if (hasDevice()) {
                LogManager.getInstance().addDisplayLog("device connection 已有设备正通信中："+externalDevType);
            } else {
                LogManager.getInstance().addDisplayLog("device connection："+externalDevType);
                if (externalDevType == ExternalDevType.USB)
                    onUsbConnection();
                else if (externalDevType == ExternalDevType.WIFI)
                    onWifiConnection();

                // An existing manager is kept, so state recorded from an earlier transport
                // survives until a disconnection clears it.
                if (mDeviceInfoManager == null) {
                    mDeviceInfoManager = new DeviceInfoManager();
                }
                HeartbeatManager.getInstance().connecting();
                startDeviceTypeTask(500);

                // notify
                EventBus.getDefault().post(NotifyEvent.DEVICE_CONNECTED);
                if (analysisListener != null)
                    analysisListener.data(2014, null);

            }
        }

        // The lost transport's links are always closed first, whether or not it was the active
        // one; errors anywhere in the handler are printed and swallowed.
        @Override
        public void onDeviceDisconnection(ExternalDevType externalDevType) {
            try {
                LogManager.getInstance().addDisplayLog("device disconnection："+externalDevType+" "+(mDeviceInfoManager == null ? null : mDeviceInfoManager.getExternalDevType()));
                if (externalDevType == ExternalDevType.USB)
                    closeUsbConnection();
                else if (externalDevType == ExternalDevType.WIFI)
                    closeWifiConnection();
                // Shared state is reset only when the lost transport is the one DeviceInfoManager
                // recorded from incoming data. Losing an idle transport closes its sockets but
                // leaves the active device, heartbeat and PlayInfo untouched. With no manager left
                // (an earlier reset or app exit cleared it) there is nothing more to reset.
                if (mDeviceInfoManager != null && externalDevType == mDeviceInfoManager.getExternalDevType()) {
                    PlayInfo.initConfigure();
                    stopDeviceTypeTask();
                    if (mDeviceInfoManager != null) {

                        mDeviceInfoManager = null;
                    }
                    HeartbeatManager.getInstance().disconnect();
                    // notify
                    EventBus.getDefault().post(NotifyEvent.DEVICE_DISCONNECTED);
                    if (analysisListener != null)
                        analysisListener.data(2013, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by every transport with raw bytes. It records the delivering transport, which
     * onDeviceDisconnection later compares against, counts each packet as a heartbeat, and posts
     * TCP or UDP payloads to mNoticeHandler so they are handled on the main looper.
     */
    private final OnHandleDataListener onHandleDataListener = new OnHandleDataListener() {
        @Override
        public void onHandleData(ConnectionType connectionType, ExternalDevType externalDevType, byte[] datas) {
            try {
                if (mDeviceInfoManager != null)
                    mDeviceInfoManager.setExternalDevType(externalDevType);
                HeartbeatManager.getInstance().heartbeat();
                // Data with any other ConnectionType is not posted here; the USB link receives
                // mNoticeHandler at construction.
                if (connectionType == ConnectionType.TCP)
                    mNoticeHandler.sendMessage(mNoticeHandler.obtainMessage(RECEIVE_DATA_TCP, datas));
                else if (connectionType == ConnectionType.UDP)
                    mNoticeHandler.sendMessage(mNoticeHandler.obtainMessage(RECEIVE_DATA_UDP, datas));
            } catch (Exception e) {
                // Exceptions are logged and not rethrown, so they never reach the transport that
                // delivered the bytes.
                LogUtils.e("onHandleData : " + e.getMessage());
                LogManager.getInstance().addExceptionLog(e);
            }
        }
    };

    /**
     * Passed to DeviceInfoManager.processDeviceType, which calls back once a device type is
     * recognised in UDP data.
     */
    private final OnNewDeviceListener onDeviceTypeListener = new OnNewDeviceListener() {
        @Override
        public void onNewDevice(ExternalDevType externalDevType) {
            LogManager.getInstance().addDisplayLog("有新设备，设备类型= "+externalDevType);
            if (externalDevType == ExternalDevType.WIFI) {
                LogManager.getInstance().addDisplayLog("有新设备 MsgTcpConnection : "+(mMsgTcpConnection == null ? null : "isDisconnected = "+mMsgTcpConnection.isDisconnected()+" ConnectionStatus = "+mMsgTcpConnection.getConnectionStatus()));
                // The command TCP link is opened only now, after the device has answered, and only
                // if it is currently disconnected.
                if (mMsgTcpConnection != null && mMsgTcpConnection.isDisconnected())
                    mMsgTcpConnection.connect();
                StreamVideoManager.getInstance().generateConnection(hostIp, STREAM_PORT, localIpAddress);
                EventBus.getDefault().post(NotifyEvent.NEW_DEVICE_TYPE_WIFI);
            } else if (externalDevType == ExternalDevType.USB) {
                // USB takes precedence: an open Wi-Fi UDP link means both transports are live, so
                // every Wi-Fi link is closed.
                if (mMsgUdpConnection != null && mMsgUdpConnection.isConnected()) {
                    LogManager.getInstance().addDisplayLog("关闭Wi-Fi的通信，优先USB");
                    closeWifiConnection();
                }
                StreamVideoManager.getInstance().setMsgUsbConnection(mMsgUsbConnection);
                EventBus.getDefault().post(NotifyEvent.NEW_DEVICE_TYPE_USB);
            }
            EventBus.getDefault().post(NotifyEvent.HAS_NEW_DEVICE_CONNECT);
            // Polling stops once the type is known, and the subclass hook initDeviceConfig runs
            // last, after the notify events.
            stopDeviceTypeTask();
            initDeviceConfig(externalDevType);
        }

        // Only the Wi-Fi UDP link has a heartbeat to start; with no UDP link this does nothing.
        @Override
        public void onStartHeartbeat() {
            if (mMsgUdpConnection != null)
                mMsgUdpConnection.startHeartbeat();
        }


    };

    private final OnHeartbeatListener onHeartbeatListener = new OnHeartbeatListener() {
        @Override
        public void onCommunicationSuccess() {
            if (analysisListener != null)
                analysisListener.data(2029, null);
        }

        // Losing communication triggers PlayInfo.initConfigure and restarts device-type polling at
        // 1000 ms, so the device can be identified again when it answers; event code 2030 follows.
        @Override
        public void onCommunicationLost() {
            PlayInfo.initConfigure();
            startDeviceTypeTask(1000);
            if (analysisListener != null)
                analysisListener.data(2030, null);
        }

        @Override
        public void onCommunicationRestore() {
            if (analysisListener != null)
                analysisListener.data(2031, null);
        }
    };


    /**
     * The Handler is created while the Application object is constructed, on the main thread, so
     * every message, including transport data, is handled on the main looper. Returning false
     * passes the message on to Handler.handleMessage, which this Handler does not override.
     */
    private final Handler mNoticeHandler = new Handler(message -> {
        switch (message.what) {
            case EXIT_APP:
                onExitApp();
                break;
            case KILL_PROCESS:
                onKillProcess();
                break;
            case ENTER_BACKSTAGE:
                onEnterBackstage();
                break;
            case ENTER_FOREGROUND:
                onEnterForeground();
                break;
            case RECEIVE_DATA_TCP:
                onTcpReceiveData((byte[]) message.obj);
                break;
            case RECEIVE_DATA_UDP:
                onUdpReceiveData((byte[]) message.obj);
                break;
            case RECEIVE_DATA_USB:
                onUsbReceiveData((byte[]) message.obj, message.arg1);
                break;
        }

        return false;
    });


    /**
     * Device type and device info are parsed only from UDP data, and only while a
     * DeviceInfoManager exists; notifications are forwarded in every case.
     */
    public void onUdpReceiveData(byte[] data) {
        if (mDeviceInfoManager != null) {
            mDeviceInfoManager.processDeviceType(data, onDeviceTypeListener);
            mDeviceInfoManager.processDeviceInfo(data);
        }

        DataNoticeManager.getInstance().processUdpNotification(data, analysisListener);

    }

    /**
     * TCP data feeds only the notification path, never device-type detection.
     */
    public void onTcpReceiveData(byte[] data) {

        DataNoticeManager.getInstance().processTcpNotification(data, analysisListener);

    }


    /**
     * cmd arrives in message.arg1 from RECEIVE_DATA_USB messages; parsing errors are logged
     * instead of escaping to the handler.
     */
    public void onUsbReceiveData(byte[] data, int cmd) {
        try {
            DataNoticeManager.getInstance().processUsbNotification(data, cmd, analysisListener);
        }catch (Exception e){
            LogUtils.e("onUsbReceiveData Exception : "+e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Drops the data silently unless the USB link exists and reports itself connected.
     */
    public void sendUsbMessage(byte[] data) {
        try {
            if (mMsgUsbConnection != null && mMsgUsbConnection.isConnected())
                mMsgUsbConnection.sendMessageQueue(data);
        }catch (Exception e){
            LogUtils.e("sendUsbMessage Exception: "+e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }


    /**
     * USB is preferred; over Wi-Fi, WifiCommandHelper.checkFF3519 decides whether the command goes
     * to port 8088 or to the default 8080.
     */
    public void writeUDPCmd(byte[] arry) {
        try {
            if (mMsgUsbConnection != null && mMsgUsbConnection.isConnected())
                UsbWriteCommands.writeUDPCmd(arry);
            else {
               if (WifiCommandHelper.checkFF3519(arry))
                    writeUDPCmd(DEV_UDP_PORT_8088, arry);
                else
                    writeUDPCmd(DEV_UDP_PORT, arry);
            }
        }catch (Exception e){
            LogUtils.e("writeUDPCmd Exception: "+e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }


    /**
     * Sends to the gateway address captured by onWifiConnection.
     */
    public void writeUDPCmd(int udpPort, byte[] arryData) {
        writeUDPCmd(hostAddress, udpPort, arryData);
    }

    /**
     * InetAddress.getByName may do a name lookup for a non-literal host; if the host cannot be
     * resolved the error is logged and nothing is sent.
     */
    public void writeUDPCmd(String hostAddress, int udpPort, byte[] arryData) {
        try {
            InetAddress address = InetAddress.getByName(hostAddress);
            writeUDPCmd(address, udpPort, arryData);
        }catch (UnknownHostException e) {
            LogUtils.e("writeUDPCmd hostAddress Exception: "+e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Sends only while the UDP command link is connected; otherwise the data is dropped without a
     * log entry.
     */
    private void writeUDPCmd(InetAddress hostAddress, int udpPort, byte[] arryData){
        try {
            if (mMsgUdpConnection != null && mMsgUdpConnection.isConnected())
                mMsgUdpConnection.sendMessage(arryData, hostAddress, udpPort);
        }catch (Exception e){
            LogUtils.e("writeUDPCmd 3 Exception: "+e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Routing order is fixed: devices for which PlayInfo.isHisi() is true take the UDP path (which
     * itself prefers USB), then a connected USB link, then a connected TCP queue; if none applies
     * the command is dropped.
     */
    public void writeTCPCmd(byte[] arry) {
        try {
            if (PlayInfo.isHisi()) {
                writeUDPCmd(arry);
            } else if (mMsgUsbConnection != null && mMsgUsbConnection.isConnected()) {
                UsbWriteCommands.writeTCPCmd(arry);
            } else if (mMsgTcpConnection != null && mMsgTcpConnection.isConnected()) {
                mMsgTcpConnection.sendMessageQueue(arry);
            }
        }catch (Exception e){
            LogUtils.e("writeTCPCmd Exception: "+e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // self notice public interface
    ///////////////////////////////////////////////////////////////////////////
    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Android AppLifecycle activity
    ///////////////////////////////////////////////////////////////////////////
    protected void onEnterForeground() {
        // Subclass hook for the foreground transition posted through mNoticeHandler; the base
        // version only logs.
        LogUtils.d("进入前台");
        LogManager.getInstance().addLog("----------------------进入前台----------------------");
    }


    protected void onEnterBackstage() {
        LogUtils.d("进入后台");
        LogManager.getInstance().addLog("----------------------进入后台----------------------");
    }


    /**
     * Links are closed before the network and USB callbacks are unregistered, and the log is
     * closed last. KILL_PROCESS is then sent 200 ms later, and removing any pending one first
     * means a repeated exit still kills the process only once.
     */
    protected void onExitApp() {
        try {
            closeWifiConnection();
            closeUsbConnection();
            stopDeviceTypeTask();
            if (mDeviceInfoManager != null) {
                mDeviceInfoManager.closeTask();
                mDeviceInfoManager = null;
            }
            NetworkManager.getInstance().unregisterNetwork();
            UsbDeviceManager.getInstance().unregisterUsbAccessory();
            if (mActivityLifecycleListener != null) {
                mActivityLifecycleListener.finishActivities();
            }
            LogManager.getInstance().addLog("----------------------exit app----------------------");
            LogManager.getInstance().close();
            LogUtils.d("退出APP");
            mNoticeHandler.removeMessages(KILL_PROCESS);
            mNoticeHandler.sendEmptyMessageDelayed(KILL_PROCESS, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the process with status 0 on the main looper.
     */
    private void onKillProcess() {
        LogUtils.d("杀死应用进程");
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    ///////////////////////////////////////////////////////////////////////////
    // common interface
    ///////////////////////////////////////////////////////////////////////////
    public String getAppName() {
        // TextUtils.isEmpty covers both null and empty, and either one falls back to the subclass
        // hook onGetAppName.
        String appName = AppUtils.getAppName();
        if (TextUtils.isEmpty(appName))
            appName = onGetAppName();
        return appName;
    }


    protected String onGetAppName() {
        return "";
    }


    /**
     * Subclasses supply the log file name used when ConfigureInfo.IS_ORDER_NAME is set.
     */
    protected String onGetLogFileName() {
        return "";
    }


    /**
     * Context.getExternalCacheDir returns null when shared storage is unavailable, so callers get
     * null in that case.
     */
    public File onGetLogFolder() {
        return getInstance().getExternalCacheDir();
    }


    public boolean hasDevice() {
        if (mDeviceInfoManager == null)
            return false;
        return mDeviceInfoManager.hasDevice();
    }


    /**
     * Asks UsbDeviceManager directly, so it can be true before any DeviceInfoManager exists.
     */
    public boolean hasUsbDevice() {
        return UsbDeviceManager.getInstance().hasDevice();
    }


    /**
     * False while no DeviceInfoManager exists; otherwise the manager decides from the transport it
     * recorded.
     */
    public boolean isUsbConnection() {
        if (mDeviceInfoManager == null)
            return false;
        return mDeviceInfoManager.isUsbConnection();
    }


    public boolean isWifiConnection() {
        if (mDeviceInfoManager == null)
            return false;
        return mDeviceInfoManager.isWifiConnection();
    }


    /**
     * Default hooks for subclasses; the base class returns 0 or false and never calls them itself.
     */
    public int onGetVideoOrder() {
        return 0;
    }


    public int onGetPhotoOrder() {
        return 0;
    }


    public boolean setDecodeType() {
        return false;
    }


    /**
     * Sets the frame cache from the current device; the first matching branch wins, so specific
     * device types are tested before the broader isHisi/isGK checks. The interval is one million
     * divided by the frame rate; at 25 fps that gives 40000, the same value UDP_2K uses. A
     * frameRate of 0 makes the division throw ArithmeticException, and a device matching no branch
     * keeps the previous values.
     */
    public void setCacheFrameInfo() {
        if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2_7K
                || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2K) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 40000;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI2K) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 33333;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 33333;
            FrameCacheManager.CACHE_FRAME_SIZE = 5;
        } else if (PlayInfo.isHisi()) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 5;
        } else if (PlayInfo.isGK()) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        } else if (PlayInfo.bandId == PlayInfo.Band._8822CS_58G_202.getId()) {
            FrameCacheManager.FRAME_INTERVAL_TIME = 1000000 / PlayInfo.frameRate;
            FrameCacheManager.CACHE_FRAME_SIZE = 2;
        }
        LogUtils.d("设置缓存参数", PlayInfo.chipMaker, PlayInfo.deviceId, PlayInfo.deviceType, FrameCacheManager.FRAME_INTERVAL_TIME, FrameCacheManager.CACHE_FRAME_SIZE);
        LogManager.getInstance().addDisplayLog("设置缓存参数: " + PlayInfo.frameRate);

    }


    /**
     * Empty hook; subclasses override it to react to a record resolution value.
     */
    public void onRecordResolution(int recordResolution) {
    }

    /**
     * Called from onNewDevice after polling has stopped, with the transport that identified the
     * device; the base version does nothing.
     */
    protected void initDeviceConfig(ExternalDevType externalDevType) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // frag config
    ///////////////////////////////////////////////////////////////////////////
    public static int fixedFrequencyStatus = -1;
    /**
     * Both status fields start at -1 and are not written anywhere in this class.
     */
    public static int relayConnectStatus = -1;

    ///////////////////////////////////////////////////////////////////////////
    // 暂时标签
    ///////////////////////////////////////////////////////////////////////////
    /**
     * TF卡剩余空间
     */
    @Deprecated
    public static long TF_CARD_REMAIN_SPACE = 0L;
    /**
     * TF卡总容量
     */
    @Deprecated
    public static long TF_CARD_TOTAL_SPACE = 0L;


}
