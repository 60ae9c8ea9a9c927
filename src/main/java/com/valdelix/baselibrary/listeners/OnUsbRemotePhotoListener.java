package com.valdelix.baselibrary.listeners;

/**
 * USB remote picture replies: cmd 11 (list) or 12 (download block).
 */
public interface OnUsbRemotePhotoListener {
    void onResult(byte[] data, int cmd);
}
