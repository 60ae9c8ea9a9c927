/*
 * On each Long tick, sends a five-byte UDP command whose last byte is the chosen function, 0 until
 * setFunction is called, and every later tick sends the same value until it is changed.
 */
package com.valdelix.gpspro.rx.camera;

import com.valdelix.gpspro.app.MyApplication;

import io.reactivex.functions.Consumer;

public class CameraConsumser implements Consumer<Long> {

    public static final int REQUEST_CLEAR = 1;//清屏
    public static final int REQUEST_AUTO = 2;//恢复
    public static final int REQUEST_FLUENCY = 2;//流畅
    private int function = 0;

    @Override
    public void accept(Long aLong) throws Exception {
        byte[] cmd = new byte[]{(byte) 0xFF, 0x53, 0x54, 0x05, (byte) function};
        MyApplication.getInstance().writeUDPCmd(cmd);
    }

    public void setFunction(int function) {
        this.function = function;
    }
}
