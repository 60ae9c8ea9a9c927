/*
 * Converts between raw byte arrays and typed bean objects through the native LGDataUtils library.
 * Decoders such as convertGetPlaneInfo, convertGetHyInfo3 and convertSjGetHyInfo9B take a byte[]
 * and return a bean, while encoders such as convertSetInfo, convertControl and convertSJHySetInfo
 * take a bean and return a byte[]. The class holds no Java state and every method is static
 * native, so each result comes from the library loaded in the static block; getVersion reports
 * that converter's version string.
 */
package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGGetCycleBean;
import com.valdelix.macrochip.mode.LGGetFlyLineBean;
import com.valdelix.macrochip.mode.LGGetSettingBean;
import com.valdelix.macrochip.mode.LGInfo3BHyBean;
import com.valdelix.macrochip.mode.LGInfo3HyBean;
import com.valdelix.macrochip.mode.LGInfo9CBean;
import com.valdelix.macrochip.mode.LGPlaneBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean2;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.LGSettingBean;
import com.valdelix.macrochip.mode.LGTestBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.mode.SJHyInfoBFBean;
import com.valdelix.macrochip.mode.SJHySettingBean;

/**
 * The two directions are interleaved in the declarations: convertGetTestInfo, placed among the
 * encoders, is a decoder taking a byte[] and returning an LGTestBean, while convertControl and
 * convertHyControl both encode but take different bean types, LGControlBean and LGControlHyBean,
 * so they are not interchangeable.
 */
public class LGDataUtils
{

    /**
     * Static initializer that runs once when the class is first initialized, before any of its
     * static methods can execute.
     */
    static
    {
        // If the library is missing, loadLibrary throws UnsatisfiedLinkError, class initialization
        // fails and every converter here, getVersion included, is unusable.
        System.loadLibrary("LGDataUtils");
    }


    /**
     * 获取转换器版本号
     *
     * @return 版本号
     */
    public static native String getVersion();

    /**
     * 转换获取设置指令
     */
    public static native LGGetSettingBean convertGetSetInfo(byte[] data);

    /**
     * 转换获取飞行线路指令
     */
    public static native LGGetFlyLineBean convertGetFlyLine(byte[] data);


    /**
     * 转换获取环绕指令
     */
    public static native LGGetCycleBean convertGetCycle(byte[] data);


    /**
     * 转换飞行器信息
     */
    public static native LGPlaneBean convertGetPlaneInfo(byte[] data);

    /**
     * 转换飞行器3
     */
    public static native LGInfo3HyBean convertGetHyInfo3(byte[] data);

    /**
     * 转换飞行器3B
     */
    public static native LGInfo3BHyBean convertGetHyInfo3B(byte[] data);

    /**
     * 转换飞行器9C
     */
    public static native LGInfo9CBean convertLGGetInfo9C(byte[] data);

    /**
     * 转换飞行器GPS
     */
    public static native LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] data);

    /**
     * 转换飞行器GPS2
     */
    public static native LGPlaneGpsBean2 convertGetPlaneGpsInfo2(byte[] data);

    /**
     * 转换飞行器Hy版
     */
    public static native LGPlaneHyBean convertGetPlaneHyInfo(byte[] data);

    /**
     * 转换飞行器BF信息
     */
    public static native SJHyInfoBFBean convertSjHyBfInfo(byte[] data);

    /**
     * 转换SJ飞行器9C
     */
    public static native SJHyInfo9CBean convertSjGetHyInfo9C(byte[] data);

    /**
     * 转换SJ飞行器9B
     */
    public static native SJHyInfo9BBean convertSjGetHyInfo9B(byte[] data);

    /**
     * 转换设置
     */
    public static native byte[] convertSetInfo(LGSettingBean bean);

    /**
     * 转换测试包
     */
    public static native LGTestBean convertGetTestInfo(byte[] data);

    /**
     * 转换巡航
     */
    public static native byte[] convertCycle(LGCycleBean bean);

    /**
     * 转换飞行线路包
     */
    public static native byte[] convertFlyLine(LGFlyLineBean bean);

    /**
     * 转换遥控
     */
    public static native byte[] convertControl(LGControlBean bean);

    /**
     * 转换遥控Hy
     */
    public static native byte[] convertHyControl(LGControlHyBean bean);

    /**
     * 转换扩展
     */
    public static native byte[] convertExtend(HyExtendBean bean);

    /**
     * 转换SJ设置
     */
    public static native byte[] convertSJHySetInfo(SJHySettingBean bean);

}
