package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetFlyLine (code 3003). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGGetFlyLineBean
{

    public int PointNum;

}
