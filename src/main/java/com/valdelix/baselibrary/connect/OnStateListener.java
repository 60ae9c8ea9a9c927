/*
 * Callbacks through which stream clients report connection outcome and received bytes.
 */
package com.valdelix.baselibrary.connect;

public interface OnStateListener {
    void onConnectSuccess();

    void onConnectFail();

    void onReceive(byte[] data, int length);
}
