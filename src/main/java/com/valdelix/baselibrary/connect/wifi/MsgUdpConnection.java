package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * UDP command socket of the Wi-Fi link. Commands go out from it to the device (gateway:8080 or
 * :8088) and the device answers to it; every datagram received is handed to the listener as
 * onHandleData(UDP, WIFI, bytes) from the receive thread. Sends run on their own thread, so callers
 * on the main thread never touch the network.
 */
public class MsgUdpConnection {

    private static final int RECEIVE_SIZE = 64 * 1024;
    private final OnHandleDataListener onHandleDataListener;
    private volatile DatagramSocket mSocket;
    private ExecutorService mSendService;
    private ScheduledExecutorService mHeartbeatService;
    private Thread mReceiveThread;
    private int mLocalIpAddress;

    public MsgUdpConnection(OnHandleDataListener listener) {
        this.onHandleDataListener = listener;
    }

    /**
     * @param localIpAddress WifiInfo.getIpAddress() (little-endian int), sent in the keepalive
     */
    public void setLocalIpAddress(int localIpAddress) {
        this.mLocalIpAddress = localIpAddress;
    }

    public synchronized void connect() {
        if (isConnected()) return;
        try {
            mSocket = new DatagramSocket();
            NetworkTransportControl.getInstance().bindWifiSocket(mSocket);
            mSendService = Executors.newSingleThreadExecutor();
            final DatagramSocket socket = mSocket;
            mReceiveThread = new Thread(() -> receive(socket, onHandleDataListener, "MsgUdpConnection"), "MsgUdpReceive");
            mReceiveThread.start();
            LogManager.getInstance().addDisplayLog("UDP 命令通道打开，本地端口：" + mSocket.getLocalPort());
        } catch (Exception e) {
            LogUtils.e("MsgUdpConnection connect : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    /**
     * Hands every datagram of the socket to the listener as onHandleData(UDP, WIFI, ...), until
     * the socket closes. Also the loop of MsgUdpReceiveConnection.
     */
    static void receive(DatagramSocket socket, OnHandleDataListener listener, String name) {
        byte[] buffer = new byte[RECEIVE_SIZE];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
                if (listener != null)
                    listener.onHandleData(ConnectionType.UDP, ExternalDevType.WIFI, data);
            } catch (Exception e) {
                if (!socket.isClosed())
                    LogUtils.e(name + " receive : " + e.getMessage());
            }
        }
    }

    public void sendMessage(byte[] data, InetAddress host, int port) {
        final DatagramSocket socket = mSocket;
        final ExecutorService sendService = mSendService;
        if (socket == null || sendService == null || host == null || data == null) return;
        try {
            sendService.execute(() -> {
                try {
                    socket.send(new DatagramPacket(data, data.length, host, port));
                } catch (Exception e) {
                    LogUtils.e("MsgUdpConnection send : " + e.getMessage());
                }
            });
        } catch (Exception e) {
            // rejected after disconnect()
            LogUtils.e("MsgUdpConnection sendMessage : " + e.getMessage());
        }
    }

    /**
     * Keepalive of JPEG devices: 08 + the phone's 4 IP bytes, every second, through
     * BaseApplication.writeUDPCmd (so USB is used when it is the link).
     */
    public synchronized void startHeartbeat() {
        if (mHeartbeatService != null && !mHeartbeatService.isShutdown()) return;
        byte[] ip = ObjectUtils.intToByte(mLocalIpAddress);
        final byte[] heartbeat = new byte[]{0x08, ip[0], ip[1], ip[2], ip[3]};
        mHeartbeatService = Executors.newSingleThreadScheduledExecutor();
        mHeartbeatService.scheduleWithFixedDelay(() -> BaseApplication.getInstance().writeUDPCmd(heartbeat),
                0, 1000, TimeUnit.MILLISECONDS);
    }

    public boolean isConnected() {
        DatagramSocket socket = mSocket;
        return socket != null && !socket.isClosed();
    }

    public synchronized void disconnect() {
        if (mHeartbeatService != null) {
            mHeartbeatService.shutdownNow();
            mHeartbeatService = null;
        }
        if (mSendService != null) {
            mSendService.shutdown();
            mSendService = null;
        }
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        mReceiveThread = null;
        LogManager.getInstance().addDisplayLog("UDP 命令通道关闭");
    }
}
