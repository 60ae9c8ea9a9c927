package com.valdelix.macrochip.mode;

/**
 * Read by LGDataUtils.convertCycle (orbit radius in metres). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGCycleBean
{

    public int Radius;

}
