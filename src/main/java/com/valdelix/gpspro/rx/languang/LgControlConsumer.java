/*
 * Turns the screen's stick positions and command flags into one control frame per tick of a Long
 * stream and sends it over UDP through MyApplication. The setters only store ints. On each tick,
 * accept copies those ints and the sticks into the reused LGControlBean through initBean, has
 * LGDataUtils.convertControl pack the bean into the body, then frames and checksums it. The fields
 * are read fresh on every tick, so setRocker(false) makes every later frame carry centred sticks
 * and ctrlPanel 0.
 */
package com.valdelix.gpspro.rx.languang;

import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.functions.Consumer;

/**
 * Control stream of LanGuangActivity. Each tick sends a 12-byte control frame: header 104, type 1,
 * length 8, body at bytes 3–10 from LGDataUtils.convertControl, XOR of bytes 1–10 at byte 11.
 * A flag set through a setter is resent on every frame until it is set back.
 */
public class LgControlConsumer implements Consumer<Long> {

    /**
     * Read on a tick only while isRocker is true; otherwise the sticks are never queried.
     */
    private MyRockerGroupView rockerLeft, rockerRight;
    /**
     * Starts false, so frames carry centred sticks until setRocker(true) is called.
     */
    private boolean isRocker;

    private int speedValue = 0;//速度
    private int toflyValue = 0;//自动起飞
    private int toLandValue = 0;//自动降落
    private int oneKeyBack = 0;//一键返航
    private int followValue = 0;//跟随
    private int aroundValue = 0;//环绕
    private int pointValue = 0;//定点飞行
    private int cancelValue = 0;//取消模式
    private int unlockValue = 0;//解锁
    private int levelCorrect = 0;//水平校准
    private int mearthCorrect = 0;//磁场校准
    private int videoValue = 0;//录像
    private int ptz_v = 0;//云台
    private int display = 0;//数据显示

    /**
     * One bean is reused for every frame; initBean rewrites its fields before each conversion.
     */
    private final LGControlBean bean = new LGControlBean();

    public LgControlConsumer(MyRockerGroupView rockerLeft, MyRockerGroupView rockerRight) {
        this.rockerLeft = rockerLeft;
        this.rockerRight = rockerRight;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        byte[] cmd = new byte[12];
        cmd[0] = 104;//数据头
        cmd[1] = 1;//控制数据类型
        cmd[2] = 8;//数据长度
        // Must run before convertControl so the body reflects the flags and sticks as they are at
        // this tick.
        initBean();
        byte[] bodyData = LGDataUtils.convertControl(bean);
        // The body must fit the 8 bytes the length byte announces: a longer one overruns the
        // 12-byte array and throws, and a shorter one leaves zeros before the checksum.
        System.arraycopy(bodyData, 0, cmd, 3, bodyData.length);
        byte xor = 0;
        // The loop covers indexes 1 to 10, skipping the header and the checksum slot; type 1 and
        // length 8 alone give 1^8 = 9 before the body bytes are folded in.
        for (int i = 1; i < cmd.length - 1; i++) {
            xor ^= cmd[i];
        }
        cmd[11] = xor;
        MyApplication.getInstance().writeUDPCmd(cmd);
    }

    private void initBean() {
        if (isRocker) {
            // Same stick mapping as LgHyControlConsumer: right X, right Y, left Y, left X, with Y
            // inverted and every value doubled from the 0..127 rocker range.
            bean.rocker1 = getRockerValue(rockerRight.getValueX() * 2);
            // If getValueMax() is 127 and the stick sits at Y 0, this gives (127-0)*2 = 254 before
            // centre snapping.
            bean.rocker2 = getRockerValue((rockerRight.getValueMax() - rockerRight.getValueY()) * 2);
            bean.rocker3 = getRockerValue((rockerLeft.getValueMax() - rockerLeft.getValueY()) * 2);
            bean.rocker4 = getRockerValue(rockerLeft.getValueX() * 2);
            bean.ctrlPanel = 1;
        } else {
            // With the sticks off, all four channels send 128, the same value getRockerValue snaps
            // to near centre.
            bean.rocker1 = 128;
            bean.rocker2 = 128;
            bean.rocker3 = 128;
            bean.rocker4 = 128;
            bean.ctrlPanel = 0;
        }
        // The trims are fixed at 32 on every frame; no setter changes them.
        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        bean.speed = speedValue;
        bean.autoTakeoff = toflyValue;
        bean.autoLand = toLandValue;
        bean.goHome = oneKeyBack;
        bean.lockUnlock = unlockValue;
        bean.levelCor = levelCorrect;
        bean.magCor = mearthCorrect;
        bean.cancel = cancelValue;
        bean.followMe = followValue;
        bean.circleFly = aroundValue;
        bean.popublicFly = pointValue;
        bean.video = videoValue;
        bean.PTZ_V = ptz_v;
        bean.display = display;
    }

    //中位附近的摇杆值归为128
    private int getRockerValue(float value) {
        // Only values strictly between 124 and 132 snap to 128: X 63 doubles to 126 and sends 128,
        // while 62 gives 124 and 66 gives 132, which pass unchanged. Outside the band, the float
        // is truncated toward zero.
        if ((124 < value && value < 132))
            return 128;
        else
            return (int) value;
    }

    public void setRocker(boolean rocker) {
        isRocker = rocker;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setLevelCorrect(int levelCorrect) {
        this.levelCorrect = levelCorrect;
    }

    public void setMearthCorrect(int mearthCorrect) {
        this.mearthCorrect = mearthCorrect;
    }

    public void setCancelValue(int cancelValue) {
        this.cancelValue = cancelValue;
    }

    public void setSpeedValue(int speedValue) {
        this.speedValue = speedValue;
    }

    public void setUnlockValue(int unlockValue) {
        this.unlockValue = unlockValue;
    }

    public void setToflyValue(int toflyValue) {
        this.toflyValue = toflyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setVideoValue(int videoValue) {
        this.videoValue = videoValue;
    }

    public void setPtz_v(int ptz_v) {
        this.ptz_v = ptz_v;
    }

    public void setOneKeyBack(int oneKeyBack) {
        this.oneKeyBack = oneKeyBack;
    }

    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }

    public void setAroundValue(int aroundValue) {
        this.aroundValue = aroundValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }
}
