package com.valdelix.gpspro.rx.languang;

import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.macrochip.mode.LGSettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Sends the max height / max distance setting over UDP: header 104, type 3, length 4, body from
 * LGDataUtils.convertSetInfo, XOR last. The drone answers with the settings echo 3004 (type 0x8E),
 * which also carries its model name (MyApplication.lgDroneType). The frame is repeated every
 * 300 ms, at most SEND_COUNT times, until the subscription is disposed.
 */
public class LgSettingOnSubscribe implements ObservableOnSubscribe<Integer> {

    private static final int SEND_COUNT = 10;
    private static final long SEND_INTERVAL = 300L;

    private final int height;
    private final int distance;

    public LgSettingOnSubscribe(int height, int distance) {
        this.height = height;
        this.distance = distance;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        LGSettingBean bean = new LGSettingBean();
        bean.Maxhigh = height;
        bean.Maxdistance = distance;
        byte[] frame = LgFrame.build(3, LGDataUtils.convertSetInfo(bean));
        for (int i = 0; i < SEND_COUNT && !emitter.isDisposed(); i++) {
            MyApplication.getInstance().writeUDPCmd(frame);
            emitter.onNext(i);
            try {
                Thread.sleep(SEND_INTERVAL);
            } catch (InterruptedException e) {
                // disposed while waiting
                return;
            }
        }
        if (!emitter.isDisposed())
            emitter.onComplete();
    }
}
