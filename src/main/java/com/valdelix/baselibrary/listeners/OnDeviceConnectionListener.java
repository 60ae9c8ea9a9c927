/*
 * Callbacks for an external device connecting or disconnecting, each given the device's type.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.connect.ExternalDevType;

public interface OnDeviceConnectionListener {
    void onDeviceConnection(ExternalDevType externalDevType);

    void onDeviceDisconnection(ExternalDevType externalDevType);
}
