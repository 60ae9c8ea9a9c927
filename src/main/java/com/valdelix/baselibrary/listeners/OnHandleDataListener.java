package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;

/**
 * Called from the connection threads with every received packet (an exact-length copy).
 */
public interface OnHandleDataListener {
    void onHandleData(ConnectionType connectionType, ExternalDevType externalDevType, byte[] datas);
}
