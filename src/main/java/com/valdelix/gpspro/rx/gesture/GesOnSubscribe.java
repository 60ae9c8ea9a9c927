package com.valdelix.gpspro.rx.gesture;

import android.content.Context;
import android.content.res.AssetManager;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Runs detection on the subscribing thread until setGestures(false). After one result is emitted,
 * detection pauses until reset().
 */
public class GesOnSubscribe implements ObservableOnSubscribe<Integer> {

    private int curHand = -1;
    private int lastHand = -1;
    private boolean isAction = true;

    private boolean isRecording;

    private boolean isJpg = false;
    private volatile byte[] data;
    private int width;
    private int height;

    // Set on the UI thread and read by the loop on the subscribing thread.
    private volatile boolean isGestures;

    private AssetManager assets;
    private boolean isInit;

    public GesOnSubscribe(Context context) {
        // The native detector is initialised from assets here, and setGestures(false) releases it.
        assets = context.getAssets();
        isInit = JNIManage.NCHandInit(assets);
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        LogUtils.d("手势检测  sisGestures =" + isGestures);
        while (isGestures) {
            LogUtils.d("手势检测 isAction =" + isAction);
            LogUtils.d("手势检测 data =" + this.data);
            //取当前帧，避免检测过程中被替换
            byte[] data = this.data;
            if (data != null && isAction) {
                // setGestures(false) releases the detector under the same lock, so it is never
                // freed during a detection, and a released one is not called.
                synchronized (this) {
                    if (!isGestures) break;
                    if(isJpg){
                        curHand = JNIManage.NCHandDetectorByJpeg(data);
                    }else {
                        curHand = JNIManage.NCHandDetector(width, height, data);
                    }
                }
                LogUtils.d("手势检测 curHand =" + curHand);
                //如果手势出现
                if (!isRecording || curHand == 0) {//非录像状态---检测  录像状态--手势正确
                    // Results -2 and -1 are not emitted; the loop waits 400 ms and the frame is
                    // discarded.
                    if (-2 == curHand) {
                        LogUtils.d("curHand，-2");
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (-1 == curHand) {
                        LogUtils.d("curHand，-1");
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Emit once, then block further detection until reset() sets isAction back
                        // to true.
                        isAction = false;
                        emitter.onNext(curHand);
                    }
                    // Clearing stops the same frame from being analysed twice. A frame stored
                    // during detection is discarded too.
                    this.data = null;
                } else {
                    LogUtils.d("录像中，跳过");
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            } else {
                // Nothing to analyse yet: wait a little instead of spinning.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public void setYuvData(byte[] data, int w, int h) {
        isJpg = false;
        // The size is stored before the frame, so a new frame is not read with the old size.
        width = w;
        height = h;
        this.data = data;

    }

    public void setJpgData(byte[] data) {
        isJpg = true;
        this.data = data;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    /**
     * Turning gestures off releases the native detector once a running detection has returned,
     * and the loop exits at its next check of isGestures.
     */
    public void setGestures(boolean gestures) {
        isGestures = gestures;
        synchronized (this) {
            if(!gestures) {
                JNIManage.NCHandRelease();
                isInit = false;
            } else if (!isInit)
                isInit = JNIManage.NCHandInit(assets);
        }
    }

    /**
     * Re-arms detection after an emitted result.
     */
    public void reset(){
        isAction = true;
        curHand = -1;
        lastHand = -1;
    }
}
