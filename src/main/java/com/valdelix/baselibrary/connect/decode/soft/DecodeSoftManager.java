/*
 * Decodes one compressed frame per call through the VNDK native decoder, which reports each
 * picture's size in the shared wh array. Every method touching VNDK here is synchronized, so
 * initialising, releasing and decoding never run at once. decodeFrameArray returns false until an
 * initDecode succeeds and again after release. Each decoded picture updates the decode statistics,
 * records a resolution change once, and goes either to the frame cache or straight to the
 * listener.
 */
package com.valdelix.baselibrary.connect.decode.soft;

import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.sdk.VNDK;

/**
 * 软解码（VNDK 原生解码器，H264 / H265）：一帧 Annex-B 进，I420 出，
 * 交给 FrameCacheManager（开启帧缓存时）或 OnUpdateFrameListener，同 DecodeHardManager。
 */
public class DecodeSoftManager {

    private static volatile DecodeSoftManager mInstance;

    private OnUpdateFrameListener onUpdateFrameListener;
    private volatile boolean isInit = false;
    private final int[] wh = new int[2];
    private int frameWidth;
    private int frameHeight;

    private DecodeSoftManager() {
    }

    public static DecodeSoftManager getInstance() {
        if (mInstance == null) {
            synchronized (DecodeSoftManager.class) {
                if (mInstance == null) {
                    mInstance = new DecodeSoftManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Decoder by PlayInfo.streamType: H265 -> FF_H265, everything else FF_H264.
     */
    public synchronized void initDecode() {
        PlayInfo.Decoder decoder = PlayInfo.streamType == PlayInfo.StreamType.H265
                ? PlayInfo.Decoder.FF_H265 : PlayInfo.Decoder.FF_H264;
        // isInit holds whether native setup succeeded. The size is reset so the first picture
        // after init reports its resolution even when it did not change.
        isInit = VNDK.initDecode(decoder.getId());
        frameWidth = 0;
        frameHeight = 0;
        LogManager.getInstance().addLog("软解码器初始化 " + decoder + " = " + isInit);
    }

    public synchronized void release() {
        // releaseDecode runs at most once for each successful initDecode.
        if (isInit) {
            isInit = false;
            VNDK.releaseDecode();
        }
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    /**
     * @return false when the decoder rejects the frame (the caller then asks for an I-frame)
     */
    public synchronized boolean decodeFrameArray(byte[] frame) {
        if (!isInit) {
            return false;
        }
        // The decoder writes the picture's width and height into wh; a negative width is taken as
        // a failed decode.
        byte[] yuv = VNDK.decodeFrameArray(frame, frame.length, wh);
        if (wh[0] < 0) {
            return false;
        }
        if (yuv == null) {
            // no picture out yet
            return true;
        }
        StreamInfoManager.getInstance().setDecodeFps();
        // Resolution changes, for example 1280x720 to 1920x1080, are pushed only when the size
        // differs from the last picture.
        if (frameWidth != wh[0] || frameHeight != wh[1]) {
            frameWidth = wh[0];
            frameHeight = wh[1];
            StreamInfoManager.getInstance().setFrameResolution(frameWidth, frameHeight);
            PlayInfo.setFrameResolution(frameWidth, frameHeight);
        }
        // In cache mode, schedule() starts the output thread on the first picture. The size is
        // stored before the picture is queued.
        if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
            FrameCacheManager.getInstance().schedule();
            FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
            FrameCacheManager.getInstance().offer(yuv);
        } else if (onUpdateFrameListener != null) {
            // Without the cache, the listener runs on the decoding thread.
            onUpdateFrameListener.onUpdateFrame(frameWidth, frameHeight, yuv);
        }
        return true;
    }
}
