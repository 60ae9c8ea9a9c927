/*
 * Receives video datagrams on a bound local UDP port and, while bound, sends a five-byte heartbeat
 * every second through the application's command channel. connect starts a receiver thread and a
 * single-thread scheduler that share the socket and the heartbeat array. disconnect stops the
 * scheduler, clears mSocket and closes the socket, which ends the receiver. setLocalIpAddress
 * fills the heartbeat's last four bytes and may run before or after connect.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图传 UDP 连接：绑定本地 UDP 端口（8888）接收视频数据报；每 1 秒经命令通道（BaseApplication.writeUDPCmd）
 * 发送保活 08 + 本机 IP（4 字节），飞机据此向本机发送视频。每个数据报交给 OnStreamReceiveListener。
 */
public class StreamUdpConnection {

    private final int localPort;
    private final OnStreamReceiveListener onStreamReceiveListener;
    /**
     * The constructor fixes byte 0 to 8, and bytes 1 to 4 stay zero until setLocalIpAddress runs.
     * The scheduled task sends this live array, so a later address change shows up on the next
     * tick.
     */
    private final byte[] heartbeatData = new byte[5];
    /**
     * Volatile so the receiver thread sees disconnect clearing it; the receiver loops only while
     * this still names its own socket.
     */
    private volatile DatagramSocket mSocket;
    private ScheduledExecutorService heartbeatService;

    public StreamUdpConnection(int localPort, OnStreamReceiveListener listener) {
        this.localPort = localPort;
        this.onStreamReceiveListener = listener;
        heartbeatData[0] = 8;
    }

    public void setLocalIpAddress(int localIpAddress) {
        System.arraycopy(ObjectUtils.intToByte(localIpAddress), 0, heartbeatData, 1, 4);
    }

    public byte[] getHeartbeatData() {
        return heartbeatData.clone();
    }

    /**
     * True from a successful bind until disconnect; it says nothing about whether datagrams are
     * actually arriving.
     */
    public boolean isConnected() {
        return mSocket != null;
    }

    public synchronized void connect() {
        // Repeated connect calls while bound do nothing, so at most one receiver thread and one
        // scheduler exist at a time.
        if (mSocket != null) {
            return;
        }
        try {
            // Created unbound so reuse-address can be set first; that option has no effect once
            // the socket is bound.
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            NetworkTransportControl.getInstance().bindWifiSocket(socket);
            socket.bind(new InetSocketAddress(localPort));
            // Published only after bind succeeds, so a failed bind leaves isConnected false.
            mSocket = socket;
            LogManager.getInstance().addDisplayLog("视频流UDP已绑定 " + localPort);
            Thread receive = new Thread(() -> receive(socket), "StreamUdpConnection");
            receive.start();
            heartbeatService = Executors.newSingleThreadScheduledExecutor();
            heartbeatService.scheduleWithFixedDelay(
                    () -> BaseApplication.getInstance().writeUDPCmd(heartbeatData), 0, 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtils.e("视频流UDP " + e.getMessage());
            // Tears down whatever was built before the failure, such as an already created
            // scheduler. The same thread already holds the lock, so the synchronized call does not
            // block.
            disconnect();
        }
    }

    private void receive(DatagramSocket socket) {
        // 64 KiB covers the largest payload a UDP datagram can carry.
        byte[] buffer = new byte[64 * 1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (mSocket == socket) {
                socket.receive(packet);
                int length = packet.getLength();
                // Copied out because the next receive overwrites the shared buffer while the
                // listener may still hold the data.
                byte[] data = new byte[length];
                System.arraycopy(packet.getData(), packet.getOffset(), data, 0, length);
                if (onStreamReceiveListener != null) {
                    onStreamReceiveListener.onReceive(data, length);
                }
            }
        } catch (Exception e) {
            // Closing the socket in disconnect makes the blocked receive throw, so this is the
            // normal exit path as well as the error path.
            LogUtils.e("视频流UDP接收结束 " + e.getMessage());
        }
    }

    public synchronized void disconnect() {
        if (heartbeatService != null) {
            heartbeatService.shutdownNow();
            heartbeatService = null;
        }
        DatagramSocket socket = mSocket;
        // Cleared before close so the receiver's loop test fails even if it returns from receive
        // without an exception.
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }
}
