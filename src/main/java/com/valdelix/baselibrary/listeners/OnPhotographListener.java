/*
 * One callback without arguments, so callers get no path or result.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 拍照回调（拍下时调用）
 */
public interface OnPhotographListener {
    void onPhotograph();
}
