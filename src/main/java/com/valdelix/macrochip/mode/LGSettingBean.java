package com.valdelix.macrochip.mode;

/**
 * Read by LGDataUtils.convertSetInfo (max height and distance sent to the drone). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGSettingBean
{

    public int Maxhigh;
    public int Maxdistance;

}
