package com.valdelix.gpspro.rx.languang;

import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Sends the orbit radius once: header 104, type 4, length 2, body from LGDataUtils.convertCycle,
 * XOR of type, length and body last. The drone answers with packet 3001 (ReceiveOk).
 */
public class LgAroundOnSubscribe implements ObservableOnSubscribe<Integer> {

    private final int radius;

    public LgAroundOnSubscribe(int radius) {
        this.radius = radius;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        LGCycleBean bean = new LGCycleBean();
        bean.Radius = radius;
        MyApplication.getInstance().writeUDPCmd(LgFrame.build(4, LGDataUtils.convertCycle(bean)));
        emitter.onNext(radius);
        emitter.onComplete();
    }
}
