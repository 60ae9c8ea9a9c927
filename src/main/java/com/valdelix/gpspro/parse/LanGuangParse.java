package com.valdelix.gpspro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.gpspro.app.MyApplication;

import java.nio.charset.StandardCharsets;

/**
 * LanGuang telemetry: a whole frame 58 TYPE LEN BODY[LEN] XOR (found by
 * drone.core.parse.LanGuangParse) goes to the listener as data(code, BODY); the screens turn BODY
 * into beans with macrochip.sdk.LGDataUtils (layouts: stubs/native/LGDataUtils.c). The settings echo (0x8E)
 * carries the model name in BODY[0..7], which becomes MyApplication.lgDroneType even with no
 * listener.
 */
public class LanGuangParse extends Parse {

    public static final int TYPE_PLANE_INFO = 3000;//飞机信息 convertGetPlaneInfo / convertGetPlaneHyInfo
    public static final int TYPE_CYCLE = 3001;//环绕接收 convertGetCycle
    public static final int TYPE_PLANE_GPS = 3002;//飞机GPS convertGetPlaneGpsInfo
    public static final int TYPE_FLY_LINE = 3003;//航点应答 convertGetFlyLine
    public static final int TYPE_SETTING = 3004;//设置回显 convertGetSetInfo
    public static final int TYPE_HY_INFO3 = 3005;//convertGetHyInfo3
    public static final int TYPE_HY_INFO3B = 3006;//convertGetHyInfo3B
    public static final int TYPE_TEST = 3007;//测试信息 convertGetTestInfo
    public static final int TYPE_SJ_9C = 3009;//功能字9C convertSjGetHyInfo9C

    public static void parse(AnalysisListener listener, byte[] frame) {
        if (frame == null || frame.length < 4) return;
        int len = frame[2] & 0xFF;
        if (frame.length < len + 4) return;
        byte[] body = new byte[len];
        System.arraycopy(frame, 3, body, 0, len);
        int code;
        switch (frame[1] & 0xFF) {
            case 0x8B:
                code = TYPE_PLANE_INFO;
                break;
            case 0x8A:
                code = TYPE_CYCLE;
                break;
            case 0x8C:
                code = TYPE_PLANE_GPS;
                break;
            case 0x8D:
                code = TYPE_FLY_LINE;
                break;
            case 0x8E:
                code = TYPE_SETTING;
                if (len >= 8) {
                    //机型
                    MyApplication.lgDroneType = new String(body, 0, 8, StandardCharsets.US_ASCII).trim();
                    LogUtils.d("蓝光机型", MyApplication.lgDroneType);
                }
                break;
            case 0x3A:
                code = TYPE_HY_INFO3;
                break;
            case 0x3B:
                code = TYPE_HY_INFO3B;
                break;
            case 0x8F:
                code = TYPE_TEST;
                break;
            case 0x9C:
                code = TYPE_SJ_9C;
                break;
            default:
                return;
        }
        if (listener != null)
            listener.data(code, body);
    }
}
