/*
 * Callbacks for the communication state: success, loss and restoration.
 */
package com.valdelix.baselibrary.listeners;

public interface OnHeartbeatListener {
    void onCommunicationSuccess();

    void onCommunicationLost();

    void onCommunicationRestore();
}
