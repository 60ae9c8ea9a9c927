/*
 * Decodes the same frame layout as the other parser here, with the type in byte 3 and the payload
 * from byte 4 to the byte before last, into 4000-range type codes for an AnalysisListener. Type 00
 * fans out into nine telemetry fields, and types 01 to 05 pass the payload through whole. Type 06
 * also records the drone type in MyApplication. A null listener skips every callback but still
 * stores that type.
 */
package com.valdelix.gpspro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.gpspro.app.MyApplication;

public class VisonParse extends Parse {

    public static final int TYPE_PLANE_V = 4000;//飞机电压
    public static final int TYPE_CONTROL_V = 4001;//遥控器电压
    public static final int TYPE_LOCATION = 4002;//飞机飞行位置
    public static final int TYPE_GPS_NUMBER = 4003;//GPS卫星颗数
    public static final int TYPE_HEAD_ANGLE = 4004;//飞机机头朝向
    public static final int TYPE_LEVEL_DISTANCE = 4005;//本次飞行距离
    public static final int TYPE_LEVEL_SPEED = 4008;//水平飞行速度
    public static final int TYPE_VERTICAL_DISTANCE = 4006;//飞机距离地面高度
    public static final int TYPE_VERTICAL_SPEED = 4007;//飞机垂直速度
    public static final int TYPE_PHOTO_VIDEO = 4010;//飞机照片录像状态
    public static final int TYPE_SETTING_DATA = 4011;//飞机设置项
    public static final int TYPE_DRONE_STATUS = 4012;//飞机飞行水平方向、垂直方向、自主模式状态
    public static final int TYPE_SETTING_STATUS = 4013;//设置项 反馈
    public static final int TYPE_MOTOR_INFO = 4014;//电机检测


    public static void parse(AnalysisListener listener, byte[] cmd) {

        if (cmd == null || cmd.length < 4 + 1) return;
        byte[] data = new byte[cmd.length - 4 - 1];
        System.arraycopy(cmd, 4, data, 0, data.length);
        // Upper-casing makes the match independent of the hex helper's letter case, though every
        // label here uses digits only.
        String type = ObjectUtils.bytesToHexString(new byte[]{cmd[3]}).toUpperCase();
        switch (type) {
            case "00":
                // These offsets index cmd, not data, so cmd[4] is the first payload byte; a length
                // above 26 guarantees that cmd[26] exists for the last field.
                if (listener != null && cmd.length > 26) {
                    listener.data(TYPE_PLANE_V, new byte[]{cmd[4], cmd[5]});
                    listener.data(TYPE_CONTROL_V, new byte[]{cmd[6], cmd[7]});
                    // Eight bytes of location come first, then one byte of satellite count, then
                    // two-byte fields for heading, horizontal distance, height, horizontal speed
                    // and vertical speed.
                    listener.data(TYPE_LOCATION, new byte[]{cmd[8], cmd[9], cmd[10], cmd[11], cmd[12], cmd[13],
                            cmd[14], cmd[15]});
                    listener.data(TYPE_GPS_NUMBER, new byte[]{cmd[16]});
                    listener.data(TYPE_HEAD_ANGLE, new byte[]{cmd[17], cmd[18]});
                    listener.data(TYPE_LEVEL_DISTANCE, new byte[]{cmd[19], cmd[20]});
                    listener.data(TYPE_VERTICAL_DISTANCE, new byte[]{cmd[21], cmd[22]});
                    listener.data(TYPE_LEVEL_SPEED, new byte[]{cmd[23], cmd[24]});
                    listener.data(TYPE_VERTICAL_SPEED, new byte[]{cmd[25], cmd[26]});
                }
                break;
            case "01":
                if (listener != null)
                    listener.data(TYPE_PHOTO_VIDEO, data);
                break;
            case "02":
                if (listener != null)
                    listener.data(TYPE_DRONE_STATUS, data);
                break;

            case "03":
                if (listener != null)
                    listener.data(TYPE_SETTING_DATA, data);
                break;

            case "04":
                if (listener != null)
                    listener.data(TYPE_MOTOR_INFO, data);
                break;

            case "05":
                if (listener != null)
                    listener.data(TYPE_SETTING_STATUS, data);
                break;
            case "06":
                // The type is stored before the listener check, so it is kept even when no
                // listener is given; the payload is reported under the plain code 1000.
                MyApplication.vsDroneType = cmd[4];
                if (listener != null)
                    listener.data(1000, data);
                break;
        }
    }
}
