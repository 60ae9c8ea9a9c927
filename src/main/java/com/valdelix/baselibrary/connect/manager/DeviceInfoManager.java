/*
 * Identifies a connected camera from its first reply and parses its later replies, storing every
 * result in the static PlayInfo fields shared with the rest of the program. processDeviceType
 * classifies the first reply by its leading bytes or hex text and fills in device type, transport,
 * stream format and frame rate. It then notifies the listener and starts two single-thread
 * schedulers: one requests still-missing device info every 500 ms, the other sends the system time
 * every 300 ms. processDeviceInfo handles the replies to those requests, each run counts toward a
 * fixed limit (10 and 20), and the time task also stops early when a time acknowledgement arrives.
 * closeTask stops both.
 */
package com.valdelix.baselibrary.connect.manager;

import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.hisi.HisiReceiveDataHandle;
import com.valdelix.baselibrary.hisi.SendDataManager;
import com.valdelix.baselibrary.listeners.OnNewDeviceListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds only the connection kind and the two polling schedulers with their run counters; all
 * parsed device state is written to static PlayInfo fields, so it is shared rather than owned by
 * an instance.
 */
public class DeviceInfoManager {

    //设备信息计数器（获取成功，会释放）
    private int mDevInfoCounter = 0;
    //设备时间计数器（获取成功，会释放）
    private int mDevTimeCounter = 0;
    //设备信息定时线程
    private ScheduledExecutorService mDeviceInfoService;
    //设备时间定时线程
    private ScheduledExecutorService mDeviceTimeService;
    //当前电话的连接方式
    private ExternalDevType mExternalDevType = ExternalDevType.WIFI;

    /**
     * 是否有新的设备连接
     */
    public boolean hasDevice() {
        // Either condition is enough, so a reply that yields only a nonzero deviceId with the type
        // still NONE still counts as a device.
        if (PlayInfo.deviceType != PlayInfo.DeviceType.NONE || PlayInfo.deviceId != 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取设备的连接类型
     */
    public ExternalDevType getExternalDevType() {
        return mExternalDevType;
    }

    /**
     * 是否是usb 连接
     */
    public boolean isUsbConnection() {
        return getExternalDevType() == ExternalDevType.USB;
    }

    /**
     * 是否是wifi 连接
     */
    public boolean isWifiConnection() {
        return getExternalDevType() == ExternalDevType.WIFI;
    }

    /**
     * 设置设备的连接类型：WIFI,USB
     */
    public void setExternalDevType(ExternalDevType extType) {
        // The value set here is what processDeviceType later passes to onNewDevice; it stays WIFI
        // until changed.
        mExternalDevType = extType;
    }


    /**
     * 处理设备类型
     */
    public void processDeviceType(byte[] buffer, OnNewDeviceListener newDeviceListener) {
        try {
            // Only the first identifying reply is processed: once a type or id is set, later
            // replies return here without resetting PlayInfo or starting duplicate schedulers.
            if (PlayInfo.deviceType != PlayInfo.DeviceType.NONE || PlayInfo.deviceId != 0) {
                return;
            }
            String bufferStr = ObjectUtils.bytesToHexString(buffer);
            if (TextUtils.isEmpty(bufferStr)) return;
            // Runs only after the hex form is known to be non-empty and before any branch, so
            // fields that the matched branch does not assign keep whatever initConfigure left.
            PlayInfo.initConfigure();
            //TODO 注意顺序
            if (buffer.length >= 11 && buffer[0] == -86 && buffer[1] == -1) {
                //新的设备类型
                initNewDeviceType(buffer);
                //根据分辨率ID,获取帧的宽高
                initResolution();
                // initNewDeviceType has already set PlayInfo.resolutionId by this point, which is
                // why initResolution is called after it and not before.
                LogManager.getInstance().addLog("新的WiFi版型解析:" + bufferStr);
                LogUtils.i("新的WiFi版型解析:" + bufferStr);
            } else if (bufferStr.startsWith("797576")) {
                //yuv
                PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
                PlayInfo.streamType = PlayInfo.StreamType.YUV;
                PlayInfo.deviceType = PlayInfo.DeviceType.YUV;
                // Only this branch and the RTSP branches set frameRate directly; the JPEG and VGA
                // branches keep the rate initConfigure left.
                PlayInfo.frameRate = 25;
            } else if (bufferStr.startsWith("4d4a564741") || bufferStr.startsWith("5653564741")) {
                //mjpeg或jpeg jpg
                if (bufferStr.startsWith("4d4a564741")) {
                    // The two prefixes differ only in device type; both are JPEG over RTSP.
                    PlayInfo.deviceType = PlayInfo.DeviceType.MJ_VGA;
                } else {
                    PlayInfo.deviceType = PlayInfo.DeviceType.VS_VGA;
                }
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
                // firmwareVer gets a fixed text for these types, so later contains("4.7.3") checks
                // on it cannot match.
                PlayInfo.firmwareVer = "not support";
            } else if (bufferStr.startsWith("56474132")) {
                //VGA2
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA2;
                // VGA2 must be tested before the shorter VGA prefix below, because this string
                // begins with that one.
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
            } else if (bufferStr.startsWith("38373245545f3332305f333230")) {
                //VGA2_872ET_320_320
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA2_872ET_320_320;
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
            } else if (bufferStr.startsWith("38373241545f3634305f363430")) {
                //VGA2_872AT_640_640
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA2_872AT_640_640;
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                PlayInfo.streamType = PlayInfo.StreamType.JPEG;
            } else if (bufferStr.startsWith("564741")) {
                //VGA
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                // This prefix is also the start of "56474132", so the VGA2 branch above must stay
                // first; if the order were swapped, a VGA2 reply would be taken as VGA with stream
                // H264_VGA over UDP.
                PlayInfo.streamType = PlayInfo.StreamType.H264_VGA;
                PlayInfo.deviceType = PlayInfo.DeviceType.VGA;
            } else if (checkOldDeviceType(bufferStr)) {
                //hz或u3d或i
                initOldDeviceType(bufferStr);
                //tcp h264
                PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
                // initOldDeviceType sets only type, frame rate and sometimes subCameraType, so
                // transport and stream are set here for every old type: TCP and H264.
                PlayInfo.streamType = PlayInfo.StreamType.H264;
            } else if (bufferStr.startsWith("5254535037323050")
                    || bufferStr.equals("3732305000")) {
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
                PlayInfo.streamType = PlayInfo.StreamType.H264;
                PlayInfo.frameRate = 25;
                // The exact five-byte reply maps to _720P; any other text with the longer prefix
                // maps to RTSP_720. Both use H264 over RTSP at 25 fps.
                if (bufferStr.equals("3732305000")) {
                    PlayInfo.deviceType = PlayInfo.DeviceType._720P;
                } else {
                    PlayInfo.deviceType = PlayInfo.DeviceType.RTSP_720;
                }
            } else if (bufferStr.startsWith("525453503130383050")) {
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
                PlayInfo.streamType = PlayInfo.StreamType.H264;
                PlayInfo.deviceType = PlayInfo.DeviceType.RTSP_1080;
                PlayInfo.frameRate = 25;
            }
            // If no branch matched, type stays NONE and id stays 0, so nothing is notified or
            // started and the next reply gets another try because the early return above does not
            // fire.
            if (PlayInfo.deviceType != PlayInfo.DeviceType.NONE || PlayInfo.deviceId != 0) {
                LogUtils.d("已获取到设备信息", PlayInfo.deviceId, PlayInfo.deviceType);
                //通知主界面
                newDeviceListener.onNewDevice(mExternalDevType);
                //开启心跳包
                if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
                    // A heartbeat is started only when the stream is JPEG, which covers the MJ/VS
                    // VGA and VGA2 branches and new-format chips switched to JPEG.
                    newDeviceListener.onStartHeartbeat();
                }
                // Started only when not already running; the counter reset gives a full run count.
                // The first run is at 10 ms, then every 500 ms, so 10 runs end near 10 + 9 × 500 =
                // 4510 ms.
                if (mDeviceInfoService == null || mDeviceInfoService.isShutdown()) {
                    mDevInfoCounter = 0;
                    //开启定时线程-设备信息
                    mDeviceInfoService = Executors.newSingleThreadScheduledExecutor();
                    mDeviceInfoService.scheduleAtFixedRate(deviceInfoTask, 10, 500, TimeUnit.MILLISECONDS);
                }
                // Same pattern for the time task: 20 runs at 300 ms end near 10 + 19 × 300 = 5710
                // ms, unless a time acknowledgement in processDeviceInfo closes it sooner.
                if (mDeviceTimeService == null || mDeviceTimeService.isShutdown()) {
                    mDevTimeCounter = 0;
                    //开启定时线程-设备时间
                    mDeviceTimeService = Executors.newSingleThreadScheduledExecutor();
                    mDeviceTimeService.scheduleAtFixedRate(deviceTimeTask, 10, 300, TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed; PlayInfo fields already assigned before it
            // keep their values.
            LogUtils.e("processDeviceType Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * 设置设备时间
     */
    public synchronized void sendDeviceTime() {
        // Starts the time task only if it is not running; calling it while the task runs neither
        // restarts it nor resets its counter. It is synchronized with the close methods on this
        // instance, so a start and a close do not interleave.
        if (mDeviceTimeService == null || mDeviceTimeService.isShutdown()) {
            mDevTimeCounter = 0;
            //开启定时线程-设备时间
            mDeviceTimeService = Executors.newSingleThreadScheduledExecutor();
            mDeviceTimeService.scheduleAtFixedRate(deviceTimeTask, 10, 300, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * 关闭设备信息定时器
     */
    private synchronized void closeDevInfoTask() {
        // Called from inside deviceInfoTask itself; shutdown lets the current run finish without
        // blocking and stops later runs, and nulling the field lets the next start create a fresh
        // executor.
        if (mDeviceInfoService != null) {
            mDevInfoCounter = 0;
            mDeviceInfoService.shutdown();
            mDeviceInfoService = null;
            LogUtils.d("closeDevInfoTask");
        }
    }

    /**
     * 关闭设备时间定时器
     */
    private synchronized void closeDeviceTimeTask() {
        // Reached after the 20th run of deviceTimeTask or when processDeviceInfo sees a time
        // acknowledgement; a second call finds the field null and does nothing.
        if (mDeviceTimeService != null) {
            mDevTimeCounter = 0;
            mDeviceTimeService.shutdown();
            mDeviceTimeService = null;
            LogUtils.d("closeDeviceTimeTask");
        }
    }

    /**
     * 关闭所有定时器
     */
    public void closeTask() {
        // Each close is a no-op when its scheduler is already null, so closeTask can be called at
        // any time.
        closeDeviceTimeTask();
        closeDevInfoTask();
    }


    //设备信息-定时线程任务
    private final Runnable deviceInfoTask = new Runnable() {
        @Override
        public void run() {
            // The name marks this scheduler thread in logs; each run re-sends only the requests
            // whose answers PlayInfo still lacks.
            Thread.currentThread().setName("deviceInfoTask");
            try {
                // firVersion is filled by the version branch of processDeviceInfo; once it is
                // non-empty this request stops.
                if (TextUtils.isEmpty(PlayInfo.firVersion)) {
                    //版本号
                    WifiCommandHelper.getVersion();
                }

                // The follow-code reply maps to a DroneEnum; while it is still no_drone the
                // request is repeated.
                if (PlayInfo.droneEnum == DroneEnum.no_drone) {
                    //跟随码
                    WifiCommandHelper.getWifiCode();
                }

                // A 5G band in initNewDeviceType also requests the country code right away; this
                // retries until the country-code reply fills the field.
                if (TextUtils.isEmpty(PlayInfo.countryCode)) {
                    //国家码
                    WifiCommandHelper.getCountryCode();
                }

                //镜像获取
                WifiCommandHelper.getVideoOrientation();

                // Sensor and record-resolution requests go only to Hisi devices; their answers
                // come back as FF3519 codes 2 and 31 in processDeviceInfo.
                if (PlayInfo.isHisi()) {
                    //获取传感器
                    if (TextUtils.isEmpty(PlayInfo.Sensor)) {
                        HisiCommandHelper.getSensor();
                    }

                    //获取录像分辨率
                    if (PlayInfo.hisiResolutionId == -1) {
                        HisiCommandHelper.getRecordResolution();
                    }
                }

                LogUtils.i("请求设备信息 : " + mDevInfoCounter);
                // The counter counts runs, not replies; the log shows 0 to 9, and after the 10th
                // run the task shuts down its own scheduler even if some values never arrived.
                mDevInfoCounter++;
                if (mDevInfoCounter >= 10) {
                    closeDevInfoTask();
                }
            } catch (Exception e) {
                // Catching here matters because scheduleAtFixedRate suppresses all later runs of a
                // task that throws.
                LogUtils.e("deviceInfoTask : " + e.getMessage());
            }
        }
    };


    //设备时间-定时线程任务
    private final Runnable deviceTimeTask = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setName("deviceTimeTask");
            try {
                //海思设置时间
                if (PlayInfo.isHisi()) {
                    // Hisi devices get their own time command; GK and every other type use the
                    // same UDP time command.
                    HisiCommandHelper.sendSystemTime();
                } //GK设置时间
                else if (PlayInfo.isGK()) {
                    WifiCommandHelper.udpSendTime();
                } //通用设置时间
                else {
                    WifiCommandHelper.udpSendTime();
                }

                LogUtils.i("设置系统时间 : " + mDevTimeCounter);

                mDevTimeCounter++;
                // After the 20th run the task closes its own scheduler, whether or not any
                // acknowledgement arrived.
                if (mDevTimeCounter >= 20) {
                    closeDeviceTimeTask();
                }
            } catch (Exception e) {
                // Caught for the same reason as in deviceInfoTask, so one failed send does not
                // cancel later time sends.
                LogUtils.e("deviceTimeTask : " + e.getMessage());
            }
        }
    };

    /**
     * 处理设备信息
     */
    public void processDeviceInfo(byte[] buffer) {
        // Replies are recognised by their leading bytes and the first matching branch wins, so a
        // new branch must not match an earlier branch's prefix.
        try {
            // Version reply: byte 0 is 86 and byte 2 is 46; the whole buffer becomes firVersion,
            // and setFirmwareVer derives firmwareVer from it.
            if (buffer.length > 3 && buffer[0] == 86 && buffer[2] == 46) {
                //版本
                LogUtils.i("版本号=========", ObjectUtils.bytesToHexString(buffer));
                PlayInfo.firVersion = ObjectUtils.bytesToString(buffer);
                LogUtils.d("版本号", PlayInfo.firVersion);
                PlayInfo.setFirmwareVer();
                LogUtils.i(PlayInfo.string());
                LogManager.getInstance().addLog(PlayInfo.string());

                //版本号为空，退出
                if (TextUtils.isEmpty(PlayInfo.firVersion)) return;

                //UDP_720在v2.1.9前的版本号使用UDP传输
                if ("V2.1.9".compareTo(PlayInfo.firVersion) > 0 && PlayInfo.DeviceType.UDP_720 == PlayInfo.deviceType) {
                    // Plain string ordering: "V2.1.9".compareTo("V2.1.8") is '9' − '8' = 1 > 0, so
                    // a UDP_720 reporting V2.1.8 switches to UDP.
                    PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
                }

                //VGA在v3.0.0及以后的版本号使用TCP传输
                if ("V3.0.0".compareTo(PlayInfo.firVersion) <= 0 && PlayInfo.deviceType == PlayInfo.DeviceType.VGA) {
                    // A result of 0 also counts here, so a VGA reporting exactly V3.0.0 switches
                    // to TCP.
                    PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
                }
            } else if (buffer.length >= 4 && buffer[0] == 99 && buffer[1] == 117 && buffer[2] == 114 && buffer[3] == 32) {
                //国家码
                String countryCadeStr = ObjectUtils.bytesToString(buffer);
                // The prefix text and newlines are stripped; a non-empty result stops the
                // country-code request in deviceInfoTask.
                countryCadeStr = countryCadeStr.replace("cur dist_code=", "");
                countryCadeStr = countryCadeStr.replace("\n", "");
                PlayInfo.countryCode = countryCadeStr;
                LogUtils.d("国家码", PlayInfo.countryCode);
            } else if (buffer.length >= 3 && buffer[0] == 100 && buffer[1] == 114 && buffer[2] == 111) {
                //跟随码
                String codeStr = ObjectUtils.bytesToString(buffer);
                codeStr = codeStr.replace("\n", "");
                // Newlines are removed before mapping so the text matches DroneEnum.valueByString;
                // a result of no_drone keeps the request going.
                PlayInfo.droneEnum = DroneEnum.valueByString(codeStr);
                LogUtils.d("跟随码", PlayInfo.droneEnum);
            } else if (buffer.length >= 8 && buffer[0] == 109 && buffer[1] == 105 && buffer[2] == 114) {
                //镜像翻转，取第8个字节
                PlayInfo.mirror = buffer[7] == 49;
                // Mirror is set only when the eighth byte (index 7) equals 49; any other value
                // clears it.
                LogUtils.d("翻转 1", PlayInfo.mirror);
            } else if (buffer.length >= 3 && buffer[0] == 111 && buffer[1] == 107) {
                //镜像翻转
                if (buffer[2] == 1 || buffer[2] == 49 || (buffer[2] == 30 && buffer[3] == 10)) {
                    // Byte 2 equal to 1 or 49, or 30 followed by 10 in byte 3, clears mirror.
                    PlayInfo.mirror = false;
                } else if (buffer[2] == 2 || buffer[2] == 50 || (buffer[2] == 31 && buffer[3] == 10)) {
                    // Byte 2 equal to 2 or 50, or 31 followed by 10, sets mirror; any other value
                    // leaves mirror as it was.
                    PlayInfo.mirror = true;
                }
                LogUtils.d("翻转 2", PlayInfo.mirror);
            } else if (buffer.length >= 2 && buffer[0] == 11) {
                // Lens reply: byte 0 is 11 and byte 1 carries the lens index.
                PlayInfo.cameraIndex = ObjectUtils.toInt(buffer[1]);
                LogUtils.d("udp切换到镜头 主=0 副=1", PlayInfo.cameraIndex);
                //TODO 目前是根据不同版本分开判断 或根据机型判断（或优化）
                if (PlayInfo.showStream == 240 || PlayInfo.deviceId == 102
                        || (PlayInfo.deviceId == 97 && !PlayInfo.firmwareVer.contains("4.7.3"))) {
                    // For these models the stream follows the lens: lens 0 decodes H264 and any
                    // other index H265, the same rule initNewDeviceType applies at connect time.
                    if (PlayInfo.cameraIndex == 0) {
                        PlayInfo.streamType = PlayInfo.StreamType.H264;
                    } else {
                        PlayInfo.streamType = PlayInfo.StreamType.H265;
                    }
                }

                //subYuv机型：主镜头解码h264，副镜头解码YUV
                if (PlayInfo.cameraIndex == 0 && PlayInfo.isSubYuv()) {
                    // The subYuv check runs after the rule above, so for subYuv models it has the
                    // last word: lens 0 H264, lens 1 YUV.
                    PlayInfo.streamType = PlayInfo.StreamType.H264;
                } else if (PlayInfo.cameraIndex == 1 && PlayInfo.isSubYuv()) {
                    PlayInfo.streamType = PlayInfo.StreamType.YUV;
                }
            } else if (buffer.length >= 3 && buffer[0] == 116 && buffer[1] == 105 && buffer[2] == 109) {
                //tim开头
                LogUtils.d("设置时间成功");
                // A time acknowledgement ends the time task before its 20 runs.
                closeDeviceTimeTask();
            } else if (WifiCommandHelper.checkFF5354(buffer)) {
                //FF5354
                //FF 53 54 33 16 0     镜头0
                //FF 53 54 33 16 1     镜头1
                //FF 53 54 57 xx ...   名称
                if (buffer[3] == 51 && buffer[4] == 22 && buffer[5] == 0) {
                    //当前主镜头
                    PlayInfo.cameraIndex = 0;
                    // Unlike the reply starting with 11, these lens replies set cameraIndex but
                    // leave streamType unchanged.
                    LogUtils.d("当前主镜头");
                } else if (buffer[3] == 51 && buffer[4] == 22 && buffer[5] == 1) {
                    PlayInfo.cameraIndex = 1;
                    LogUtils.d("当前副镜头");
                } else if (buffer[3] == 87) {
                    //name
                    int unsignedByte = (buffer[4] & 0xff);
                    // Byte 4, read unsigned, is the name length plus one, and the name starts at
                    // index 5; for example a length byte of 6 copies the 5 bytes at indices 5 to
                    // 9. A length byte of 0 makes the array size −1, which throws and is logged by
                    // the outer catch.
                    byte[] nameBytes = new byte[unsignedByte - 1];
                    System.arraycopy(buffer, 5, nameBytes, 0, nameBytes.length);
                    PlayInfo.wifiName = ObjectUtils.bytesToString(nameBytes);
                    LogUtils.d("Wi-Fi名称 = " + PlayInfo.wifiName);
                }
            } else if (WifiCommandHelper.checkFF3519(buffer)) {
                //指令执行异常
                if (buffer.length >= 6) {
                    // Byte 5 equal to −1 (0xFF) marks a failed command; it is logged and not
                    // passed on to SendDataManager or the code handling below.
                    if (buffer[5] == -1) {
                        LogManager.getInstance().addDisplayLog("FF3519 执行指令异常 = " + ObjectUtils.bytesToHexString(buffer));
                        return;
                    }
                }

                //所有设备处理ff3519消息
                SendDataManager.getInstance().processMessage(buffer);
                //获取自定义指令
                int code = ObjectUtils.toInt(buffer[4]);
                // Every FF3519 reply that gets this far has already gone to SendDataManager; byte
                // 4 then selects 3 time acknowledgement, 2 sensor, 31 record resolution, or 0x25
                // to 0x27 and 0x29 card-file replies.
                if (code == 3) {
                    //3 系统时间
                    LogUtils.d("设置时间成功");
                    closeDeviceTimeTask();
                } else if (code == 2) {
                    //2 传感器类型
                    PlayInfo.Sensor = new String(buffer, 5, buffer.length - 5);
                    // The sensor text is all bytes from index 5 to the end, decoded with the
                    // platform default charset; once non-empty, deviceInfoTask stops asking for
                    // it.
                    LogManager.getInstance().addDisplayLog("hisi sensor = " + PlayInfo.Sensor);
                } else if (code == 31) {
                    //获取录像的分辨率
                    byte resolutionId = buffer[5];
                    // The byte is stored signed, so any value other than −1 stops the resolution
                    // request in deviceInfoTask; a device byte of 0xFF would read as −1 and keep
                    // it going.
                    PlayInfo.hisiResolutionId = resolutionId;
                    LogManager.getInstance().addDisplayLog("hisi resolutionId = " + resolutionId);
                    //通知所有监听
                    HisiReceiveDataHandle.getInstance().onRecordResolution(resolutionId);
                    // The Hisi reply handler is notified first, then the application.
                    BaseApplication.getInstance().onRecordResolution(resolutionId);
                } else if (code == 0x25 || code == 0x26 || code == 0x27 || code == 0x29) {
                    //卡内文件：数量、列表、信息、删除
                    HisiReceiveDataHandle.getInstance().onFileReply(buffer);
                }
            }
        } catch (Exception e) {
            LogUtils.e("processDeviceInfo Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * 新设备类型 Wi-Fi 2.0
     */
    private void initNewDeviceType(byte[] buffer) {
        try {
            // setPlayInfo fills PlayInfo from the buffer before the chip, band and stream checks
            // below read PlayInfo.
            PlayInfo.setPlayInfo(buffer);
            //根据芯片厂商和芯片类型确定码流
            if (PlayInfo.chipMaker == 3) {
                // Chip maker 3 with chip type 1, and maker 4 with type 1 or 2, use JPEG; other
                // combinations keep the stream type already set, unless a model rule below
                // overrides it.
                if (PlayInfo.chipType == 1) {
                    PlayInfo.streamType = PlayInfo.StreamType.JPEG;
                }
            } else if (PlayInfo.chipMaker == 4) {
                if (PlayInfo.chipType == 1 || PlayInfo.chipType == 2) {
                    PlayInfo.streamType = PlayInfo.StreamType.JPEG;
                }
            }
            //波段Id大于等于200时 Wi-Fi频率 5G
            if (PlayInfo.bandId >= 200) {
                // For example bandId 200 gives wifiRate 1 and 199 gives 0; on 5G the country code
                // is requested at once as well as by deviceInfoTask.
                PlayInfo.wifiRate = 1;
                WifiCommandHelper.getCountryCode();
            } else {
                PlayInfo.wifiRate = 0;
            }
            //交互方式 UDP TCP RTSP
            if (buffer[7] == 1) {
                //UDP
                PlayInfo.transportMode = PlayInfo.TransportMode.UDP;
            } else if (buffer[7] == 2) {
                //TCP
                PlayInfo.transportMode = PlayInfo.TransportMode.TCP;
            } else if (buffer[7] == 3) {
                //RTSP
                PlayInfo.transportMode = PlayInfo.TransportMode.RTSP;
            }
            //取机型
            if (buffer.length == 11) {
                //不是主副相机
                byte[] deviceIdByte = new byte[2];
                // An 11-byte reply carries the model id in bytes 9 and 10; a longer reply puts the
                // sub-camera type in byte 9 and the id in bytes 11 and 12, so it needs at least 13
                // bytes or the read throws and the steps after it are skipped.
                deviceIdByte[0] = buffer[9];
                deviceIdByte[1] = buffer[10];
                PlayInfo.deviceId = ObjectUtils.byte2ToShort(deviceIdByte);
            } else {
                //主副相机情况
                //取主副相机类型
                PlayInfo.subCameraType = PlayInfo.SubCameraType.valueOf(buffer[9]);
                byte[] deviceIdByte = new byte[2];
                deviceIdByte[0] = buffer[11];
                deviceIdByte[1] = buffer[12];
                PlayInfo.deviceId = ObjectUtils.byte2ToShort(deviceIdByte);
            }
            //主副相机需要获取当前镜头
            if (PlayInfo.subCameraType == PlayInfo.SubCameraType.UDP_SINGLE
                    || PlayInfo.subCameraType == PlayInfo.SubCameraType.TCP_MULTIPLE) {
                // Dual-lens types ask for the current lens; the reply arrives later through
                // processDeviceInfo, which can change streamType again.
                WifiCommandHelper.getCameraIndex();
            }
            //h265的机型
            if (PlayInfo.deviceId == 58 || PlayInfo.isHisi() || PlayInfo.isGK()) {
                // The stream rules below run in order and the last match wins; for example model
                // 97 with firmware containing 4.7.3 is set to H264 and then back to H265.
                PlayInfo.streamType = PlayInfo.StreamType.H265;
            }
            //h264的机型
            if (PlayInfo.deviceId == 59 || PlayInfo.deviceId == 61 || PlayInfo.deviceId == 97) {
                PlayInfo.streamType = PlayInfo.StreamType.H264;
            }
            //97机型固件4.7.3使用h265
            if (PlayInfo.deviceId == 97 && PlayInfo.firmwareVer.contains("4.7.3")) {
                PlayInfo.streamType = PlayInfo.StreamType.H265;
            }
            //按镜头区分码流的机型
            if (PlayInfo.showStream == 240 || PlayInfo.deviceId == 102) {
                // cameraIndex here is whatever PlayInfo holds at this moment, since the reply to
                // the lens request above has not been processed yet.
                if (PlayInfo.cameraIndex == 0) {
                    PlayInfo.streamType = PlayInfo.StreamType.H264;
                } else {
                    PlayInfo.streamType = PlayInfo.StreamType.H265;
                }
            }

            //取分辨率
            PlayInfo.resolutionId = ObjectUtils.toInt(buffer[5]);
            // resolutionId from byte 5 is what initResolution reads after this method returns.
            LogUtils.i(PlayInfo.string());
            LogManager.getInstance().addLog(PlayInfo.string());

        } catch (Exception e) {
            // An exception skips the remaining assignments, but processDeviceType still goes on to
            // initResolution and the device notification.
            LogUtils.e("initNewDeviceType Exception : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Maps PlayInfo.resolutionId to a frame size; for example 20 gives 1280×720 and 60 gives
     * 4000×3000, and an id with no case leaves the frame size unchanged.
     */
    private void initResolution() {
        //根据分辨率ID,获取帧的宽高
        switch (PlayInfo.resolutionId) {
            case 1:
                PlayInfo.frameWidth = 320;
                PlayInfo.frameHeight = 240;
                break;
            case 10:
                PlayInfo.frameWidth = 640;
                PlayInfo.frameHeight = 360;
                break;
            case 11:
                PlayInfo.frameWidth = 640;
                PlayInfo.frameHeight = 480;
                break;
            case 20:
                PlayInfo.frameWidth = 1280;
                PlayInfo.frameHeight = 720;
                break;
            case 21:
                PlayInfo.frameWidth = 1024;
                PlayInfo.frameHeight = 576;
                break;
            case 30:
                PlayInfo.frameWidth = 1920;
                PlayInfo.frameHeight = 1080;
                break;
            case 31:
                PlayInfo.frameWidth = 1632;
                PlayInfo.frameHeight = 928;
                break;
            case 40:
                PlayInfo.frameWidth = 2048;
                PlayInfo.frameHeight = 1152;
                break;
            case 41:
                PlayInfo.frameWidth = 2592;
                PlayInfo.frameHeight = 1520;
                break;
            case 42:
                PlayInfo.frameWidth = 2560;
                PlayInfo.frameHeight = 1440;
                break;
            case 43:
                PlayInfo.frameWidth = 2592;
                PlayInfo.frameHeight = 1952;
                break;
            case 44:
                PlayInfo.frameWidth = 2976;
                PlayInfo.frameHeight = 1680;
                break;
            case 50:
                PlayInfo.frameWidth = 3840;
                PlayInfo.frameHeight = 2160;
                break;
            case 60:
                PlayInfo.frameWidth = 4000;
                PlayInfo.frameHeight = 3000;
                break;
        }
    }

    /**
     * Matches the whole hex text exactly, not by prefix. Each string here has a case in
     * initOldDeviceType, and the two lists must stay in step or a matched reply would get TCP/H264
     * with no device type.
     */
    private boolean checkOldDeviceType(String bufferStr) {
        return bufferStr.equals("55445037323050")
                || bufferStr.equals("373230502d3567")
                || bufferStr.equals("373230502d3547")
                || bufferStr.equals("3130383050")
                || bufferStr.equals("31303830502d3567")
                || bufferStr.equals("554450324b")
                || bufferStr.equals("554450344b")
                || bufferStr.equals("31303830502d49")
                || bufferStr.equals("554450324b2d3330")
                || bufferStr.equals("55445032374b")
                || bufferStr.equals("4849344b")
                || bufferStr.equals("4849324b")
                || bufferStr.equals("484932354b")
                || bufferStr.equals("4648383632365f737376367835785f3234675f313932305f31323830")
                || bufferStr.equals("4648383632365f737376367835785f35675f313932305f31323830")
                || bufferStr.equals("383835365f3838313263755f343030305f31323830")
                || bufferStr.equals("4d723130305f737376367835785f313932305f31393230")
                || bufferStr.equals("4d723130305f737376367835785f313932305f31323830")
                || bufferStr.equals("4d723130305f737376367835785f343030305f31393230")
                || bufferStr.equals("4d723130305f737376367835785f343030305f31323830")
                || bufferStr.equals("4d723130305f737376367835785f323034385f32303438")
                || bufferStr.equals("4d723130305f737376367835785f343030305f32303438")
                || bufferStr.equals("4d723130305f383830315f323034385f32303438")
                || bufferStr.equals("4d723130305f383830315f343030305f32303438")
                || bufferStr.equals("4d723130305f383830315f313932305f31393230")
                || bufferStr.equals("4d723130305f383830315f313932305f31323830")
                || bufferStr.equals("4d723130305f383830315f343030305f31393230")
                || bufferStr.equals("4d723130305f383830315f343030305f31323830")
                || bufferStr.equals("31303830502d3547");
    }

    private void initOldDeviceType(String bufferStr) {
        // Most cases set 25 fps; UDP_2K_30 and the three HI types set 30, and UDP_2_7K sets none
        // and keeps the rate initConfigure left. Every Mr100 case also sets subCameraType to
        // TCP_MULTIPLE.
        switch (bufferStr) {
            case "55445037323050":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
                PlayInfo.frameRate = 25;
                break;
            case "373230502d3567":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_720_1;
                PlayInfo.frameRate = 25;
                break;
            case "373230502d3547":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_720_2;
                PlayInfo.frameRate = 25;
                break;
            case "3130383050":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_1080;
                PlayInfo.frameRate = 25;
                break;
            case "31303830502d3567":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_1080_1;
                PlayInfo.frameRate = 25;
                break;
            case "31303830502d3547":
                PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_1080_2;
                PlayInfo.frameRate = 25;
                break;
            case "554450324b":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_2K;
                PlayInfo.frameRate = 25;
                break;
            case "554450344b":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_4K;
                PlayInfo.frameRate = 25;
                break;
            case "31303830502d49":
                PlayInfo.deviceType = PlayInfo.DeviceType.I_1080;
                PlayInfo.frameRate = 25;
                break;
            case "554450324b2d3330":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_2K_30;
                PlayInfo.frameRate = 30;
                break;
            case "55445032374b":
                PlayInfo.deviceType = PlayInfo.DeviceType.UDP_2_7K;
                break;
            case "4849344b":
                PlayInfo.deviceType = PlayInfo.DeviceType.HI4K;
                PlayInfo.frameRate = 30;
                break;
            case "4849324b":
                PlayInfo.deviceType = PlayInfo.DeviceType.HI2K;
                PlayInfo.frameRate = 30;
                break;
            case "484932354b":
                PlayInfo.deviceType = PlayInfo.DeviceType.HI25K;
                PlayInfo.frameRate = 30;
                break;
            case "4648383632365f737376367835785f3234675f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.FH8626_ssv6x5x_24g_1920_1280;
                PlayInfo.frameRate = 25;
                break;
            case "4648383632365f737376367835785f35675f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.FH8626_ssv6x5x_5g_1920_1280;
                PlayInfo.frameRate = 25;
                break;
            case "383835365f3838313263755f343030305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.FH8856_8812cu_4000_1280;
                PlayInfo.frameRate = 25;
                break;
            case "4d723130305f737376367835785f313932305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_1920_1920;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_1920_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f343030305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f343030305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f323034385f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f737376367835785f343030305f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f323034385f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_2048_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f343030305f32303438":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_4000_2048;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f313932305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_1920_1920;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f313932305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_1920_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f343030305f31393230":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_4000_1920;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
            case "4d723130305f383830315f343030305f31323830":
                PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_8801_4000_1280;
                PlayInfo.frameRate = 25;
                PlayInfo.subCameraType = PlayInfo.SubCameraType.TCP_MULTIPLE;
                break;
        }

    }
}
