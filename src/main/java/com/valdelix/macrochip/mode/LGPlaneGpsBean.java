package com.valdelix.macrochip.mode;

/**
 * Returned by LGDataUtils.convertGetPlaneGpsInfo (code 3002, type 0x8C). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGPlaneGpsBean
{

    public int AirplaneLat;
    public int AirplaneLon;
    public int Distance;
    public int Altitude;
    public int Velocity;
    public int Speed;

    public String toStrings()
    {
        return "LGPlaneGpsBean{" +
                "AirplaneLat=" + AirplaneLat +
                ", AirplaneLon=" + AirplaneLon +
                ", Distance=" + Distance +
                ", Altitude=" + Altitude +
                ", Velocity=" + Velocity +
                ", Speed=" + Speed +
                '}';
    }

}
