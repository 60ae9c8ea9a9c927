package com.valdelix;

import com.valdelix.baselibrary.base.BaseApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records every UDP command the app writes instead of sending it. */
@Implements(value = BaseApplication.class, isInAndroidSdk = false)
public class ShadowUdpSend extends ShadowApplication {
    static final List<byte[]> SENT = new CopyOnWriteArrayList<>();

    /** A drone-to-phone LanGuang frame: 58 TYPE LEN BODY XOR (XOR of every byte after the header). */
    static byte[] lanGuang(int type, byte[] body) {
        byte[] f = new byte[body.length + 4];
        f[0] = 0x58;
        f[1] = (byte) type;
        f[2] = (byte) body.length;
        System.arraycopy(body, 0, f, 3, body.length);
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    @Implementation
    protected void writeUDPCmd(byte[] cmd) {
        SENT.add(cmd.clone());
    }
}
