package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetHyInfo3B (code 3006, type 0x3B). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGInfo3BHyBean
{

    public int MagInterference;
    public int BatPer;
    public int Distance;
    public int UnlockFlowMode;

}
