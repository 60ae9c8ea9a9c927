package com.valdelix.gpspro.thread;

import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.gpspro.utils.LoftrUtils;
import com.valdelix.macrochip.sdk.JNIManage;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Runs native obstacle detection on the latest frame and emits true when the result is 1. Results
 * of -1 are dropped, and nothing is emitted for them.
 */
public class VisionObstacleSubscribe implements ObservableOnSubscribe<Boolean> {

    private static final double threshold = 1.01;
    private static final double back_threshold = 0.98;
    private static final int forward_max = 3;
    private static final int backward_max = 2;

    /**
     * crop_ratio is static, so each new instance overwrites it for all instances before
     * obstacleInit.
     */
    private static double crop_ratio = 0.7;
    private static final int fps = 4;
    private int width, height;

    // Set by stop() on another thread and read by the loop.
    private volatile boolean run = true;

    private volatile byte[] data;
    private boolean isJpg = false;

    public VisionObstacleSubscribe() {

        // getPath only builds the path. The file itself is written by LoftrUtils.copyLoFTR on its
        // own thread.
        String modelPath = LoftrUtils.getPath("LoFTR_teacher.onnx");

        if (PlayInfo.droneEnum == DroneEnum.drone5) {
            crop_ratio = 1;
        } else {
            crop_ratio = 0.7;
        }

        JNIManage.obstacleInit(fps, threshold, back_threshold, forward_max, backward_max, crop_ratio, modelPath);
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        // While no frame is set, the loop waits 10 ms at a time.
        while (run) {
            byte[] data = this.data;
            if (data != null) {
                long start = System.currentTimeMillis();
                int result;
                // stop() releases the native side under the same lock, so it is never freed
                // during a detection, and a released one is not called.
                synchronized (this) {
                    if (!run) break;
                    if (isJpg) {
                        result = JNIManage.obstacleByJpeg(data);
                    } else {
                        result = JNIManage.obstacle(width, height, data);
                    }
                }

                if (result != -1) {
                    emitter.onNext(result == 1);
                    LogUtils.print("耗时：" + (System.currentTimeMillis() - start));
                }
                // A frame set during the native call is discarded here as well.
                this.data = null;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void stop() {
        this.run = false;
        synchronized (this) {
            JNIManage.obstacleRelease();
        }
    }


    public void setYuvData(byte[] bufY, int width, int height) {
        isJpg = false;
        // The size is stored before the frame, so a new frame is not read with the old size.
        this.width = width;
        this.height = height;
        data = bufY;
    }

    public void setJpgData(byte[] data){
        isJpg = true;
        this.data = data;
    }
}
