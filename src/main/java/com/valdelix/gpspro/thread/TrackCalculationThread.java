/*
 * Runs a loop that, every 50 ms, turns the latest tracked-box position and scale into three
 * clamped values. The inputs come in through the setters and the values go out through the
 * getters: a rotation trim from 0 to 32 around 16, a forward/back distance from 48 to 210, and a
 * vertical value from 0 to 255. Inputs and outputs are plain fields, written by the caller and
 * read by the loop without locking. cancelCalculation() returns them to neutral while the loop
 * keeps running, and cancel() ends the loop.
 */
package com.valdelix.gpspro.thread;

import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

public class TrackCalculationThread extends Thread {
    private static int CENTER_WIDTH = 640;
    private float ROTATE_TRIM_PID_KP = 0.02f;
    private float ROTATE_TRIM_PID_KI = 0.1f;
    private float rotateTrimPidI = 0;
    private int nowRectHeight,targetRectHeight;
    private float nowRectWidthCenter = 640.0f;
    private int rotateTrimResult = 16;

    //根据实际框的大小自动调整距离
    private float DISTANCE_PID_KP = 0.075f;
    private float DISTANCE_PID_KI = 0.0075f;
    private float DISTANCE_PID_KD = 0.0075f;
    private float distancePidLastErr = 0;
    private float nowScaleFactor;
    private float targetScaleFactor;
    private float distancePidI = 0;
    private int distanceResult = 127;

    private int VERTICAL_TARGET = 360;
    private float nowRectHeightCenter = 360;
    private float VERTICAL_PID_KP = 0.13f;
    private int verticalResult = 127;

    private boolean run = true;

    public TrackCalculationThread() {
        // The centre is half the frame width, for example 640 for a 1280-wide frame, and stays 640
        // while the width is 0. The gains below replace the field defaults.
        if(PlayInfo.frameWidth != 0){
            CENTER_WIDTH = PlayInfo.frameWidth/2;
        }
        // No box yet: the centre starts inside the dead zone below, so nothing turns.
        nowRectWidthCenter = PlayInfo.frameWidth == 640 ? 320.0f : 640.0f;


        if(PlayInfo.droneEnum == DroneEnum.drone5){
            DISTANCE_PID_KP = 160f;
            ROTATE_TRIM_PID_KP = 0.03f;
            VERTICAL_PID_KP = 0.14f;
        }else{
            DISTANCE_PID_KP = 130f;
            ROTATE_TRIM_PID_KP = 0.08f;
            VERTICAL_PID_KP = 0.14f;
        }

    }

    @Override
    public void run() {
        super.run();
        while (run) {
            float err, outD;
            updateDistanceVertical();
            err = CENTER_WIDTH - nowRectWidthCenter;
            // Inside the dead zone no rotation is applied
            float trimErr = 0;
            // The dead zone is 250 to 390 on a 640-wide frame and 500 to 780 otherwise; inside it
            // the trim error stays 0 and rotateTrimPidI is reset.
            if (PlayInfo.frameWidth == 640) {
                if (nowRectWidthCenter >= 250 && nowRectWidthCenter <= 390) {
                    rotateTrimPidI = 0;
                } else {
                    trimErr = err + (err > 0 ? -35 : 35);
                }
            } else {
                if (nowRectWidthCenter >= 500 && nowRectWidthCenter <= 780) {
                    rotateTrimPidI = 0;
                } else {
                    trimErr = err + (err > 0 ? -70 : 70);
                }
            }

            // Example on a 1280-wide frame with a drone other than drone5: centre 900 gives err
            // -260, trimErr -190, outD -15.2, and trim 16 - (-15) = 31.
            outD = ROTATE_TRIM_PID_KP * trimErr;

            rotateTrimResult = 16 - (int)outD;
            rotateTrimResult = rotateTrimResult>32?32:(rotateTrimResult<0?0:rotateTrimResult);

            // For drones other than drone11 and drone5, a turn output of 3 or more either way sets
            // the distance back to 127, replacing the value computed at the top of this pass.
            if(PlayInfo.droneEnum != DroneEnum.drone11 && PlayInfo.droneEnum != DroneEnum.drone5 && Math.abs(outD) >= 3){
                distanceResult = 127;
            }
            try {
                // An interrupt only prints a trace, and the loop goes on until cancel() clears
                // run.
                sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Scale errors under 0.08 count as zero. With the drone5 gain of 160, target 1.0 and current
     * 0.8 give 128 - 32 = 96, which the 48..210 clamp leaves as is. Vertically, a box centre of
     * 500 gives (360 - 500) * 0.14 = -19.6, cast to -19, so 127 + 19 = 146.
     */
    private void updateDistanceVertical() {
        //前后
        float distanceError = targetScaleFactor - nowScaleFactor;

        distanceError = (Math.abs(distanceError)<0.08f?0:distanceError);
        distanceResult = 128 - (int)(DISTANCE_PID_KP * distanceError);


        distanceResult = distanceResult<48?48:(distanceResult>210?210:distanceResult);

        //垂直
        verticalResult = 127 - (int)((VERTICAL_TARGET - nowRectHeightCenter)*VERTICAL_PID_KP);
        verticalResult = verticalResult<0?0:(verticalResult>255?255:verticalResult);
    }

    public void setNowRectWidthCenter(float nowRectWidthCenter) {
        this.nowRectWidthCenter = nowRectWidthCenter;
    }

    public void setTargetRectHeight(int targetRectHeight) {
        this.targetRectHeight = targetRectHeight;
    }

    public void setNowRectHeight(int nowRectHeight) {
        this.nowRectHeight = nowRectHeight;
    }

    public void setNowRectHeightCenter(float nowRectHeightCenter) {
        this.nowRectHeightCenter = nowRectHeightCenter;
    }

    public int getRotateTrim() {
        return rotateTrimResult;
    }

    public int getDistance() {
        // Every call also writes the value to the log.
        LogUtils.i("control前后",distanceResult);
        return distanceResult;
    }

    public int getVertical() {
        return verticalResult;
    }

    public int getTargetRectHeight() {
        return targetRectHeight;
    }

    public int getNowRectHeight() {
        return nowRectHeight;
    }

    public void setTargetScaleFactor(float targetScaleFactor) {
        this.targetScaleFactor = targetScaleFactor;
    }

    public void setNowScaleFactor(float nowScaleFactor) {
        this.nowScaleFactor = nowScaleFactor;
    }

    public float getTargetScaleFactor() {
        return targetScaleFactor;
    }

    public float getNowScaleFactor() {
        return nowScaleFactor;
    }

    /**
     * Resets the box inputs and the outputs to neutral without stopping the thread. The box centre
     * goes back inside the dead zone, so the next pass does not turn. The scale factors keep their
     * last values.
     */
    public void cancelCalculation() {
        nowRectWidthCenter = PlayInfo.frameWidth == 640 ? 320.0f : 640.0f;
        nowRectHeightCenter = 360;
        targetRectHeight = nowRectHeight = 0;
        distancePidI = distancePidLastErr = 0;
        rotateTrimResult = 16;
        verticalResult = distanceResult = 127;
    }

    public void cancel(){
        // The loop sees the cleared flag at its next check, after it finishes the current pass and
        // sleep.
        this.run = false;
    }
}
