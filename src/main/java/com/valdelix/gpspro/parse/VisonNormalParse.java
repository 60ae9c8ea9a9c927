/*
 * Handles raw frames that carry no checksum: a frame of three or more bytes starting 0x66 0xFF
 * stores its third byte as the drone type in MyApplication, and any other 10-byte frame goes whole
 * to the listener.
 */
package com.valdelix.gpspro.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.gpspro.app.MyApplication;

public class VisonNormalParse extends Parse {

    public static final int TYPE_PLANE_V = 10000;
    public static final int TYPE_PLANE_DRONE = 10001;//飞机类型

    public static void parse(AnalysisListener listener, byte[] data) {

        if (data == null) return;
        if(data.length >= 3 && data[0] == 0x66 && data[1] == (byte) 0xFF){//飞机类型
            MyApplication.lhDroneNormalType = data[2];
        }else if(data.length == 10){
            if (listener != null)
                listener.data(TYPE_PLANE_V, data);
        }
    }
}
