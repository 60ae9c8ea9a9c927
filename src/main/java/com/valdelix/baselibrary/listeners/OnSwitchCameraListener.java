/*
 * Listener interface for a camera switch, with one call as it begins and one as it ends.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 切换摄像头回调：onStart 开始切换，onEnd 切换完成（新画面到达或超时）
 */
public interface OnSwitchCameraListener {
    void onStart();

    void onEnd();
}
