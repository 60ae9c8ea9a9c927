/*
 * Declares the native interface of the vison_main library: video, audio and USB stream buffers,
 * frame decoding, JPEG and YUV conversion, and recording to a file. Every method is static native,
 * so the class only forwards calls and holds no Java state. By name, each stream group follows
 * create, add, get, release, and recording follows start, commit, stop, but nothing on the Java
 * side enforces that order.
 */
package com.valdelix.sdk;

import java.nio.ByteBuffer;

public class VNDK
{

    static
    {
        // Loaded once when the class is initialized; a missing library makes loadLibrary throw
        // UnsatisfiedLinkError, and no method here can then be called.
        System.loadLibrary("vison_main");
    }

    public static native void setShowLog(boolean show);

    //初始化解码
    public static native boolean initDecode(int w);

    //释放解码资源
    public static native void releaseDecode();

    //======== 视频流相关列表start ===============

    public static native void createVideoStream(int format);

    public static native void releaseVideoStream();

    public static native void addVideoStream(byte[] buf, int len);

    /**
     * Array form of getVideoOneFrame below: it returns the raw frame bytes and takes an int[] for
     * the size, instead of returning an FHFrameInfo object.
     */
    public static native byte[] getVideoOneFrameArray(boolean headFrame, int[] size);

    public static native FHFrameInfo getVideoOneFrame(boolean headFrame);

    public static native byte[] decodeFrameArray(byte[] frame, int frameLen, int[] wh);

    public static native Define.FrameInfo decodeFrame(byte[] frame);

    //获取JPEG的尺寸
    public static native int getJPEGPixels(byte[] jpegBuf, int jpegBufLen, int[] sizeArray);

    public static native int convertJPEGToI420(byte[] jpegBuf, int jpegBufLen, byte[] yuvBuf,int yuvBufSize, int expectWidth);

    public static native void convertNV12ToI420(byte[] nv12_Buf,byte[] i420_Buf,int nv12BufLen,int nv12BufSize);


    //======== 视频流相关列表end===============


    //======== 音频流相关列表start ===============
    public static native void createAudioStream();

    public static native void releaseAudioStream();

    public static native void addAudioStream(byte[] buf, int len);

    public static native byte[] getAudioOneFrame();
    //======== 音频流相关列表end ===============


    //======== USB流相关列表start ===============
    public static native void createUsbStream();

    public static native void releaseUsbStream();

    public static native void addUsbStream(byte[] buf, int len);

    public static native void clearUsbStream();

    public static native byte[] getUsbOneFrame(int[] size);


    public static native void add872Stream(byte[] buf, int len);
    //======== USB流相关列表end ===============

    //录像存盘
    public static native int startRecordVideo(boolean need_audio, int fps, String save_path, int w, int h);

    public static native int stopRecordVideo();

    public static native int commitVideoStream(byte[] data, int len, int format, int isIframe);

    public static native int commitAudioStream(byte[] data, int len);

    public static native String getVersion();

    public static native int testData(String jpeg_path,String png_path,String xmlPath);

    /**
     * Unlike decodeFrameArray, this takes a ByteBuffer for the output instead of returning a new
     * byte[].
     */
    public static native int decodeFrameBuffer(byte[] frame, int len,ByteBuffer outBuffer,int[] sizeArray);

}
