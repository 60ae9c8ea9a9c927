/*
 * Collects stream statistics over one-second windows and reports them to a listener. Callers add
 * each frame's byte count through setFrameSize and count each frame through setFps. A timer
 * started by start reports the width, height, fps and kb/s once a second, then clears both
 * counters. release cancels the timer and drops the shared instance, so the next getInstance
 * builds a new one.
 */
package com.valdelix.baselibrary.connect.decode;

import java.util.Timer;
import java.util.TimerTask;

public class StreamInfoManager {

    private static StreamInfoManager mInstance;

    private int mFrameSize;
    private int frameWidth;
    private int frameHeight;
    private int mFps;
    private Timer streamInfoTimer;

    public static StreamInfoManager getInstance() {
        if (mInstance == null)
            mInstance = new StreamInfoManager();
        return mInstance;
    }

    private StreamInfoManager() {
    }

    /**
     * The first report comes one second after this call and then once a second. The listener runs
     * on the timer's thread, not the caller's.
     */
    public void start(final OnStreamInfoListener onStreamInfoListener) {
        streamInfoTimer = new Timer();
        streamInfoTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (StreamInfoManager.this) {
                    // Rounds kilobytes to two decimals: 153600 bytes gives 150.0, and 1000 bytes
                    // gives 0.9765625, then 97.65625, rounded to 98, so 0.98.
                    float frameSize = Math.round(mFrameSize / 1024f * 100) / 100f;
                    String info = String.format("%s x %s\n%s fps\n%s kb/s", frameWidth, frameHeight, mFps, frameSize);
                    onStreamInfoListener.onUpdate(frameWidth, frameHeight, mFps, frameSize, info);

                    // Both counters restart after each report, so every tick covers only the
                    // second since the previous one. The adds wait for this, so none is lost.
                    mFrameSize = 0;
                    mFps = 0;
                }
            }
        }, 1000, 1000);

    }

    public void release() {
        if (streamInfoTimer != null) {
            streamInfoTimer.cancel();
            streamInfoTimer = null;
        }
        mInstance = null;
    }

    /**
     * Width and height are not reset after a report, so every tick repeats the last values set.
     */
    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    /**
     * Adds to the running total rather than replacing it, on the same lock the timer task uses.
     */
    public synchronized void setFrameSize(int frameSize) {
        this.mFrameSize += frameSize;
    }

    public synchronized void setFps() {
        mFps++;
    }

    public interface OnStreamInfoListener {

        void onUpdate(int frameWidth, int frameHeight, int mFps, float frameSize, String info);
    }

}
