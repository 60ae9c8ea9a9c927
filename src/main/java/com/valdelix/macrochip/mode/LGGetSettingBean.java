package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetSetInfo (code 3004). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGGetSettingBean
{

    public int Maxhigh;
    public int Maxdistance;

}
