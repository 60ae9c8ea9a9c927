/*
 * Splits one framed byte command into typed fields and hands each one to an AnalysisListener, and
 * check verifies the frame's XOR checksum. A frame carries its type code in byte 3, its payload
 * from byte 4 up to the next-to-last byte, and the checksum in the last byte. parse copies the
 * payload out, picks a branch by the type byte, and calls listener.data with one of the TYPE_
 * codes, sometimes several times for one frame.
 */
package com.valdelix.gpspro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class LiHuangParse extends Parse {

    /**
     * Type codes passed to the listener sit in the 8000 range, apart from the 4000 and 10000
     * ranges the other parsers here use.
     */
    public static final int TYPE_PLANE_V = 8000;//飞机电压
    public static final int TYPE_CONTROL_V = 8001;//遥控器电压
    public static final int TYPE_LOCATION = 8002;
    public static final int TYPE_GPS_NUMBER = 8003;//GPS卫星颗数
    public static final int TYPE_HEAD_ANGLE = 8004;//飞机机头朝向
    public static final int TYPE_DRONE_STATUS = 8012;//飞机飞行水平方向、垂直方向、自主模式状态
    public static final int TYPE_SETTING_STATUS = 8013;//飞机设置项
    public static final int TYPE_HEAD_HORIZONTAL_ANGLE = 8015;//云台航向角度
    public static final int TYPE_ELEVATION_INFO = 8016;//云台高度角度
    public static final int TYPE_SEARCH_PHOTO = 8017;//检索到图片
    public static final int TYPE_SEARCH_VIDEO = 8018;
    public static final int TYPE_INFO_FOLLOW = 8019;
    public static final int TYPE_POINT_FLY = 8020;
    public static final int TYPE_FLY_ALERT = 8021;//预警
    public static final int TYPE_CORRECT_ALERT = 8022;//校准的参数
    public static void parse(AnalysisListener listener, byte[] cmd) {

        if (listener == null) return;
        if (cmd == null || cmd.length < 4 + 1) return;
        // The payload leaves out the four leading bytes and the trailing checksum: an 8-byte frame
        // yields 3 bytes of data, taken from indices 4 to 6.
        byte[] data = new byte[cmd.length - 4 - 1];
        System.arraycopy(cmd, 4, data, 0, data.length);
        switch (ObjectUtils.bytesToHexString(new byte[]{cmd[3]})) {


            /**飞机电量**/
            case "00":
                // Each field goes out as its own one-byte array, in the order payload byte 0, 1,
                // 2; a payload shorter than 3 bytes is dropped.
                if (data.length < 3) break;
                listener.data(TYPE_PLANE_V, new byte[]{data[0]});
                listener.data(TYPE_CONTROL_V, new byte[]{data[1]});
                listener.data(TYPE_DRONE_STATUS, new byte[]{data[2]});
                break;

            /**飞机参数数据**/
            case "01":
                if (data.length < 13) break;
                // The thirteen payload bytes split as 8 for location, 1 for satellite count, and 2
                // each for heading and gimbal heading.
                listener.data(TYPE_LOCATION,new byte[]{data[0],data[1],data[2],data[3],data[4],data[5],data[6],data[7]});
                listener.data(TYPE_GPS_NUMBER,new byte[]{data[8]});
                listener.data(TYPE_HEAD_ANGLE,new byte[]{data[9],data[10]});
                listener.data(TYPE_HEAD_HORIZONTAL_ANGLE,new byte[]{data[11],data[12]});
                break;
            case "02":
                listener.data(TYPE_ELEVATION_INFO,data);
                break;
            case "03":
                listener.data(TYPE_SEARCH_PHOTO,data);
                break;
            case "04":
                listener.data(TYPE_SEARCH_VIDEO,data);
                break;
            /**飞机有无预警**/
            case "05":
                listener.data(TYPE_FLY_ALERT,data);
                break;
            case "06":
                // Type 06 reports the alert with a null payload, so a TYPE_FLY_ALERT listener must
                // handle both null and data.
                listener.data(TYPE_FLY_ALERT,null);
                break;
            case "07":
                listener.data(TYPE_INFO_FOLLOW,data);
                break;
            case "08":
                listener.data(TYPE_POINT_FLY,data);
                break;
            case "0b":
                listener.data(TYPE_SETTING_STATUS,data);
                break;
            case "0c":
                listener.data(TYPE_CORRECT_ALERT,data);
                break;

        }
    }

    public static boolean check(byte[] cmd) {
        if (cmd == null || cmd.length == 0) return false;
        byte result = 0;
        // The XOR runs from index 2 up to the next-to-last byte, so the first two bytes are not
        // covered; for example {x, y, 0x01, 0x02, 0x03} passes, since 0x01 ^ 0x02 = 0x03.
        for (int i = 2; i < cmd.length - 1; i++) {
            result ^= cmd[i];
        }
        if (result == cmd[cmd.length - 1]) return true;
        return false;
    }
}
