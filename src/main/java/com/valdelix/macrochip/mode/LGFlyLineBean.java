package com.valdelix.macrochip.mode;

/**
 * Read by LGDataUtils.convertFlyLine (one waypoint: index, count, position in 1e-7 degrees, altitude in metres). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGFlyLineBean
{

    public int PointNum;
    public int PointCount;
    public int Lat;
    public int Lon;
    public int Altitude;

}
