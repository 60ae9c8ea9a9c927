/*
 * Listener interface told when the split-screen picture mode is turned on or off.
 */
package com.valdelix.baselibrary.listeners;

/**
 * VR（左右分屏）模式回调
 */
public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
