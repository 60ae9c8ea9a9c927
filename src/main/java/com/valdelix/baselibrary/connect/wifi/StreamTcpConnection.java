/*
 * connect() starts one reader thread per attempt. That thread creates the socket through
 * NetworkTransportControl, starts a single-thread heartbeat scheduler that writes to the same
 * stream, and reads until an error or end of stream. The state field, changed by compare-and-set,
 * lets connect() start only from DISCONNECTED. It also lets disconnect() on any thread stop a
 * connect still in progress.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图传 TCP 连接（网关:8888）。连上后每 1 秒发送视频流心跳 01..09 28 28（主摄像头）
 * 或 01..09 30 30（副摄像头）；读到的每块数据原样交给 OnStreamReceiveListener。
 * 读失败即断开，重连由 StreamVideoManager（视频流心跳丢失）负责。
 */
public class StreamTcpConnection {

    private static final byte[] HEART_28 = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x28, 0x28};
    private static final byte[] HEART_30 = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x30, 0x30};
    private static final int CONNECT_TIMEOUT = 3000;

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final String host;
    private final int port;
    private final OnStreamReceiveListener onStreamReceiveListener;
    private final AtomicInteger state = new AtomicInteger(DISCONNECTED);
    /**
     * Read at every heartbeat tick, so changeHeartbeatData() switches the camera on the next write
     * without reconnecting. The first value comes from PlayInfo.cameraIndex at construction.
     */
    private volatile byte[] heartbeatData = PlayInfo.cameraIndex == 0 ? HEART_28 : HEART_30;
    private volatile Socket mSocket;
    private ScheduledExecutorService heartbeatService;

    public StreamTcpConnection(String host, int port, OnStreamReceiveListener listener) {
        this.host = host;
        this.port = port;
        this.onStreamReceiveListener = listener;
    }

    /**
     * Heartbeat of the camera PlayInfo.cameraIndex names: 0 main (28 28), else sub (30 30).
     */
    public void changeHeartbeatData() {
        heartbeatData = PlayInfo.cameraIndex == 0 ? HEART_28 : HEART_30;
    }

    public byte[] getHeartbeatData() {
        return heartbeatData;
    }

    public boolean isConnected() {
        return state.get() == CONNECTED;
    }

    public boolean isDisconnected() {
        return state.get() == DISCONNECTED;
    }

    public void connect() {
        // Only a DISCONNECTED connection starts a thread; calls made while connecting or connected
        // return at once.
        if (!state.compareAndSet(DISCONNECTED, CONNECTING)) {
            return;
        }
        Thread thread = new Thread(this::run, "StreamTcpConnection");
        thread.start();
    }

    private void run() {
        Socket socket = null;
        try {
            socket = NetworkTransportControl.getInstance().createWifiSocket(host, port, CONNECT_TIMEOUT);
            mSocket = socket;
            // Fails when disconnect() ran during socket creation: the thread then returns, and
            // finally closes the new socket.
            if (!state.compareAndSet(CONNECTING, CONNECTED)) {
                return;
            }
            LogManager.getInstance().addDisplayLog("视频流TCP已连接 " + host + ":" + port);
            final OutputStream out = socket.getOutputStream();
            startHeartbeat(out);
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[256 * 1024];
            int length;
            // The loop ends when read returns -1 or throws, for example after disconnect() closed
            // the socket. Data is copied because the 256 KB buffer is reused.
            while (state.get() == CONNECTED && (length = in.read(buffer)) > 0) {
                byte[] data = new byte[length];
                System.arraycopy(buffer, 0, data, 0, length);
                if (onStreamReceiveListener != null) {
                    onStreamReceiveListener.onReceive(data, length);
                }
            }
        } catch (Exception e) {
            LogUtils.e("视频流TCP " + e.getMessage());
        } finally {
            close(socket);
        }
    }

    private synchronized void startHeartbeat(OutputStream out) {
        stopHeartbeat();
        heartbeatService = Executors.newSingleThreadScheduledExecutor();
        heartbeatService.scheduleWithFixedDelay(() -> {
            try {
                out.write(heartbeatData);
                out.flush();
            } catch (Exception e) {
                // A failed write closes the socket, which makes the blocked read in run() fail so
                // that run() finishes its cleanup.
                disconnect();
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeatService != null) {
            heartbeatService.shutdownNow();
            heartbeatService = null;
        }
    }

    private void close(Socket socket) {
        stopHeartbeat();
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
        // State is reset only if this thread's socket is still current. That way a finishing old
        // thread cannot mark DISCONNECTED a newer connection started after disconnect().
        if (mSocket == socket) {
            mSocket = null;
            state.set(DISCONNECTED);
        }
    }

    public void disconnect() {
        // Setting DISCONNECTED first makes a run() that is still creating its socket give up at
        // its compare-and-set.
        state.set(DISCONNECTED);
        stopHeartbeat();
        Socket socket = mSocket;
        mSocket = null;
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }
}
