/*
 * Routes video stream calls to the native VNDK layer, choosing each call by the global PlayInfo
 * settings. The expected order is initVideoStream to create the stream for the current stream
 * type, then addVideoStream to feed raw bytes, then getVideoOneFrame to pull frames, and finally
 * release.
 */
package com.valdelix.baselibrary.connect.decode;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.sdk.VNDK;

public class VideoStreamManager {

    private static VideoStreamManager mInstance;

    public static VideoStreamManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoStreamManager();
        }
        return mInstance;
    }

    private VideoStreamManager() {
    }

    public void initVideoStream() {
        VNDK.createVideoStream(PlayInfo.streamType.getType());
    }

    public void addVideoStream(byte[] bytes, int readDataLen) {
        // Streams for which PlayInfo.is872() is true go through their own feed call; all others
        // use the general one.
        if (PlayInfo.is872()) {
            VNDK.add872Stream(bytes, readDataLen);
        } else {
            VNDK.addVideoStream(bytes, readDataLen);
        }
    }

    public byte[] getVideoOneFrame() {
        byte[] frameBuffer;
        // JPEG, H265 and YUV request a frame with false; every other stream type passes true.
        if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
            frameBuffer = VNDK.getVideoOneFrame(false);
        } else if (PlayInfo.streamType == PlayInfo.StreamType.H265 || PlayInfo.streamType == PlayInfo.StreamType.YUV) {
            frameBuffer = VNDK.getVideoOneFrame(false);
        } else {
            frameBuffer = VNDK.getVideoOneFrame(true);
        }
        return frameBuffer;
    }

    /**
     * This frees only the native stream; the shared instance is kept, so initVideoStream can
     * create a new stream later.
     */
    public void release() {
        VNDK.releaseVideoStream();
    }
}
