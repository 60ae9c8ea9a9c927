package com.valdelix.gpspro.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx helpers shared by the screens: timers for the periodic command senders and a wrapper that
 * runs an ObservableOnSubscribe (often an endless send or detect loop) off the main thread.
 */
public class RxThread {

    private static volatile RxThread instance;

    private RxThread() {
    }

    public static RxThread getInstance() {
        if (instance == null) {
            synchronized (RxThread.class) {
                if (instance == null) {
                    instance = new RxThread();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the source on an io thread (its loop may block there until disposed) and delivers its
     * items on the main thread, where the consumers touch views.
     */
    public <T> Observable<T> createObservable(ObservableOnSubscribe<T> source) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits count values starting at start, the first after initialDelay ms and then every
     * period ms, e.g. (1, 1, 0, 100) emits 1 once right away. Ticks arrive on a background
     * thread, so the consumers may send to the drone.
     */
    public Observable<Long> getObservable(long start, long count, long initialDelay, long period) {
        return Observable.intervalRange(start, count, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Endless tick every period ms after initialDelay ms, e.g. (0, 80) for the control frames.
     */
    public Observable<Long> getObservable(long initialDelay, long period) {
        return Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Null-safe; a disposable that is already disposed is left alone.
     */
    public void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
