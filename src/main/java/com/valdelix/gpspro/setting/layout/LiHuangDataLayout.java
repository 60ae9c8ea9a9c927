package com.valdelix.gpspro.setting.layout;

import android.content.Context;

/**
 * LiHuang data page: the same limits page as VisonDataLayout (and bound by its binder), with its
 * own cache key and the limits sent in a LiHuang frame. Shown only for ProtocolEnum.LI_HUANG.
 */
public class LiHuangDataLayout extends VisonDataLayout {

    /** LiHuang settings type; the drone reports its settings as type 0b (LiHuangParse). */
    static final byte TYPE_LH_SETTING = 0x0B;

    public LiHuangDataLayout(Context context) {
        super(context);
    }

    @Override
    String getCacheKey() {
        return "setting_lh_data";
    }

    /**
     * 5A 60 len 0B heightHi heightLo distanceHi distanceLo xor, the LiHuang framing: type at
     * byte 3 and the XOR of bytes 2..n-2 last (see LiHuangParse.check).
     */
    @Override
    byte[] getSettingCmd(int height, int distance) {
        byte[] cmd = new byte[]{0x5A, 0x60, 0x06, TYPE_LH_SETTING,
                (byte) (height >> 8), (byte) height, (byte) (distance >> 8), (byte) distance, 0};
        byte xor = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            xor ^= cmd[i];
        }
        cmd[cmd.length - 1] = xor;
        return cmd;
    }
}
