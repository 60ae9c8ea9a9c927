package com.valdelix.baselibrary.listeners;

/**
 * USB remote video replies: cmd 14 (list) or 15 (download block).
 */
public interface OnUsbRemoteVideoListener {
    void onResult(byte[] data, int cmd);
}
