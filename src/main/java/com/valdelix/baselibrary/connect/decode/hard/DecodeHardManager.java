/*
 * Wraps one Android MediaCodec in asynchronous mode, which turns compressed H.264 or H.265 frames
 * given as byte arrays into YUV 4:2:0 frames for a listener or the frame cache. Callers run
 * isSupportHardDecode first, because it stores the codec info that initDecode reads through
 * getColorFormat, and then initDecode. decodeFrame queues input that the codec callbacks drain.
 * Decoded bytes are copied into arrays from a reusable pool, NV12 is converted to I420, and the
 * result goes to outputBuffer; reset returns arrays to the pool. The isStarted flag, set by
 * initDecode and cleared by release, gates every entry point.
 */
package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DecodeHardManager {
    /**
     * isSupportHardDecode chooses one of these two from PlayInfo.streamType, and initDecode takes
     * one as its argument.
     */
    public static final String MIME_TYPE_H264 = "video/avc"; // H.264 Advanced Video
    public static final String MIME_TYPE_H265 = "video/hevc"; // H.265 High Efficiency Video
    private String mMimeType = MIME_TYPE_H264;
    /**
     * Stays 0 until initDecode runs; it is then YUV420Planar, YUV420SemiPlanar or 0, and
     * outputBuffer uses it to decide whether to convert.
     */
    private int mColorFormat = 0;
    private OnUpdateFrameListener onUpdateFrameListener;
    /**
     * Set as a side effect of isSupportHardDecode; getColorFormat reads its capabilities.
     */
    private MediaCodecInfo mCodecInfo;
    private MediaCodec mCodec;
    private Thread mInputThread;

    /**
     * Compressed frames waiting for a codec input buffer; decodeFrame adds to it and the callback
     * thread polls it, so it has to be a concurrent queue.
     */
    private final ConcurrentLinkedQueue<byte[]> inputFrameQueue = new ConcurrentLinkedQueue<>();
    /**
     * Pool of reusable output arrays: onOutputFormatChanged refills it with 30 arrays, reset hands
     * arrays back, and the output callback takes from it.
     */
    private final ConcurrentLinkedQueue<byte[]> outputFrameQueue = new ConcurrentLinkedQueue<>();
    private static DecodeHardManager mInstance;

    private Handler decodeHandler;
    private HandlerThread decodeHandlerThread;


    private int frameWidth = 0;
    private int frameHeight = 0;

    /**
     * True only between a successful start in initDecode and release.
     */
    private final AtomicBoolean isStarted = new AtomicBoolean(false);

    private DecodeHardManager() {

    }

    /**
     * Lazily creates the one shared instance; the second null check inside the lock stops two
     * racing threads from each creating one.
     */
    public static DecodeHardManager getInstance() {
        if (mInstance == null) {
            synchronized (DecodeHardManager.class) {
                if (mInstance == null) {
                    mInstance = new DecodeHardManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Taken when the codec is created; input timestamps are microseconds elapsed since this point.
     */
    private long startTime;
    private long lastTimeUS;

    /**
     * The 1280x720 size only configures the codec; the real frame size arrives later in
     * onOutputFormatChanged.
     */
    public void initDecode(String mimeType) {
        this.mMimeType = mimeType;

        try {

            mColorFormat = getColorFormat();
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeType, 1280, 720);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            String name = new MediaCodecList(MediaCodecList.ALL_CODECS).findDecoderForFormat(mediaFormat);
            LogUtils.d("解码器", "当前使用的 name is " + name, mMimeType, mColorFormat);
            LogManager.getInstance().addDisplayLog("创建解码器 :"+name);


            mCodec = MediaCodec.createByCodecName(name);


            startTime = System.nanoTime();
            // The two-argument setCallback exists only from API 23, where callbacks run on a
            // dedicated HandlerThread; older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decodeHandlerThread = new HandlerThread("DecodeHardManager");
                decodeHandlerThread.start();
                decodeHandler = new Handler(decodeHandlerThread.getLooper());
                mCodec.setCallback(mCallback, decodeHandler);
            } else {
                mCodec.setCallback(mCallback);
            }

            // The callback is set before configure, which puts the codec in asynchronous mode.
            mCodec.configure(mediaFormat, null, null, 0);
            mCodec.start();
            // Set only after start succeeds, so if creation fails decodeFrame keeps dropping
            // input.
            isStarted.set(true);

        } catch (IOException | RuntimeException e) {
            LogManager.getInstance().addDisplayLog("硬解码创建失败 :"+e.getMessage());
            LogUtils.e("硬解码创建失败 MimeType:" + mMimeType + "ColorFormat :" + mColorFormat + " error:" + e.getMessage());
        }
    }


    private int count = 0;


    public void release() {
        try {
            LogManager.getInstance().addDisplayLog("-DecodeHardManager release-");
            // Cleared first so callbacks already queued on the handler thread see it and return
            // buffers without using them.
            isStarted.set(false);
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }

            if (decodeHandlerThread != null) {
                // quitSafely lets messages already queued finish before the looper stops.
                decodeHandlerThread.quitSafely();
                decodeHandlerThread = null;
            }
            if (decodeHandler != null) {
                decodeHandler = null;
            }

            // Emptied so a later initDecode does not decode stale frames or reuse arrays sized for
            // the old resolution.
            inputFrameQueue.clear();
            outputFrameQueue.clear();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void decodeFrame(byte[] frame) {
        if(!isStarted.get()) return;
        // Once more than 500 frames are waiting, the whole backlog is discarded, so the next frame
        // is queued alone and latency stays bounded.
        if (inputFrameQueue.size() > 500) {
            inputFrameQueue.clear();
        }
        inputFrameQueue.add(frame);
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }


    public boolean isSupportHardDecode() {
        if (PlayInfo.streamType == PlayInfo.StreamType.H265) {
            mMimeType = MIME_TYPE_H265;
        } else {
            mMimeType = MIME_TYPE_H264;
        }

        // Scans decoders in list order and stops at the first one whose type matches, ignoring
        // case; returns false if none matches.
        MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo mediaCodecInfo : mediaCodecInfos) {
            if (!mediaCodecInfo.isEncoder()) {
                String[] types = mediaCodecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mMimeType)) {
                        String name = mediaCodecInfo.getName();
                        mCodecInfo = mediaCodecInfo;
                        LogManager.getInstance().addDisplayLog("查找硬件的解码器 :"+name+",MIME="+type);
                        // The first non-encoder codec that lists the MIME type is used. Hard
                        // decoding is supported unless the chip is unsupported.
                        return !isUnsupportedChip(name.toUpperCase());
                    }
                }
            }
        }
        return false;
    }


    /**
     * Names are upper-cased first, so matching ignores case. The listed manufacturers return fixed
     * answers. Only the one listed model returns true. Any other device is unsupported unless
     * BaseApplication.setDecodeType() returns true.
     */
    private boolean isUnsupportedChip(String codec) {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();

        LogManager.getInstance().addDisplayLog("解码器："+"设备："+manufacturer+" 型号："+model+" 解码器："+codec);

        LogUtils.d(Build.DEVICE,Build.MODEL,Build.BOARD,Build.BRAND);

        if (manufacturer.contains("ONEPLUS")) {
            return false;
        }

        if (manufacturer.contains("VIVO")) {
            return false;
        }

        if (manufacturer.contains("OPPO")) {
            if(model.contains("PGBM10")) return true;
            return false;
        }

        if (manufacturer.contains("XIAOMI")) {//小米默认硬解
            return false;
        }

        return !BaseApplication.getInstance().setDecodeType();
    }


    /**
     * Moves data between the two queues and the codec; on API 23 and later it runs on
     * decodeHandlerThread.
     */
    MediaCodec.Callback mCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            if(!isStarted.get()){
                LogManager.getInstance().addDisplayLog("onInputBufferAvailable MediaCodec stop");
                return;
            }
            byte[] frame = inputFrameQueue.poll();
            // Microseconds since startTime; for example, 33,000,000 ns elapsed gives a timestamp
            // of 33,000.
            long timeStamp = (System.nanoTime() - startTime) / 1000;

            if (frame != null) {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                if (inputBuffer != null) {
                    inputBuffer.put(frame, 0, frame.length);
                    codec.queueInputBuffer(index, 0, frame.length, timeStamp, 0);

                } else {
                    LogUtils.e("inputBuffer is null");
                }
            } else {
                // With no frame waiting, the buffer is queued empty and without flags, so the
                // index goes back to the codec rather than being held.
                codec.queueInputBuffer(index, 0, 0, timeStamp, 0);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            if(!isStarted.get()){
                LogManager.getInstance().addDisplayLog("onOutputBufferAvailable MediaCodec stop");
                // Buffers are still released after stopping, so the codec gets back every index it
                // hands out.
                codec.releaseOutputBuffer(index, false);
                return;
            }
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            if (outputBuffer != null) {

                boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                // Reuses a buffer from the pool filled in onOutputFormatChanged. Before the first
                // format change the pool is empty, and a frame with stride or slice-height padding
                // does not fit a pooled one, so then a buffer of info.size is allocated.
                byte[] array = outputFrameQueue.poll();

                if (array == null || array.length < info.size) {
                    array = new byte[info.size];
                }

                // Copies info.size bytes starting at info.offset; a pooled array can be longer
                // than the frame, so it may hold unused bytes at the end.
                outputBuffer.position(info.offset);
                outputBuffer.get(array, 0, info.size);
                // Released without rendering because configure was given no surface; the data has
                // already been copied out.
                codec.releaseOutputBuffer(index, false);

                // The array leaves the pool here and comes back only through reset.
                outputBuffer(array, keyFrame);
            } else {
                LogManager.getInstance().addDisplayLog("outputBuffer is null");
                codec.releaseOutputBuffer(index, false);
            }
        }


        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            LogUtils.e(e.getMessage());
            LogManager.getInstance().addDisplayLog("异步解码错误 :"+e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // The decoder reports the real stream size here, which replaces the 1280x720 given at
            // configure time.
            frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

            LogUtils.i("onOutputFormatChanged: ", frameWidth, frameHeight);

            // Release the previous set
            outputFrameQueue.clear();
            // Add new set
            for (int i = 0; i < 30; i++) {
                // One 4:2:0 frame holds w*h luma bytes plus two chroma planes of w*h/4 each, so
                // 1280x720 gives 1,382,400 bytes.
                byte[] array = new byte[frameWidth * frameHeight * 3 / 2];
                outputFrameQueue.add(array);
            }

            // Publishes the new resolution to both stream info and PlayInfo.
            StreamInfoManager.getInstance().setFrameResolution(frameWidth, frameHeight);
            PlayInfo.setFrameResolution(frameWidth, frameHeight);

        }
    };


    private void outputBuffer(byte[] array, boolean keyFrame) {
        // Counts each decoded frame toward the decode frame rate before it is delivered.
        StreamInfoManager.getInstance().setDecodeFps();
        // NV12 output is converted into a new array of the same length, and that array is
        // delivered in place of the pooled one; I420 output is delivered as is.
        if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            //color formate is  NV12
            byte[] yuvFrame = new byte[array.length];
            VNDK.convertNV12ToI420(array, yuvFrame, frameWidth, frameHeight);
            // With caching on, the cache is scheduled and given the frame size before the frame is
            // offered; otherwise the frame goes straight to the listener, if one is set.
            if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
                FrameCacheManager.getInstance().schedule();
                FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
                FrameCacheManager.getInstance().offer(yuvFrame);
            } else {
                if (this.onUpdateFrameListener != null) {
                    this.onUpdateFrameListener.onUpdateFrame(frameWidth, frameHeight, yuvFrame);
                }
            }
        } else {
            //color formate is IYUV
            if (FrameCacheManager.getInstance().isCacheFrameEnable()) {
                FrameCacheManager.getInstance().schedule();
                FrameCacheManager.getInstance().setWidthAndHeight(frameWidth, frameHeight);
                FrameCacheManager.getInstance().offer(array);
            } else {
                if (this.onUpdateFrameListener != null) {
                    this.onUpdateFrameListener.onUpdateFrame(frameWidth, frameHeight, array);
                }
            }
        }
    }

    /**
     * Logs decoders, then encoders, and splits each group by the "OMX.google" name prefix: names
     * with it are logged as software, all others as hardware. Four passes keep each group together
     * in the log.
     */
    public void readList() {
        MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();

        LogUtils.e("解码器列表：");
        for (MediaCodecInfo info : mediaCodecInfos) {
            if(!info.isEncoder()) {
                String name = info.getName();
                if (name.startsWith("OMX.google")) {
                    LogUtils.e("软解->" + name);
                }
            }
        }
        for (MediaCodecInfo info : mediaCodecInfos) {
            if (!info.isEncoder()) {
                String name = info.getName();
                if (!name.startsWith("OMX.google")) {
                    LogUtils.e("硬解->" + name);
                }
            }
        }
        LogUtils.e("编码器列表：");
        for (MediaCodecInfo info : mediaCodecInfos) {
            if (info.isEncoder()) {
                String name = info.getName();
                if (name.startsWith("OMX.google")) {
                    LogUtils.e("软编->" + name);
                }
            }
        }
        for (MediaCodecInfo info : mediaCodecInfos) {
            if (info.isEncoder()) {
                String name = info.getName();
                if (!name.startsWith("OMX.google")) {
                    LogUtils.e("硬编->" + name);
                }
            }
        }
    }

    public int getColorFormat() {
        // Reads mCodecInfo, so isSupportHardDecode must have run first.
        MediaCodecInfo.CodecCapabilities capabilities = mCodecInfo.getCapabilitiesForType(mMimeType);

        LogUtils.d("length-" + capabilities.colorFormats.length + "==" + Arrays.toString(capabilities.colorFormats));

        int colorFormat = 0;
        // The loop ends at the first planar or semi-planar entry in the codec's own order; for
        // example, [SemiPlanar, Planar] gives SemiPlanar. If neither is listed, 0 is returned.
        for (int i = 0; i < capabilities.colorFormats.length && colorFormat == 0; i++) {
            int format = capabilities.colorFormats[i];
            switch (format) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    colorFormat = format;
                    break;
                default:
                    LogUtils.d("Skipping unsupported color format " + format);
                    break;
            }
        }
        LogUtils.d("color format " + colorFormat);
        return colorFormat;
    }

    /**
     * Returns a delivered array to the output pool for reuse; it is ignored after release so the
     * pool release cleared stays empty.
     */
    public void reset(byte[] frame) {
        if(!isStarted.get()){
            return;
        }
        outputFrameQueue.offer(frame);
    }

}
