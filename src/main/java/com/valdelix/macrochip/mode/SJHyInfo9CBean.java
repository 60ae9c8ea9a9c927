package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertSjGetHyInfo9C (code 3009, type 0x9C). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class SJHyInfo9CBean
{

    public int DistanceLimit;
    public int HeighLimt;
    public int OAWarn;
    public int OADis;
    public int SportMode;
    public int Distance;

    @Override
    public String toString()
    {
        return "SJHyInfo9CBean{" +
                "DistanceLimit=" + DistanceLimit +
                ", HeighLimt=" + HeighLimt +
                ", OAWarn=" + OAWarn +
                ", OADis=" + OADis +
                ", SportMode=" + SportMode +
                ", Distance=" + Distance +
                '}';
    }

}
