package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetTestInfo (code 3007). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGTestBean
{

    public int gyro_x;
    public int gyro_y;
    public int gyro_z;
    public int acc_x;
    public int acc_y;
    public int acc_z;
    public int mag_x;
    public int mag_y;
    public int mag_z;
    public int GpsNum;
    public int GpsFine;
    public int GpsQuality;
    public int temperature;
    public int baro_alt;
    public int BatVal;
    public int current1;
    public int current2;
    public int AttitudeRoll;
    public int AttitudePitch;
    public int AttitudeYaw;
    public int InsInitOk;
    public int BaroInitOk;
    public int MagInitOk;
    public int GpsInitOk;
    public int FlowInitOk;

}
