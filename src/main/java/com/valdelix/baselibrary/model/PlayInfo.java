/*
 * Keeps the state of the currently connected camera device in static fields and answers questions
 * about it. Device bytes enter through setPlayInfo, which fills the chip and stream fields. The
 * is... predicates then classify the device from chipMaker, chipType, deviceType, deviceId and
 * wifiRate, and setFirmwareVer turns firVersion plus deviceId or deviceType into the firmwareVer
 * label. initConfigure resets the identity fields between connections, and setFrameResolution
 * records the decoded size and logs a snapshot built by string(). All of this is shared mutable
 * state with no locking, so callers must order the calls themselves, for example setting
 * firVersion and deviceId before setFirmwareVer.
 */
package com.valdelix.baselibrary.model;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.Locale;

/**
 * Every field and method is static, so the class holds one device state shared by all callers.
 */
public class PlayInfo {
    /**
     * Defaults to false when the class loads, but initConfigure sets it to true, so its value
     * differs before and after the first reset.
     */
    public static boolean mirror;//是否镜像
    public static TransportMode transportMode = TransportMode.TCP;//传输模式
    public static StreamType streamType = StreamType.H264;//流类型
    /**
     * Derived, not received: setFirmwareVer builds it from firVersion. For example, firVersion
     * "1.1.9" with deviceId 7 gives "1.1.9_7X". initConfigure sets it back to null.
     */
    public static String firmwareVer;//固件版本  1.1.9_1
    /**
     * initConfigure sets this to an empty string. Before that it is null, and the string
     * concatenation in setFirmwareVer would render it as "null".
     */
    public static String firVersion;//固件版本   1.1.9
    /**
     * Filled from bytes[7] of the array passed to setPlayInfo.
     */
    public static int showStream;//流分辨率ID
    public static DecodeType decodeType = DecodeType.SOFT;//解码类型（软解，硬解）
    //设备信息
    public static int chipMaker;//芯片制造商
    /**
     * setPlayInfo copies bytes[3] here, and bytes[2] into chipMaker, without ObjectUtils.toInt, so
     * Java sign-extends both. The predicates only compare them against small values from 1 to 7.
     */
    public static int chipType;//芯片类型
    /**
     * A value of 1 alone makes is5G return true, whatever deviceType holds.
     */
    public static int wifiRate;//wifi频率
    /**
     * Compared by identity in is872, isMr100 and is5G. setFirmwareVer consults it only when
     * deviceId is 0.
     */
    public static DeviceType deviceType = DeviceType.NONE;//app识别设备的逻辑
    /**
     * Zero means no product ID. Any nonzero value takes precedence over deviceType in
     * setFirmwareVer, and it is matched against fixed numbers in is872, isMr100 and isSubYuv.
     */
    public static int deviceId = 0;//产品ID（每个设备独有的ID）
    public static int resolutionId = 0;//YUV流分辨率
    /**
     * Uses -1, not 0, as its unset value, and initConfigure restores -1.
     */
    public static int hisiResolutionId = -1;//海思YUV分辨率;

    /**
     * Filled from bytes[4] by setPlayInfo. The Band enum lists ids, but nothing in this class
     * converts between the two.
     */
    public static int bandId=0;//频段id

    //码流信息
    public static int frameRate = 25;//帧速率
    /**
     * Written together with frameHeight only through setFrameResolution, which also logs them.
     */
    public static int frameWidth;//宽
    public static int frameHeight;//高
    /**
     * Reset to NO by initConfigure; SubCameraType.valueOf(int) maps a numeric code to a value.
     */
    public static SubCameraType subCameraType = SubCameraType.NO;//副摄类型
    public static ScreenScaleType screenScaleType = ScreenScaleType.FULL;//屏幕缩放类型
    public static ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;//屏幕旋转类型

    //飞行器信息
    public static int cameraIndex;
    /**
     * Defaults to an empty string and, unlike cameraIndex, is not reset by initConfigure.
     */
    public static String wifiName = "";//wifi名字
    public static String countryCode;
    /**
     * sdRemainSpace and sdTotalSpace are plain doubles with no unit attached; both start at 0.0
     * and initConfigure leaves them alone.
     */
    public static double sdRemainSpace;
    public static double sdTotalSpace;
    public static DroneEnum droneEnum = DroneEnum.no_drone;
    public static String Sensor = "";

    /**
     * Returns true on any of three routes. The first is deviceType being one of the three VGA2
     * variants, or deviceId equal to DeviceId 1 or 2. The second is chipMaker 3 with chipType 1,
     * and the third is chipMaker 4 with chipType 1 or 2. Example: deviceType NONE, deviceId 0,
     * chipMaker 4, chipType 2 fails the first two tests and returns true at the third.
     */
    public static boolean is872() {
        if (deviceType == DeviceType.VGA2 || deviceType == DeviceType.VGA2_872ET_320_320
                || deviceType == DeviceType.VGA2_872AT_640_640
                || deviceId == DeviceId._872_720.getId()
                || deviceId == DeviceId._872_DOUBLE_CAMERA.getId()) {
            return true;
        }
        if (chipMaker == 3 && chipType == 1) {
            return true;
        }
        if (chipMaker == 4 && (chipType == 1 || chipType == 2)) {
            return true;
        }
        return false;
    }

    /**
     * True for any of the twelve Mr100_ deviceType values, for deviceId 41, or for chipMaker 3
     * with chipType 2. That last test is exactly isNewMr100, so every new Mr100 also counts here,
     * while a device matched only by deviceType is not a new Mr100.
     */
    public static boolean isMr100() {
        return deviceType == DeviceType.Mr100_ssv6x5x_2048_2048 || deviceType == DeviceType.Mr100_ssv6x5x_1920_1920
                || deviceType == DeviceType.Mr100_ssv6x5x_1920_1280 || deviceType == DeviceType.Mr100_ssv6x5x_4000_2048
                || deviceType == DeviceType.Mr100_ssv6x5x_4000_1920 || deviceType == DeviceType.Mr100_ssv6x5x_4000_1280
                || deviceType == DeviceType.Mr100_8801_2048_2048 || deviceType == DeviceType.Mr100_8801_1920_1920
                || deviceType == DeviceType.Mr100_8801_1920_1280 || deviceType == DeviceType.Mr100_8801_4000_2048
                || deviceType == DeviceType.Mr100_8801_4000_1920 || deviceType == DeviceType.Mr100_8801_4000_1280
                || deviceId == 41 || (chipType == 2 && chipMaker == 3);
    }

    /**
     * wifiRate 1 is checked first and short-circuits the rest. Otherwise, fourteen deviceType
     * values qualify regardless of the chip fields.
     */
    public static boolean is5G() {
        return wifiRate == 1 || deviceType == DeviceType.HZ_5G_720_1 || deviceType == DeviceType.HZ_5G_720_2
                || deviceType == DeviceType.HZ_5G_1080_1 || deviceType == DeviceType.HZ_5G_1080_2
                || deviceType == DeviceType.UDP_2K || deviceType == DeviceType.UDP_4K
                || deviceType == DeviceType.RTSP_720 || deviceType == DeviceType.RTSP_1080
                || deviceType == DeviceType.UDP_2K_30 || deviceType == DeviceType.UDP_2_7K
                || deviceType == DeviceType.HI2K || deviceType == DeviceType.HI4K
                || deviceType == DeviceType.FH8626_ssv6x5x_5g_1920_1280
                || deviceType == DeviceType.FH8856_8812cu_4000_1280;
    }

    /**
     * Decided by deviceId alone, from a fixed set of five ids. deviceType and the chip fields play
     * no part, so the result stays false until deviceId is set.
     */
    public static boolean isSubYuv() {
        if (deviceId == 61 || deviceId == 63 || deviceId == 65
                || deviceId == 59 || deviceId==80) {
            return true;
        }
        return false;
    }

    /**
     * Depends only on chipMaker, so it reflects the last setPlayInfo call and is not cleared by
     * initConfigure.
     */
    public static boolean isHisi() {
        if (chipMaker == 2) {
            return true;
        }
        return false;
    }

    /**
     * setPlayInfo relies on this check after assigning chipMaker, to pin frameRate at 25.
     */
    public static boolean isGK() {
        if (chipMaker == 7) {
            return true;
        }
        return false;
    }

    /**
     * Same condition as the last clause of isMr100.
     */
    public static boolean isNewMr100() {
        if (chipMaker == 3 && chipType == 2) {
            return true;
        }
        return false;
    }

    /**
     * Reads indices 2, 3, 4, 7 and 8, so the array needs at least nine bytes or Java throws
     * ArrayIndexOutOfBoundsException; a null array throws NullPointerException. Bytes 0, 1, 5 and
     * 6 are ignored, and wifiRate, deviceType and deviceId are left untouched.
     */
    public static void setPlayInfo(byte[] bytes) {
        chipMaker = bytes[2];
        chipType = bytes[3];
        showStream = ObjectUtils.toInt(bytes[7]);
        bandId=ObjectUtils.toInt(bytes[4]);
        // chipMaker must already hold bytes[2] for this check to see the new device. For chipMaker
        // 7, frameRate becomes 25 and bytes[8] is ignored. Otherwise bytes[8] is taken, so a value
        // of 30 gives frameRate 30.
        if (PlayInfo.isGK()) {
            PlayInfo.frameRate = 25;
        } else {
            PlayInfo.frameRate = ObjectUtils.toInt(bytes[8]);
        }
    }

    /**
     * Assigns both dimensions before calling string(), so the logged snapshot already shows the
     * new size. It also adds a second, English-locale formatted line to LogManager.
     */
    public static void setFrameResolution(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        LogUtils.i(string());
        LogManager.getInstance().addLog(String.format(Locale.ENGLISH,"图传分辨率 = [frameWidth:%d,frameHeight:%d]",width,height));
    }

    /**
     * Builds a one-line summary for logs. It leaves out mirror, bandId, cameraIndex, wifiName, the
     * SD space fields and the screen settings, so those never appear in the resolution log.
     */
    public static String string() {
        return "wifi device info = [" +
                "transportMode=" + transportMode +
                ",streamType:" + streamType +
                ",firmwareVer:" + firmwareVer +
                ",firVersion:" + firVersion +
                ",showStream:" + showStream +
                ",decodeType:" + decodeType +
                ",chipMaker:" + chipMaker +
                ",chipType:" + chipType +
                ",wifiRate:" + wifiRate +
                ",deviceId:" + deviceId +
                ",deviceType:" + deviceType +
                ",frameRate:" + frameRate +
                ",resolutionId:" + resolutionId +
                ",hisiResolutionId:" + hisiResolutionId +
                ",frameWidth:" + frameWidth +
                ",frameHeight:" + frameHeight +
                "]";
    }


    /**
     * Clears only the device identity fields between connections. Chip fields, stream settings,
     * frameRate, frame size and wifiName keep their old values. firmwareVer becomes null while
     * firVersion becomes empty. So if setFirmwareVer runs right away with deviceId 0 and
     * deviceType NONE, firmwareVer stays null, because no case matches NONE.
     */
    public static void initConfigure() {
        deviceType = DeviceType.NONE;
        deviceId = 0;
        resolutionId = 0;
        hisiResolutionId = -1;
        // Set to true here, although the field's load-time default is false.
        mirror = true;
        cameraIndex = 0;
        subCameraType = SubCameraType.NO;
        firmwareVer = null;
        firVersion = "";
        LogManager.getInstance().addDisplayLog("初始化配置信息");
    }

    /**
     * Must run after firVersion, deviceId and deviceType are known. A nonzero deviceId wins:
     * firVersion "1.1.9" with deviceId 13 gives "1.1.9_13X". Only when deviceId is 0 is deviceType
     * mapped to a fixed suffix.
     */
    public static void setFirmwareVer() {
        if (PlayInfo.deviceId != 0) {
            PlayInfo.firmwareVer = PlayInfo.firVersion + "_" + PlayInfo.deviceId + "X";
        } else {
            // Each suffix is a literal per deviceType, so a new DeviceType value needs its own
            // case here. NONE and Mr100_8801_1920_1280 have no case, so firmwareVer keeps whatever
            // it held before, for example null after initConfigure.
            switch (PlayInfo.deviceType) {
                case YUV:
                    // YUV is the one mapped type that adds no suffix.
                    PlayInfo.firmwareVer = PlayInfo.firVersion;
                    break;
                case VGA:
                case MJ_VGA:
                case VS_VGA:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_10";//加个10
                    break;
                case VGA2:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_11";
                    break;
                case VGA2_872ET_320_320:
                    // Some suffixes take a three-part form. For example, firVersion "2.0" with
                    // VGA2_872ET_320_320 yields "2.0_1_01".
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_1_01";
                    break;
                case VGA2_872AT_640_640:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_1_02";
                    break;
                case UDP_720:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_20";
                    break;
                case RTSP_720:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_21";
                    break;
                case HZ_5G_720_1:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_22";
                    break;
                case HZ_5G_720_2:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_23";
                    break;
                case YU_YAN_720:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_24";
                    break;
                case _720P:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_25";
                    break;
                case UDP_1080:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_30";
                    break;
                case I_1080:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_31";
                    break;
                case HZ_5G_1080_1:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_32";
                    break;
                case RTSP_1080:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_33";
                    break;
                case HZ_5G_1080_2:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_34";
                    break;
                case FH8626_ssv6x5x_24g_1920_1280:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_3_01";
                    break;
                case FH8626_ssv6x5x_5g_1920_1280:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_3_02";
                    break;
                case Mr100_ssv6x5x_1920_1920:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_3_03";
                    break;
                case Mr100_ssv6x5x_1920_1280:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_3_04";
                    break;
                case Mr100_8801_1920_1920:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_3_05";
                    break;
                case UDP_2K:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_40";
                    break;
                case UDP_2K_30:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_41";
                    break;
                case UDP_2_7K:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_42";
                    break;
                case HI2K:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_43";
                    break;
                case HI25K:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_44";
                    break;
                case Mr100_ssv6x5x_2048_2048:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_4_01";
                    break;
                case Mr100_8801_2048_2048:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_4_02";
                    break;
                case UDP_4K:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_50";
                    break;
                case HI4K:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_51";
                    break;
                case FH8856_8812cu_4000_1280:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_5_01";
                    break;
                case Mr100_ssv6x5x_4000_2048:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_5_02";
                    break;
                case Mr100_ssv6x5x_4000_1920:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_5_03";
                    break;
                case Mr100_ssv6x5x_4000_1280:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_5_04";
                    break;
                case Mr100_8801_4000_2048:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_5_05";
                    break;
                case Mr100_8801_4000_1920:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_5_06";
                    break;
                case Mr100_8801_4000_1280:
                    PlayInfo.firmwareVer = PlayInfo.firVersion + "_5_07";
                    break;
            }
        }
        // Logs the result of whichever branch ran, including a value left unchanged when no case
        // matched.
        LogManager.getInstance().addLog(PlayInfo.firmwareVer);
    }

    /**
     * Values are compared by identity in is872, isMr100 and is5G, and turned into suffixes by
     * setFirmwareVer. No ordinal or numeric code is read in this class.
     */
    public enum DeviceType {
        NONE,                           //默认
        YUV,                            //1UDP_YUV
        MJ_VGA,                         //1UDP_MJ_VGA
        VS_VGA,                         //1UDP_VS_VGA
        VGA,                            //1UDP_VGA
        VGA2,
        VGA2_872ET_320_320,             //872eT的
        VGA2_872AT_640_640,             //872aT的
        YU_YAN_720,                     //YUYAN 720
        UDP_720,                        //1UDP_720
        HZ_5G_720_1,                    //5G_720  新5G
        HZ_5G_720_2,                    //5G_720 老5G TCP模式
        UDP_1080,                       //1UDP_1080
        HZ_5G_1080_1,                   //1H264_5G 新5G
        HZ_5G_1080_2,                   //1H264_5G 老5G 数据模式
        UDP_2K,
        UDP_4K,                         //UDP_4K
        RTSP_720,
        _720P,                          //1H264_RTSP，720P
        RTSP_1080,
        I_1080,                         //UDP1920_1080
        UDP_2K_30,
        UDP_2_7K,                       //UDP_2_7K
        HI2K,                           //1H264_2K
        HI25K,                           //25帧2_7K
        HI4K,                           //1H264_4K
        FH8626_ssv6x5x_24g_1920_1280,   //3FH8626_ssv6x5x_24g
        FH8626_ssv6x5x_5g_1920_1280,    //3FH8626_ssv6x5x_5g
        FH8856_8812cu_4000_1280,        //3FH8856_8812cu
        Mr100_ssv6x5x_2048_2048,        //Mr100_ssv6x5x_2048*2048
        Mr100_ssv6x5x_1920_1920,        //Mr100_ssv6x5x_1920*1920
        Mr100_ssv6x5x_1920_1280,        //Mr100_ssv6x5x_1920*1280
        Mr100_ssv6x5x_4000_2048,        //Mr100_ssv6x5x_4096*2160
        Mr100_ssv6x5x_4000_1920,        //Mr100_ssv6x5x_4096*1520
        Mr100_ssv6x5x_4000_1280,        //Mr100_ssv6x5x_4096*1280
        Mr100_8801_2048_2048,           //Mr100_8801_2048*2048
        Mr100_8801_1920_1920,           //Mr100_8801_1920*1920
        Mr100_8801_1920_1280,           //Mr100_8801_1920*1280
        Mr100_8801_4000_2048,           //Mr100_8801_4096*2160
        Mr100_8801_4000_1920,           //Mr100_8801_4096*1920
        Mr100_8801_4000_1280            //Mr100_8801_4096*1280
    }

    /**
     * The transportMode field starts at TCP, and initConfigure does not reset it.
     */
    public enum TransportMode {
        UDP,
        TCP,
        RTSP
    }

    /**
     * Each value carries a numeric code from 1 to 5 through getType. Unlike SubCameraType, there
     * is no lookup from a code back to a value.
     */
    public enum StreamType {
        H264_VGA(1),
        H264(2),
        JPEG(3),
        H265(4),
        YUV(5);

        private final int type;

        StreamType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Ids run from 0 to 2; no field in this class holds a Decoder.
     */
    public enum Decoder {
        FF_H264(0),
        FF_H265(1),
        HISI_H265(2);

        private final int id;

        Decoder(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * 频段号
     */
    public enum Band {
        /**
         * Ids are not contiguous: 1 and 2, then 200 to 202. No lookup from id to Band is defined.
         */
        QZ_24G_1(1),
        NFGG_24G_2(2),
        QZ_58G_200(200),
        NFGG_58G_201(201),
        _8822CS_58G_202(202); //8822CS

        private int id;

        Band(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Only ids 1 and 2 are read in this class, by is872. Other product ids such as 41 or 59 appear
     * as bare literals in isMr100 and isSubYuv.
     */
    public enum DeviceId {
        _872_720(1),             //872 720P YUV
        _872_DOUBLE_CAMERA(2),   //872 双摄像头
        MR100_5G_8822CS_4K(10),     //5G-8822CS
        _8626_5G_8801_8603_1080P(13); //8626-5G-8801-8603-1080P

        private int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }


    /**
     * The decodeType field starts at SOFT, and initConfigure leaves it unchanged.
     */
    public enum DecodeType {
        SOFT, HARD, NO_DECODE
    }

    /**
     * getType returns each value's code, and valueOf(int) reverses it.
     */
    public enum SubCameraType {
        NO(0),             //无副摄
        UDP_SINGLE(1),   //UDP传输单副摄(同主摄大小，隐藏，作转换使用)
        TCP_MULTIPLE(2), //TCP传输多副摄(只处理YUV流)
        UDP_MULTIPLE(3); //UDP传输多副摄(根据分辨率处理h264流)

        private final int type;

        SubCameraType(int type) {
            this.type = type;

        }

        public int getType() {
            return type;
        }

        /**
         * Overloads the generated valueOf(String) by parameter type and scans the four values in
         * order; for example, valueOf(3) returns UDP_MULTIPLE.
         */
        public static SubCameraType valueOf(int type) {
            for (SubCameraType value : SubCameraType.values()) {
                if (value.getType() == type) {
                    return value;
                }
            }
            // Unknown codes such as 4 or -1 produce null, not an exception, so callers must check
            // the result before using it.
            return null;
        }
    }
}
