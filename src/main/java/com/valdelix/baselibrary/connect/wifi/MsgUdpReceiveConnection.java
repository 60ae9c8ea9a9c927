/*
 * connect() opens one socket on the fixed port and hands it to a new thread that runs
 * MsgUdpConnection.receive. disconnect() closes the socket, which ends that thread's loop.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Receive-only UDP listener on the phone's port 8081 (BaseApplication.DEV_UDP_PORT_8081) for data
 * the device sends on its own; every datagram goes to the listener as onHandleData(UDP, WIFI, ...).
 */
public class MsgUdpReceiveConnection {

    private final OnHandleDataListener onHandleDataListener;
    private volatile DatagramSocket mSocket;

    public MsgUdpReceiveConnection(OnHandleDataListener listener) {
        this.onHandleDataListener = listener;
    }

    public synchronized void connect() {
        // While a socket is open a second call does nothing. After disconnect(), the next call
        // makes a new socket and thread.
        if (mSocket != null && !mSocket.isClosed()) return;
        try {
            // Created unbound so that the reuse option and the Wi-Fi binding are applied before
            // the port is bound. Reuse lets port 8081 be bound again soon after an earlier socket
            // closed.
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            NetworkTransportControl.getInstance().bindWifiSocket(socket);
            socket.bind(new InetSocketAddress(BaseApplication.DEV_UDP_PORT_8081));
            mSocket = socket;
            new Thread(() -> MsgUdpConnection.receive(socket, onHandleDataListener, "MsgUdpReceiveConnection"), "MsgUdpReceiveConnection").start();
        } catch (Exception e) {
            LogUtils.e("MsgUdpReceiveConnection connect : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    public synchronized void disconnect() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
