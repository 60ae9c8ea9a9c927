/*
 * Recording callbacks: onStart and onStop must be implemented, while onError by default only logs
 * the message.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * 录像回调
 */
public abstract class OnRecordListener {

    public abstract void onStart();

    public abstract void onStop();

    public void onError(Throwable e) {
        LogUtils.e("录像失败 " + e.getMessage());
    }
}
