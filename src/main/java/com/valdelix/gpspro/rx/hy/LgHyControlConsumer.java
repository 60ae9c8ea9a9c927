/*
 * On each tick, builds a 17-byte control frame from the two on-screen sticks and the command
 * values held in its fields, and sends it over UDP. initBean refreshes one reused LGControlHyBean
 * from that state, LGDataUtils turns it into the body, and an XOR checksum closes the frame.
 * Command values persist between ticks until their setters change them, so a value appears in
 * every frame sent after it is set.
 */
package com.valdelix.gpspro.rx.hy;

import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.functions.Consumer;

public class LgHyControlConsumer implements Consumer<Long> {

    private MyRockerGroupView rockerLeft,rockerRight;
    /**
     * When this is false, all four stick channels are sent as the 128 centre and ctrlPanel as 0.
     */
    private boolean isRocker;

    private int speedValue = 0;//速度
    private int stopValue = 0;//停桨
    private int toflyValue = 0;//自动起飞
    private int toLandValue = 0;//自动降落
    private int oneKeyBack = 0;//一键返航
    private int headlessValue = 0;//无头模式
    private int followValue = 0;//跟随
    private int aroundValue = 0;//环绕
    private int pointValue = 0;//定点飞行
    private int cancelValue = 0;//取消模式
    private int unlockValue = 0;//解锁
    private int levelCorrect = 0;//水平校准
    private int mearthCorrect = 0;//磁场校准
    private int ptz_v = 0;//云台

    private LGControlHyBean bean = new LGControlHyBean();

    public LgHyControlConsumer(MyRockerGroupView rockerLeft, MyRockerGroupView rockerRight) {
        this.rockerLeft = rockerLeft;
        this.rockerRight = rockerRight;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        byte[] cmd = new byte[17];
        cmd[0] = 104;//数据头
        cmd[1] = 1;//控制数据类型
        // Thirteen body bytes follow at indices 3 to 15, which leaves index 16 for the checksum.
        cmd[2] = 13;//数据长度
        if (bean != null) {
            // The bean is refilled from the current fields before each conversion, so nothing from
            // an earlier tick survives unless its field still holds it.
            initBean();
            byte[] bodyData= LGDataUtils.convertHyControl(bean);
            System.arraycopy(bodyData,0,cmd,3,bodyData.length);
        } else {
            LGControlHyBean bean = new LGControlHyBean();
            bean.rocker1 = 128;
            bean.rocker2 = 128;
            bean.rocker3 = 128;
            bean.rocker4 = 128;
            bean.leftRightTrim = 32;
            bean.upDownTrim = 32;
            bean.ctrlPanel = 0;
            bean.display = 0;
        }
        // The checksum is the XOR of indices 1 to 15, leaving out the header byte 104.
        cmd[16] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10] ^ cmd[11] ^
                cmd[12] ^ cmd[13] ^ cmd[14] ^ cmd[15]);
        MyApplication.getInstance().writeUDPCmd(cmd);
    }
    private void initBean() {
        if (isRocker) {
            // Stick readings are doubled, and the Y axes are flipped as valueMax minus valueY; for
            // example, with a max of 100 and a Y of 30 the channel is (100 - 30) * 2 = 140. The
            // right stick feeds channels 1 and 2, and the left stick feeds channels 3 and 4.
            bean.rocker1 = getRockerValue(rockerRight.getValueX() * 2);
            bean.rocker2 = getRockerValue((rockerRight.getValueMax() - rockerRight.getValueY()) * 2);
            bean.rocker3 = getRockerValue((rockerLeft.getValueMax() - rockerLeft.getValueY()) * 2);
            bean.rocker4 = getRockerValue(rockerLeft.getValueX() * 2);
        } else {
            bean.rocker1 = 128;
            bean.rocker2 = 128;
            bean.rocker3 = 128;
            bean.rocker4 = 128;
        }
        // Both trims are fixed at 32 on every frame, whatever the stick mode.
        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        bean.speed = speedValue;
        bean.noHead = headlessValue;
        // The cancel value travels in the bean's gpsMode field.
        bean.gpsMode = cancelValue;
        bean.autoTakeoff = toflyValue;
        bean.autoLand = toLandValue;
        bean.goHome = oneKeyBack;
        bean.lockUnlock = unlockValue;
        bean.levelCor = levelCorrect;
        bean.magCor = mearthCorrect;
        bean.stop = stopValue;
        bean.followMe = followValue;
        bean.circleFly = aroundValue;
        bean.popublicFly = pointValue;
        bean.PTZ_V = ptz_v;
        // ctrlPanel follows isRocker, 1 with the sticks enabled and 0 otherwise, in line with the
        // centred channels above.
        if (isRocker) {
            bean.ctrlPanel = 1;
        } else {
            bean.ctrlPanel = 0;
        }
        bean.display = 0;
        // Display, optical flow, vision follow and the distance and box fields are cleared to 0 on
        // every frame.
        bean.OpticalFlowOn = 0;
        bean.VisionFollow = 0;
        bean.Dis_valid = 0;
        bean.Distance = 0;
        bean.Box_x = 0;
        bean.Box_y = 0;
    }

    public void setRocker(boolean rocker) {
        isRocker = rocker;
    }

    public void setSpeedValue(int speedValue) {
        this.speedValue = speedValue;
    }

    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }

    public void setToflyValue(int toflyValue) {
        this.toflyValue = toflyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setOneKeyBack(int oneKeyBack) {
        this.oneKeyBack = oneKeyBack;
    }

    public void setHeadlessValue(int headlessValue) {
        this.headlessValue = headlessValue;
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

    public void setCancelValue(int cancelValue) {
        this.cancelValue = cancelValue;
    }

    public void setUnlockValue(int unlockValue) {
        this.unlockValue = unlockValue;
    }

    public void setLevelCorrect(int levelCorrect) {
        this.levelCorrect = levelCorrect;
    }

    public void setMearthCorrect(int mearthCorrect) {
        this.mearthCorrect = mearthCorrect;
    }

    public void setPtz_v(int ptz_v) {
        this.ptz_v = ptz_v;
    }

    //中位附近的摇杆值归为128
    private int getRockerValue(float value) {
        // Values strictly between 124 and 132 snap to 128, so 125.5 becomes 128 while 124 and 132
        // pass through; other values are truncated toward zero by the int cast.
        if ((124 < value && value < 132))
            return 128;
        else
            return (int) value;
    }
}
