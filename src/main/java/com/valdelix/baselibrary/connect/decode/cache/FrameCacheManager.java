/*
 * Decoder threads call setWidthAndHeight and offer; one scheduled thread started by schedule()
 * polls a frame each tick and hands it to the listener. The output pace therefore follows the
 * timer, not decode bursts. The lock-free deque and the volatile size are shared by both sides.
 * release() stops the thread and empties the queue, and the next schedule() starts a fresh one.
 */
package com.valdelix.baselibrary.connect.decode.cache;

import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 帧缓存（抖动缓冲）：解码后的 I420 帧先进队列，再按固定间隔 FRAME_INTERVAL_TIME（微秒）逐帧输出给
 * OnUpdateFrameListener，使画面按设备帧率平稳播放。队列最多 CACHE_FRAME_SIZE 帧，超出时丢最旧的一帧。
 * 两个值由 BaseApplication.setCacheFrameInfo() 按设备设置；任一为 0 时不缓存。
 */
public class FrameCacheManager {

    public static int FRAME_INTERVAL_TIME = 0;
    public static int CACHE_FRAME_SIZE = 0;

    private static volatile FrameCacheManager mInstance;

    private final ConcurrentLinkedDeque<byte[]> frames = new ConcurrentLinkedDeque<>();
    private ScheduledExecutorService mExecutorService;
    private OnUpdateFrameListener onUpdateFrameListener;
    private volatile int width;
    private volatile int height;

    private FrameCacheManager() {
    }

    public static FrameCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (FrameCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new FrameCacheManager();
                }
            }
        }
        return mInstance;
    }

    public boolean isCacheFrameEnable() {
        return FRAME_INTERVAL_TIME > 0 && CACHE_FRAME_SIZE > 0;
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    /**
     * Starts the output timer once; later calls do nothing while it runs.
     */
    public synchronized void schedule() {
        // The caller must check isCacheFrameEnable first: scheduleAtFixedRate throws
        // IllegalArgumentException for a period of 0. An interval of 33333 us gives about 30
        // frames a second.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            LogManager.getInstance().addDisplayLog("帧缓存输出 间隔(us)=" + FRAME_INTERVAL_TIME + " 缓存帧数=" + CACHE_FRAME_SIZE);
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.scheduleAtFixedRate(this::output, FRAME_INTERVAL_TIME, FRAME_INTERVAL_TIME, TimeUnit.MICROSECONDS);
        }
    }

    public void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void offer(byte[] i420) {
        frames.offerLast(i420);
        // With CACHE_FRAME_SIZE 3 and three frames queued, a fourth makes four and the oldest is
        // dropped, so playback lags the stream by at most three frames.
        while (frames.size() > CACHE_FRAME_SIZE) {
            frames.pollFirst();
        }
    }

    public int size() {
        return frames.size();
    }

    /**
     * One frame per tick, oldest first.
     */
    void output() {
        byte[] frame = frames.pollFirst();
        // The listener is read once, so a concurrent setOnUpdateFrameListener cannot change it
        // between the check and the call.
        OnUpdateFrameListener listener = onUpdateFrameListener;
        if (frame != null && listener != null) {
            // Exceptions are caught because one escaping a scheduleAtFixedRate task would cancel
            // every later tick.
            try {
                listener.onUpdateFrame(width, height, frame);
            } catch (Exception e) {
                LogManager.getInstance().addExceptionLog(e);
            }
        }
    }

    public synchronized void release() {
        if (mExecutorService != null) {
            // shutdownNow interrupts a running output. Clearing the queue keeps the next session
            // from showing stale frames.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        frames.clear();
    }
}
