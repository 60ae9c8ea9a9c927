package com.valdelix.gpspro.rx.languang;

/**
 * Wraps a converted body into an app-to-drone LanGuang frame: header 104 (0x68), type, body
 * length, body, then the XOR of every byte after the header.
 */
final class LgFrame {

    private LgFrame() {
    }

    static byte[] build(int type, byte[] body) {
        byte[] cmd = new byte[body.length + 4];
        cmd[0] = 104;
        cmd[1] = (byte) type;
        cmd[2] = (byte) body.length;
        System.arraycopy(body, 0, cmd, 3, body.length);
        byte xor = 0;
        for (int i = 1; i < cmd.length - 1; i++) {
            xor ^= cmd[i];
        }
        cmd[cmd.length - 1] = xor;
        return cmd;
    }
}
