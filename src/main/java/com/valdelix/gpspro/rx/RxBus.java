package com.valdelix.gpspro.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus. Pages post Integer codes (calibration, camera, screen switch, hand...) and
 * the popups post their beans; the control screens subscribe by type. Events are delivered on the
 * posting thread, and only to subscribers present at the time of the post.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * Events of the given type only; e.g. toObservable(Integer.class) sees the int codes.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
