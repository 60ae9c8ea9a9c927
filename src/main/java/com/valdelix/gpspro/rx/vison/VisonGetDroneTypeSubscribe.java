package com.valdelix.gpspro.rx.vison;

import com.valdelix.gpspro.app.MyApplication;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks a Vison flight controller for its drone type, once, over UDP. The request has the layout of
 * the app's probe (MyApplication.SendCheckThread): FF FD LEN TYPE … XOR, with LEN counting the bytes
 * after it and XOR taken over bytes 2 to the one before it: FF FD 03 06 00 05. The drone answers
 * FF FE LEN 06 type … (VisonParse type "06" → MyApplication.vsDroneType).
 */
public class VisonGetDroneTypeSubscribe implements ObservableOnSubscribe<Integer> {

    private static final byte TYPE_DRONE_TYPE = 0x06;

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        byte[] request = new byte[]{(byte) 0xFF, (byte) 0xFD, 0x03, TYPE_DRONE_TYPE, 0x00, 0x00};
        byte xor = 0;
        for (int i = 2; i < request.length - 1; i++)
            xor ^= request[i];
        request[request.length - 1] = xor;
        MyApplication.getInstance().writeUDPCmd(request);
        emitter.onNext(1);
        emitter.onComplete();
    }
}
