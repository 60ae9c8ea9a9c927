package com.valdelix.gpspro.thread;

import android.os.Handler;

import com.valdelix.macrochip.sdk.JNIManage;

/**
 * Visual target tracker. Takes the newest video frame (setYuvInfo), and once a box has been chosen
 * (setFollowData, frame pixels {x, y, w, h}) asks the detector library where the target is in each
 * new frame. Each answer goes to the screen's handler: 180601 with the box int[]{x, y, w, h}
 * (frame pixels), or 180600 once the target is lost, after which tracking waits for a new box.
 * Frames that arrive while one is analysed replace each other; only the newest is used.
 */
public class TrackThread extends Thread {

    public static final int MSG_TARGET_MISSING = 180600;
    public static final int MSG_TARGET_RECT = 180601;
    /** The tracker's loss value at or above which the target counts as lost. */
    private static final float LOSE_THRESHOLD = 0.5f;

    private final Handler handler;
    private volatile boolean run = true;
    private volatile boolean isFollow = false;
    /** true until the chosen box has been handed to the tracker. */
    private volatile boolean isNewTarget = false;
    private volatile int[] followData;

    private volatile byte[] data;
    private volatile int width;
    private volatile int height;

    public TrackThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (run) {
            byte[] frame = data;
            if (frame == null || !isFollow) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    // cancel() wakes the thread; the loop test ends it.
                }
                continue;
            }
            data = null;
            int w = width;
            int h = height;
            int[] sizeArray = new int[2];
            int[] scaleSize = new int[2];
            if (!JNIManage.setYUVData(frame, w, h, sizeArray, false, scaleSize)) {
                continue;
            }
            int[] rect = new int[4];
            int flag = 0;
            if (isNewTarget) {
                // flag 1 starts tracking on the chosen box; 0 follows the target already held.
                System.arraycopy(followData, 0, rect, 0, 4);
                flag = 1;
                isNewTarget = false;
            }
            JNIManage.checkPeople(frame, flag, w, rect, sizeArray);
            if (!run || !isFollow) {
                continue;
            }
            boolean lost = rect[2] <= 0 || rect[3] <= 0 || JNIManage.getLoseValue() >= LOSE_THRESHOLD;
            if (lost) {
                isFollow = false;
                JNIManage.cancelFollow();
                handler.sendEmptyMessage(MSG_TARGET_MISSING);
            } else {
                handler.obtainMessage(MSG_TARGET_RECT, rect).sendToTarget();
            }
        }
    }

    /**
     * Starts tracking the box {x, y, w, h} given in frame pixels.
     */
    public void setFollowData(int[] followData) {
        this.followData = followData.clone();
        isNewTarget = true;
        isFollow = true;
    }

    /**
     * false stops following the current target (a new box starts it again).
     */
    public void setFollow(boolean follow) {
        if (!follow && isFollow) {
            JNIManage.cancelFollow();
        }
        isFollow = follow && followData != null;
    }

    public void setYuvInfo(byte[] data, int width, int height) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public void cancel() {
        run = false;
        if (isFollow) {
            isFollow = false;
            JNIManage.cancelFollow();
        }
        interrupt();
    }
}
