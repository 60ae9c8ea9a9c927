/*
 * Callbacks for a newly found device type and for the heartbeat's start.
 */
package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.connect.ExternalDevType;

public interface OnNewDeviceListener {
    void onNewDevice(ExternalDevType externalDevType);

    void onStartHeartbeat();
}
