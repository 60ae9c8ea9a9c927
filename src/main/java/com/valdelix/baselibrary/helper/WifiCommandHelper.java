package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.base.BaseApplication;

import java.util.Calendar;

/**
 * UDP commands of the Wi-Fi (or USB-UDP) command channel and the checks of the replies' prefixes.
 * Every command goes through BaseApplication.writeUDPCmd (USB first, else gateway:8080; FF 35 19
 * packets to 8088). One byte selects the request; the reply is what DeviceInfoManager parses:
 * <pre>
 * 0x42 device type       reply: AA FF … binary type, or an ASCII type ("UDP720P", "1080P", "VGA2", …)
 * 0x28 firmware version  reply: "V2.2.0"
 * 0x29 follow code       reply: "drone5\n"
 * 0x2A country code      reply: "cur dist_code=CN\n"
 * 0x2B video mirror      reply: "mirror=0" / "mirror=1"
 * 0x0B camera index      reply: 0B idx
 * 0x26 + Y-2000 M D h m s  set the clock   reply: "tim…"
 * 0x27 request an I-frame
 * </pre>
 */
public class WifiCommandHelper {

    private static final byte CMD_DEV_TYPE = 0x42;
    private static final byte CMD_VERSION = 0x28;
    private static final byte CMD_WIFI_CODE = 0x29;
    private static final byte CMD_COUNTRY_CODE = 0x2A;
    private static final byte CMD_VIDEO_ORIENTATION = 0x2B;
    private static final byte CMD_CAMERA_INDEX = 0x0B;
    private static final byte CMD_TIME = 0x26;
    private static final byte CMD_I_FRAME = 0x27;

    private static void send(byte[] bytes) {
        BaseApplication application = BaseApplication.getInstance();
        if (application != null)
            application.writeUDPCmd(bytes);
    }

    /**
     * 获取设备类型（探测）
     */
    public static void getDevType() {
        send(new byte[]{CMD_DEV_TYPE});
    }

    /**
     * 版本号
     */
    public static void getVersion() {
        send(new byte[]{CMD_VERSION});
    }

    /**
     * 跟随码
     */
    public static void getWifiCode() {
        send(new byte[]{CMD_WIFI_CODE});
    }

    /**
     * 国家码
     */
    public static void getCountryCode() {
        send(new byte[]{CMD_COUNTRY_CODE});
    }

    /**
     * 镜像
     */
    public static void getVideoOrientation() {
        send(new byte[]{CMD_VIDEO_ORIENTATION});
    }

    /**
     * 当前镜头
     */
    public static void getCameraIndex() {
        send(new byte[]{CMD_CAMERA_INDEX});
    }

    /**
     * 设置设备时间: 26 (year-2000) month(1-12) day hour minute second
     */
    public static void udpSendTime() {
        Calendar c = Calendar.getInstance();
        send(new byte[]{CMD_TIME, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
    }

    /**
     * 请求I帧
     */
    public static void requestIFrame() {
        send(new byte[]{CMD_I_FRAME});
    }

    /**
     * Hisi packets and replies start FF 35 19.
     */
    public static boolean checkFF3519(byte[] bytes) {
        return bytes != null && bytes.length >= 3
                && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0x35 && bytes[2] == (byte) 0x19;
    }

    /**
     * Replies starting FF 53 54 (camera index, Wi-Fi name, channel).
     */
    public static boolean checkFF5354(byte[] bytes) {
        return bytes != null && bytes.length >= 4
                && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0x53 && bytes[2] == (byte) 0x54;
    }
}
