/*
 * Plain mutable holder for one sample of live stream statistics: width, height, fps, I-frame
 * interval, a float size and a message. Each is set and read through its own accessor with no
 * checks. Numeric fields read 0 and the message reads null until their setters run.
 */
package com.valdelix.baselibrary.model;

public class RealTimeStreamInfo {

    private int frameWidth;
    private int frameHeight;
    private int fps;
    private int iFrameInterval;
    /**
     * The only float field; no unit or scale is applied here.
     */
    private float size;
    private String message;

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFps() {
        return fps;
    }

    public float getSize() {
        return size;
    }

    public String getMessage() {
        return message;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }
}
