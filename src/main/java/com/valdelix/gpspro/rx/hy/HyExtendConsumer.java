/*
 * On each tick, builds a 12-byte extension frame from the flags held in its fields, logs it and
 * sends it over UDP. Setters and public fields change what later ticks send, and each value stays
 * until it is changed again.
 */
package com.valdelix.gpspro.rx.hy;

import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.functions.Consumer;

public class HyExtendConsumer implements Consumer<Long> {

    private boolean isObstacle = false;
    private int obstacleResult = 0;
    public int skyFly = 0;
    public int farFly = 0;
    public int spiralFly = 0;

    public int SportMode = 0;
    public int CometMode = 0;


    @Override
    public void accept(Long aLong) throws Exception {
        byte[] cmd = new byte[12];
        cmd[0] = 104;//数据头
        cmd[1] = 11;//扩展数据类型
        // The eight body bytes declared here fill indices 3 to 10, between the header and the
        // checksum at index 11.
        cmd[2] = 8;//数据长度
        HyExtendBean extendBean = new HyExtendBean();
        // Obstacle avoidance goes out as 1 or 0, while the warning result goes out as the raw int
        // last set.
        extendBean.HYVisualOA = isObstacle ? 1 : 0;
        extendBean.HYVisualWarn = obstacleResult;
        extendBean.SkyFly = skyFly;
        extendBean.FarFly = farFly;
        extendBean.SpiralFly = spiralFly;
        extendBean.CruiseHorFlag = CometMode;
        extendBean.SportMode = SportMode;
        // When MyApplication.isTest is set, Reserve0 carries 2, which the log line also records.
        if (MyApplication.isTest)
            extendBean.Reserve0 = 2;
        byte[] bodyData = LGDataUtils.convertExtend(extendBean);
        System.arraycopy(bodyData, 0, cmd, 3, bodyData.length);
        // The checksum is the XOR of indices 1 to 10, type and length included, but not the header
        // byte 104.
        cmd[11] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10]);
        LogRecordUtils.addLog("扩展数据====" + ObjectUtils.bytesToHexString(cmd) + "=====破高数据======" + extendBean.Reserve0 + "=====避障结果======" + extendBean.HYVisualWarn);
        MyApplication.getInstance().writeUDPCmd(cmd);
    }


    public void setObstacle(boolean obstacle) {
        isObstacle = obstacle;
    }

    public void setObstacleResult(int obstacleResult) {
        this.obstacleResult = obstacleResult;
    }

    public void setSkyFly(int skyFly) {
        this.skyFly = skyFly;
    }

    public void setFarFly(int farFly) {
        this.farFly = farFly;
    }

    public void setSpiralFly(int spiralFly) {
        this.spiralFly = spiralFly;
    }

    public void setCometMode(int cometMode) {
        CometMode = cometMode;
    }

    public void setSportMode(int sportMode) {
        SportMode = sportMode;
    }

}
