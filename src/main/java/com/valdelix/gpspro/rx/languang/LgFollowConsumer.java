package com.valdelix.gpspro.rx.languang;

import android.location.Location;

import com.valdelix.gpspro.app.MyApplication;

import io.reactivex.functions.Consumer;

/**
 * Follow-me stream: each tick sends the last phone position the screen handed over, as a
 * 12-byte frame: header 104, type 6, length 8, latitude and longitude in 1e-7 degrees
 * (little-endian int32) at bytes 3–10, XOR of bytes 1–10 at byte 11. Nothing is sent before the
 * first position arrives.
 */
public class LgFollowConsumer implements Consumer<Long> {

    private Location mLocation;

    public LgFollowConsumer() {
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        Location location = mLocation;
        if (location == null) return;
        int lat = (int) Math.round(location.getLatitude() * 1E7);
        int lon = (int) Math.round(location.getLongitude() * 1E7);
        byte[] cmd = new byte[12];
        cmd[0] = 104;//数据头
        cmd[1] = 6;//跟随数据类型
        cmd[2] = 8;//数据长度
        for (int i = 0; i < 4; i++) {
            cmd[3 + i] = (byte) (lat >> (8 * i));
            cmd[7 + i] = (byte) (lon >> (8 * i));
        }
        byte xor = 0;
        for (int i = 1; i < cmd.length - 1; i++) {
            xor ^= cmd[i];
        }
        cmd[11] = xor;
        MyApplication.getInstance().writeUDPCmd(cmd);
    }
}
