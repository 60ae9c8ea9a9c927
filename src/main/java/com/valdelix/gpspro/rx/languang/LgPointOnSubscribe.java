package com.valdelix.gpspro.rx.languang;

import com.valdelix.base_map.LngLat;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Uploads a waypoint list: one frame per point (header 104, type 5, length 12, body from
 * LGDataUtils.convertFlyLine, XOR last), 50 ms apart. Each point emits its index, and the
 * stream completes after the last one; the drone acknowledges every stored point with packet
 * 3003 (PointNum), which the screens check after completion.
 */
public class LgPointOnSubscribe implements ObservableOnSubscribe<Integer> {

    private static final long POINT_INTERVAL_MS = 50;

    private final List<LngLat> points;
    private final float altitude;

    public LgPointOnSubscribe(List<LngLat> points, float altitude) {
        this.points = points;
        this.altitude = altitude;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        int count = points.size();
        for (int i = 0; i < count; i++) {
            if (emitter.isDisposed()) return;
            LngLat point = points.get(i);
            LGFlyLineBean bean = new LGFlyLineBean();
            bean.PointNum = i;
            bean.PointCount = count;
            bean.Lat = (int) Math.round(point.getLat() * 1E7);
            bean.Lon = (int) Math.round(point.getLng() * 1E7);
            bean.Altitude = (int) altitude;
            MyApplication.getInstance().writeUDPCmd(LgFrame.build(5, LGDataUtils.convertFlyLine(bean)));
            emitter.onNext(i);
            Thread.sleep(POINT_INTERVAL_MS);
        }
        emitter.onComplete();
    }
}
