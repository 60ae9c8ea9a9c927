package com.valdelix.baselibrary.listeners;

/**
 * 画面翻转回调：onStart 翻转，onEnd 恢复
 */
public interface OnRevListener {
    void onStart();

    void onEnd();
}
