package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetHyInfo3 (code 3005). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGInfo3HyBean
{

    public int MagInterference;

}
