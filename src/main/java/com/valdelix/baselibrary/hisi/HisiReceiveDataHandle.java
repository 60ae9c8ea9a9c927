package com.valdelix.baselibrary.hisi;

import com.valdelix.baselibrary.log.LogManager;

/**
 * Holds what the Hisi camera reported in its FF 35 19 replies.
 */
public class HisiReceiveDataHandle {

    private static volatile HisiReceiveDataHandle mInstance;
    //录像分辨率ID（-1 = 未知）
    private int mRecordResolution = -1;

    public static HisiReceiveDataHandle getInstance() {
        if (mInstance == null) {
            synchronized (HisiReceiveDataHandle.class) {
                if (mInstance == null)
                    mInstance = new HisiReceiveDataHandle();
            }
        }
        return mInstance;
    }

    /**
     * FF3519 code 31 reply: the record resolution id (byte 5).
     */
    public void onRecordResolution(int resolutionId) {
        mRecordResolution = resolutionId;
        LogManager.getInstance().addDisplayLog("hisi 录像分辨率 = " + mRecordResolution);
    }
}
