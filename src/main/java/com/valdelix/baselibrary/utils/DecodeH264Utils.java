/*
 * Wraps an Android MediaCodec H.264 decoder. initCodec must run before decode, because decode uses
 * mCodec and bufferInfo without checking them. Each decode call queues one encoded buffer, then
 * drains and releases every decoded output buffer that is ready. release stops and frees the
 * codec.
 */
package com.valdelix.baselibrary.utils;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.valdelix.baselibrary.model.PlayInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 是用来解码H264码流的
 *
 */

public class DecodeH264Utils {
    private static final String MIME_TYPE = "video/avc";
    /**
     * Microseconds, so each dequeue waits up to 10 ms.
     */
    private static final long DEFAULT_TIMEOUT_US = 10000L;
    private MediaCodec mCodec;
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * On any Throwable it logs, and recreates the given activity if there is one, leaving mCodec
     * unusable.
     */
    public void initCodec(Activity activity) {
        try {
            mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            bufferInfo = new MediaCodec.BufferInfo();
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, PlayInfo.frameWidth, PlayInfo.frameHeight);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            // No Surface is passed, so decoded frames come back in ByteBuffers rather than being
            // rendered.
            mCodec.configure(videoFormat, null, null, 0);
            mCodec.start();
            getOutFormat();
        } catch (Throwable e) {
            LogRecordUtils.addLog("initCodec error:" + e.toString());
            LogUtils.e(e);
            e.printStackTrace();
            if (activity != null)
                activity.recreate();
        }
    }

    /**
     * The null check makes repeated calls harmless, and decode must not run after release because
     * mCodec is then null.
     */
    public void release() {
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
    }

    private void getOutFormat() {
        MediaFormat outputFormat = mCodec.getOutputFormat();
        int colorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        LogRecordUtils.addLog("MediaCodec colorFormat:" + colorFormat);
    }

    /**
     * 解码一帧H264数据，并取出解码后的yuv数据
     *
     * @param h264Buf
     */
    public void decode(byte[] h264Buf) {
        // If no input buffer frees up within the timeout, this frame is not queued.
        int index = mCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer inputBuffer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inputBuffer = mCodec.getInputBuffer(index);
            } else {
                inputBuffer = mCodec.getInputBuffers()[index];
            }
            if (inputBuffer != null) {
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(h264Buf, 0, h264Buf.length);
                // The presentation time and flags are always 0; the whole array is one input.
                mCodec.queueInputBuffer(index, 0, h264Buf.length, 0, 0);
            }
        }
        // Negative results, such as try-again or format and buffer changes, end the drain loop.
        int outIndex = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
        while (outIndex >= 0) {
            // 注意：解码后的数据必须取出并释放输出缓冲区，否则视频数据会阻塞
            ByteBuffer outputBuffer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outputBuffer = mCodec.getOutputBuffer(outIndex);
            } else {
                outputBuffer = mCodec.getOutputBuffers()[outIndex];
            }
            if (outputBuffer != null) {
                ((Buffer) outputBuffer).position(0);
                ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                byte[] data = new byte[outputBuffer.remaining()];
                outputBuffer.get(data);
                //此处是取出来的Yuv数据
                mCodec.releaseOutputBuffer(outIndex, false);
                ((Buffer) outputBuffer).clear();
            }
            outIndex = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
        }
    }

}
