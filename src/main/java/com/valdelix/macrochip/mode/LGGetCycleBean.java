package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetCycle (code 3001). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGGetCycleBean
{

    public int ReceiveOk;

}
