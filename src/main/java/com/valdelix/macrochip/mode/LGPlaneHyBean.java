package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetPlaneHyInfo (code 3000, LanGuangHyActivity). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGPlaneHyBean
{

    public int BatVal;
    public int GpsNum;
    public int modeGps;
    public int GpsFine;
    public int LowBat;
    public int Photo;
    public int VideoOn;
    public int Camera;
    public int Takeoff;
    public int AutoLand;
    public int FlyMode;
    public int Armed;
    public int InsCalib;
    public int MagXYCalib;
    public int MagZCalib;
    public int InsInitOk;
    public int BaroInitOk;
    public int MagInitOk;
    public int GpsInitOk;
    public int FlowInitOk;
    public int AttitudeRoll;
    public int AttitudePitch;
    public int AttitudeYaw;

}
