package com.valdelix.macrochip.mode;

/**
 * Read by LGDataUtils.convertHyControl into the 13-byte control body (LgHyControlConsumer). Every field is public and
 * mutable; the native converter reads or writes them by name.
 */
public class LGControlHyBean
{

    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;
    public int leftRightTrim;
    public int upDownTrim;
    public int speed;
    public int noHead;
    public int gpsMode;
    public int autoTakeoff;
    public int autoLand;
    public int goHome;
    public int lockUnlock;
    public int stop;
    public int levelCor;
    public int magCor;
    public int followMe;
    public int circleFly;
    public int popublicFly;
    public int PTZ_V;
    public int ctrlPanel;
    public int display;
    public int OpticalFlowOn;
    public int VisionFollow;
    public int Dis_valid;
    public int Distance;
    public int Box_x;
    public int Box_y;

}
