/*
 * Holds application-wide switches and limits as public static, non-final fields, so any code can
 * read them and also overwrite them at runtime. Each value here is only a default until something
 * reassigns it. Nothing synchronizes access or checks ranges, so a change made on one thread
 * carries no visibility guarantee for another thread.
 */
package com.valdelix.baselibrary.model;

import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.log.LogSaveType;

/**
 * Only static members are declared, so callers use the class name directly and an instance would
 * carry no state of its own.
 */
public class ConfigureInfo {

    /**
     * Kept as a non-final String, so it can be replaced at runtime; nothing here parses it into
     * numbers.
     */
    public static String VERSION_NAME = "1.9.8.3";
    public static long BUILD_DATE = 2508151133L;//打包日期

    /**
     * A plain int with no unit in its type; the code that reads it decides how 30000 is
     * interpreted.
     */
    public static int exitAppDelayed = 30000;//退出倒计时
    /**
     * 自动删缓存
     */
    public static LogSaveType LOG_SAVE_TYPE = LogSaveType.DAY;
    /**
     * 日志是否显示清除按钮
     */
    public static boolean LOG_SHOW_DELETE_ALL = true;
    /**
     * 日志是否显示密码
     */
    public static boolean LOG_SHOW_PASSWORD = false;
    /**
     * 是否捕获异常后自动关掉程序
     */
    public static boolean CAUGHT_EXCEPTION = true;
    /**
     * Has no descriptive comment of its own; it defaults to true and is just a flag that other
     * code reads.
     */
    public static boolean ORIGINAL_FILTER = true;
    /**
     * 副摄是否按照主摄比例来显示
     */
    public static boolean SUB_CAMERA_SCALE = true;
    /**
     * 网络(UDP)传输控制
     */
    public static boolean NETWORK_TRANSPORT_CONTROL = true;

    /**
     * USB传输控制
     */
    public static boolean USB_TRANSPORT = false;
    /**
     * 是否允许扫描wifi
     */
    public static boolean WIFI_SCAN = false;

    /**
     * 录制时是否发送开始录制
     */
    public static boolean RECORD_CMD_START = true;
    /**
     * 录制时是否发送结束录制
     */
    public static boolean RECORD_CMD_STOP = true;

    /**
     * 图片保存方式
     */
    public static RemoteImageHelper.SaveType IMAGE_SAVE_TYPE = RemoteImageHelper.SaveType.LOCAL_REMOTE_ORIGINAL;

    /**
     * 传输和解码
     * 是否允许获取视频和音频的流
     */
    public static boolean GET_VIDEO_STREAM = true;

    /**
     * 保存的文件名称是否根据登录的名称来保存的
     */
    public static boolean IS_ORDER_NAME = false;

    /**
     * 是否使用USB延迟累计算法
     */
    public static boolean useUsbDelayAccumulation = false;
    /**
     * usb最大的查找次数
     */
    public static int MAX_FIND_USB_COUNT = 20;
    /**
     * 是否使用本地日志进行测试
     */
    public static boolean IS_FAME_LOG = false;
    /**
     * 日志的最大大小
     */
    public static int LOG_SIZE = 1024*420;

    /**
     * Exif 标签中的设备制造商名称字段（Make 标签）
     */
    public static String EXIF_MAKE;

    /**
     * Exif 标签中的设备型号字段（Model 标签）
     */
    public static String EXIF_MODEL;
}
