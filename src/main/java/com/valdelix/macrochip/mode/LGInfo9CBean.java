/*
 * Plain data holder of thirteen public int fields with no logic; LGDataUtils.convertLGGetInfo9C
 * returns it from a byte array.
 */
package com.valdelix.macrochip.mode;

public class LGInfo9CBean
{

    public int SpiralSta;
    public int FarFlySta;
    public int SkyFlySta;
    public int MagQuality;
    public int OADis;
    public int ZoomInOut;
    public int OASensor;
    public int OAWarn;
    public int CometSta;
    public int Reserved1;
    public int Reserved2;
    public int Reserved3;
    public int Reserved4;

}
