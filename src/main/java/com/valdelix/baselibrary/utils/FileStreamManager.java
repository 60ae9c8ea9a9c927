package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.sdk.VNDK;

/**
 * 视频流文件录制：VideoStreamHandle 在 isStart 时把关键帧（0xA1）交给 writeFile。
 * JPEG 设备每一帧都是关键帧，写成 MJPEG 的 avi（经 VNDK 录像器）。
 */
public class FileStreamManager {

    public static volatile boolean isStart = false;

    private static volatile FileStreamManager mInstance;
    private String path;
    private int frames;
    private long startTime;

    private FileStreamManager() {
    }

    public static FileStreamManager getInstance() {
        if (mInstance == null) {
            synchronized (FileStreamManager.class) {
                if (mInstance == null) {
                    mInstance = new FileStreamManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Opens the file; the native recorder is shared with VideoManager, so only one of them records.
     */
    public synchronized boolean start(String path, int fps, int width, int height) {
        if (isStart || VideoManager.getInstance().isRecording()) {
            return false;
        }
        int result = VNDK.startRecordVideo(false, fps, path, width, height);
        LogManager.getInstance().addLog("开始写视频流文件 " + path + " result=" + result);
        if (result != 0) {
            return false;
        }
        this.path = path;
        this.frames = 0;
        this.startTime = System.currentTimeMillis();
        isStart = true;
        return true;
    }

    public synchronized void writeFile(byte[] frame) {
        if (!isStart) {
            return;
        }
        // stamped by arrival time: the frame fills the file's slots (PlayInfo.frameRate a second) due by now
        long due = (System.currentTimeMillis() - startTime) * Math.max(1, PlayInfo.frameRate) / 1000 + 1;
        while (frames < due && VNDK.commitVideoStream(frame, frame.length, PlayInfo.streamType.getType(), 1) == 0) {
            frames++;
        }
    }

    /**
     * @return frames written, -1 when nothing was being written
     */
    public synchronized int stop() {
        if (!isStart) {
            return -1;
        }
        isStart = false;
        VNDK.stopRecordVideo();
        LogManager.getInstance().addLog("结束写视频流文件 " + path + " frames=" + frames);
        return frames;
    }

    public String getPath() {
        return path;
    }
}
