package com.valdelix.macrochip.mode;

/**
 * Read by LGDataUtils.convertExtend into the 8-byte extension body (HyExtendConsumer). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class HyExtendBean
{

    public int HYVisualOA;
    public int HYVisualWarn;
    public int SkyFly;
    public int FarFly;
    public int SpiralFly;
    public int CruiseHorFlag;
    public int SportMode;
    public int Reserve0;

}
