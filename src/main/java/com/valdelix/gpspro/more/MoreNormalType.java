package com.valdelix.gpspro.more;

/**
 * Entries of the normal control screen's More popup (MorePopupNormalView).
 */
public enum MoreNormalType {
    _3D,
    GESTURE,
    ROCKER,
    SPEED,
    GRAVITY,
    TRACK,
    ROLL,
    HEADLESS,
    SWITCH_CAMERA,
    REV,
    CAMERA_ADJUST,
    VISION_OBSTACLE
}
