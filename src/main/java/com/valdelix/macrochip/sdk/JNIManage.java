/*
 * Declares static native entry points of the detector-lib library, named for hand detection,
 * obstacle detection, image stitching, image format conversion and people checks, and adds one
 * plain Java helper. The static block loads the library when the class is initialized, so the
 * native calls can link. handConvert needs no native code: it turns an int gesture result into a
 * Chinese label and falls back to an unknown label for any other value.
 */
package com.valdelix.macrochip.sdk;

import android.content.res.AssetManager;

public class JNIManage
{

    static
    {
        // Runs once on class initialization; if the library cannot be loaded, loadLibrary throws
        // UnsatisfiedLinkError, the class fails to initialize, and even the pure Java handConvert
        // becomes unusable.
        System.loadLibrary("detector-lib");
    }


    public static native String stringFromJNI();


    public static native boolean NCHandInit(AssetManager assets);

    public static native void NCHandRelease();

    public static native int NCHandDetector(int width, int height, byte[] data);

    public static native int NCHandDetectorByJpeg(byte[] data);

    public static native void unLoadDetectorHand();

    public static native int detectorHandByPath(String path);

    public static native int detectorHand(int width, int height, byte[] data,
                                          boolean isYUV);

    public static native int detectorHandByJpeg(byte[] data, boolean isYUV);

    public static native void initHandFilePath(String dir);

    public static native int obstacle(int imgWidth, int imgHeight,
                                      byte[] imgData);

    public static native int obstacleByJpeg(byte[] imgData);

    public static native void obstacleInit(int width, double fov, double scale,
                                           int num_scales, int thread, double resize, String downPath);

    public static native void obstacleRelease();

    public static native int stitchImage(String[] assets_filepath, String sdcard_file);

    public static native void convertYuvToARGB(byte[] yuv, int width, int height, int[] argb);

    public static native boolean setJpegData(byte[] jpegBuf, int[] sizeArray,
                                             boolean needScale, int[] scaleSize);

    public static native boolean setYUVData(byte[] yuvBuf, int width, int height, int[] sizeArray,
                                            boolean needScale, int[] scaleSize);

    public static native float getCurrentScaleFactor();

    public static native void cancelFollow();

    public static native void checkPeople(byte[] yuvBuf, int flag, int cameraWidth, int[] peopleRect, int[] sizeArray);

    public static native void checkPeopleByImage(String imageFilePath, int[] peopleRect, int[] sizeArray);

    public static native float getLoseValue();


    public static native void testImage(String src, int displayWidth, int displayHeight, int[] peopleRect, boolean b, int[] sizeArray);


    // 手势识别结果转为文字
    public static String handConvert(int id)
    {
        // Default for any id not matched below, for example 6 or -4, which leave the switch with
        // this unknown label.
        String result = "-未知-";
        switch (id)
        {
            // Ids 0 to 5 are gestures: 0 record video, 1 take photo, then up, down, left and
            // right; for example id 3 returns the down label.
            case 0:
            {
                result = "录像";
                break;
            }
            case 1:
            {
                result = "拍照";
                break;
            }
            case 2:
            {
                result = "向上";
                break;
            }
            case 3:
            {
                result = "向下";
                break;
            }
            case 4:
            {
                result = "向左";
                break;
            }
            case 5:
            {
                result = "向右";
                break;
            }
            // Negative ids are failure results: -1 means no hand found, -2 no face found, -3 a bad
            // gesture result.
            case -3:
            {
                result = "手势结果错误";
                break;
            }
            case -1:
            {
                result = "找不到手";
                break;
            }
            case -2:
            {
                result = "找不到脸";
                break;
            }
        }
        return result;
    }
}
