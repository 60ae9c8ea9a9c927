package com.valdelix.baselibrary.listeners;

/**
 * Receives command data; len is passed separately from the array.
 */
public interface OnUsbDataListener {


    /**
     * 获取指令
     *
     * @param nativeCmd
     * @param len
     */
    void onReceive(byte[] nativeCmd, int len);
}
