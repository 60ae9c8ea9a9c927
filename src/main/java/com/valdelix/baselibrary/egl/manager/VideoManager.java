/*
 * Gates the VNDK recorder behind a volatile flag. startRecord and stopRecord are synchronized and
 * flip the flag around the native start and stop calls. commitVideoStream runs unsynchronized and
 * forwards frames only while the flag is set.
 */
package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.sdk.VNDK;

/**
 * 录像（H264 / H265 流直接封装为 mp4，不重新编码）：VideoStreamHandle 把每一帧交给
 * commitVideoStream，录像进行中时写入 VNDK 录像器；从第一个关键帧开始写。
 */
public class VideoManager {

    private static final int KEY_FRAME = 0xA1;
    private static volatile VideoManager mInstance;

    private volatile boolean isRecording = false;
    private String recordPath;

    private VideoManager() {
    }

    public static VideoManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoManager.class) {
                if (mInstance == null) {
                    mInstance = new VideoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * @param fps frames per second written into the file (time-lapse: frame rate x speed)
     * @return 0 when the recorder is open
     */
    public synchronized int startRecord(String path, int fps, int width, int height) {
        // A second start while recording is refused with -1 and leaves the running file alone.
        if (isRecording) {
            return -1;
        }
        int result = VNDK.startRecordVideo(false, fps, path, width, height);
        LogManager.getInstance().addLog("开始录像 " + path + " fps=" + fps + " result=" + result);
        // The flag is set only when the native start returns 0, so a failed start never forwards
        // frames.
        if (result == 0) {
            recordPath = path;
            isRecording = true;
        }
        return result;
    }

    /**
     * @return frames written, -1 when no recording ran
     */
    public synchronized int stopRecord() {
        if (!isRecording) {
            return -1;
        }
        // Cleared before the native stop so frames arriving meanwhile are dropped rather than
        // committed to a closing recorder.
        isRecording = false;
        int frames = VNDK.stopRecordVideo();
        LogManager.getInstance().addLog("结束录像 " + recordPath + " frames=" + frames);
        return frames;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void commitVideoStream(byte[] frame, int len, int typeFlag) {
        if (!isRecording) {
            return;
        }
        // The last argument is 1 only for a frame whose flag equals KEY_FRAME, and 0 for all
        // others.
        VNDK.commitVideoStream(frame, len, PlayInfo.streamType.getType(), typeFlag == KEY_FRAME ? 1 : 0);
    }
}
