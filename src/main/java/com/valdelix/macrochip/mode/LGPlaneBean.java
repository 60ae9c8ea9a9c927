/*
 * Holds one plane-status reading as public int fields, one per flag or value, with no logic
 * besides toString. The ...InitOk group keeps each subsystem's flag as its own int rather than as
 * one bit mask, so callers test each field against zero instead of masking bits.
 */
package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetPlaneInfo (code 3000, LanGuangActivity). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGPlaneBean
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

    /**
     * Lists every field as name=value for logging, which makes it easy to compare two packets side
     * by side when a status flag changes between them.
     */
    @Override
    public String toString()
    {
        // Fields appear in declaration order, so a log line can be read against the field list
        // above; a field added to the class must be added here as well, or it will be missing from
        // the output.
        return "LGPlaneBean{" +
                "BatVal=" + BatVal +
                ", GpsNum=" + GpsNum +
                ", modeGps=" + modeGps +
                ", GpsFine=" + GpsFine +
                ", LowBat=" + LowBat +
                ", Photo=" + Photo +
                ", VideoOn=" + VideoOn +
                ", Camera=" + Camera +
                ", Takeoff=" + Takeoff +
                ", AutoLand=" + AutoLand +
                ", FlyMode=" + FlyMode +
                ", Armed=" + Armed +
                ", InsCalib=" + InsCalib +
                ", MagXYCalib=" + MagXYCalib +
                ", MagZCalib=" + MagZCalib +
                ", InsInitOk=" + InsInitOk +
                ", BaroInitOk=" + BaroInitOk +
                ", MagInitOk=" + MagInitOk +
                ", GpsInitOk=" + GpsInitOk +
                ", FlowInitOk=" + FlowInitOk +
                ", AttitudeRoll=" + AttitudeRoll +
                ", AttitudePitch=" + AttitudePitch +
                ", AttitudeYaw=" + AttitudeYaw +
                '}';
    }

}
