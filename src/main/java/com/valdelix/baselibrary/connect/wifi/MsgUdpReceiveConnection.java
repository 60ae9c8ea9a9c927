package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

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
        if (mSocket != null && !mSocket.isClosed()) return;
        try {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(BaseApplication.DEV_UDP_PORT_8081));
            mSocket = socket;
            new Thread(() -> receive(socket), "MsgUdpReceiveConnection").start();
        } catch (Exception e) {
            LogUtils.e("MsgUdpReceiveConnection connect : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[64 * 1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
                if (onHandleDataListener != null)
                    onHandleDataListener.onHandleData(ConnectionType.UDP, ExternalDevType.WIFI, data);
            } catch (Exception e) {
                if (!socket.isClosed())
                    LogUtils.e("MsgUdpReceiveConnection receive : " + e.getMessage());
            }
        }
    }

    public synchronized void disconnect() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
