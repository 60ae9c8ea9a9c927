package com.valdelix.macrochip.mode;

/**
 * Read by LGDataUtils.convertControl into the 8-byte control body (LgControlConsumer). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGControlBean
{

    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;
    public int leftRightTrim;
    public int upDownTrim;
    public int speed;
    public int autoTakeoff;
    public int autoLand;
    public int goHome;
    public int lockUnlock;
    public int levelCor;
    public int magCor;
    public int cancel;
    public int followMe;
    public int circleFly;
    public int popublicFly;
    public int video;
    public int PTZ_V;
    public int display;
    public int ctrlPanel;

}
