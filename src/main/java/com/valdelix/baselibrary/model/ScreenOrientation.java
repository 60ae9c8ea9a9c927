/*
 * Picture orientations, each carrying its rotation angle; only landscape exists, at zero degrees.
 */
package com.valdelix.baselibrary.model;

/**
 * 画面方向（旋转角度，度）
 */
public enum ScreenOrientation {
    LANDSCAPE(0f);

    private final float angle;

    ScreenOrientation(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }
}
