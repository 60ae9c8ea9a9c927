/*
 * Static front end for the play screen's picture and capture features. Display settings (scale,
 * orientation, 180-degree turn, zoom, filter, VR) go to ParamsManager, and some are also kept in
 * PlayInfo. A camera switch toggles PlayInfo.cameraIndex and stays open until the first shown
 * frame or the timeout, whichever runs switchCameraEnd first on the main looper. A photo is queued
 * as a path for the next drawn frame. Recording picks FileStreamManager or VideoManager by stream
 * type, and stopping asks both.
 */
package com.valdelix.baselibrary.helper;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.DisplayCoordHelper;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenOrientation;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.FileStreamManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 画面功能：显示比例、放大、翻转、VR、切换摄像头、滤镜、拍照、录像、延时摄影。
 * 渲染参数写入 ParamsManager（渲染器在 GL 线程应用）；录像把视频流直接写成文件（VideoManager，
 * JPEG 设备为 FileStreamManager），文件在 BaseApplication.SAVE_PATH 下。
 */
public class FunctionHelper {

    /**
     * Photo callbacks and the end of a camera switch run on the main looper through this handler,
     * whatever thread calls in.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Whether the 180-degree turn is on; updateRotation adds it to the orientation angle.
     */
    private static boolean isRev = false;
    /**
     * Listener given at record start, used at stop when the stop call passes none.
     */
    private static OnRecordListener recordListener;
    /**
     * Non-null while a camera switch with a listener is waiting for its end.
     */
    private static OnSwitchCameraListener switchCameraListener;
    /**
     * One shared Runnable, so removeCallbacks can find and cancel whichever post is pending.
     */
    private static final Runnable switchCameraEnd = FunctionHelper::endSwitchCamera;

    private FunctionHelper() {
    }

    /**
     * The video view keeps the chosen aspect (FULL fills the screen).
     */
    public static void setScreenScale(ScreenScaleType screenScaleType) {
        PlayInfo.screenScaleType = screenScaleType;
        ParamsManager.getInstance().notifyScreenScale(screenScaleType);
    }

    public static void switchScreenOrientation(ScreenOrientation screenOrientation) {
        PlayInfo.screenOrientation = screenOrientation;
        updateRotation();
    }

    private static void updateRotation() {
        // A null orientation counts as 0 degrees; for example, an angle of 90 with the turn on
        // sends 270.
        float angle = PlayInfo.screenOrientation != null ? PlayInfo.screenOrientation.getAngle() : 0f;
        ParamsManager.getInstance().setRotationAngle(angle + (isRev ? 180f : 0f));
    }

    /**
     * CENTER_INVARIANT: a centre crop of the picture (display and record coordinates through
     * DisplayCoordHelper); CENTER_VARIABLE: the filter group zooms around the translated centre.
     */
    public static void setZoomScale(Zoom zoom, float zoomScale) {
        // Sent for both modes; only CENTER_INVARIANT also changes the display coordinates.
        ParamsManager.getInstance().setZoomScale(zoom, zoomScale);
        if (zoom == Zoom.CENTER_INVARIANT) {
            // Display coordinates return to the whole picture for any scale up to 1; above that,
            // for example at 2, the helper gets offset 0 and scale 2.
            if (zoomScale <= 1f) {
                DisplayCoordHelper.getInstance().restore();
            } else {
                DisplayCoordHelper.getInstance().updateDisplayCoordinates(0f, zoomScale);
            }
        }
    }

    public static void setFilterType(FilterType filterType) {
        ParamsManager.getInstance().setFilterType(filterType);
    }

    /**
     * Turns the picture by 180 degrees, or back.
     */
    public static void switchRev(OnRevListener listener) {
        // Toggles and re-sends the rotation; onStart reports the turned state and onEnd the normal
        // one.
        isRev = !isRev;
        updateRotation();
        if (listener != null) {
            if (isRev) listener.onStart();
            else listener.onEnd();
        }
    }

    public static void switchVRMode(OnSwitchVRModeListener listener) {
        // Any display other than DUAL counts as closed, so the call switches to DUAL; from DUAL it
        // goes back to SINGLE.
        boolean open = ParamsManager.getInstance().getDisplay() != Display.DUAL;
        ParamsManager.getInstance().setDisplay(open ? Display.DUAL : Display.SINGLE);
        if (listener != null) {
            if (open) listener.onOpen();
            else listener.onClose();
        }
    }

    /**
     * Switches between the main and the sub camera: the stream heartbeat names the camera
     * (…28 28 / …30 30) and a key frame is asked for. onEnd comes with the first picture after the
     * switch, or after timeout ms.
     */
    public static void switchCamera(OnSwitchCameraListener listener, int timeout) {
        // While a listener is waiting, further calls return without toggling the camera.
        if (switchCameraListener != null) {
            return;
        }
        // Indices alternate between 0 and 1, and any other value becomes 0.
        PlayInfo.cameraIndex = PlayInfo.cameraIndex == 0 ? 1 : 0;
        LogManager.getInstance().addLog("切换摄像头 cameraIndex=" + PlayInfo.cameraIndex);
        StreamVideoManager.getInstance().changeHeart();
        StreamVideoManager.getInstance().setRequestIFrame();
        // Set before onStart, so a frame shown in the meantime can already end the switch.
        switchCameraListener = listener;
        if (listener != null) listener.onStart();
        // If no frame is shown within timeout ms, endSwitchCamera still runs and calls onEnd.
        mainHandler.postDelayed(switchCameraEnd, timeout);
    }

    /**
     * Called by the play screen for every picture shown.
     */
    public static void onFrameShown() {
        if (switchCameraListener != null) {
            // Replacing the timeout with an immediate post means many frames still end the switch
            // once; later frames find the listener cleared.
            mainHandler.removeCallbacks(switchCameraEnd);
            mainHandler.post(switchCameraEnd);
        }
    }

    private static void endSwitchCamera() {
        OnSwitchCameraListener listener = switchCameraListener;
        // Cleared before onEnd, so the callback may start a new switch.
        switchCameraListener = null;
        // Drops whichever of the timeout or the frame post is still queued, so onEnd is not called
        // twice.
        mainHandler.removeCallbacks(switchCameraEnd);
        if (listener != null) listener.onEnd();
    }

    public static void photograph(MediaPixel mediaPixel, OnPhotographListener listener) {
        photograph(mediaPixel, null, listener);
    }

    /**
     * The next drawn frame is saved (GL thread) as SAVE_PATH/IMG_yyyyMMdd_HHmmss.jpg at the
     * MediaPixel size, with the watermark.
     */
    public static void photograph(MediaPixel mediaPixel, Watermark watermark, OnPhotographListener listener) {
        String path = BaseApplication.SAVE_PATH + "IMG_" + timeName() + ".jpg";
        // Options are set before the path is queued, so the GL thread applies them to this
        // picture.
        TakePictureManager.getInstance().setPictureOptions(mediaPixel, watermark);
        ParamsManager.getInstance().takePicture(path);
        LogManager.getInstance().addLog("拍照 " + path + " " + mediaPixel);
        if (listener != null) {
            // onPhotograph is posted as soon as the request is queued, not after the file is
            // written.
            mainHandler.post(listener::onPhotograph);
        }
    }

    /**
     * @param needAudio passed to the recorder (the drones here send no sound)
     */
    public static void recordByGL(boolean start, boolean needAudio, MediaPixel mediaPixel, OnRecordListener listener) {
        // Speed 1, so the file plays at the stream's frame rate.
        record(start, needAudio, mediaPixel, 1, listener);
    }

    /**
     * Time-lapse: every frame is written, played back speed times faster.
     */
    public static void recordTimeLapse(boolean start, MediaPixel mediaPixel, int speed, OnRecordListener listener) {
        // Audio is always off and a speed below 1 becomes 1; for example, speed 10 at 25 fps
        // writes a 250 fps file that plays ten times faster.
        record(start, false, mediaPixel, Math.max(1, speed), listener);
    }

    public static boolean isRecording() {
        // Either writer counts, so start returns early while one of them is still writing.
        return VideoManager.getInstance().isRecording() || FileStreamManager.isStart;
    }

    /**
     * Synchronized so that start and stop calls from different threads do not interleave.
     */
    private static synchronized void record(boolean start, boolean needAudio, MediaPixel mediaPixel, int speed, OnRecordListener listener) {
        if (start) {
            // A start during recording returns without calling the listener.
            if (isRecording()) {
                return;
            }
            // JPEG streams go to an .avi file through FileStreamManager; the rest go to .mp4
            // through VideoManager.
            boolean jpeg = PlayInfo.streamType == PlayInfo.StreamType.JPEG;
            String path = BaseApplication.SAVE_PATH + "VID_" + timeName() + (jpeg ? ".avi" : ".mp4");
            // A frame rate of 0 or less counts as 1, so 0 with speed 4 gives 4 fps.
            int fps = Math.max(1, PlayInfo.frameRate) * speed;
            LogManager.getInstance().addLog("录像 " + path + " " + mediaPixel + " speed=" + speed + " audio=" + needAudio);
            boolean ok;
            if (jpeg) {
                ok = FileStreamManager.getInstance().start(path, fps, PlayInfo.frameWidth, PlayInfo.frameHeight);
            } else {
                // VideoManager reports success as 0.
                ok = VideoManager.getInstance().startRecord(path, fps, PlayInfo.frameWidth, PlayInfo.frameHeight) == 0;
                if (ok) {
                    // the file starts at a key frame
                    StreamVideoManager.getInstance().setRequestIFrame();
                }
            }
            // On failure only onError is called and recordListener is not set, so a later start
            // may try again.
            if (!ok) {
                if (listener != null) {
                    listener.onError(new IllegalStateException("录像失败: " + path));
                }
                return;
            }
            // The device is also told to record, but only when PlayInfo.isHisi() holds and the
            // config flag allows it.
            if (PlayInfo.isHisi() && ConfigureInfo.RECORD_CMD_START) {
                HisiCommandHelper.record(true);
            }
            recordListener = listener;
            if (listener != null) listener.onStart();
        } else {
            // Both writers are stopped because either may be the active one; the larger result
            // decides, and onStop follows only when it is 0 or more.
            int frames = Math.max(VideoManager.getInstance().stopRecord(), FileStreamManager.getInstance().stop());
            if (PlayInfo.isHisi() && ConfigureInfo.RECORD_CMD_STOP) {
                HisiCommandHelper.record(false);
            }
            // A listener passed to stop wins over the stored one, which is cleared either way.
            OnRecordListener stopListener = listener != null ? listener : recordListener;
            recordListener = null;
            if (frames >= 0 && stopListener != null) {
                stopListener.onStop();
            }
        }
    }

    private static String timeName() {
        // A new formatter on each call, so none is shared between threads; Locale.US keeps the
        // digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
