package com.valdelix.gpspro.bean;

/**
 * One tracker report: the box in frame pixels {x, y, width, height} and the tracker's scale factor
 * at that moment (how much the target has grown or shrunk since it was chosen).
 */
public class TrackResultBean {

    private final float scaleFactor;
    private final int[] rect;

    public TrackResultBean(float scaleFactor, int[] rect) {
        this.scaleFactor = scaleFactor;
        this.rect = rect;
    }

    public int[] getRect() {
        return rect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }
}
